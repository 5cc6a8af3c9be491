/*
 * Runs a data-driven menu state machine, one frame per call to update. The first frames do staged
 * startup loading, one step per frame, and the last step reads a binary state table through
 * loadScene. Later frames turn scene actions and commands into nextState and perform each
 * transition as a sequence of per-frame steps: group loads, state loads and panel builds. While
 * those steps run, paint shows a progress bar. States fall into three index ranges: menu panels
 * built by buildPanel, lists of command ids, and two-way branches chosen by the scene. runCommand
 * maps command ids to states and keeps a back history, and every state-specific behaviour is
 * delegated to the InputListener scene.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns the state table, the cached panels and the loading counters. The static fields are shared
 * with other screens, and instance points at the most recently constructed object.
 */
public class DCChest extends AppScreen implements StateHost {

    public static boolean moreGamesRequested = false;
    public static boolean lastScreenShown = false;
    public static boolean paused = false;
    /**
     * Loaded at most once, the first time state 40 is requested while lastScreenShown is still
     * false.
     */
    public static Image lastImage;
    public static Image defaultImage;
    public static boolean statusFlag = false;

    /**
     * Set only after initLoading has run through all its steps; until then every update call does
     * startup loading instead.
     */
    private boolean loaded;
    /**
     * The listener passed to loadScene; every per-state callback (leave, enter, paint, panel
     * construction, commands) goes to it.
     */
    private InputListener scene;
    private int resourceId;
    /**
     * Maps command ids to state numbers; entries are signed 16-bit values, so a stored 0xFFFF
     * reads as -1, which runCommand treats as no transition.
     */
    private int[] stateMap;
    /**
     * Byte offset of each state's record in the scene resource, indexed by state number across all
     * three ranges.
     */
    private int[] dataOffsets;
    /**
     * Load group of each state, read as a signed byte; -1 means the state belongs to no group.
     */
    private int[] stateGroups;
    /**
     * -1 until the first state has been entered.
     */
    private int currentState = -1;
    /**
     * -1 means no transition is pending; it is public and static, so code outside this class can
     * request a state.
     */
    public static int nextState = -1;
    private MenuCanvas currentPanel;
    /**
     * Command list of the current secondary-range state; runCommand(-2) runs its first entry.
     */
    private int[] animFrames;
    /**
     * Two commands of the current branch-range state; when non-null, update runs applyBranch right
     * after entering the state.
     */
    private int[] branchTargets;
    /**
     * Cache of built panels indexed by state - firstStateIndex; entries are dropped when their
     * group is unloaded and rebuilt by buildPanel during the next load.
     */
    private MenuCanvas[] statePanels;
    /**
     * Per panel state, flattened (soft-key type, target) pairs collected by buildPanel, or null
     * when the panel has no soft-key targets.
     */
    private int[][] stateItems;
    private int[][] subStateFlags;
    /**
     * Indexed by state - tertiaryBase and filled by loadSubStateBranch.
     */
    private int[][] subStateBranches;
    /**
     * Always 0 after loadScene, so panel-state indices equal state numbers.
     */
    private int firstStateIndex;
    private int stateCount;
    private int secondaryBase;
    private int secondaryCount;
    private int tertiaryBase;
    private int tertiaryCount;
    /**
     * When true, loadStatePanel scrolls the entered panel back to its first item; back navigation
     * clears it so the previous scroll position is kept.
     */
    private boolean transitionPending;
    /**
     * Whether a forward command from the current state pushes that state on stateHistory; set on
     * each state entry.
     */
    private boolean recordHistory;
    private int[] stateHistory;
    /**
     * Number of valid entries in stateHistory; -3 commands pop from it.
     */
    private int historyDepth;
    public static Image mHelpImage;
    public static Image backdropImage;
    /**
     * True while a multi-frame loading sequence runs; input is ignored, the frame sleep is skipped
     * and paint may draw progress instead of the state.
     */
    public boolean busy;
    public static Sprite spriteSetA;
    public static Sprite spriteSetB;
    public static TextFont textStyleA;
    public static TextFont textStyleB;
    public static TextFont textStyleC;
    /**
     * stepTotal = preMoves + postMoves + pendingStates.length; steps run in that order, one per
     * frame, with stepIndex counting them.
     */
    private int stepTotal;
    private int stepIndex;
    private int preMoves;
    private int postMoves;
    private int[] pendingStates;
    /**
     * When both this and back_to_welcome are true, update redirects the next transition to state
     * 36 and clears back_to_welcome.
     */
    public static boolean show_more_game = false;
    public static boolean back_to_welcome = false;
    public static DCChest instance;
    /**
     * While this is 3, update adds each frame's deltaTime to timer and sets this back to 0 once
     * timer reaches 2000 ms.
     */
    public static int timer_state = 0;
    public static int timer = 0;

    public DCChest() {
        instance = this;
    }

    /**
     * Called once per frame with the elapsed milliseconds: startup loading first, then action
     * handling, transitions, per-state updates and a frame-rate sleep.
     */
    public void update(int deltaTime) {
        // The first request for state 40 only prepares the last image; if it had to be loaded, the
        // request is dropped, otherwise nextState stays 40 and is handled next frame. Later
        // requests fall through, because lastScreenShown stays true.
        if (nextState == 40 && !lastScreenShown) {
            lastScreenShown = true;
            if (lastImage == null) {
                try {
                    lastImage = Image.createImage("/last.png");
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                nextState = -1;
            }
            return;
        }
        if (timer_state == 3) {
            timer += deltaTime;
            if (timer >= 2000) {
                timer_state = 0;
            }
        }
        if (nextState == 6) {
            moreGamesRequested = true;
        }
        System.out.println("mNextState========" + nextState);
        if (nextState == 44 && !AppScreen.active.monitor.isRunning()) {
            if (!AppScreen.checkEnabled) {
            }
        }
        if (nextState == 36) {
        }

        System.out.println("DCChest.mNextState==============" + nextState);
        // Entering state 11 stops the application loop by clearing AppScreen.running.
        if (nextState == 11) {
            AppScreen.running = false;
        }
        if (show_more_game && back_to_welcome) {
            nextState = 36;
            back_to_welcome = false;
        }
        try {
            // initLoading does one step per call and returns, so startup takes several frames
            // before any state runs.
            if (!loaded) {
                initLoading();
                return;
            }
            // Actions 0 and 1 choose a slot state: 53 for version type 1, otherwise slot 0 goes to
            // 16 and slots 1..9 go to 25 down to 17 (slot 3 gives 23). Action 2 gives 15 and
            // action 3 gives 30; other actions change nothing.
            if (scene.getPendingAction() != -1) {
                switch (scene.getPendingAction()) {
                    case 0:
                    case 1:
                        if (MainView.versionType == 1) {
                            nextState = 53;
                            break;
                        }
                        switch (scene.getCurrentSlot()) {
                            case 0:
                                nextState = 16;
                                break;
                            case 1:
                                nextState = 25;
                                break;
                            case 2:
                                nextState = 24;
                                break;
                            case 3:
                                nextState = 23;
                                break;
                            case 4:
                                nextState = 22;
                                break;
                            case 5:
                                nextState = 21;
                                break;
                            case 6:
                                nextState = 20;
                                break;
                            case 7:
                                nextState = 19;
                                break;
                            case 8:
                                nextState = 18;
                                break;
                            case 9:
                                nextState = 17;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        nextState = 15;
                        break;
                    case 3:
                        nextState = 30;
                        break;
                    default:
                        break;
                }
            }
            // Entering a state can request another one (through applyBranch or the scene), so
            // several transitions can resolve within one frame; the loop is left early only when a
            // loading step returns.
            while (nextState != -1) {
                Platform.resetInput();
                // Leaving for 11, 31, 13, or for 75 when its condition fails, releases platform
                // resources before the transition.
                if (nextState == 11
                        || nextState == 31
                        || nextState == 13
                        || (nextState == 75 && !scene.checkCondition(75))) {
                    Platform.releaseResources();
                }
                if ((currentState == 0 || currentState == 48) && nextState == 15) {
                    MenuCanvas.pendingSlideIn = true;
                }

                // states 59..68 select slot 0..9 when entered from state 15
                if (currentState == 15 && (
                        nextState == 59 ||
                        nextState == 60 ||
                        nextState == 61 ||
                        nextState == 62 ||
                        nextState == 63 ||
                        nextState == 64 ||
                        nextState == 65 ||
                        nextState == 66 ||
                        nextState == 67 ||
                        nextState == 68)) {
                    switch (nextState) {
                        case 59:
                            MenuCanvas.pendingSlot = 0;
                            break;
                        case 60:
                            MenuCanvas.pendingSlot = 1;
                            break;
                        case 61:
                            MenuCanvas.pendingSlot = 2;
                            break;
                        case 62:
                            MenuCanvas.pendingSlot = 3;
                            break;
                        case 63:
                            MenuCanvas.pendingSlot = 4;
                            break;
                        case 64:
                            MenuCanvas.pendingSlot = 5;
                            break;
                        case 65:
                            MenuCanvas.pendingSlot = 6;
                            break;
                        case 66:
                            MenuCanvas.pendingSlot = 7;
                            break;
                        case 67:
                            MenuCanvas.pendingSlot = 8;
                            break;
                        case 68:
                            MenuCanvas.pendingSlot = 9;
                            break;
                        default:
                            break;
                    }
                }

                // Not yet busy: set up a new transition. A grouped state that leaves for a
                // different, unlinked group unloads that group and drops the cached panels of all
                // its panel states; an ungrouped state drops only its own panel.
                if (!busy) {
                    // oldGroup is -1 both before the first state and for ungrouped states.
                    int oldGroup = currentState != -1 ? stateGroups[currentState]
                            : -1;
                    int newGroup = stateGroups[nextState];
                    if (currentState != -1) {
                        if (oldGroup != -1) {
                            if (oldGroup != newGroup
                                    && !scene.isLinked(oldGroup, newGroup)) {
                                scene.unloadGroup(oldGroup, newGroup);
                                for (int k = 0; k < stateGroups.length; k++) {
                                    if (stateGroups[k] == oldGroup
                                            && isOwnState(k)) {
                                        int index = k - firstStateIndex;
                                        if (statePanels[index] != null) {
                                            statePanels[index] = null;
                                        }
                                    }
                                }
                            }
                        } else if (isOwnState(currentState)) {
                            int index = currentState - firstStateIndex;
                            if (statePanels[index] != null) {
                                statePanels[index] = null;
                            }
                        }
                        scene.leaveState(currentState, nextState);
                        clearCurrentPanel();
                    }
                    stepTotal = 0;
                    preMoves = 0;
                    // Same group or an ungrouped target: at most the target's own panel needs
                    // building, and only when it is not cached.
                    if (newGroup == -1 || newGroup == oldGroup) {
                        int state = nextState;
                        if (isOwnState(state)
                                && statePanels[state - firstStateIndex] == null) {
                            pendingStates = new int[] { state };
                        } else {
                            pendingStates = new int[0];
                        }
                    } else {
                        // Group load steps are counted only when the new group is not linked to
                        // the old one; otherwise the group's data is taken as already present.
                        if (!scene.isLinked(newGroup, oldGroup)) {
                            preMoves = scene.getGroupLoadSteps(newGroup);
                        }

                        // Two passes over the same filter, first counting and then filling:
                        // uncached panel states of the new group that are either the target or
                        // keep history. For example, a target 20 and a history-keeping 21 in the
                        // group, both uncached, give pendingStates {20, 21}.
                        int count = 0;
                        for (int k = 0; k < stateGroups.length; k++) {
                            if (stateGroups[k] == newGroup
                                    && isOwnState(k)
                                    && statePanels[k - firstStateIndex] == null) {
                                if (k == nextState || scene.keepsHistory(k)) {
                                    count++;
                                }
                            }
                        }
                        pendingStates = new int[count];
                        int idx = 0;
                        for (int k = 0; k < stateGroups.length; k++) {
                            if (stateGroups[k] == newGroup
                                    && isOwnState(k)
                                    && statePanels[k - firstStateIndex] == null) {
                                if (k == nextState || scene.keepsHistory(k)) {
                                    pendingStates[idx++] = k;
                                }
                            }
                        }
                    }
                    postMoves = scene.getStateLoadSteps(nextState);

                    // Example: 2 group steps, 1 state step and 2 panels give 5 steps over 5
                    // frames. With 0 steps the code falls through and enters the state in this
                    // same frame.
                    stepTotal = preMoves + postMoves + pendingStates.length;
                    if (stepTotal > 0) {
                        Platform.resetDisplay();
                        GameScreen.lastMusicId = -1;
                        stepIndex = 0;
                        busy = true;
                        // Leaving 58 turns the loading screen off; leaving 48, 37 or 11 turns it
                        // on with the help image.
                        if (currentState == 58) {
                            MainView.instance.setLoadingScreen(false, null);
                        }
                        if (currentState == 48 || currentState == 37 || currentState == 11) {
                            MainView.instance.setLoadingScreen(true, DCChest.mHelpImage);
                        }
                        if (currentState == 0 && nextState == 2) {
                            Platform.resetDisplay();
                            GameScreen.lastMusicId = -1;
                        }
                        Platform.resetInput();
                        return;
                    }
                } else if (stepIndex < stepTotal) {
                    // For the slot states 15..25 the loading view starts on the first step only.
                    if ((nextState == 15 ||
                            nextState == 16 ||
                            nextState == 25 ||
                            nextState == 24 ||
                            nextState == 23 ||
                            nextState == 22 ||
                            nextState == 21 ||
                            nextState == 20 ||
                            nextState == 19 ||
                            nextState == 18 ||
                            nextState == 17) && stepIndex == 0) {
                        MainView.instance.startLoading();
                    }
                    if (stepIndex < preMoves) {
                        int group = stateGroups[nextState];
                        scene.loadGroupStep(group, stepIndex);
                    } else if (stepIndex < preMoves + postMoves) {
                        int step = stepIndex - preMoves;
                        scene.loadStateStep(nextState, step);
                    } else {
                        int index = stepIndex - preMoves - postMoves;
                        buildPanel(pendingStates[index]);
                    }
                    stepIndex++;
                    return;
                }
                // Every step is done (or none was needed), so the target is entered now.
                busy = false;

                int previousState = currentState;
                currentState = nextState;
                nextState = -1;
                // If the entered state is already on the history, the history is cut back to just
                // below it. Example: history [2, 5, 9] with depth 3; entering 5 sets depth 1,
                // leaving [2].
                for (int i = historyDepth; --i >= 0;) {
                    if (stateHistory[i] == currentState) {
                        historyDepth = i;
                        break;
                    }
                }
                // Sets currentPanel, animFrames or branchTargets from the state's range; the panel
                // must already be cached by the loading steps.
                enterState(currentState);

                scene.onStateChanged(previousState, currentState, currentPanel);
                // A branch state runs one of its two commands at once, which can set nextState so
                // the loop moves on without showing the state.
                if (branchTargets != null) {
                    applyBranch(currentState);
                }
            }

            // The scene's per-frame update returns a command id, and -1 does nothing.
            runCommand(scene.updateState(currentState, deltaTime));

            if (currentPanel != null) {

                // result[0] == 1 carries a command to run directly; result[0] == 0 carries a
                // soft-key type to look up in the state's pairs.
                int[] result = currentPanel.update(deltaTime);

                if (result != null) {
                    if (result[0] == 1) {
                        runCommand(result[1]);
                    } else if (result[0] == 0) {
                        int[] branch = stateItems[currentState
                                - firstStateIndex];
                        if (branch != null) {
                            // The i++ in the test plus the loop's i++ walk the array two at a
                            // time, so branch[i] after the test is the command of the matched
                            // pair. Example: {3, 7, 5, 2} with result[1] = 5 runs command 2.
                            for (int i = 0; i < branch.length; i++) {
                                if (branch[i++] == result[1]) {
                                    runCommand(branch[i]);
                                }
                            }
                        }
                        // After the lookup, some key types also act as back (see checkExit).
                        checkExit(result[1]);
                    }
                }
            }
        } catch (Exception e) {
            // A loading step that fails is reported and passed over, so loading goes on.
            e.printStackTrace();
            // Advancing the counter skips the failed step; without it the same step would fail
            // again every frame.
            if (busy) {
                stepIndex++;
            }
        }

        // control the speed of animation
        int pauseTime = (80 - deltaTime);
        // Frames are padded to 80 ms: a 30 ms frame sleeps 50 ms. No sleep while busy, so loading
        // steps follow one another quickly.
        if (pauseTime > 0 && !busy) {
            try {
                Thread.sleep(pauseTime);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first call only sets up the counters and returns. Each later call runs one step: 0
     * sprites and ResourceLoader setup, 1 scene table, 2 fonts, 3 menu sprites, 4 state table, 5
     * nothing. The call after that marks loading done, so startup spans eight calls.
     */
    private void initLoading() {

        if (!busy) {
            ScreenMetrics.init(Platform.getScreenWidth(), Platform.getScreenHeight());
            // Six steps, numbered 0..5, are counted for progress.
            stepTotal = 1 + 1 + 1 + 1 + 1 + 1;
            stepIndex = 0;
            busy = true;
            return;
        }

        if (stepIndex < stepTotal) {
            switch (stepIndex) {
                case 0:
                    loadSpriteSets();
                    break;
                case 1:
                    loadSceneTable();
                    break;
                case 2:
                    loadFonts();
                    break;
                case 3:
                    loadMenuSprites();
                    break;
                case 4:
                    // The GameScreen takes the fonts made in step 2, so this step has to come
                    // after it; loadScene also sets nextState to the initial state.
                    loadScene(65556, new GameScreen(this, textStyleC, textStyleA, textStyleB));
                    break;
                default:
                    break;
            }
            stepIndex++;
        } else {
            loaded = true;
            busy = false;
        }
    }

    /**
     * ResourceLoader.init runs first, since every later loading step reads through ResourceLoader.
     */
    private void loadSpriteSets() {
        ResourceLoader.init();
        spriteSetA = new Sprite(ResourceLoader.loadSprite(393514, true), true);
        spriteSetB = new Sprite(ResourceLoader.loadSprite(393515, true), true);
    }

    /**
     * Loads two three-frame button sprites and two two-frame indicator sprites, each built from
     * the given resource ids in the order listed, and hands them to MenuCanvas as pairs.
     */
    private void loadMenuSprites() {

        // buttons
        SpriteData[] buttonA = ResourceLoader.loadSprites(new int[] {
                327704,
                327706,
                327705}, true);
        SpriteData[] buttonB = ResourceLoader.loadSprites(new int[] {
                327707,
                327709,
                327708}, true);

        MenuCanvas.setButtonSprites(new Sprite(buttonA, true),
                new Sprite(buttonB, true));

        // indicators
        SpriteData[] indicatorA = ResourceLoader.loadSprites(new int[] {
                327710,
                327711 }, true);
        SpriteData[] indicatorB = ResourceLoader.loadSprites(new int[] {
                327712,
                327713 }, true);
        MenuCanvas.setIndicatorSprites(new Sprite(indicatorA, true),
                new Sprite(indicatorB, true));
    }

    /**
     * Makes a small plain monospace style in black and a bold medium style in white on black, and
     * uses the bold style for the third slot and for the platform default. An IOException leaves
     * the styles unchanged.
     */
    private void loadFonts() {
        try {
            Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            Font b = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            textStyleA = new TextFont(null, null, f, 0x000000, -1);
            textStyleB = new TextFont(null, null, b, 0xffffff, 0x000000);
            textStyleC = textStyleB;
            MenuCanvas.setTextStyles(textStyleC, textStyleA, textStyleB);
            Platform.setFont(textStyleB);
        } catch (IOException e) {
        }
    }

    /**
     * The progress bar is drawn only while busy with more than one step: step 3 of 6 gives 3 * 100
     * / 6 = 50 percent. Otherwise the scene paints the state and then the panel; exceptions are
     * swallowed so one bad frame never stops painting.
     */
    public void paint(Graphics g) {
        try {
            if (busy && stepTotal > 1) {
                paintLoading(g, null, (stepIndex * 100) / stepTotal);
            } else {
                scene.paintState(currentState, g);
                if (currentPanel != null) {
                    scene.paintPanel(currentState, g, currentPanel);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ignored during loading; otherwise the panel sees the event first, then the scene.
     */
    public void handlePointer(int key, int type) {
        if (busy) {
            return;
        }

        if (currentPanel != null) {
            currentPanel.handleKey(key, type);
        }

        if (scene != null) {
            scene.handleStatePointer(currentState, key, type);
        }
    }

    /**
     * Code 0 (interrupt) tells the scene and shows and resets the current panel, code 1 flags a
     * pending state change on GameScreen, code 5 asks the scene to restart; other codes do
     * nothing.
     */
    public void handleKey(int keyCode) {
        if (scene == null) {
            return;
        }

        if (keyCode == 0) {
            scene.onInterrupt();
            if (currentPanel != null) {
                currentPanel.onShow();
                currentPanel.reset();
            }
        } else if (keyCode == 1) {
            GameScreen.pendingStateChange = true;
        } else if (keyCode == 5) {
            scene.requestRestart();
        }
    }

    /**
     * Each record is 10 bytes: a 1-byte id, a 4-byte scene id, a 4-byte icon id and a 1-byte
     * value. The count is read as a signed byte and the loop runs while it stays positive. Records
     * with scene -1 are skipped, and the icon is looked up only when it is not -1.
     */
    private void loadSceneTable() {
        byte[] buf = Platform.loadData(1638435);
        int pos = 0;
        int size = buf[pos++];
        while (size > 0) {
            byte id = buf[pos++];
            int scene = ((buf[pos++] << 24)
                    | (buf[pos++] << 16) | (buf[pos++] << 8) + (buf[pos++] & 0xff));
            int icon = ((buf[pos++] << 24)
                    | (buf[pos++] << 16) | (buf[pos++] << 8) + (buf[pos++] & 0xff));
            byte pop = buf[pos++];
            if (scene != -1) {
                Image image = null;
                if (icon != -1) {
                    image = ResourceLoader.loadImage(icon, 0, 1024);
                    if (image == null) {
                        // If ResourceLoader returns no image for the icon, the platform's own
                        // loader is tried.
                        image = Platform.loadImage(icon);
                    }
                }
                Platform.registerEntry(id, scene, image, pop);
            }
            size--;
        }
        // Two fixed entries are registered after the table entries.
        Platform.registerEntry(66666, -2, null, 0);
        Platform.registerEntry(6667, 10, null, 0);
    }

    /**
     * Reads the state table: a byte count of 16-bit command-to-state entries, one skipped byte,
     * three range sizes, one group byte per state, one 16-bit offset per state, and the initial
     * state. Command and branch records are decoded now; panels are built later, during
     * transitions.
     */
    private void loadScene(int resource, InputListener scene) {
        resourceId = resource;
        this.scene = scene;

        byte[] buf = Platform.loadData(resource);
        int pos = 0;

        int size = buf[pos++] & 0xff;
        stateMap = new int[size];
        for (int i = 0; i < size; i++) {
            stateMap[i] = (buf[pos++] << 8) | buf[pos++] & 0xff;
        }

        int scenes = buf[pos++] & 0xff;
        firstStateIndex = 0;
        stateCount = buf[pos++] & 0xff;
        // Ranges are contiguous: with stateCount 40, secondaryCount 5 and tertiaryCount 3, panel
        // states are 0..39, command-list states 40..44 and branch states 45..47.
        secondaryBase = firstStateIndex + stateCount;
        secondaryCount = buf[pos++] & 0xff;
        tertiaryBase = secondaryBase + secondaryCount;
        tertiaryCount = buf[pos++] & 0xff;

        size = stateCount
                + secondaryCount
                + tertiaryCount;
        stateGroups = new int[size];
        for (int i = 0; i < size; i++) {
            stateGroups[i] = buf[pos++];
        }

        dataOffsets = new int[size];
        for (int i = 0; i < size; i++) {
            dataOffsets[i] = (buf[pos++] << 8) | buf[pos++] & 0xff;
        }

        // The initial state becomes the pending transition, so the first update after loading
        // enters it.
        nextState = buf[pos++] & 0xff;

        statePanels = new MenuCanvas[stateCount];

        stateItems = new int[stateCount][];
        subStateFlags = new int[secondaryCount][];
        subStateBranches = new int[stateCount][];

        for (int i = stateCount, n = 0; n < secondaryCount; i++, n++) {
            loadSubStateFlags(i);
        }

        for (int i = stateCount + secondaryCount, n = 0;
             n < tertiaryCount;
             i++, n++) {
            loadSubStateBranch(i);
        }

        // The history can hold as many entries as there are states.
        stateHistory = new int[stateCount
                + tertiaryCount
                + secondaryCount];
        historyDepth = 0;

        recordHistory = false;
    }

    /**
     * Leaves no panel, command list or branch active until enterState sets the new state's data.
     */
    private void clearCurrentPanel() {
        currentPanel = null;
        animFrames = null;
        branchTargets = null;
        Platform.resetInput();
    }

    /**
     * Chooses what to load by the state's index range; a state outside all three ranges is entered
     * with nothing loaded.
     */
    private void enterState(int state) {
        if (state >= 0
                && state < (stateCount
                        + tertiaryCount
                        + secondaryCount)) {
            if (state < stateCount) {
                loadStatePanel(state);
            } else if (state < (stateCount + secondaryCount)) {
                loadStateItems(state);
            } else if (state < (stateCount
                    + secondaryCount
                    + tertiaryCount)) {
                loadStateActions(state);
            }
        }
    }

    /**
     * True only for panel-range states, the only ones with slots in statePanels, stateItems and
     * the panel cache.
     */
    private boolean isOwnState(int state) {
        final int index = state - firstStateIndex;
        return (index >= 0 && index < stateCount);
    }

    /**
     * Requires the panel to have been built by a loading step. The scene is notified with phase 2
     * before reset and phase 3 after, and the state's history flag decides whether leaving it is
     * recorded.
     */
    private void loadStatePanel(int state) {
        currentPanel = statePanels[state - firstStateIndex];
        if (transitionPending) {
            currentPanel.scrollToItem(0);
        }

        scene.notifyPanel(state, currentPanel, 2);
        currentPanel.reset();
        scene.notifyPanel(state, currentPanel, 3);

        recordHistory = scene.keepsHistory(state);
    }

    /**
     * Decodes the command list on demand if it is not cached, then makes it the active list for -2
     * commands.
     */
    private void loadStateItems(int state) {
        if (subStateFlags[state - secondaryBase] == null) {
            loadSubStateFlags(state);
        }
        animFrames = subStateFlags[state - secondaryBase];
        recordHistory = scene.keepsHistory(state);
    }

    /**
     * Branch states never record history, so back from the state they lead to returns past them.
     */
    private void loadStateActions(int state) {
        if (subStateBranches[state - tertiaryBase] == null) {
            loadSubStateBranch(state);
        }
        branchTargets = subStateBranches[state - tertiaryBase];
        recordHistory = false;
    }

    /**
     * A true condition runs the first command and a false one the second; either may be -1, which
     * does nothing.
     */
    private void applyBranch(int state) {
        if (scene.checkCondition(state)) {
            runCommand(branchTargets[0]);
        } else {
            runCommand(branchTargets[1]);
        }
    }

    /**
     * Builds and caches the panel of a panel-range state from its record. The header holds item
     * count, layout, indicator, mode, a 4-byte title text id, one image reference, alignment and
     * two soft keys as (type, target byte). The items follow, each decoded by its type byte. The
     * scene is notified with phase 0 before any content and phase 1 after all items.
     */
    public void buildPanel(int state) {
        byte[] buf = Platform.loadData(resourceId);
        int pos = dataOffsets[state - firstStateIndex];

        MenuCanvas panel = new MenuCanvas();

        scene.notifyPanel(state, panel, 0);

        Vector actions = new Vector();

        byte count = buf[pos++];
        Image[][] images = new Image[1][];
        Sprite[] sprites = new Sprite[1];
        boolean[] spriteFlags = new boolean[1];
        int itemType = -1;
        byte layout = buf[pos++];
        byte indicator = buf[pos++];
        // The panel of state 15 gets at most 10 items, matching the 10 slots selected through
        // states 59..68.
        if (state == 15 && count > 10) {
            count = 10;
        }
        scene.setPanelLayout(state, panel, layout, count, indicator);
        byte mode = buf[pos++];
        scene.setPanelMode(state, panel, mode);

        boolean titleFlag = false;
        int title = buf[pos++] << 24
                | buf[pos++] << 16
                | (buf[pos++] << 8) + (buf[pos++] & 0xff);
        String str = scene.getText(state, title, -1);
        // readImageRefs ORs into spriteFlags[0], so it is reset before each call to keep one
        // reference set's sprite mode from spilling into the next.
        spriteFlags[0] = titleFlag;

        pos = readImageRefs(buf, pos, 1, images, sprites, spriteFlags);
        Image image = images[0] == null ? null : images[0][0];
        Sprite sprite = sprites[0];
        boolean titleUsesSprite = spriteFlags[0];

        byte align = buf[pos++];
        // A sprite title needs a title text or sprite, an image title needs a text or image; with
        // neither, no title is set.
        if (titleUsesSprite) {
            if (str != null || sprite != null) {
                scene.setSpriteTitle(state, panel, str, sprite, align);
            }
        } else if (str != null || image != null) {
            scene.setImageTitle(state, panel, str, image, align);
        }

        byte tabType = buf[pos++];
        int tabState = buf[pos++] & 0xff;

        // A target byte of 0xff means the soft key has no target, so no (type, target) pair is
        // stored, but the key's type is still set on the panel.
        if (tabState != 0xff) {
            actions.addElement(new int[]{tabType, tabState});
        }

        scene.setSoftKey(state, panel, tabType, 0);

        tabType = buf[pos++];
        tabState = buf[pos++] & 0xff;

        if (tabState != 0xff) {
            actions.addElement(new int[]{tabType, tabState});
        }
        scene.setSoftKey(state, panel, tabType, 1);

        for (int i = 0; i < count; i++) {
            boolean group = false;
            boolean animChainId = true;
            byte type;
            // state 33 reads the first item's data once and reuses it for every row
            if (state == 33) {
                type = 0;
                if (i > 0) {
                    animChainId = false;
                } else {
                    pos++;
                }
            } else {
                type = buf[pos++];
            }
            switch (type) {
                // Plain item: a 4-byte text id, three image references and an item type byte,
                // where 0xff means -1.
                case 0: {
                    spriteFlags[0] = group;
                    if (animChainId) {
                        title = buf[pos++] << 24
                                | buf[pos++] << 16
                                | (buf[pos++] << 8) + (buf[pos++] & 0xff);
                        pos = readImageRefs(buf, pos, 3, images, sprites, spriteFlags);
                        itemType = buf[pos++] & 0xff;
                        if (itemType == 0xff) {
                            itemType = -1;
                        }
                    }
                    Image[] itemImages = images[0];
                    Sprite itemSprite = sprites[0];
                    boolean useSprite = spriteFlags[0];

                    String itemTitle;
                    if (state == 33) {
                        // Rows of state 33 format the shared text with the row number, so the
                        // third row passes "3".
                        itemTitle = Platform.format(Platform.getText(title), new String[]{"" + (i + 1)});
                    } else {
                        itemTitle = scene.getText(state, title, i);
                    }

                    if (useSprite) {
                        scene.addSpriteItem(state, panel, i, type, itemTitle, itemSprite,
                                itemType);
                        break;
                    }
                    scene.addImageItem(state, panel, i, type, itemTitle, itemImages,
                            itemType);
                    break;
                }
                // Option item: title, four image references, an option count, one text id per
                // option and one image reference per option.
                case 1: {
                    title = buf[pos++] << 24
                            | buf[pos++] << 16
                            | (buf[pos++] << 8) + (buf[pos++] & 0xff);
                    String itemTitle1 = scene.getText(state, title, i);
                    spriteFlags[0] = group;
                    pos = readImageRefs(buf, pos, 4, images, sprites, spriteFlags);
                    Image[] itemImages = images[0];
                    Sprite itemSprite = sprites[0];
                    boolean useSprite = spriteFlags[0];
                    int optionCount = buf[pos++] & 0xff;
                    String[] options = new String[optionCount];
                    for (int j = 0; j < optionCount; j++) {
                        title = buf[pos++] << 24
                                | buf[pos++] << 16
                                | (buf[pos++] << 8) + (buf[pos++] & 0xff);
                        options[j] = scene.getText(state, title, i);
                    }
                    // The option references start from the item's sprite flag, so an item drawn
                    // with sprites also loads its options as sprites.
                    spriteFlags[0] = useSprite;
                    pos = readImageRefs(buf, pos, optionCount, images, sprites, spriteFlags);
                    Image[] optionImages = images[0];
                    Sprite optionSprite = sprites[0];
                    boolean optionsUseSprite = spriteFlags[0];
                    itemType = buf[pos++] & 0xff;
                    if (itemType == 0xff) {
                        itemType = -1;
                    }
                    if (optionsUseSprite) {
                        scene.addSpriteOptionItem(state, panel, i, itemTitle1, itemSprite,
                                options, optionSprite, itemType);
                        break;
                    }
                    scene.addImageOptionItem(state, panel, i, itemTitle1, itemImages,
                            options, optionImages, itemType);
                    break;
                }
                // List item: an initial value and a maximum, each one unsigned byte (0..255),
                // follow the title and four image references.
                case 2: {
                    title = buf[pos++] << 24
                            | buf[pos++] << 16
                            | (buf[pos++] << 8) + (buf[pos++] & 0xff);
                    String popTitle = scene.getText(state, title, i);
                    spriteFlags[0] = group;
                    pos = readImageRefs(buf, pos, 4, images, sprites, spriteFlags);
                    Image[] itemImages = images[0];
                    Sprite itemSprite = sprites[0];
                    boolean useSprite = spriteFlags[0];
                    int initialValue = buf[pos++] & 0xff;
                    int maxValue = buf[pos++] & 0xff;
                    itemType = buf[pos++] & 0xff;
                    if (itemType == 0xff) {
                        itemType = -1;
                    }
                    if (useSprite) {
                        scene.addSpriteListItem(state, panel, i, popTitle,
                                itemSprite, initialValue, maxValue,
                                itemType);
                        break;
                    }
                    scene.addImageListItem(state, panel, i, popTitle,
                            itemImages, initialValue, maxValue,
                            itemType);
                    break;
                }
                // Input item: an input mode byte, a label text id, an initial text id, three image
                // references and a one-byte maximum length.
                case 3: {
                    int inputMode = buf[pos++] & 0xff;
                    int labelId = buf[pos++] << 24
                            | buf[pos++] << 16
                            | (buf[pos++] << 8) + (buf[pos++] & 0xff);
                    String label = scene.getText(state, labelId, i);
                    title = buf[pos++] << 24
                            | buf[pos++] << 16
                            | (buf[pos++] << 8) + (buf[pos++] & 0xff);
                    String text = scene.getText(state, title, i);
                    spriteFlags[0] = group;
                    pos = readImageRefs(buf, pos, 3, images, sprites, spriteFlags);
                    Image[] itemImages = images[0];
                    Sprite itemSprite = sprites[0];
                    boolean useSprite = spriteFlags[0];
                    int maxLength = buf[pos++] & 0xff;
                    itemType = buf[pos++] & 0xff;
                    if (itemType == 0xff) {
                        itemType = -1;
                    }
                    if (useSprite) {
                        scene.addSpriteInputItem(state, panel, i, inputMode, label, text,
                                itemSprite, maxLength, itemType);
                        break;
                    }
                    scene.addImageInputItem(state, panel, i, inputMode, label, text,
                            itemImages, maxLength, itemType);
                    break;
                }
                // Text item with one image reference. In state 3 only the first item is added,
                // with a fixed multi-line text instead of its title; later items of state 3 are
                // read but not added.
                case 4: {
                    title = buf[pos++] << 24
                            | buf[pos++] << 16
                            | (buf[pos++] << 8) + (buf[pos++] & 0xff);
                    String parentTitle = scene.getText(state, title, i);
                    spriteFlags[0] = group;
                    pos = readImageRefs(buf, pos, 1, images, sprites, spriteFlags);
                    Image[] itemImages = images[0];
                    Sprite itemSprite = sprites[0];
                    boolean useSprite = spriteFlags[0];

                    if (i == 0 && state == 3) {
                        String s = "\\n游戏名称：\\n超级钻石岛2(示例正版)\\n\\n发行商：\\n示例发行公司\\n\\n提供商：\\n示例游戏公司\\n\\n客服电话：\\n010-00000000\\n\\n客服信箱：\\n help@support.example\\n\\n公司网站：\\n www.game.example";
                        if (useSprite) {
                            scene.addSpriteItem(state, panel, i, 1, s, itemSprite, -1);
                            break;
                        }
                        scene.addImageItem(state, panel, i, 1, s, itemImages, -1);
                        break;
                    }
                    if (state != 3) {
                        if (useSprite) {
                            scene.addSpriteItem(state, panel, i, 1, parentTitle, itemSprite, -1);
                            break;
                        }
                        scene.addImageItem(state, panel, i, 1, parentTitle, itemImages, -1);
                    }
                    break;
                }
                default:
                    break;
            }

        }

        // Phase-1 notification and finishPanel complete the panel, which is then scrolled to its
        // first item and cached before its soft-key pairs are stored.
        scene.notifyPanel(state, panel, 1);
        scene.finishPanel(state, panel);
        panel.scrollToItem(0);

        statePanels[state - firstStateIndex] = panel;

        // Collected soft keys are flattened into pairs: keys (2, 9) and (4, 0xff) give {2, 9}, and
        // with no targets the entry stays null.
        int[] branch = null;
        if (actions.size() > 0) {
            branch = new int[actions.size() * 2];
            for (int i = 0; i < actions.size(); i++) {
                int[] tmp = (int[]) actions.elementAt(i);
                branch[i * 2] = tmp[0];
                branch[i * 2 + 1] = tmp[1];
            }
        }

        stateItems[state - firstStateIndex] = branch;
    }


    /**
     * Reads count references of 5 bytes each (a 4-byte id and a 1-byte type), so 3 references
     * advance the pointer by 15. If av[0] is already true, or any type is 2 or 3, all ids load
     * into one Sprite; otherwise images load one by one. Results go out through the one-element
     * arrays, and the advanced pointer is returned.
     */
    private static int readImageRefs(byte[] data, int ptr, int count,
            Image[][] list, Sprite[] spriteList,
            boolean[] av) {
        list[0] = null;
        spriteList[0] = null;

        int[] iid = new int[count];
        int[] itype = new int[count];

        for (int i = 0; i < count; i++) {
            iid[i] = data[ptr++] << 24
                    | data[ptr++] << 16
                    | (data[ptr++] << 8) + (data[ptr++] & 0xff);
            itype[i] = data[ptr++];
            av[0] |= itype[i] == 2
                    || itype[i] == 3;
        }

        if (av[0]) {
            SpriteData[] sprites = new SpriteData[count];

            for (int i = 0; i < count; i++) {
                sprites[i] = ResourceLoader.loadSprite(iid[i], true);
            }

            spriteList[0] = new Sprite(sprites, true);
        } else {
            // The image array is created only when an image actually loads, so list[0] stays null
            // if none do, and missing entries stay null.
            for (int i = 0; i < count; i++) {
                Image tmp = ResourceLoader.loadImage(iid[i], 0, 1024);

                if (tmp != null) {
                    if (list[0] == null) {
                        list[0] = new Image[count];
                    }
                    list[0][i] = tmp;
                }
            }
        }

        return ptr;
    }

    /**
     * With firstStateIndex 0, secondaryBase equals stateCount, so the offset index is the state
     * number itself. The record is a count byte followed by that many command ids, with 0xff
     * stored as -1.
     */
    private void loadSubStateFlags(int state) {
        byte[] buf = Platform.loadData(resourceId);
        int pos = 0;

        pos = dataOffsets[stateCount
                + (state - secondaryBase)];

        int count = buf[pos++] & 0xff;
        int[] flags = new int[count];
        for (int i = 0; i < count; i++) {
            flags[i] = buf[pos++] & 0xff;
            if (flags[i] == 0xff) {
                flags[i] = -1;
            }
        }
        subStateFlags[state - secondaryBase] = flags;
    }

    /**
     * The record is two bytes, the command for a true condition and then for a false one; 0xff
     * becomes -1, which runCommand ignores.
     */
    private void loadSubStateBranch(int state) {
        byte[] buf = Platform.loadData(resourceId);
        int pos = 0;

        pos = dataOffsets[stateCount
                + secondaryCount
                + (state - tertiaryBase)];
        int[] instructions = new int[2];
        instructions[0] = buf[pos++] & 0xff;
        instructions[1] = buf[pos++] & 0xff;
        if (instructions[0] == 0xff) {
            instructions[0] = -1;
        }
        if (instructions[1] == 0xff) {
            instructions[1] = -1;
        }
        subStateBranches[state - tertiaryBase] = instructions;
    }

    /**
     * Runs a command: -1 does nothing, -2 runs the first entry of the active command list, -3 goes
     * back one history entry, and any id from 0 up maps through stateMap to a state. Other
     * negative values do nothing.
     */
    private void runCommand(int stateId) {
        if (stateId == -1) {
            return;
        }

        if (stateId == -2) {
            if (animFrames != null && animFrames.length > 0) {
                runCommand(animFrames[0]);
            }
        } else if (stateId == -3) {
            // With nothing on the history (the first state), back stays where it is.
            if (historyDepth > 0) {
                transitionPending = false;
                nextState = stateHistory[--historyDepth];
            }
        } else if (stateId >= 0) {
            int state = stateMap[stateId];
            // Commands that map to state 7 go to state 36 instead.
            if (state == 7) {
                state = 36;
            }
            if (state != -1) {
                // Scroll-reset is skipped for state 0, for anything left from 12, for 4 from 9,
                // and for 10 from 11 or 31, so those panels keep their scroll position.
                transitionPending = state != 0 && currentState != 12 && !(state == 4 && currentState == 9) && !(state == 10 && (currentState == 11 || currentState == 31));
                nextState = state;
                // The state being left is pushed only if it keeps history, so back from the new
                // state returns to it.
                if (recordHistory) {
                    stateHistory[historyDepth++] = currentState;
                }
            }
            // The scene hears about every mapped command, including ids that map to no state.
            scene.onCommand(currentState, stateId);
        }
    }

    /**
     * Key type 5 always goes back; type 1 goes back only in states 28, 26 and 34.
     */
    private void checkExit(int stateId) {
        if (stateId == 5
                || (stateId == 1
                && (currentState == 28
                || currentState == 26
                || currentState == 34))) {
            runCommand(-3);
        }
    }

    public MenuPanel createPanel() {
        return new MenuCanvas();
    }

    /**
     * States 58 and 75 leave drawing to MainView's own loading view. States 48, 37, 44 and 11 get
     * a blue background and pass a full-screen-width progress value to MainView. Others get a
     * white background and a centred bar half the screen wide.
     */
    public void paintLoading(Graphics g, String[] text, int progress) {

        if (currentState == 58 || currentState == 75) {
            MainView.instance.paintLoading(g, false, null, true);
            return;
        }
        if (currentState == 48 || currentState == 37 || currentState == 44 || currentState == 11) {
            g.setColor(0x4F51E8);
        } else {
            g.setColor(0xffffff);
        }
        g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());

        int surfaceWidth = Platform.getScreenWidth() >> 1;
        int screenWidth = Platform.getScreenWidth();
        // The bar is 1/64 of the screen height. Below 4 pixels the outline and fill are drawn 3
        // pixels taller so the bar stays visible.
        int barHeight = Platform.getScreenHeight() >> 6;
        int x = Platform.getScreenWidth() - surfaceWidth >> 1;
        int y = Platform.getScreenHeight() - barHeight >> 1;
        // Example at 240x320 and 50 percent: bar width 120, height 5, x 60, y (320 - 5) >> 1 =
        // 157, fill (120 - 1) * 50 / 100 = 59.
        int fillWidth = (surfaceWidth - 1) * progress / 100;
        int screenFill = screenWidth * progress / 100;

        if (currentState != 48 && currentState != 37 && currentState != 44 && currentState != 11) {
            g.setColor(0x000000);
            if (barHeight < 4) {
                g.drawRect(x, y, surfaceWidth, barHeight + 3);
                g.setColor(0xCC6600);
                g.fillRect(x + 1, y + 1, fillWidth, barHeight + 2);
            } else {
                g.drawRect(x, y, surfaceWidth, barHeight);
                g.setColor(0xCC6600);
                g.fillRect(x + 1, y + 1, fillWidth, barHeight - 1);
            }
        } else {
            MainView.instance.progressWidth = screenFill;
            MainView.instance.screenWidth = Platform.getScreenWidth();
            MainView.instance.paintLoading(g, true, mHelpImage, false);
        }
    }
}
