/*
 * Runs the per-state logic of a game's screen flow for a host that calls it back: updateState each
 * tick, paintState and paintPanel each frame, onStateChanged on each transition,
 * handleStatePointer for input, and the group and state load-step methods while resources load.
 * State is shared mostly through static fields of MenuCanvas, GameContext, DCChest, Stage and
 * LevelSelect, plus this object's message box, intro scroll and fade fields. Group 0 loading runs
 * through loadStage, one step per call, and must finish before the menu sprites and the pause
 * panel exist; releaseResources undoes it. Music follows soundOn and the first tap through
 * playStateMusic, which does not restart a track that is already playing. Only vibrationOn is
 * saved, in a "settings" record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor publishes itself through the static instance field as its last step, so instance
 * is set only once the fields above it are initialised.
 */
public class GameScreen implements InputListener {
    /**
     * Built in the constructor from the three fonts. State 44 is driven entirely through it
     * (update, paint, handleKey), and most callbacks read its slot, progress, pendingAction and
     * level fields.
     */
    public GameContext playerState;
    /**
     * 0 while the offsets ease in, 1 while the backdrop drops and bounces, 2 while waiting. Only
     * setScrollPhase assigns it.
     */
    private int scrollPhase;
    /**
     * scrollTarget and scrollOffset hold horizontal slide positions in 1/256-pixel units.
     * paintState passes (scrollTarget - scrollOffset) >> 8 to paintFooter, which is 0 once phase 0
     * ends.
     */
    private int scrollTarget;
    private int scrollOffset;
    /**
     * Vertical counterpart, used only when a banner sprite exists. The banner pieces are drawn
     * offset by (scrollTargetY - scrollOffsetY) >> 8 pixels.
     */
    private int scrollTargetY;
    private int scrollOffsetY;
    /**
     * Phase 1 drop speed with 8 fractional bits. It gains 448 per updateScroll call and is
     * reversed and cut to a third on each bounce.
     */
    private int scrollVelocity = 0;
    /**
     * bounceOffset runs from 0 up to bounceLimit, both in 1/256 pixels. The backdrop is drawn
     * (bounceLimit - bounceOffset) >> 8 pixels below its rest position.
     */
    private int bounceOffset = 0;
    private int bounceLimit = 0;
    /**
     * Intro countdown in milliseconds. onStateChanged starts it at 12000, updateState subtracts
     * each delta, paintState picks the image by 3000 ms band, and a tap sets it to 0.
     */
    private int fadeTime;
    /**
     * Outer box of the message, computed by showTitledMessage. drawMessage draws the red border
     * with these values, while the panel itself is anchored 4 pixels inside them.
     */
    private int messageX;
    private int messageY;
    private int messageWidth;
    private int messageHeight;
    private String messageTitle;
    /**
     * Id last given to playback by playStateMusic, or -1. Setting it back to -1 makes the next non
     * -1 id start even if it equals the one already playing.
     */
    public static int lastMusicId = -1;
    /**
     * Selected index of the outgoing panel, taken on each state change. checkCondition 58 compares
     * it with the current slot's level count.
     */
    private int panelDepth;
    /**
     * Previous state of the latest transition. It is set before playStateMusic runs, so that
     * method's check against 40 sees the state just left.
     */
    private int lastState;
    private boolean showOverlay;
    /**
     * Set only by requestRestart. updateState returns 65 on the next tick and clears it.
     */
    private boolean restartRequested;
    /**
     * Milliseconds the pause panel (mainPanel) stays over state 0. updateState counts it down in
     * every state that breaks out of its switch. paintState, paintPanel and handleStatePointer use
     * mainPanel only while this is positive.
     */
    private int shakeTimer;
    /**
     * currentPanel belongs to the active state and is replaced near the end of onStateChanged.
     * previousPanel holds the panel of the last menu or choice state, so that paintPanel can draw
     * it behind overlay states.
     */
    private MenuCanvas currentPanel;
    private MenuCanvas previousPanel;
    private MenuCanvas mainPanel;
    /**
     * Built by showTitledMessage and dropped by clearMessage at the start of every state change.
     * While it is non-null it gets each input event first, is ticked before the state switch and
     * is painted over the state's panel.
     */
    private MenuCanvas messagePanel;
    private Sprite messageIcon;
    /**
     * Animation for the state 36 intro. Group 6 load step 0 creates it and unloadGroup(6) drops
     * it. Without it the intro ends on its first tick.
     */
    private Sprite messageSprite;
    private DialogView dialogView;
    /**
     * Small monospace font made in the constructor; it stays null if TextFont throws. notifyPanel
     * hands it to state 7 panels, and commands 44 and 45 drop it.
     */
    private TextFont fontStyle;
    /**
     * Set at load stage 0 to the bold font, or to defaultFontStyle if building the bold font
     * fails.
     */
    private TextFont largeFontStyle;
    private TextFont defaultFontStyle;

    /**
     * Countdown for phase 2 of the state 37 slide. updateState returns -2 once it is negative, and
     * a key 5 press forces it to -1.
     */
    private int scrollTimer;
    /**
     * Assigned near the end of onStateChanged, so inside that method it still holds the old state.
     */
    public int currentState;
    private boolean tutorialOn;
    /**
     * Present when config 5 exists. It gates screen-0 items 1 and 7 in isAllowed.
     */
    private boolean hasSettingsStore;
    private boolean helpOpen;
    private boolean settingsOpen;
    private boolean soundOn;
    private boolean secretUnlocked;
    /**
     * True when the native dialog had a title at construction. It lets addSpriteItem show that
     * title on screen-0 items 0 and 13.
     */
    private boolean hasSessionStore;
    /**
     * The only value written to and read from the "settings" record.
     */
    public static boolean vibrationOn;

    /**
     * Result of dialogView.handleKey(2) at group 3 step 0. Step 1 runs the dialog only when it was
     * true.
     */
    private boolean tutorialPending;
    /**
     * True only while the state is 44. updateState then skips AppHost.tick when the game mode is
     * 2.
     */
    private boolean inStateChange;
    /**
     * Set when the last group 0 load step runs and cleared by releaseResources. While it is true,
     * group 0 reports zero load steps and loadGroupStep ignores group 0.
     */
    private boolean finished;
    private boolean muted = false;

    public static GameScreen instance;
    /**
     * Recomputed on every updateState call: 6 in state 8, otherwise 0.
     */
    public static int keyMode;
    public static boolean useNativeUi;
    private boolean debugHints;
    /**
     * Stays false until the first tap or type 3 event. Until then playStateMusic picks no music.
     */
    private boolean inputSeen;
    private boolean paused = false;
    private String statusText;
    private Image fadeImageHigh;
    private StateHost midlet;
    private Image fadeImageLow;
    private Image fadeImageMid;
    private Image logoImage;
    private int hintIndex = -1;

    /**
     * Count of key digits entered on the main menu. The next digit goes into inputHistory at this
     * value modulo secretCode.length, so the array acts as a ring buffer.
     */
    private int inputHistoryPos;

    private static final int[] emptyIntArray;
    private static final int[] secretCode;

    /**
     * Fixed at class load. When true, saveSettings writes only if needClose is set, and it wraps
     * the write in setSaving calls.
     */
    private static final boolean storageAvailable;
    public static int lastPanelId = -1;
    /**
     * updateState replays the current state's music when this is set, then clears the flag and
     * lastMusicId.
     */
    public static boolean pendingStateChange;
    /**
     * pendingChoice and choiceConfirmed are armed together by onInterrupt and consumed together by
     * state 44 in updateState.
     */
    public static boolean pendingChoice;
    public static boolean choiceConfirmed;
    /**
     * Taken from dialogView.handleKey(2) on entering state 55. checkCondition 55 and 71 return it.
     */
    public static boolean unlockedFlag;
    public boolean dirty = false;
    public static int fontHeight;

    /**
     * Sized from secretCode, which the static block sets; static initialisers always run before
     * instance field initialisers.
     */
    private int[] inputHistory = new int[secretCode.length];

    static {
        emptyIntArray = new int[0];
        secretCode = new int[]{8, 6, 8, 3, 6, 2};
        storageAvailable = Platform.getConfig(10) != null;
    }

    /**
     * Order matters here. GameContext exists before anything reads playerState. dialogView is
     * fetched before hasSessionStore is derived from its title. Settings load after
     * playerState.init, and instance is set last.
     */
    public GameScreen(StateHost divingMidlet, TextFont bigFont, TextFont smallFont, TextFont largeFont) {
        this.midlet = divingMidlet;
        this.playerState = new GameContext(bigFont, smallFont, largeFont);
        this.defaultFontStyle = largeFont;
        this.settingsOpen = false;
        this.tutorialOn = false;
        this.hasSettingsStore = Platform.getConfig(5) != null;
        this.debugHints = Platform.getConfig(23) != null;
        // Forced true here, so the dialogView branch below always runs and every later useNativeUi
        // check in this class passes.
        useNativeUi = true;

        if (useNativeUi) {
            this.dialogView = Platform.getDialogView();
            // A non-null dialog title is taken to mean there is a session title to show.
            this.hasSessionStore = this.dialogView.getTitle() != null;
        }

        try {
            // If TextFont throws, fontStyle stays null.
            this.fontStyle = new TextFont(null, null, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);
        } catch (IOException e) {
        }

        this.playerState.init();
        // Cleared so that the first playStateMusic call starts its track.
        lastMusicId = -1;
        this.loadSettings();
        instance = this;
    }

    /**
     * Sizes the pause panel to three quarters of the screen width, and three quarters of the
     * height less the soft-key bar, then centres it. On a 240x320 screen with a 20-pixel soft-key
     * bar: width 180, height 320-80-20 = 220, x = (240-180)>>1 = 30, y = (320-220)>>1 = 50. Shift
     * binds looser than minus, so x and y are halved differences.
     */
    private void buildPauseMenu() {
        int width = Platform.getScreenWidth() - (Platform.getScreenWidth() >> 2);
        int height = Platform.getScreenHeight() - (Platform.getScreenHeight() >> 2) - Platform.getSoftKeyHeight();
        int x = Platform.getScreenWidth() - width >> 1;
        int y = Platform.getScreenHeight() - height >> 1;
        this.mainPanel = new MenuCanvas();
        this.mainPanel.init(1, 1, 3);
        this.mainPanel.setItem(0, 1, Platform.getText(56), null, -1);
        this.mainPanel.setKeyCode(1, 0);
        this.mainPanel.setScreen(0, 4);
        this.mainPanel.setAnchor(x, y, width, height);
    }

    public void onInterrupt() {
        // Cleared so the state music restarts the next time playStateMusic runs after the
        // interruption.
        lastMusicId = -1;
        // Arms a one-shot choice for updateState state 44, unless a continue/retry/return
        // action is pending, mode is 1, play is paused or the state is not 44.
        if (this.playerState.pendingAction != GameContext.ACTION_CONTINUE && this.playerState.pendingAction != GameContext.ACTION_RETRY && this.playerState.pendingAction != GameContext.ACTION_RETURN && this.playerState.gameMode != 1 && !this.playerState.isPaused() && currentState == 44) {
            pendingChoice = true;
            choiceConfirmed = true;
        }

        // Outside state 11 the sound stops and the DCChest timer is set to state 3 with zero
        // elapsed.
        if (currentState != 11) {
            Platform.stopSound();
            DCChest.timer_state = 3;
            DCChest.timer = 0;
        }

    }

    /**
     * Runs once per tick for the active state. It returns -1 to stay, and any other value (-2, -3,
     * or a state number such as 16, 46 or 65) goes back to the caller. Before the switch it may
     * tick AppHost, honour a restart request, replay music, and tick the marquee and the message
     * panel.
     */
    public int updateState(int state, int delta) {
        int result;
        if (state == 8) {
            keyMode = 6;
        } else {
            keyMode = 0;
        }

        // AppHost ticks on every call, except while state 44 is active in game mode 2.
        if (!this.inStateChange || GameContext.current.gameMode != 2) {
            AppHost.tick();
        }

        // The restart flag is checked here and again after forwardTick. Either check returns 65
        // and clears the flag; the second also stops sound.
        if (this.restartRequested) {
            this.restartRequested = false;
            return 65;
        }

        // playStateMusic stores the id itself. Resetting lastMusicId afterwards makes the next
        // call restart the track even when the id is the same.
        if (pendingStateChange) {
            pendingStateChange = false;
            playStateMusic(state);
            lastMusicId = -1;
        }

        MarqueeText.advance(delta);
        forwardTick(delta);
        if (useNativeUi && this.restartRequested) {
            Platform.stopSound();
            this.restartRequested = false;
            return 65;
        }

        System.out.println("Game state======" + state);
        switch (state) {
            // A non-zero HelpView result ends help. Result 1 sets helpOpen, so the following
            // onStateChanged skips its music once.
            case 40:
                result = HelpView.update(delta);
                if (result != 0) {
                    this.helpOpen = result == 1;
                    return -3;
                }
                break;
            // Any Stage result other than -1 is returned after clearing held keys, so no key
            // carries into the next state.
            case 47:
            case 48:
            case 49:
                result = Stage.update(delta);
                if (result != -1) {
                    GameContext.current.clearKeys();
                    return result;
                }
                break;
            // A -2 from LevelSelect commits the selected index and starts that level before
            // returning. Every result, -1 included, is returned here, so the shake countdown at
            // the end is never reached in state 53.
            case 53:
                result = LevelSelect.update(delta);
                if (result == -2) {
                    this.playerState.setLevel(LevelSelect.selectedIndex);
                    this.playerState.startLevel();
                }
                return result;
            // Only phase 2 counts scrollTimer down. A key 5 press jumps to phase 2 with
            // scrollTimer at -1, so the next tick returns -2 whatever delta is.
            case 37:
                MenuCanvas.backgroundSprite.advance(delta);
                updateScroll();
                if (this.scrollPhase == 2) {
                    this.scrollTimer -= delta;
                }

                if (this.scrollTimer < 0) {
                    return -2;
                }
                break;
            case 43:
            case 50:
            case 51:
            case 52:
                // A processInput result of 4 ends these dialog states; any other result keeps
                // them.
                if (this.dialogView.processInput(delta) == 4) {
                    return -2;
                }
                break;
            case 36:
                if (this.messageSprite != null) {
                    this.messageSprite.advance(delta);
                    this.fadeTime -= delta;
                    // The intro ends when the sprite finishes or fadeTime goes below zero. A tap
                    // in handleStatePointer sets fadeTime to 0, so the next positive tick ends it. Without
                    // a messageSprite the state ends at once.
                    if (this.messageSprite.isFinished() || this.fadeTime < 0) {
                        return -2;
                    }
                    break;
                } else {
                    return -2;
                }
            case 41:
            case 42:
            case 45:
            case 46:
                // Sound is stopped on every tick while the native dialog runs, and any non-zero
                // result from the dialog ends the state.
                if (useNativeUi) {
                    Platform.stopSound();
                    result = this.dialogView.processInput(delta);
                    if (result != 0) {
                        return -2;
                    }
                }
                break;
            case 44:
                // A choice armed by onInterrupt is used on the next tick. In game modes 1 to 4 and
                // 10 it leaves for state 16. In other modes the flags are still cleared and play
                // goes on.
                if (pendingChoice && choiceConfirmed) {
                    pendingChoice = false;
                    choiceConfirmed = false;
                    if (GameContext.current.gameMode != 0 && (GameContext.current.gameMode < 5 || GameContext.current.gameMode == 10)) {
                        return 16;
                    }
                }

                // Maps the game update: 1 goes to state 16, 4 to state 46, and 2 returns -2. Any
                // other value falls out of the switch to the shake countdown and -1.
                result = this.playerState.update(delta);
                if (result == 1) {
                    return 16;
                }

                if (result == 4) {
                    return 46;
                }

                if (result == 2) {
                    if (!this.secretUnlocked) {
                    }

                    return -2;
                }
        }

        // The countdown may go below zero, and every reader treats that as off. The pause panel
        // keeps being updated while it runs.
        if (this.shakeTimer > 0) {
            if (this.mainPanel != null) {
                this.mainPanel.update(delta);
            }

            this.shakeTimer -= delta;
        }

        return -1;
    }

    /**
     * Paints the state's own content; panels are drawn separately by paintPanel. When showOverlay
     * is set, the loading overlay goes on top in every state.
     */
    public void paintState(int state, Graphics graphics) {
        switch (state) {
            case 0:
                if (this.mainPanel != null && this.shakeTimer > 0) {
                    this.mainPanel.paintAll(graphics);
                }
                break;
            case 36:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
                Image image;
                // fadeTime bands, from 12000 down: (9000,12000] logo on black, (6000,9000]
                // fadeImageMid on black, (3000,6000] fadeImageHigh on white, (0,3000] fadeImageLow
                // on black. A band whose image is null drops fadeTime to the band's lower edge, so
                // the next frame falls into the next band. For example, 10500 with no logo becomes
                // 9000 and is then drawn from fadeImageMid. At 0 or below only the white fill
                // shows.
                if (this.fadeTime > 9000 && this.fadeTime <= 12000) {
                    image = this.logoImage;
                    if (image == null) {
                        this.fadeTime = 9000;
                        break;
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
                        graphics.drawImage(image, Platform.getScreenWidth() / 2, Platform.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (this.fadeTime > 6000 && this.fadeTime <= 9000) {
                    image = this.fadeImageMid;
                    if (image == null) {
                        this.fadeTime = 6000;
                        break;
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
                        graphics.drawImage(image, Platform.getScreenWidth() / 2, Platform.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (this.fadeTime > 3000 && this.fadeTime <= 6000) {
                    image = this.fadeImageHigh;
                    if (image == null) {
                        this.fadeTime = 3000;
                        break;
                    } else {
                        graphics.setColor(0xFFFFFF);
                        graphics.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
                        graphics.drawImage(image, Platform.getScreenWidth() / 2, Platform.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (this.fadeTime > 0 && this.fadeTime <= 3000) {
                    image = this.fadeImageLow;
                    if (image == null) {
                        this.fadeTime = 0;
                        break;
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
                        graphics.drawImage(image, Platform.getScreenWidth() >> 1, Platform.getScreenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 37:
                MenuCanvas.paintBar(graphics, state);
                if (this.playerState.bannerSprite != null) {
                    int barHeight = DCChest.spriteSetA.getHeight() * 3;
                    int halfBar = DCChest.spriteSetA.getHeight();
                    // spacing splits what is left of the screen, after the soft keys, three bar
                    // heights, the board and 16 pixels, into five parts. With a 320-pixel screen,
                    // 20-pixel soft keys, 10-pixel bars and a 100-pixel board: spacing =
                    // (320-20-30-100-16)/5 = 30, and cursorY = 90 + 100 + 5 + banner height.
                    int spacing = (Platform.getScreenHeight() - Platform.getSoftKeyHeight() - barHeight - this.playerState.boardHeight - 16) / 5;
                    int cursorY = spacing * 2 + this.playerState.boardHeight + spacing + halfBar / 2 + this.playerState.bannerSprite.getHeight();
                    // At the start of the slide, scrollDelta is one bar height in pixels, and it
                    // shrinks to 0 as scrollOffsetY reaches its target. The left piece is pushed
                    // left and the right piece right by it, so the two close in.
                    int scrollDelta = this.scrollTargetY - this.scrollOffsetY >> 8;
                    this.playerState.bannerLeft.draw(graphics, 0 - scrollDelta, cursorY);
                    this.playerState.bannerSprite.draw(graphics, this.playerState.bannerSprite.getWidth() - scrollDelta, cursorY);
                    this.playerState.bannerRight.draw(graphics, this.playerState.screenWidth + scrollDelta, cursorY);
                }

                if (DCChest.backdropImage != null) {
                    // (bounceLimit - bounceOffset) >> 8 is the remaining drop in pixels, added
                    // below the resting y of 2*topMargin.
                    graphics.drawImage(DCChest.backdropImage, this.playerState.screenWidth >> 1, (this.playerState.topMargin << 1) + (this.bounceLimit - this.bounceOffset >> 8), Graphics.HCENTER | Graphics.TOP);
                } else {
                    // Without a backdrop, the intro lines are stacked from stripStartY. If half
                    // the height left after the text is more than the board height, the block
                    // starts at that half minus the board and top margin. For example, screen 320,
                    // text 60, board 100 and margin 10 give 130 > 100 and a start of 20. Otherwise
                    // the board, margin and text are centred together.
                    int stripStartY;
                    if (this.playerState.screenHeight - this.playerState.textHeight >> 1 > this.playerState.boardHeight) {
                        stripStartY = (this.playerState.screenHeight - this.playerState.textHeight >> 1) - this.playerState.boardHeight - this.playerState.topMargin;
                    } else {
                        stripStartY = this.playerState.screenHeight - (this.playerState.boardHeight + this.playerState.topMargin + this.playerState.textHeight) >> 1;
                    }

                    for (int i = 0; i < this.playerState.introLines.length; ++i) {
                        DCChest.textStyleC.drawString(graphics, this.playerState.introLines[i], this.playerState.screenWidth >> 1, stripStartY + i * DCChest.textStyleC.getHeight(), Graphics.HCENTER | Graphics.TOP);
                    }
                }

                // The footer offset falls to 0 when phase 0 ends.
                MenuCanvas.paintFooter(graphics, this.scrollTarget - this.scrollOffset >> 8);
                break;
            case 40:
                HelpView.paint(graphics);
                break;
            case 41:
            case 42:
            case 45:
            case 46:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
                this.dialogView.paint(graphics);
                break;
            case 43:
            case 50:
            case 51:
            case 52:
                this.dialogView.paint(graphics);
                break;
            case 44:
                this.playerState.paint(graphics);
                break;
            case 47:
            case 48:
            case 49:
                Stage.paint(graphics);
                break;
            case 53:
                LevelSelect.paint(graphics);
                break;
            default:
                break;
        }

        if (this.showOverlay) {
            DCChest.instance.paintLoading(graphics, null, 50);
        }

    }

    /**
     * Runs on every transition. It clears the message, sets flags, runs the per-state setup and
     * plays music. It then records the outgoing panel's selection and previousPanel, installs the
     * new panel and state, and consumes any pending action. currentState and currentPanel still
     * describe the old state until near the end, and several checks rely on that.
     */
    public void onStateChanged(int prevState, int newState, MenuCanvas panel) {
        clearMessage();
        if (newState == 44) {
            this.inStateChange = true;
        } else {
            this.inStateChange = false;
        }

        if (panel != null) {
            // Panels with layout type 1 go back to the top. Every non-null panel is marked for
            // layout.
            if (panel.layoutType == 1) {
                panel.scrollPos = 0;
                panel.scrollOffset = 0;
            }

            panel.needsLayout = true;
        }

        MarqueeText.reset();
        if (useNativeUi) {
            // Entering 10 sends key 6 to the native dialog. Entering 44 from 10 or 31 sends key 7.
            if (newState == 10) {
                this.dialogView.handleKey(6);
            } else if ((prevState == 10 || prevState == 31) && newState == 44) {
                this.dialogView.handleKey(7);
            }
        }

        switch (newState) {
            case 0:
                this.inStateChange = false;
                // Returning from help selects item 7, and returning from state 35 selects item 11.
                // panel must be non-null in those cases. Leaving state 4 saves settings.
                if (prevState == 40) {
                    panel.scrollToItem(7);
                }

                MenuCanvas.inputLocked = false;
                MenuCanvas.blinkTimer = 500;
                this.playerState.lastMenuItem = -1;
                if (prevState == 4) {
                    this.saveSettings(true);
                }

                if (prevState == 35) {
                    panel.scrollToItem(11);
                }
                break;
            case 13:
                this.playerState.reset();
                this.playerState.clearKeys();
                break;
            case 34: {
                // Builds the level label. Index 56 and up uses text 249. From index 8 up, 8 is
                // subtracted, the world is index/6 + 1, and the number is 1 when index%6 is below
                // 3 and 4 otherwise. Index 20 gives 12: world 3, number 1. Index 23 gives 15:
                // world 3, number 4. Indices below 8 show world 0, number 4.
                int[] worldTextIds = {80, 82, 84, 86, 88, 90, 92, 94, 96, 98};
                int levelIndex = LevelSelect.selectedIndex;
                String text;
                if (levelIndex >= 56) {
                    text = Platform.getText(249);
                } else {
                    int world;
                    int number;
                    if (levelIndex >= 8) {
                        levelIndex -= 8;
                        world = levelIndex / 6 + 1;
                        number = levelIndex % 6 / 3 * 3 + 1;
                    } else {
                        world = 0;
                        number = 4;
                    }
                    text = Platform.format(Platform.getText(248),
                            new String[]{"" + number, Platform.getText(worldTextIds[world])});
                }
                showMessage(panel, Platform.getText(247), text, null);
                break;
            }
            case 36:
                // The intro ends up starting at 12000, the top of the logo band in paintState.
                this.fadeTime = 3000;
                GameContext.current.prepareIntro(true, DCChest.backdropImage);
                this.fadeTime = 12000;
                break;
            case 37:
                // startScroll puts the slide in phase 0 and sets the bounce limit. scrollTimer is
                // set to 1500 again when phase 2 begins.
                Platform.resetInput();
                startScroll();
                this.scrollTimer = 1500;
                break;
            case 40:
                MenuCanvas.inputLocked = true;
                break;
            case 43:
                this.dialogView.handleKey(4);
                break;
            case 47:
            case 48:
                Stage.start();
                break;
            case 49:
                Stage.start();
                break;
            case 53:
                LevelSelect.init(prevState);
                break;
            case 55:
                if (useNativeUi) {
                    unlockedFlag = this.dialogView.handleKey(2);
                }
                break;
            default:
                break;
        }
        // Set before playStateMusic so that its check against state 40 sees the state being left.
        this.lastState = prevState;
        // A state change coming from help (HelpView result 1) skips the state music once and
        // clears the flag.
        if (this.helpOpen) {
            this.helpOpen = false;
        } else {
            playStateMusic(newState);
        }

        // Taken from the outgoing panel, because currentPanel is replaced only further down. It is
        // 0 when there was no panel.
        if (this.currentPanel != null) {
            this.panelDepth = this.currentPanel.getSelectedIndex();
        } else {
            this.panelDepth = 0;
        }

        // setupScreen runs only when the old state, still held in currentState, was 0.
        if (newState == 15) {
            if (this.currentState == 0) {
                panel.setupScreen(newState);
            }

            if (this.playerState.pendingAction == GameContext.ACTION_RETURN) {
                panel.setStage(1);
            }
        }

        // Entering 29 resets paging to the first of 30 pages, so the counter reads "1/30", and
        // rebuilds the title and layout.
        if (newState == 29) {
            MenuCanvas.pageIndex = 0;
            MenuCanvas.lastPageIndex = 0;
            panel.pageCounterText = (MenuCanvas.pageIndex + 1) + "/30";
            panel.prepareTitle();
            panel.layoutItems(false);
            MenuCanvas.blinkPhaseA = 0;
            MenuCanvas.blinkPhaseB = 0;
        }

        // currentState is still the old state here, so this catches a move from a menu state (59
        // to 68) into a choice state (16 to 25); menuIndexFor gives the label index 0 to 9. Each
        // of the six option labels shows progress[currentSlot*6 + i] out of 6, so slot 2, label 0
        // reads progress[12]. The next loop repeats the fill for every choice state.
        if (isMenuState(this.currentState) && isChoiceState(newState)) {
            panel.layoutLabel(menuIndexFor(this.currentState), true);

            for (int label = 0; label < MenuCanvas.optionLabels.length; ++label) {
                MenuCanvas.optionLabels[label] = this.playerState.progress[this.playerState.currentSlot * 6 + label] + "/6";
            }
        }

        if (isChoiceState(newState)) {
            for (int i = 0; i < MenuCanvas.optionLabels.length; ++i) {
                MenuCanvas.optionLabels[i] = this.playerState.progress[this.playerState.currentSlot * 6 + i] + "/6";
            }
        }

        // Parsed as newState == 0 || (newState == 15 && prevState == 57).
        if (newState == 0 || newState == 15 && prevState == 57) {
            MenuCanvas.pendingSlideIn = true;
        }


        if (newState == 47) {
            this.playerState.introSeen = true;
        }

        if (newState == 48) {
            this.playerState.tutorialSeen = true;
        }

        // previousPanel is kept only for the listed destinations. paintPanel draws it behind
        // states 12, 6, 26, 34 and 28.
        if (newState != 58 && newState != 60 && newState != 61 && newState != 62 && newState != 63 && newState != 64 && newState != 65 && newState != 66 && newState != 67 && newState != 68 && newState != 26 && newState != 34 && newState != 28) {
            previousPanel = null;
        }

        // The outgoing panel becomes previousPanel only when the old state was 0, 4, 15 or 16 to
        // 25. This runs after the clearing above, so it takes precedence.
        if (this.currentState == 4 || this.currentState == 0 || this.currentState == 15 || this.currentState == 16 || this.currentState == 25 || this.currentState == 24 || this.currentState == 23 || this.currentState == 22 || this.currentState == 21 || this.currentState == 20 || this.currentState == 19 || this.currentState == 18 || this.currentState == 17) {
            previousPanel = this.currentPanel;
        }

        this.currentPanel = panel;
        this.currentState = newState;
        // Values 0 to 3 are each reset to ACTION_NONE. 0 also scrolls to levelIndex % 6 (level 14
        // selects item 2), 1 only clears, and 2 and 3 request a full or a partial restart. Any
        // other value stays pending.
        if (getPendingAction() != GameContext.ACTION_NONE) {
            switch (getPendingAction()) {
                case 0:
                    this.currentPanel.scrollToItem(this.playerState.levelIndex % 6);
                    setPendingAction(GameContext.ACTION_NONE);
                    break;
                case 1:
                    setPendingAction(GameContext.ACTION_NONE);
                    break;
                case 2:
                    this.playerState.restartPending = true;
                    this.playerState.restartFull = true;
                    setPendingAction(GameContext.ACTION_NONE);
                    break;
                case 3:
                    this.playerState.restartPending = true;
                    this.playerState.restartFull = false;
                    setPendingAction(GameContext.ACTION_NONE);
            }
        }

        // Leaving state 10 in game mode 11 stops the game running.
        if (prevState == 10 && this.playerState.gameMode == 11) {
            this.playerState.running = false;
        }

    }

    /**
     * Choice states are 16 to 25.
     */
    public boolean isChoiceState(int state) {
        return state == 16 || state == 25 || state == 24 || state == 23 || state == 22 || state == 21 || state == 20 || state == 19 || state == 18 || state == 17;
    }

    /**
     * Menu states are 59 to 68. menuIndexFor maps them in order to 0 to 9.
     */
    public boolean isMenuState(int state) {
        return state == 59 || state == 60 || state == 61 || state == 62 || state == 63 || state == 64 || state == 65 || state == 66 || state == 67 || state == 68;
    }

    /**
     * Any state outside 59 to 68 maps to 0, the same as 59.
     */
    public int menuIndexFor(int menuState) {
        switch (menuState) {
            case 59:
                return 0;
            case 60:
                return 1;
            case 61:
                return 2;
            case 62:
                return 3;
            case 63:
                return 4;
            case 64:
                return 5;
            case 65:
                return 6;
            case 66:
                return 7;
            case 67:
                return 8;
            case 68:
                return 9;
            default:
                return 0;
        }
    }

    /**
     * Load steps in order: 0 fonts, 1 pause menu and 30 page titles/tiles, 2 hearts and
     * thumbnails, 3 option labels and arrows, 4 background, bars, icons and digits, 5 cursor
     * sprites. The next Stage.getStepCount(2) steps go to Stage and the LevelSelect steps after
     * that. The final LevelSelect step sets finished, after which loadGroupStep stops calling here.
     */
    private void loadStage(int stage) {
        if (stage == 0) {
            this.largeFontStyle = this.defaultFontStyle;
            Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

            try {
                // If TextFont throws, largeFontStyle keeps the default assigned above.
                this.largeFontStyle = new TextFont(null, null, font, 0, 0xFF0000);
            } catch (IOException ioException) {
            }
        }

        int[] messageTextIds;
        if (stage == 1) {
            this.buildPauseMenu();
            MenuCanvas.pendingSlot = -1;
            MenuCanvas.blinkOn = false;
            MenuCanvas.blinkTimer = 500;
            MenuCanvas.slideSpeed = 0;
            MenuCanvas.isSliding = false;
            MenuCanvas.slideOffset = 0;
            MenuCanvas.pageIndex = 0;
            MenuCanvas.lastPageIndex = 0;
            // Thirty pages. Titles come from text ids 142 to 171 in order, with one tile sprite
            // per page and an extra tile at index 30.
            MenuCanvas.pageCount = 30;
            MenuCanvas.pageTitles = new String[30];
            messageTextIds = new int[]{142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171};

            for (int ln = 0; ln < messageTextIds.length; ++ln) {
                MenuCanvas.pageTitles[ln] = Platform.getText(messageTextIds[ln]);
            }

            MenuCanvas.tileSprites = new Sprite[31];
            messageTextIds = new int[]{393593, 393573, 393581, 393594, 393595, 393568, 393589, 393580, 393587, 393572, 393575, 393571, 393586, 393566, 393585, 393574, 393570, 393565, 393591, 393577, 393583, 393588, 393578, 393582, 393584, 393569, 393576, 393579, 393567, 393592};

            for (int pageDigit = 0; pageDigit < 30; ++pageDigit) {
                MenuCanvas.tileSprites[pageDigit] = new Sprite(ResourceLoader.loadSprite(messageTextIds[pageDigit], true), true);
            }

            MenuCanvas.tileSprites[30] = new Sprite(ResourceLoader.loadSprite(393590, true), true);
        }

        if (stage == 2) {
            // The old sprite references are dropped before the new ones are loaded.
            MenuCanvas.heartSprite = null;
            MenuCanvas.emptySprite = null;
            MenuCanvas.heartSprite = new Sprite(ResourceLoader.loadSprite(393596, true), false);
            MenuCanvas.heartSprite.play(0, 0, false);
            MenuCanvas.emptySprite = new Sprite(ResourceLoader.loadSprite(393597, true), false);
            MenuCanvas.emptySprite.play(0, 0, false);
            MenuCanvas.thumbnails = new Sprite[10];
            MenuCanvas.thumbnails[0] = new Sprite(ResourceLoader.loadSprite(393546, true), true);
            MenuCanvas.thumbnails[1] = new Sprite(ResourceLoader.loadSprite(393548, true), true);
            MenuCanvas.thumbnails[2] = new Sprite(ResourceLoader.loadSprite(393551, true), true);
            MenuCanvas.thumbnails[3] = new Sprite(ResourceLoader.loadSprite(393552, true), true);
            MenuCanvas.thumbnails[4] = new Sprite(ResourceLoader.loadSprite(393550, true), true);
            MenuCanvas.thumbnails[5] = new Sprite(ResourceLoader.loadSprite(393547, true), true);
            MenuCanvas.thumbnails[6] = new Sprite(ResourceLoader.loadSprite(393549, true), true);
            MenuCanvas.thumbnails[7] = new Sprite(ResourceLoader.loadSprite(393545, true), true);
            MenuCanvas.thumbnails[8] = new Sprite(ResourceLoader.loadSprite(393544, true), true);
            MenuCanvas.thumbnails[9] = new Sprite(ResourceLoader.loadSprite(393543, true), true);
        }

        if (stage == 3) {
            MenuCanvas.dialogText = Platform.getText(232);
            MenuCanvas.optionLabels = new String[6];
            MenuCanvas.arrowSprite = null;
            MenuCanvas.arrowSpriteAlt = null;
            MenuCanvas.arrowSprite = new Sprite(ResourceLoader.loadSprite(393598, true), false);
            MenuCanvas.arrowSprite.play(0, 0, false);
            MenuCanvas.arrowSpriteAlt = new Sprite(ResourceLoader.loadSprite(393599, true), false);
            MenuCanvas.arrowSpriteAlt.play(0, 0, false);
            MenuCanvas.overlaySprite = null;
            MenuCanvas.overlaySprite = new Sprite(ResourceLoader.loadSprite(393628, true), false);
            MenuCanvas.overlaySprite.play(0, -1, false);
            // Puts the overlay flush against the right edge of the screen.
            MenuCanvas.overlayX = this.playerState.screenWidth - MenuCanvas.overlaySprite.getWidth();
        }

        if (stage == 4) {
            MenuCanvas.backgroundSprite = null;
            MenuCanvas.backgroundSprite = new Sprite(ResourceLoader.loadSprite(393563, true), true);
            // tileSpacing is the width of background frame 1.
            MenuCanvas.tileSpacing = MenuCanvas.backgroundSprite.getFrame(1).getWidth();
            MenuCanvas.barLeft = new Sprite(ResourceLoader.loadSprite(393630, true), false);
            MenuCanvas.barMid = new Sprite(ResourceLoader.loadSprite(393620, true), false);
            MenuCanvas.barRight = new Sprite(ResourceLoader.loadSprite(393631, true), false);
            MenuCanvas.loadStripeSprites();
            MenuCanvas.loadFrameSprites();
            MenuCanvas.iconSprites = null;
            // Eleven slots. The loop fills indices 0 to 9, and index 10 stays null here.
            MenuCanvas.iconSprites = new Sprite[10 + 1];
            messageTextIds = new int[]{393553, 393554, 393555, 393556, 393557, 393558, 393559, 393560, 393561, 393562};

            for (int length = 0; length < messageTextIds.length; ++length) {
                MenuCanvas.iconSprites[length] = new Sprite(ResourceLoader.loadSprite(messageTextIds[length], true), true);
                MenuCanvas.iconSprites[length].play(0, 0, false);
            }

            MenuCanvas.digitSprites = new Sprite[4];

            for (int digit = 0; digit < 4; ++digit) {
                // Digit 0 uses its own resource. Digits 1 to 3 come from
                // GameContext.digitResourceIds[0] to [2].
                int resId = digit == 0 ? 393633 : GameContext.digitResourceIds[digit - 1];
                MenuCanvas.digitSprites[digit] = new Sprite(ResourceLoader.loadSprite(resId, true), true);
            }
        }

        if (stage == 5) {
            MenuCanvas.leftArrow = new Sprite(ResourceLoader.loadSprite(393512, true), false);
            MenuCanvas.leftArrow.play(0, -1, false);
            MenuCanvas.rightArrow = new Sprite(ResourceLoader.loadSprite(393513, true), false);
            MenuCanvas.rightArrow.play(0, -1, false);
            MenuCanvas.pageSprite = null;
            MenuCanvas.cursorIconSprite = null;
            MenuCanvas.selectSprite = null;
            MenuCanvas.flashSprite = null;
            MenuCanvas.markSprite = null;
            MenuCanvas.pageSprite = new Sprite(ResourceLoader.loadSprite(393510, true), false);
            MenuCanvas.pageSprite.play(0, -1, false);
            MenuCanvas.cursorIconSprite = new Sprite(ResourceLoader.loadSprite(393511, true), false);
            MenuCanvas.cursorIconSprite.play(0, -1, false);
            MenuCanvas.cursorShadow = new Sprite(ResourceLoader.loadSprite(393533, true), false);
            MenuCanvas.cursorShadow.play(0, -1, false);
            MenuCanvas.selectSprite = new Sprite(ResourceLoader.loadSprite(458752, true), false);
            MenuCanvas.selectSprite.play(0, 0, false);
            MenuCanvas.flashSprite = new Sprite(ResourceLoader.loadSprite(458752, true), false);
            MenuCanvas.flashSprite.play(0, 0, false);
            MenuCanvas.markSprite = new Sprite(ResourceLoader.loadSprite(393619, true), false);
            MenuCanvas.markSprite.play(0, 0, false);
        }

        // Later steps are passed on by offset. If Stage.getStepCount(2) were 4 and
        // LevelSelect.getStageCount() 3, stages 6 to 9 would load Stage steps 0 to 3, stages 10 to
        // 12 LevelSelect stages 0 to 2, and stage 12 would set finished.
        if (stage > 5 && stage < 6 + Stage.getStepCount(2)) {
            Stage.loadStep(stage - 6);
        }

        if (stage >= 6 + Stage.getStepCount(2) && stage < 6 + Stage.getStepCount(2) + LevelSelect.getStageCount()) {
            LevelSelect.loadStage(stage - (6 + Stage.getStepCount(2)));
        }

        if (stage == 6 + Stage.getStepCount(2) + LevelSelect.getStageCount() - 1) {
            this.finished = true;
        }

    }

    /**
     * Undoes group 0 loading. It dereferences iconSprites and four digitSprites entries without
     * null checks, so load stage 4 must have run. Clearing finished makes the next group 0 load
     * run every step again.
     */
    public void releaseResources() {
        this.mainPanel = null;
        this.finished = false;
        MenuCanvas.optionLabels = null;

        int resId;
        for (resId = 0; resId < MenuCanvas.iconSprites.length; ++resId) {
            MenuCanvas.iconSprites[resId] = null;
        }

        MenuCanvas.iconSprites = null;
        if (MenuCanvas.leftArrow != null) {
            MenuCanvas.leftArrow.release();
            MenuCanvas.leftArrow = null;
        }

        if (MenuCanvas.rightArrow != null) {
            MenuCanvas.rightArrow.release();
            MenuCanvas.rightArrow = null;
        }

        if (MenuCanvas.pageSprite != null) {
            MenuCanvas.pageSprite.release();
        }

        if (MenuCanvas.cursorIconSprite != null) {
            MenuCanvas.cursorIconSprite.release();
        }

        if (MenuCanvas.cursorShadow != null) {
            MenuCanvas.cursorShadow.release();
        }

        if (MenuCanvas.selectSprite != null) {
            MenuCanvas.selectSprite.release();
        }

        if (MenuCanvas.flashSprite != null) {
            MenuCanvas.flashSprite.release();
        }

        MenuCanvas.pageSprite = null;
        MenuCanvas.cursorIconSprite = null;
        MenuCanvas.cursorShadow = null;
        MenuCanvas.selectSprite = null;
        MenuCanvas.flashSprite = null;
        if (MenuCanvas.markSprite != null) {
            MenuCanvas.markSprite.release();
            MenuCanvas.markSprite = null;
        }

        Stage.unload();
        LevelSelect.unload();

        for (resId = 0; resId < 4; ++resId) {
            MenuCanvas.digitSprites[resId].release();
        }

        MenuCanvas.digitSprites = null;
        System.gc();
    }

    public void handleStatePointer(int state, int key, int type) {
        // Every event reaches the message panel first. A tap is key 5 pressed (type 0) or a type 3
        // event of key type 0. The first tap or any type 3 event sets inputSeen, which allows
        // music to start.
        forwardDrag(key, type);
        int mappedKey = Platform.getKeyCode(key);
        boolean isTap = type == 0 && mappedKey == Canvas.KEY_NUM5 || type == 3 && Platform.getKeyType(key) == 0;
        if (!this.inputSeen && (isTap || type == 3)) {
            this.inputSeen = true;
        }

        switch (state) {
            case 0:
                if (this.mainPanel != null && this.shakeTimer > 0) {
                    this.mainPanel.handleKey(key, type);
                }

                // Only key presses (type 0) count, and only when config 16 is present.
                if (type == 0 && Platform.getConfig(16) != null) {
                    // Rolling buffer of the last key digits, compared against secretCode
                    this.inputHistory[this.inputHistoryPos % secretCode.length] = key & 15;
                    boolean mismatch = false;

                    // Reading starts one past the slot just written, which is the oldest entry,
                    // and moves to the newest, so the last six digits are compared in the order
                    // they were entered. After the digits 8,6,8,3,6,2 at positions 0 to 5, the
                    // write at position 5 fills slot 5 and the read covers slots 0 to 5 in order,
                    // which is a full match.
                    for (int i = 0; i < secretCode.length && !mismatch; ++i) {
                        if (this.inputHistory[(this.inputHistoryPos + i + 1) % secretCode.length] != secretCode[i]) {
                            mismatch = true;
                        }
                    }

                    // mainPanel is built only by loadStage(1), which must have run before this
                    // branch can succeed. shakeTimer = 6000 keeps the pause panel drawn and
                    // updated until updateState has counted it down.
                    if (!mismatch) {
                        this.secretUnlocked = true;
                        this.playerState.unlockAll();
                        this.mainPanel.scrollPos = 0;
                        this.shakeTimer = 6000;
                    }

                    ++this.inputHistoryPos;
                    break;
                }
                break;
            case 53:
                LevelSelect.handleKey(key, type);
                break;
            case 36:
                if (isTap) {
                    this.fadeTime = 0;
                }
                break;
            case 37:
                // Key 5 skips straight to phase 2. Setting scrollTimer to -1 after setScrollPhase
                // replaces its 1500, so updateState ends the state on the next tick.
                if (type == 0 && Platform.getKeyCode(key) == Canvas.KEY_NUM5) {
                    this.setScrollPhase(2);
                    this.scrollTimer = -1;
                }
                break;
            case 41:
            case 42:
            case 45:
            case 46:
                this.dialogView.pointerPressed(key, type);
                break;
            case 43:
            case 50:
            case 51:
            case 52:
                this.dialogView.pointerPressed(key, type);
                break;
            case 44:
                this.playerState.handleKey(key, type);
                break;
            case 47:
            case 48:
            case 49:
                Stage.handleKey(key, type);
                break;
            default:
                break;
        }

    }

    /**
     * Answers branch tests for states 54 to 77, and any other state is false. Only case 58 changes
     * anything, and only when it passes.
     */
    public boolean checkCondition(int state) {
        switch (state) {
            case 54:
                return false;
            case 55:
                return useNativeUi && unlockedFlag;
            case 56:
                return true;
            case 57:
                return this.playerState.tutorialSeen;
            case 58:
                // Passes when the slot's level count is at least panelDepth; it then adds one
                // level and marks it as skipped. With 3 levels and panelDepth 2 it adds a level
                // and returns true. With panelDepth 4 it returns false.
                if (this.playerState.slotLevels[this.playerState.currentSlot] < this.panelDepth) {
                    return false;
                } else {
                    this.playerState.addLevels(1);
                    this.playerState.levelSkipped = true;
                    return true;
                }
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
                // Menu states pass once the current slot's level count is above -1.
                return this.playerState.slotLevels[this.playerState.currentSlot] > -1;
            case 69:
                return true;
            case 76:
            default:
                return false;
            case 71:
                if (useNativeUi && unlockedFlag) {
                    return true;
                }

                return false;
            case 72:
                // States 72 and 73 query the native dialog with keys 3 and 5.
                if (useNativeUi && this.dialogView.handleKey(3)) {
                    return true;
                }

                return false;
            case 73:
                if (useNativeUi && this.dialogView.handleKey(5)) {
                    return true;
                }

                return false;
            case 74:
                return GameContext.controlMode == 0;
            case 75:
                return this.playerState.levelIndex <= GameContext.levelLimit;
            case 77:
                return true;
        }
    }

    /**
     * Draws from back to front: the previous panel under overlay states, a dimming grid for styles
     * 2, 4 and 5, the panel, the message box, and in state 0 the pause panel while shakeTimer
     * runs. currentState, not the state argument, chooses the backdrop.
     */
    public void paintPanel(int state, Graphics graphics, MenuCanvas panel) {
        if (this.currentState == 12 || this.currentState == 6 || this.currentState == 26 || this.currentState == 34 || this.currentState == 28) {
            if (this.previousPanel != null) {
                this.previousPanel.paintAll(graphics);
            }
        }

        if (this.isPanelVisible(panel)) {
            graphics.setColor(0);
            graphics.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());

            // One-pixel black lines every two pixels in both directions leave only the pixels with
            // odd x and odd y uncovered, a quarter of the screen.
            int x;
            for (x = 0; x < Platform.getScreenHeight(); x += 2) {
                graphics.fillRect(0, x, Platform.getScreenWidth(), 1);
            }

            for (x = 0; x < Platform.getScreenWidth(); x += 2) {
                graphics.fillRect(x, 0, 1, Platform.getScreenHeight());
            }
        }

        panel.paintAll(graphics);
        this.drawMessage(graphics);
        if (state == 0 && this.mainPanel != null && this.shakeTimer > 0) {
            this.mainPanel.paintAll(graphics);
        }

    }

    public void onCommand(int state, int command) {
        switch (command) {
            case 10:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                // These commands take the level from currentPanel's selection and start it.
                this.playerState.setLevel(this.currentPanel.getSelectedIndex());
                this.playerState.startLevel();
                break;
            case 15:
                this.playerState.restart(false);
                this.playerState.prepare();
                this.playerState.score = 0;
                break;
            case 17:
            case 21:
            case 64:
                this.playerState.endGame();
                break;
            case 18:
            case 61:
                // Command 61 reads item 0 and command 18 item 1, the same item indices notifyPanel
                // writes in states 4 and 10. The confirmation sound plays after the new level has
                // been set.
                int soundItemIndex = command == 61 ? 0 : 1;
                this.setSoundOn(this.currentPanel.getItemValue(soundItemIndex) != 0);
                Platform.playSound(65550, 1);
                break;
            case 29:
                vibrationOn = true;
                break;
            case 30:
                // cachedHud is reset only when the control mode actually changes.
                if (GameContext.controlMode != 0) {
                    GameContext.controlMode = 0;
                    this.playerState.cachedHud = -1;
                }
                break;
            case 31:
                if (GameContext.controlMode != 1) {
                    GameContext.controlMode = 1;
                    this.playerState.cachedHud = -1;
                }
                break;
            case 32:
                DCChest.paused = true;

                try {
                    // The image is loaded once and kept. A failed load is only logged and leaves
                    // it null.
                    if (DCChest.defaultImage == null) {
                        DCChest.defaultImage = Image.createImage("/last.png");
                    }
                } catch (Exception exception) {
                    System.out.println("draw gmgImage Exception=" + exception);
                }
                break;
            case 39:
                this.playerState.restart(true);
                break;
            case 44:
                this.setSoundOn(true);
                // With fontStyle null, notifyPanel passes null fonts to state 7 panels from then
                // on.
                this.fontStyle = null;
                break;
            case 45:
                this.setSoundOn(false);
                this.fontStyle = null;
                break;
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
                this.playerState.applyOption(this.currentPanel.getSelectedIndex());
                break;
            default:
                break;
        }

    }

    public String getText(int state, int textId, int item) {
        // Starts from the platform text for textId and adjusts it. With a native dialog of kind 4,
        // text 18 in state 3 and text 20 in state 0 are swapped. Text -2 is formatted with
        // platform info when debugHints is set, except for state 4 item 3 and state 10 item 4. An
        // empty result becomes null.
        String text = Platform.getText(textId);
        if (useNativeUi && this.dialogView.getKind() == 4) {
            if (state == 3 && textId == 18) {
                text = Platform.getText(-2);
            } else if (state == 0 && textId == 20) {
                text = Platform.getText(43);
            }
        }

        // For state 0, item 0 always shows the dialog title, ignoring its text id.
        if (state == 0) {
            if (item == 0) {
                return this.dialogView.getTitle();
            }
        } else if ((textId != -2 || state != 4 || item != 3) && (state != 10 || item != 4)) {
            if (textId == -2 && this.debugHints) {
                return Platform.format(text, new String[]{Platform.getInfoText()});
            }
        }

        if (text != null && text.length() == 0) {
            text = null;
        }

        return text;
    }

    /**
     * Phase 1 sets fonts for state 7 panels. Phase 2 writes the sound toggle from soundOn: item 0
     * in state 4 and item 1 in state 10.
     */
    public void notifyPanel(int state, MenuCanvas panel, int phase) {
        if (phase == 1) {
            switch (state) {
                case 7:
                    panel.setFonts(null, this.fontStyle, this.fontStyle);
            }
        }

        if (phase == 2) {
            switch (state) {
                case 4:
                    panel.setItemValueAt(0, this.soundOn ? 1 : 0);
                    break;
                case 10:
                    panel.setItemValueAt(1, this.soundOn ? 1 : 0);
            }
        }

    }

    /**
     * Only group 0 followed by group 1 counts as linked.
     */
    public boolean isLinked(int group, int otherGroup) {
        return group == 0 && otherGroup == 1;
    }

    public int getGroupLoadSteps(int group) {
        // Records the requested group in lastPanelId. Group 0 reports its full step count until
        // finished is set, then 0. Groups 6 and 7 take their counts from Stage, with group 7 using
        // set 4 in extended mode and set 3 otherwise.
        lastPanelId = group;
        switch (group) {
            case 0:
                if (!this.finished) {
                    return 6 + (6 + Stage.getStepCount(2) + LevelSelect.getStageCount());
                }

                return 0;
            case 2:
                return 1;
            case 6:
                return Stage.getStepCount(1);
            case 7:
                return Stage.getStepCount(this.playerState.extendedMode ? 4 : 3);
            default:
                return 0;
        }
    }

    public void loadGroupStep(int group, int step) {
        // Group 0 steps go to loadStage until finished is set. Group 3 step 0 asks the dialog, and
        // step 1 runs it only if that answer was true. Groups 6 and 7 pass every step to
        // Stage.loadStep.
        switch (group) {
            case 0:
                if (!this.finished) {
                    this.loadStage(step);
                }
                break;
            case 3:
                if (step == 0) {
                    this.tutorialPending = this.dialogView.handleKey(2);
                } else if (step == 1 && this.tutorialPending) {
                    this.dialogView.run();
                }
                break;
            case 6:
                // Step 0 of group 6 also loads the intro sprites. backgroundHeight is the sum of
                // the heights of frames 1 and 0. The banner is loaded only when that sum is under
                // half the screen height and no banner exists yet.
                if (step == 0) {
                    this.messageSprite = new Sprite(ResourceLoader.loadSprite(458819, true), false);
                    MenuCanvas.backgroundSprite = new Sprite(ResourceLoader.loadSprite(393563, true), true);
                    Bounds frame = MenuCanvas.backgroundSprite.getFrame(1);
                    MenuCanvas.tileSpacing = frame.getWidth();
                    MenuCanvas.backgroundHeight = frame.getHeight();
                    Bounds firstFrame = MenuCanvas.backgroundSprite.getFrame(0);
                    MenuCanvas.backgroundHeight += firstFrame.getHeight();
                    MenuCanvas.barLeft = new Sprite(ResourceLoader.loadSprite(393630, true), false);
                    MenuCanvas.barMid = new Sprite(ResourceLoader.loadSprite(393620, true), false);
                    MenuCanvas.barRight = new Sprite(ResourceLoader.loadSprite(393631, true), false);
                    MenuCanvas.overlaySprite = new Sprite(ResourceLoader.loadSprite(393628, true), false);
                    MenuCanvas.overlaySprite.play(0, -1, false);
                    if (this.playerState.bannerSprite == null && MenuCanvas.backgroundHeight < this.playerState.screenHeight >> 1) {
                        this.playerState.bannerSprite = new Sprite(ResourceLoader.loadSprite(458847, true), true);
                        this.playerState.bannerLeft = new Sprite(ResourceLoader.loadSprite(458849, true), true);
                        this.playerState.bannerRight = new Sprite(ResourceLoader.loadSprite(458848, true), true);
                        Bounds bounds = this.playerState.bannerRight.getFrame(0);
                        this.playerState.bannerX = 0;
                        this.playerState.bannerAnchorX = bounds.getX();
                        this.playerState.bannerHalfHeight = bounds.getHeight() >> 1;
                    }
                }

                Stage.loadStep(step);
                break;
            case 7:
                Stage.loadStep(step);
                break;
            default:
                break;
        }

    }

    public void unloadGroup(int group, int newGroup) {
        // Moving from group 0 to group 1 keeps the menu resources. Group 6 falls through into
        // group 7, so both unload Stage, and group 6 also drops messageSprite.
        switch (group) {
            case 0:
                // newGroup 1 keeps the menu resources loaded.
                if (newGroup != 1) {
                    this.releaseResources();
                }
                break;
            case 6:
                this.messageSprite = null;
            case 7:
                Stage.unload();
                break;
            default:
                break;
        }

    }

    /**
     * State 36 loads in 2 steps, and 39, 40 and 51 report 100. All other states report 0.
     */
    public int getStateLoadSteps(int state) {
        switch (state) {
            case 4:
                return 0;
            case 36:
                return 2;
            case 39:
            case 40:
            case 51:
                return 100;
            default:
                return 0;
        }
    }

    public void loadStateStep(int state, int step) {
        System.out.println("执行此处。。。。。。。");
        // State 36 step 1 loads the logo. If that fails, logoImage stays null and paintState skips
        // the logo band. States 36 and 37 then set statusText from text 52; state 40 returns
        // before that point.
        switch (state) {
            case 36:
                System.out.println("step=========" + step);
                if (step == 1) {
                    try {
                        this.logoImage = Image.createImage("/logo_0.png");
                        System.out.println("logo_0==========" + this.logoImage);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                break;
            case 37:
                break;
            case 40:
                if (step == 1) {
                    HelpView.load();
                } else if (step == 2) {
                    System.out.println("saveSettings");
                    this.saveSettings(true);
                }

                return;
            default:
                return;
        }
        this.statusText = Platform.getText(52);
    }

    public void leaveState(int state, int nextState) {
        // Leaving 37 drops the intro images and the status text, then reapplies the stored sound
        // setting, which also replays the music for currentState.
        switch (state) {
            case 36:
                System.out.println("@@@@@@@@@@@@@@@@@");
                break;
            case 37:
                this.statusText = null;
                this.logoImage = null;
                this.fadeImageMid = null;
                this.fadeImageHigh = null;
                this.setSoundOn(Settings.soundEnabled);
        }

    }

    /**
     * The argument is stored in soundOn as passed. true selects level 3 for sound and music, false
     * level 0. The state music is re-applied so it follows the new setting at once.
     */
    private void setSoundOn(boolean on) {
        this.soundOn = on;
        if (on) {
            Platform.setSoundLevel(3);
            Platform.setMusicLevel(3);
        } else {
            Platform.setSoundLevel(0);
            Platform.setMusicLevel(0);
        }

        this.playStateMusic(this.currentState);
    }

    /**
     * While help is open, the sound is left alone whenever the state or the previous state is 40.
     * No sound plays until soundOn is set and a first tap has set inputSeen.
     */
    public void playStateMusic(int state) {
        if (!this.helpOpen || state != 40 && this.lastState != 40) {
            int musicId = -1;
            // With sound off or before the first tap, musicId stays -1, and the code below stops
            // playback.
            if (this.soundOn && this.inputSeen) {
                switch (state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 32:
                    case 33:
                    case 34:
                    case 47:
                    case 48:
                    case 49:
                    case 53:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 71:
                    case 72:
                    case 74:
                    case 75:
                    case 77:
                    case 65536:
                        musicId = 65551;
                        break;
                    case 37:
                        musicId = 65551;
                        break;
                    // Game modes 5 to 7 use 65554. It becomes 65555 when, in control mode 1,
                    // countBonus is at least 1, or otherwise when exactly six targets remain.
                    // Modes other than 0 and 11 alternate by round: 65553 when it is odd, 65552
                    // when even. Modes 0 and 11 keep -1 and stop playback.
                    case 44:
                        if (GameContext.current.gameMode >= 5 && GameContext.current.gameMode <= 7) {
                            musicId = 65554;
                            if (GameContext.controlMode == 1) {
                                if (GameContext.countBonus(GameContext.current.levelIndex, GameContext.current.difficulty) >= 1) {
                                    musicId = 65555;
                                }
                            } else if (GameContext.current.targetCount - GameContext.current.doneCount == 6) {
                                musicId = 65555;
                            }
                        } else if (GameContext.current.gameMode != 0 && GameContext.current.gameMode != 11) {
                            musicId = GameContext.current.round % 2 != 0 ? 65553 : 65552;
                        }
                        break;
                    default:
                        break;
                }
            }

            // -1 always stops playback. Any other id starts only when it differs from
            // lastMusicId, so repeated calls for the same state don't restart it. Resetting
            // lastMusicId to -1 elsewhere forces a replay.
            if (musicId == -1) {
                Platform.stopSound();
            } else if (musicId != lastMusicId) {
                if (musicId == -1) {
                    Platform.stopSound();
                } else {
                    Platform.playSound(musicId, -1);
                }
            }

            lastMusicId = musicId;
        }
    }

    /**
     * When storageAvailable is set, a call with needClose false writes nothing, and the write sits
     * between setSaving(true) and setSaving(false). The record holds a single boolean. An
     * IOException is swallowed, so setSaving(false) still runs.
     */
    private void saveSettings(boolean needClose) {
        if (storageAvailable) {
            if (!needClose) {
                return;
            }

            Platform.setSaving(true);
        }

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);

        try {
            dataOut.writeBoolean(vibrationOn);
            dataOut.close();
            Platform.saveRecord("settings", byteOut.toByteArray());
        } catch (IOException ioException) {
        }

        if (storageAvailable) {
            Platform.setSaving(false);
        }

    }

    /**
     * Reads the boolean back. A missing record or a read error leaves vibrationOn as it was.
     */
    private void loadSettings() {
        byte[] data = Platform.loadRecord("settings");
        if (data != null) {
            try {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream dataIn = new DataInputStream(byteIn);
                vibrationOn = dataIn.readBoolean();
                dataIn.close();
            } catch (IOException ioException) {
            }
        }

    }

    /**
     * Has an effect only with the native UI; updateState answers the flag on its next call.
     */
    public void requestRestart() {
        if (useNativeUi) {
            this.restartRequested = true;
        }

    }

    /**
     * Styles 2, 4 and 5 are drawn as centred boxes over a dimmed screen; other styles fill the
     * screen.
     */
    private boolean isPanelVisible(MenuCanvas panel) {
        return panel.getStyle() == 4 || panel.getStyle() == 5 || panel.getStyle() == 2;
    }

    /**
     * Filters items per screen. On screen 0, items 1 and 7 need the settings store and are split
     * by vibrationOn, so at most one of them shows. Item 0 needs a dialog title and item 11 needs
     * debugHints. The final expression hides further screen 4 and screen 10 items and allows
     * everything else.
     */
    private boolean isAllowed(int screen, int item) {
        if (screen == 0 && item == 9) {
            return false;
        } else if (screen == 0 && item == 1) {
            return this.hasSettingsStore && vibrationOn;
        } else if (screen == 0 && item == 7) {
            return this.hasSettingsStore && !vibrationOn;
        } else if (screen == 0 && item == 4) {
            return false;
        } else if (screen == 0 && item == 0) {
            return this.dialogView.getTitle() != null;
        } else if (screen == 0 && item == 13) {
            return false;
        } else if (screen == 0 && item == 6) {
            return false;
        } else if (screen == 0 && item == 11) {
            return this.debugHints;
        } else if (screen == 4 && item == 3) {
            return false;
        } else if (screen == 10 && item == 4) {
            return false;
        } else {
            return (screen != 4 || item != 2) && (screen != 10 || item != 3) && (screen != 4 || item != 5) && (screen != 0 || item != 9) && (screen != 0 || item != 4) && (screen != 4 || item != 1) && (screen != 10 || item != 2);
        }
    }

    public void setPanelLayout(int state, MenuCanvas panel, int layout, int count, int indicator) {
        panel.init(layout, count, indicator);
    }

    public void setSpriteTitle(int state, MenuCanvas panel, String text, Sprite sprite, int align) {
        // Text is passed only when there is no sprite. setImageTitle likewise lets an image
        // replace the text.
        panel.setTitleSprite(sprite != null ? null : text, sprite, align);
    }

    public void setImageTitle(int state, MenuCanvas panel, String text, Image image, int align) {
        panel.setTitle(image != null ? null : text, image, align);
    }

    public void setSoftKey(int state, MenuCanvas panel, int command, int position) {
        panel.setKeyCode(command, position);
    }

    public void addSpriteItem(int state, MenuCanvas panel, int item, int type, String text, Sprite sprite, int command) {
        if (this.isAllowed(state, item)) {
            // Items 0 and 13 of screen 0 show the session title when there is one. Item 1 of
            // screen 0 gets its frame timings even when isAllowed has hidden it.
            if (state == 0 && (item == 0 || item == 13)) {
                if (useNativeUi && this.hasSessionStore) {
                    text = this.dialogView.getTitle();
                }
            }

            panel.setItemSprite(item, type, text, sprite, command);
        }

        if (state == 0 && item == 1) {
            panel.setItemFrames(item, new int[]{300, 300, 300, 300, 1000, 300});
        }

    }

    public void addImageItem(int state, MenuCanvas panel, int item, int type, String text, Image[] images, int command) {
        if (this.isAllowed(state, item)) {
            panel.setItem(item, type, text, images, command);
        }

        if (state == 0 && item == 1) {
            panel.setItemFrames(item, new int[]{300, 300, 300, 300, 1000, 300});
        }

    }

    public void addSpriteOptionItem(int state, MenuCanvas panel, int item, String text, Sprite sprite, String[] options, Sprite optionSprite, int command) {
        if (this.isAllowed(state, item)) {
            panel.setItemListSprite(item, text, sprite, options, optionSprite, command);
        }

    }

    public void addImageOptionItem(int state, MenuCanvas panel, int item, String text, Image[] images, String[] options, Image[] optionImages, int command) {
        if (this.isAllowed(state, item)) {
            panel.setItemList(item, text, images, options, optionImages, command);
        }

    }

    public void addSpriteListItem(int state, MenuCanvas panel, int item, String text, Sprite sprite, int value, int max, int command) {
        if (this.isAllowed(state, item)) {
            panel.setItemValueSprite(item, text, sprite, value, max, command);
        }

    }

    public void addImageListItem(int state, MenuCanvas panel, int item, String text, Image[] images, int value, int max, int command) {
        if (this.isAllowed(state, item)) {
            panel.setItemValue(item, text, images, value, max, command);
        }

    }

    public void addSpriteInputItem(int state, MenuCanvas panel, int item, int inputMode, String label, String text, Sprite sprite, int maxLength, int command) {
        panel.setItemSpriteExt(item, inputMode, label, text, sprite, maxLength, command);
    }

    public void addImageInputItem(int state, MenuCanvas panel, int item, int inputMode, String label, String text, Image[] images, int maxLength, int command) {
        panel.setItemTextExt(item, inputMode, label, text, images, maxLength, command);
    }

    public void setPanelMode(int state, MenuCanvas panel, int mode) {
        panel.setScreen(state, mode);
    }

    /**
     * Styles 2, 4 and 5 centre their preferred size in the area above the soft keys. A panel
     * preferring 200x150 on a 240x320 screen with 20-pixel keys lands at x 20, y (300-150)>>1 =
     * 75. Other styles cover the full screen.
     */
    public void finishPanel(int state, MenuCanvas panel) {
        int x;
        int y;
        int w;
        int h;
        if (this.isPanelVisible(panel)) {
            int screenW = Platform.getScreenWidth();
            int screenH = Platform.getScreenHeight() - Platform.getSoftKeyHeight();
            w = panel.getPreferredWidth(screenW);
            h = panel.getPreferredHeight(w, screenH);
            x = screenW - w >> 1;
            y = screenH - h >> 1;
        } else {
            w = Platform.getScreenWidth();
            h = Platform.getScreenHeight();
            x = 0;
            y = 0;
        }

        panel.setAnchor(x, y, w, h);
    }

    /**
     * States 7, 36 and 37 are left out of the history.
     */
    public boolean keepsHistory(int state) {
        return state != 7 && state != 36 && state != 37;
    }

    public int getPendingAction() {
        return this.playerState.pendingAction;
    }

    public void setPendingAction(int action) {
        this.playerState.pendingAction = action;
    }

    public int getCurrentSlot() {
        return this.playerState.currentSlot;
    }

    public void showMessage(MenuCanvas panel, String title, String message, Sprite iconSprite) {
        this.showTitledMessage(panel, title, message, iconSprite, null);
    }

    /**
     * The title goes on both the caller's panel and the message panel. The items are the optional
     * second text, then the optional icon, then the text. The margin is 8 pixels per 240 of screen
     * width. The box is shrunk to its preferred size, then raised to at least 3/4 of the width and
     * half the height. On 240x320 with 20-pixel keys, a 150x100 preference becomes 180x160 at (30,
     * 70), and the panel is inset 4 pixels to (34, 74, 172, 152).
     */
    public void showTitledMessage(MenuCanvas panel, String title, String text, Sprite sprite, String secondText) {
        this.messageIcon = sprite;
        this.messageTitle = title;
        int itemIdx;
        if (title != null) {
            panel.setTitle(title, null, 1);
        }

        this.messagePanel = new MenuCanvas();
        this.messagePanel.init(1, 3, 3);
        if (title != null) {
            this.messagePanel.setTitle(title, null, 1);
        }

        itemIdx = 0;
        if (secondText != null) {
            this.messagePanel.setItem(itemIdx++, 1, secondText, null, 0);
        }

        if (this.messageIcon != null) {
            this.messagePanel.setItemSprite(itemIdx++, 1, null, this.messageIcon, 0);
            this.messagePanel.setItem(itemIdx++, 1, text, null, 0);
        } else {
            this.messagePanel.setItem(itemIdx++, 1, text, null, 0);
        }

        int panelMargin = 8 * Platform.getScreenWidth() / 240;
        this.messageWidth = Platform.getScreenWidth() - (panelMargin << 1);
        this.messageHeight = Platform.getScreenHeight() - Platform.getSoftKeyHeight() - (panelMargin << 1);
        this.messageWidth = this.messagePanel.getPreferredWidth(this.messageWidth);
        this.messageHeight = this.messagePanel.getPreferredHeight(this.messageWidth, this.messageHeight);
        if (this.messageWidth < Platform.getScreenWidth() - (Platform.getScreenWidth() >> 2)) {
            this.messageWidth = Platform.getScreenWidth() - (Platform.getScreenWidth() >> 2);
        }

        if (this.messageHeight < Platform.getScreenHeight() - (Platform.getScreenHeight() >> 1)) {
            this.messageHeight = Platform.getScreenHeight() - (Platform.getScreenHeight() >> 1);
        }

        this.messageX = Platform.getScreenWidth() - this.messageWidth >> 1;
        this.messageY = Platform.getScreenHeight() - Platform.getSoftKeyHeight() - this.messageHeight >> 1;
        this.messagePanel.screenState = -1;
        this.messagePanel.setAnchor(this.messageX + 4, this.messageY + 4, this.messageWidth - 8, this.messageHeight - 8);
    }

    /**
     * Called at the start of every state change, so a message lasts until the next transition.
     */
    public void clearMessage() {
        this.messagePanel = null;
        this.messageIcon = null;
    }

    public void forwardDrag(int key, int type) {
        if (this.messagePanel != null) {
            this.messagePanel.handleKey(key, type);
        }

    }

    public void forwardTick(int delta) {
        if (this.messagePanel != null) {
            this.messagePanel.update(delta);
        }

    }

    public void drawMessage(Graphics g) {
        if (this.messagePanel != null) {
            this.messagePanel.paintAll(g);
            // The border goes around the outer box, 4 pixels outside the panel's anchor.
            MenuCanvas.paintBorder(g, this.messageX, this.messageY, this.messageWidth, this.messageHeight, 0xFF0000);
        }

    }

    /**
     * With one item or fewer, the result is a single value of half the total. Otherwise each entry
     * is half a slot plus GameContext.scale(i, itemCount - 1, totalWidth - slotWidth). For 3 items
     * over 240, the slot is 80, half a slot 40, and the remaining width 160.
     */
    public static int[] splitWidths(int itemCount, int totalWidth) {
        if (itemCount <= 1) {
            return new int[]{totalWidth >> 1};
        } else {
            int[] widths = new int[itemCount];
            int slotW = totalWidth / itemCount;
            int halfSlot = slotW >> 1;
            int remaining = totalWidth - slotW;

            for (int i = 0; i < itemCount; ++i) {
                widths[i] = halfSlot + GameContext.scale(i, itemCount - 1, remaining);
            }

            return widths;
        }
    }

    public static void loadFontMetrics() {
        // Dereferences DCChest.textStyleC, so that text style must already exist.
        fontHeight = DCChest.textStyleC.getHeight();
    }

    public static void drawCenteredText(Graphics g, String text, int x, int y, int w, int h) {
        if (text != null) {
            // Six pixels are reserved on each side. Null text draws nothing.
            int pad = 6;
            MarqueeText.drawScrollingText(g, text, DCChest.textStyleC, x + pad, y, w - (pad << 1), h);
        }

    }

    private void startScroll() {
        // The slide distance is one bar height in 1/256 pixels; a 20-pixel bar gives 5120.
        this.scrollTarget = MenuCanvas.barLeft.getHeight() << 8;
        this.setScrollPhase(0);
        if (this.playerState.bannerSprite != null) {
            this.scrollTargetY = MenuCanvas.barLeft.getHeight() << 8;
        }

        int bandH = GameContext.current.topMargin << 1;
        // Shift binds looser than minus, so this is (screenHeight - 2*topMargin) << 8. At
        // bounceOffset 0 the backdrop in paintState therefore sits at y = screenHeight, and it
        // rises to 2*topMargin as bounceOffset reaches this limit.
        this.bounceLimit = this.playerState.screenHeight - bandH << 8;
        this.bounceOffset = 0;
    }

    private void setScrollPhase(int phase) {
        this.scrollPhase = phase;
        // Phase 0 clears the offsets and falls into default. Phase 1 changes nothing else. Phase 2
        // snaps the offsets to their targets and restarts the 1500 ms wait.
        switch (phase) {
            case 0:
                this.scrollOffset = 0;
                if (this.playerState.bannerSprite != null) {
                    this.scrollOffsetY = 0;
                }
            default:
                break;
            case 2:
                this.scrollTimer = 1500;
                this.scrollOffset = this.scrollTarget;
                if (this.playerState.bannerSprite != null) {
                    this.scrollOffsetY = this.scrollTargetY;
                }
        }

    }

    /**
     * Drives the intro slide in three phases. Phase 0 eases scrollOffset (and scrollOffsetY when a
     * banner exists) toward its target. Phase 1 drops the backdrop under a constant pull and
     * bounces it. Phase 2 only waits on scrollTimer, which updateState counts down. All
     * positions are pixels shifted left by 8, so 256 units are one pixel.
     */
    private void updateScroll() {
        boolean finished = false;
        if (this.scrollPhase == 0) {
            // Each call covers an eighth of the remaining gap, and at least one pixel (256). For a
            // 5120 gap the steps are 640, 560, 490 and so on, until a step under 256 is raised to
            // 256. The position is clamped on reaching the target. With a banner, phase 1 starts
            // as soon as either axis arrives.
            int step = (this.scrollTarget - this.scrollOffset) / 8;
            if (step > 0 && step < 256) {
                step = 256;
            }

            this.scrollOffset += step;
            if (step == 0 || this.scrollOffset >= this.scrollTarget) {
                this.scrollOffset = this.scrollTarget;
                finished = true;
            }

            if (this.playerState.bannerSprite != null) {
                step = (this.scrollTargetY - this.scrollOffsetY) / 8;
                if (step > 0 && step < 256) {
                    step = 256;
                }

                this.scrollOffsetY += step;
                if (step == 0 || this.scrollOffsetY >= this.scrollTargetY) {
                    this.scrollOffsetY = this.scrollTargetY;
                    finished = true;
                }
            }

            if (finished) {
                this.setScrollPhase(1);
            }
        } else if (this.scrollPhase == 1) {
            // Each call adds 448 to the velocity. On passing the limit the position is clamped and
            // the velocity reverses at a third of its size, truncated, so 4480 becomes -1493.
            // Phase 2 starts once the backdrop rests at the limit with a speed under 448.
            this.scrollVelocity += 448;
            this.bounceOffset += this.scrollVelocity;
            if (this.bounceOffset > this.bounceLimit) {
                this.bounceOffset = this.bounceLimit;
                this.scrollVelocity = -(this.scrollVelocity / 3);
            }

            if (Math.abs(this.scrollVelocity) < 448 && this.bounceOffset == this.bounceLimit) {
                this.setScrollPhase(2);
            }
        }

    }
}
