/*
 * Holds one menu panel as parallel per-row arrays that init sizes and the set methods fill through
 * put. Every change raises needsLayout, so the next paintAll wraps the row texts, stacks the rows
 * and fixes the scrolling window before drawing. handleKey leaves at most one pending result,
 * which update returns once and then clears; update also runs the slide-in, the blink and the
 * sprite frames. The static fields are shared by all panels: text styles, indicator sprites, slide
 * and blink state, and the book pages of state 29. Each panel copies the static text styles when
 * it is constructed, so setTextStyles must run before the panels it should affect are made.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget that DCChest builds each panel into (and TrialManager its forms): a title, a
 * list of items (plain text, sprite or image rows; option rows whose value '4'/'6' cycle; value
 * rows with a maximum; input rows shown as label and text; label rows that cannot be selected)
 * and up to two soft keys named by command. '2'/'8' move the selection (wrapping round), or
 * scroll a panel that has nothing to select; '5' or fire chooses. update answers {1, command}
 * for a row with its own command, {0, row} for a row without one, and {0, command} for a soft
 * key, the pairs DCChest.update reads. Styles 2, 4 and 5 are popups, centred by GameScreen.
 */
public class MenuCanvas implements MenuPanel {
    /**
     * Consumed by the next update of any panel, which starts the slide-in.
     */
    public static boolean pendingSlideIn;
    public static int pendingSlot;
    public static boolean inputLocked;
    /**
     * Counts down in milliseconds; each time it runs out blinkOn flips and it restarts at 500, so
     * the border of the selected row blinks.
     */
    public static int blinkTimer;
    public static boolean blinkOn;
    public static int blinkPhaseA;
    public static int blinkPhaseB;
    public static int slideSpeed;
    public static boolean isSliding;
    /**
     * Pixels the rows are pushed right. It starts at the screen width and update keeps two thirds
     * each call: 240 goes 160, 106, 70, 46, 30, 20, 13, 8, 5, 3, 2, 1 and then 0, ending the slide
     * after 12 updates.
     */
    public static int slideOffset;
    /**
     * Book page shown (0 to pageCount - 1); lastPageIndex is the page turned from, which slides
     * out.
     */
    public static int pageIndex;
    public static int lastPageIndex;
    public static int pageCount;
    public static String[] pageTitles;
    /**
     * Book pictures, one per page; entry 30 is the blank page drawn under them.
     */
    public static Sprite[] tileSprites;
    public static Sprite heartSprite;
    public static Sprite emptySprite;
    public static Sprite[] thumbnails;
    public static String dialogText;
    /**
     * Entry i is drawn right-aligned on row i, only on panels whose state is 16 to 25.
     */
    public static String[] optionLabels;
    public static Sprite arrowSprite;
    public static Sprite arrowSpriteAlt;
    public static Sprite overlaySprite;
    public static int overlayX;
    public static Sprite backgroundSprite;
    public static int tileSpacing;
    public static int backgroundHeight;
    public static Sprite barLeft;
    public static Sprite barMid;
    public static Sprite barRight;
    /**
     * Indexed by labelSlot to draw an icon at the left of the title.
     */
    public static Sprite[] iconSprites;
    public static Sprite[] digitSprites;
    public static Sprite leftArrow;
    public static Sprite rightArrow;
    public static Sprite pageSprite;
    public static Sprite cursorIconSprite;
    public static Sprite cursorShadow;
    public static Sprite selectSprite;
    public static Sprite flashSprite;
    public static Sprite markSprite;

    /** Soft-key command that chooses the selected row, as fire does. */
    public static final int COMMAND_SELECT = 0;

    /**
     * The colours of the window, the top band and frames, the row box and the selected row or
     * popup title.
     */
    static final int BACK_COLOUR = 0x2060A0;
    static final int BAND_COLOUR = 0x103060;
    static final int BOX_COLOUR = 0xF0E8C8;
    static final int HIGHLIGHT_COLOUR = 0x3070C0;
    /**
     * The margin unit; most offsets in layout and painting are multiples of it.
     */
    private static final int PAD = 6;

    /**
     * Used by paintArrow only when wider than 8 pixels; otherwise plain triangles are drawn.
     */
    private static Sprite upIndicator;
    private static Sprite downIndicator;
    private static TextFont titleStyle;
    private static TextFont itemStyle;
    private static TextFont selectedStyle;

    /**
     * Row kinds: OPTION cycles through its option strings, VALUE is clamped to 0..max, INPUT shows
     * its label before the text.
     */
    private static final int PLAIN = 0;
    private static final int OPTION = 1;
    private static final int VALUE = 2;
    private static final int INPUT = 3;

    /**
     * 0 centres a list shorter than the window and pads each row by 10 pixels instead of 6.
     */
    public int layoutType;
    /**
     * Pixels of content scrolled above the window; paintAll clamps it to 0..contentHeight -
     * areaHeight.
     */
    public int scrollPos;
    public int scrollOffset;
    public boolean needsLayout = true;
    public String pageCounterText;
    /**
     * 29 makes the panel a picture book; 16 to 25 show optionLabels on the rows.
     */
    public int screenState;

    /**
     * Non-zero shows the scroll arrows when the content is taller than the window.
     */
    private int indicator;
    private int style;
    private int x;
    private int y;
    /**
     * Used until setAnchor sets the real bounds.
     */
    private int width = 240;
    private int height = 320;
    private String titleText;
    private Image titleImage;
    private Sprite titleSprite;
    private int titleAlign;
    /**
     * -1 marks an empty position; position 0 is left, 1 right.
     */
    private int[] keyCommands = {-1, -1};
    /**
     * Copied from the static styles when the panel is constructed; later setTextStyles calls do
     * not reach it.
     */
    private TextFont titleFont = titleStyle;
    private TextFont itemFont = itemStyle;
    private TextFont selectedFont = selectedStyle;

    /**
     * Arrays sized by init and indexed by item; present marks the rows that were set, so gaps are
     * allowed and skipped everywhere.
     */
    private boolean[] present;
    private int[] kinds;
    private int[] types;
    private String[] texts;
    private Image[][] images;
    private Sprite[] sprites;
    private int[] commands;
    /**
     * When a row has frame times, frameClock collects milliseconds towards the current frame's
     * time.
     */
    private int[][] frameTimes;
    private int[] frameClock;
    private String[][] options;
    private Image[][] optionImages;
    private Sprite[] optionSprites;
    /**
     * Index into the row's options for OPTION rows, count for VALUE rows.
     */
    private int[] values;
    private int[] maxValues;
    private String[] labels;

    /**
     * Filled by layout: each row's wrapped lines, its offset from the top of the content and its
     * height.
     */
    private String[][] lines;
    private int[] itemY;
    private int[] itemH;
    private int contentHeight;
    private int titleHeight;
    /**
     * The scrolling window in screen coordinates, below the title.
     */
    private int areaTop;
    private int areaHeight;
    /**
     * Set when the selection moves so the next paintAll scrolls the row into view.
     */
    private boolean followSelection;

    /**
     * -1 or a row that may no longer be selectable; selectedRow repairs it before use.
     */
    private int selected = -1;
    /**
     * The pair waiting for update: {1, command} or {0, row or soft-key command}.
     */
    private int[] result;
    /**
     * World slot whose icon is drawn beside the title; -1 draws none.
     */
    private int labelSlot = -1;

    /** The menus draw their rows with plain fills, so the button sprites are not kept. */
    public static void setButtonSprites(Sprite a, Sprite b) {
    }

    public static void setIndicatorSprites(Sprite up, Sprite down) {
        upIndicator = up;
        downIndicator = down;
    }

    /** Title, item and selected-item styles for every panel made after this call. */
    public static void setTextStyles(TextFont title, TextFont item, TextFont selected) {
        titleStyle = title;
        itemStyle = item;
        selectedStyle = selected;
    }

    /** The plain menu background: the whole screen and a darker band at the top. */
    public static void paintBar(Graphics g, int state) {
        int w = Platform.getScreenWidth();
        g.setColor(BACK_COLOUR);
        g.fillRect(0, 0, w, Platform.getScreenHeight());
        g.setColor(BAND_COLOUR);
        // Band height is the title font height plus 12, or 28 before any style is set.
        g.fillRect(0, 0, w, bandHeight());
    }

    /** A band at the bottom of the screen, moved down by offset pixels (it slides in at 0). */
    public static void paintFooter(Graphics g, int offset) {
        int w = Platform.getScreenWidth();
        int h = Platform.getSoftKeyHeight();
        // The footer is as tall as the soft-key bar, or as barMid if that is taller.
        if (barMid != null && barMid.getHeight() > h) {
            h = barMid.getHeight();
        }
        // With offset 0 the footer's bottom meets the screen's bottom; larger offsets push it off
        // screen.
        int top = Platform.getScreenHeight() - h + offset;
        g.setColor(BAND_COLOUR);
        g.fillRect(0, top, w, h);
        if (barMid != null && barMid.getWidth() > 0) {
            // Tiles barMid across the width, the first centred at half its width so it starts at x
            // = 0: a 20-pixel tile on a 240-pixel screen is drawn at 10, 30, ... 230, twelve
            // times.
            for (int bx = barMid.getWidth() >> 1; bx < w; bx += barMid.getWidth()) {
                barMid.draw(g, bx, top + (h >> 1));
            }
        }
        // The end caps are drawn after the tiles so they cover them.
        if (barLeft != null) {
            barLeft.draw(g, barLeft.getWidth() >> 1, top + (h >> 1));
        }
        if (barRight != null) {
            barRight.draw(g, w - (barRight.getWidth() >> 1), top + (h >> 1));
        }
    }

    /** A two-pixel frame in colour. */
    public static void paintBorder(Graphics g, int x, int y, int w, int h, int colour) {
        g.setColor(colour);
        // drawRect covers w + 1 pixels for width w, so w - 1 gives a frame exactly w wide; the
        // second rectangle sits one pixel inside.
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    /** Fills the box row by row from colour top to colour bottom. */
    public static void fillGradientV(Graphics g, int x, int y, int w, int h, int top, int bottom) {
        // One-pixel rows, each colour channel interpolated on its own.
        for (int i = 0; i < h; i++) {
            int r = mix(top >> 16 & 0xff, bottom >> 16 & 0xff, i, h);
            int gr = mix(top >> 8 & 0xff, bottom >> 8 & 0xff, i, h);
            int b = mix(top & 0xff, bottom & 0xff, i, h);
            g.setColor(r << 16 | gr << 8 | b);
            g.fillRect(x, y + i, w, 1);
        }
    }

    private static int mix(int a, int b, int i, int n) {
        // Row 0 gets a and row n - 1 gets b; n of 0 or 1 returns a to avoid dividing by zero. From
        // 0 to 255 over 5 rows, row 2 gets 0 + 255 * 2 / 4 = 127.
        return n <= 1 ? a : a + (b - a) * i / (n - 1);
    }

    /** The menus draw their stripes with plain fills, so there is nothing to load. */
    public static void loadStripeSprites() {
    }

    /** The menus draw their frames with paintBorder, so there is nothing to load. */
    public static void loadFrameSprites() {
    }

    private static int bandHeight() {
        return (titleStyle != null ? titleStyle.getHeight() : 16) + 12;
    }

    // ------------------------------------------------------------------------------- building

    public void init(int layout, int count, int indicator) {
        // Replaces every row array, so rows set before are dropped; count bounds the item numbers
        // the set methods may use, and a larger one fails with an index exception.
        this.layoutType = layout;
        this.indicator = indicator;
        present = new boolean[count];
        kinds = new int[count];
        types = new int[count];
        texts = new String[count];
        images = new Image[count][];
        sprites = new Sprite[count];
        commands = new int[count];
        frameTimes = new int[count][];
        frameClock = new int[count];
        options = new String[count][];
        optionImages = new Image[count][];
        optionSprites = new Sprite[count];
        values = new int[count];
        maxValues = new int[count];
        labels = new String[count];
        selected = -1;
        needsLayout = true;
    }

    public void setTitle(String text, Image image, int align) {
        titleText = text;
        titleImage = image;
        titleSprite = null;
        titleAlign = align;
        needsLayout = true;
    }

    public void setTitleSprite(String text, Sprite sprite, int align) {
        // setTitle clears titleSprite, so the sprite must be set after it.
        setTitle(text, null, align);
        titleSprite = sprite;
    }

    /** A plain row; type 1 is a label that cannot be selected. */
    public void setItem(int item, int type, String text, Image[] images, int command) {
        // put marks the row present first; the image pair is stored after it.
        put(item, PLAIN, type, text, command);
        this.images[item] = images;
    }

    public void setItemSprite(int item, int type, String text, Sprite sprite, int command) {
        put(item, PLAIN, type, text, command);
        sprites[item] = sprite;
    }

    /** Frame times (ms) of the row's sprite, frame by frame. */
    public void setItemFrames(int item, int[] frameTimes) {
        // With frame times, update steps the row's sprite itself instead of calling advance.
        this.frameTimes[item] = frameTimes;
    }

    public void setItemList(int item, String text, Image[] images, String[] options, Image[] optionImages, int command) {
        // Option rows get type 0, so they can always be selected.
        put(item, OPTION, 0, text, command);
        this.images[item] = images;
        this.options[item] = options;
        this.optionImages[item] = optionImages;
    }

    public void setItemListSprite(int item, String text, Sprite sprite, String[] options, Sprite optionSprite, int command) {
        put(item, OPTION, 0, text, command);
        sprites[item] = sprite;
        this.options[item] = options;
        optionSprites[item] = optionSprite;
    }

    public void setItemValue(int item, String text, Image[] images, int value, int max, int command) {
        put(item, VALUE, 0, text, command);
        this.images[item] = images;
        values[item] = value;
        maxValues[item] = max;
    }

    public void setItemValueSprite(int item, String text, Sprite sprite, int value, int max, int command) {
        put(item, VALUE, 0, text, command);
        sprites[item] = sprite;
        values[item] = value;
        maxValues[item] = max;
    }

    public void setItemSpriteExt(int item, int inputMode, String label, String text, Sprite sprite, int maxLength, int command) {
        put(item, INPUT, 0, text, command);
        labels[item] = label;
        sprites[item] = sprite;
    }

    public void setItemTextExt(int item, int inputMode, String label, String text, Image[] images, int maxLength, int command) {
        put(item, INPUT, 0, text, command);
        labels[item] = label;
        this.images[item] = images;
    }

    private void put(int item, int kind, int type, String text, int command) {
        present[item] = true;
        kinds[item] = kind;
        types[item] = type;
        texts[item] = text;
        commands[item] = command;
        needsLayout = true;
    }

    /** Puts command on soft key position (0 left, 1 right), labelled from the command table. */
    public void setKeyCode(int command, int position) {
        // The platform only learns of it when onShow or reset registers the keys.
        keyCommands[position] = command;
    }

    /** The state this panel belongs to and its style (2, 4 and 5 are popups). */
    public void setScreen(int state, int style) {
        screenState = state;
        this.style = style;
    }

    /**
     * Popups, panels away from the origin and full-screen panels take different backgrounds and
     * title heights in layout and paintAll.
     */
    public void setAnchor(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        needsLayout = true;
    }

    /** A null style keeps the current one. */
    public void setFonts(TextFont title, TextFont item, TextFont selected) {
        if (title != null) {
            titleFont = title;
        }
        if (item != null) {
            itemFont = item;
        }
        if (selected != null) {
            selectedFont = selected;
        }
        needsLayout = true;
    }

    // ------------------------------------------------------------------------------- input

    /** The chosen row or soft key once, then null. Also runs the panel's animations. */
    public int[] update(int delta) {
        if (pendingSlideIn) {
            pendingSlideIn = false;
            startSlide();
        }
        if (isSliding) {
            // Integer thirds shrink the offset fast at first and slowly at the end; at 1 or less
            // it snaps to 0.
            slideOffset = slideOffset * 2 / 3;
            if (slideOffset <= 1) {
                slideOffset = 0;
                isSliding = false;
            }
        }
        // The timer is static, so every panel updated counts it down; it flips at most once a
        // call, even when delta exceeds 500.
        blinkTimer -= delta;
        if (blinkTimer <= 0) {
            blinkOn = !blinkOn;
            blinkTimer = 500;
        }
        if (titleSprite != null) {
            titleSprite.advance(delta);
        }
        for (int i = 0; i < present.length; i++) {
            if (sprites[i] == null) {
                continue;
            }
            // Rows without frame times let the sprite run its own animation; with them the clock
            // restarts at 0 on each step, dropping the excess. Times {100, 200} on frame 0: deltas
            // 60 then 50 reach 110, and the counter moves to 1.
            if (frameTimes[i] == null) {
                sprites[i].advance(delta);
            } else {
                frameClock[i] += delta;
                int frame = sprites[i].frame() % frameTimes[i].length;
                if (frameClock[i] >= frameTimes[i][frame]) {
                    frameClock[i] = 0;
                    sprites[i].setCounter(frame + 1);
                }
            }
        }
        if (screenState == 29) {
            updateBook(delta);
        }
        // Read and cleared together so each choice is returned exactly once.
        int[] r = result;
        result = null;
        return r;
    }

    /** Type 0: a raw key; type 3: a soft-key command of this panel. */
    public void handleKey(int key, int type) {
        if (type == 3) {
            // Commands not on this panel's keys are ignored; COMMAND_SELECT with a selectable row
            // acts as fire, any other command is reported as {0, command}.
            if (key != keyCommands[0] && key != keyCommands[1]) {
                return;
            }
            if (key == COMMAND_SELECT && selectedRow() >= 0) {
                choose(selectedRow());
            } else {
                result = new int[] {0, key};
            }
            return;
        }
        if (type != 0) {
            return;
        }
        // Book keys are handled before the row keys, so '4' and '6' also reach a selected option
        // row.
        int code = Platform.getKeyCode(key);
        if (screenState == 29) {
            bookKey(code);
        }
        int row = selectedRow();
        switch (code) {
            case '2':
                move(-1);
                break;
            case '8':
                move(1);
                break;
            case '4':
            case '6':
                // Only OPTION and VALUE rows change; one with a command reports it at once, one
                // without waits for '5'.
                if (row >= 0 && (kinds[row] == OPTION || kinds[row] == VALUE)) {
                    change(row, code == '6' ? 1 : -1);
                    if (commands[row] != -1) {
                        result = new int[] {1, commands[row]};
                    }
                }
                break;
            case '5':
                if (row >= 0) {
                    // Fire on an option row steps it to the next option before choosing it.
                    if (kinds[row] == OPTION) {
                        change(row, 1);
                    }
                    choose(row);
                }
                break;
            default:
                break;
        }
    }

    private void choose(int row) {
        result = commands[row] != -1 ? new int[] {1, commands[row]} : new int[] {0, row};
    }

    /** Options cycle round; values stay within 0..max. */
    private void change(int row, int step) {
        if (kinds[row] == OPTION) {
            int n = options[row] != null ? options[row].length : 0;
            if (n > 0) {
                // Adding n keeps a backward step non-negative: value 0 of 3 options with step -1
                // gives (0 - 1 + 3) % 3 = 2.
                values[row] = (values[row] + step + n) % n;
            }
        } else {
            // A value at its maximum of 5 stays 5 on '6'; at 0 it stays 0 on '4'.
            values[row] = Math.max(0, Math.min(maxValues[row], values[row] + step));
        }
        needsLayout = true;
    }

    /** Next selectable row in direction dir, wrapping round; scrolls when none is selectable. */
    private void move(int dir) {
        int row = selectedRow();
        // With nothing selectable, '2'/'8' scroll one line; paintAll clamps the result.
        if (row < 0) {
            scrollPos += dir * lineHeight();
            return;
        }
        int n = present.length;
        for (int i = 1; i <= n; i++) {
            // The double modulo wraps negative steps: row 0 going up in 4 rows gives ((-1 % 4) +
            // 4) % 4 = 3. The loop reaches the row itself at i = n, so a lone selectable row stays
            // selected.
            int r = ((row + dir * i) % n + n) % n;
            if (isSelectable(r)) {
                selected = r;
                followSelection = true;
                return;
            }
        }
    }

    private boolean isSelectable(int row) {
        // Type 1 rows are labels and are never selected.
        return row >= 0 && row < present.length && present[row] && types[row] != 1;
    }

    private int selectedRow() {
        // A missing or unselectable selection falls back to the first selectable row, or -1 when
        // there is none.
        if (!isSelectable(selected)) {
            selected = nextSelectable(0);
        }
        return selected;
    }

    /**
     * Searches from from to the end, then wraps to the rows before it.
     */
    private int nextSelectable(int from) {
        for (int i = from; i < present.length; i++) {
            if (isSelectable(i)) {
                return i;
            }
        }
        for (int i = 0; i < from && i < present.length; i++) {
            if (isSelectable(i)) {
                return i;
            }
        }
        return -1;
    }

    /** Registers this panel's soft keys with the platform and lays it out again. */
    public void onShow() {
        registerKeys();
        needsLayout = true;
    }

    /** Drops a choice not yet read and registers the soft keys again. */
    public void reset() {
        result = null;
        registerKeys();
    }

    private void registerKeys() {
        for (int p = 0; p < 2; p++) {
            if (keyCommands[p] != -1) {
                Platform.setSoftkey(keyCommands[p], p);
            }
        }
    }

    /**
     * Selects item (or the next selectable row after it); item 0 also scrolls back to the top.
     */
    public void scrollToItem(int item) {
        // A negative item is treated as 0, which also scrolls to the top.
        if (item <= 0) {
            scrollPos = 0;
        }
        selected = nextSelectable(Math.max(0, item));
        followSelection = selected >= 0;
    }

    public int getSelectedIndex() {
        int row = selectedRow();
        // Answers 0 both for row 0 and when nothing can be selected.
        return row < 0 ? 0 : row;
    }

    public int getItemValue(int item) {
        return values[item];
    }

    public void setItemValueAt(int item, int value) {
        values[item] = value;
        needsLayout = true;
    }

    public int getStyle() {
        return style;
    }

    private boolean isPopup() {
        return style == 2 || style == 4 || style == 5;
    }

    // ------------------------------------------------------------------------------- layout

    /** The widest line of the title and rows plus margins, between 3/4 of maxWidth and maxWidth. */
    public int getPreferredWidth(int maxWidth) {
        // The title counts bare, each row with 2 * PAD, and both get 4 * PAD more. With maxWidth
        // 240 and a 100-pixel row: 100 + 12 + 24 = 136, raised to 180, three quarters of 240.
        int w = titleText != null ? titleFont.stringWidth(titleText) : 0;
        for (int i = 0; i < present.length; i++) {
            if (present[i]) {
                w = Math.max(w, itemFont.stringWidth(rowText(i)) + 2 * PAD);
            }
        }
        w += 4 * PAD;
        return Math.max(maxWidth * 3 / 4, Math.min(maxWidth, w));
    }

    public int getPreferredHeight(int width, int maxHeight) {
        // Lays out at the asked width, then restores the real width and raises needsLayout so the
        // next paint lays out again at that width.
        int oldWidth = this.width;
        this.width = width;
        layout();
        this.width = oldWidth;
        needsLayout = true;
        return Math.min(maxHeight, titleHeight + contentHeight + 2 * PAD);
    }

    private int lineHeight() {
        return itemFont != null ? itemFont.getHeight() : 12;
    }

    /** The text a row shows: options and values after the row's text, input as label and text. */
    private String rowText(int i) {
        String t = texts[i] != null ? texts[i] : "";
        switch (kinds[i]) {
            case OPTION:
                // The bounds check keeps a value beyond the options from failing; the row then
                // shows its bare text.
                if (options[i] != null && values[i] < options[i].length && options[i][values[i]] != null) {
                    return t + "  < " + options[i][values[i]] + " >";
                }
                return t;
            case VALUE:
                return t + "  " + values[i] + "/" + maxValues[i];
            case INPUT:
                return (labels[i] != null ? labels[i] + "：" : "") + t;
            default:
                return t;
        }
    }

    private void layout() {
        // Cleared first; getPreferredHeight raises it again after a trial layout.
        needsLayout = false;
        int fh = lineHeight();
        titleHeight = 0;
        if (titleText != null || titleImage != null || titleSprite != null) {
            int th = titleText != null ? titleFont.getHeight() : 0;
            if (titleImage != null) {
                th = Math.max(th, titleImage.getHeight());
            }
            if (titleSprite != null) {
                th = Math.max(th, titleSprite.getHeight());
            }
            // Popups and panels away from the origin take the title height plus 2 * PAD; a panel
            // at the origin is at least as tall as the top band so its title fits it. A 14-pixel
            // font gives 26 either way.
            titleHeight = isPopup() || x != 0 || y != 0 ? th + 2 * PAD : Math.max(th + 2 * PAD, bandHeight());
        }
        // Text may use the width less 6 * PAD: 204 pixels on a 240-pixel panel.
        int textWidth = width - 6 * PAD;
        int count = present.length;
        lines = new String[count][];
        itemY = new int[count];
        itemH = new int[count];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            if (!present[i]) {
                continue;
            }
            lines[i] = wrap(rowText(i), textWidth);
            int h = lines[i].length * fh;
            if (images[i] != null && images[i][0] != null) {
                h = Math.max(h, images[i][0].getHeight());
            }
            if (sprites[i] != null) {
                h = Math.max(h, sprites[i].getHeight());
            }
            // Labels get 2 pixels of padding, other rows 10 in layout 0 and 6 otherwise.
            h += types[i] == 1 ? 2 : layoutType == 0 ? 10 : 6;
            itemY[i] = pos;
            itemH[i] = h;
            pos += h;
        }
        contentHeight = pos;
        // The soft-key bar is kept out of the window only for non-popup panels with keys whose
        // bottom reaches the screen's bottom.
        int bottom = y + height - (!isPopup() && hasKeys() && y + height >= Platform.getScreenHeight() ? Platform.getSoftKeyHeight() : 0);
        areaTop = y + titleHeight + PAD;
        areaHeight = bottom - PAD - areaTop;
        // Layout 0 centres a short list: a 120-pixel list in a 200-pixel window moves down 40
        // pixels.
        if (layoutType == 0 && contentHeight < areaHeight) {
            areaTop += (areaHeight - contentHeight) >> 1;
            areaHeight = contentHeight;
        }
    }

    /** Breaks text at each backslash+n and wherever a line grows wider than width. */
    private String[] wrap(String text, int width) {
        Vector out = new Vector();
        int start = 0;
        while (true) {
            // The marker is the two characters backslash and n, not a newline, so start skips two
            // characters past it.
            int end = text.indexOf("\\n", start);
            String part = text.substring(start, end < 0 ? text.length() : end);
            int from = 0;
            // Breaks by character, not by word: once from..i is too wide, the line ends before the
            // last character, which starts the next line. The test i - from > 1 keeps at least one
            // character on a line even when it alone is too wide.
            for (int i = 1; i <= part.length(); i++) {
                if (i - from > 1 && itemFont.stringWidth(part.substring(from, i)) > width) {
                    out.addElement(part.substring(from, i - 1));
                    from = i - 1;
                }
            }
            // An empty part still adds an empty line, giving a blank line that paintItem does not
            // draw.
            out.addElement(part.substring(from));
            if (end < 0) {
                break;
            }
            start = end + 2;
        }
        String[] wrapped = new String[out.size()];
        out.copyInto(wrapped);
        return wrapped;
    }

    private boolean hasKeys() {
        return keyCommands[0] != -1 || keyCommands[1] != -1;
    }

    // ------------------------------------------------------------------------------- painting

    public void paintAll(Graphics g) {
        if (needsLayout) {
            layout();
        }
        int sw = Platform.getScreenWidth();
        int sh = Platform.getScreenHeight();
        // Resets any clip left by earlier painting so the background covers the screen.
        g.setClip(0, 0, sw, sh);
        int row = selectedRow();
        int maxScroll = Math.max(0, contentHeight - areaHeight);
        // Scrolls the least needed: a row at 150 and 30 high in a 120-pixel window scrolled to 0
        // ends at 180 > 120, so scrollPos becomes 60.
        if (followSelection && row >= 0) {
            followSelection = false;
            if (itemY[row] < scrollPos) {
                scrollPos = itemY[row];
            } else if (itemY[row] + itemH[row] > scrollPos + areaHeight) {
                scrollPos = itemY[row] + itemH[row] - areaHeight;
            }
        }
        scrollPos = Math.max(0, Math.min(maxScroll, scrollPos));

        // Popups get a framed box with a highlighted title, full-width panels at the origin the
        // top band with a box around the rows, others a plain box.
        if (isPopup()) {
            g.setColor(BOX_COLOUR);
            g.fillRect(x, y, width, height);
            if (titleHeight > 0) {
                g.setColor(HIGHLIGHT_COLOUR);
                g.fillRect(x, y, width, titleHeight);
            }
            paintBorder(g, x, y, width, height, BAND_COLOUR);
        } else if (x == 0 && y == 0 && width >= sw) {
            paintBar(g, screenState);
            g.setColor(BOX_COLOUR);
            g.fillRect(x + PAD, areaTop - PAD, width - 2 * PAD, areaHeight + 2 * PAD);
        } else {
            g.setColor(BOX_COLOUR);
            g.fillRect(x, y, width, height);
        }
        paintTitle(g);

        // slideOffset pushes every row right while the slide-in runs.
        int left = x + 2 * PAD + slideOffset;
        int w = width - 4 * PAD;
        g.setClip(x, areaTop, width, areaHeight);
        for (int i = 0; i < present.length; i++) {
            if (!present[i]) {
                continue;
            }
            int top = areaTop + itemY[i] - scrollPos;
            // Rows wholly above or below the window are not drawn.
            if (top + itemH[i] < areaTop || top > areaTop + areaHeight) {
                continue;
            }
            paintItem(g, i, left, top, w, i == row);
        }
        g.setClip(0, 0, sw, sh);
        // Each arrow is active when there is content beyond its edge.
        if (indicator != 0 && maxScroll > 0) {
            paintArrow(g, x + width - 2 * PAD, areaTop + 2, scrollPos > 0, true);
            paintArrow(g, x + width - 2 * PAD, areaTop + areaHeight - 2, scrollPos < maxScroll, false);
        }
        // The book page is drawn last, over the rows.
        if (screenState == 29) {
            paintBook(g);
        }
    }

    private void paintTitle(Graphics g) {
        if (titleHeight == 0) {
            return;
        }
        int cy = y + (titleHeight >> 1);
        // Align 0 is left, 2 right, anything else centred; a title sprite is always centred.
        int cx = titleAlign == 0 ? x + 2 * PAD : titleAlign == 2 ? x + width - 2 * PAD : x + (width >> 1);
        int anchor = titleAlign == 0 ? Graphics.LEFT : titleAlign == 2 ? Graphics.RIGHT : Graphics.HCENTER;
        if (titleImage != null) {
            g.drawImage(titleImage, cx, cy, anchor | Graphics.VCENTER);
        } else if (titleSprite != null) {
            titleSprite.draw(g, x + (width >> 1), cy);
        }
        if (titleText != null) {
            titleFont.drawString(g, titleText, cx, cy, anchor | Graphics.VCENTER);
        }
        if (labelSlot >= 0 && iconSprites != null && iconSprites[labelSlot] != null) {
            iconSprites[labelSlot].draw(g, x + 2 * PAD + (iconSprites[labelSlot].getWidth() >> 1), cy);
        }
    }

    private void paintItem(Graphics g, int i, int left, int top, int w, boolean isSelected) {
        int h = itemH[i];
        int cx = left + (w >> 1);
        // The selected row is filled, and framed only while blinkOn.
        if (isSelected) {
            g.setColor(HIGHLIGHT_COLOUR);
            g.fillRect(left, top + 1, w, h - 2);
            if (blinkOn) {
                paintBorder(g, left, top + 1, w, h - 2, BAND_COLOUR);
            }
        }
        Image image = null;
        if (images[i] != null) {
            // A second image, when given, replaces the first on the selected row.
            image = isSelected && images[i].length > 1 && images[i][1] != null ? images[i][1] : images[i][0];
        }
        if (image != null) {
            g.drawImage(image, cx, top + (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
        if (sprites[i] != null) {
            sprites[i].draw(g, cx, top + (h >> 1));
        }
        if (kinds[i] == OPTION) {
            Image[] oi = optionImages[i];
            // The option image and option sprite frame both follow the row's value.
            if (oi != null && values[i] < oi.length && oi[values[i]] != null) {
                g.drawImage(oi[values[i]], left + w - PAD, top + (h >> 1), Graphics.RIGHT | Graphics.VCENTER);
            }
            if (optionSprites[i] != null) {
                optionSprites[i].setCounter(values[i]);
                optionSprites[i].draw(g, left + w - PAD - (optionSprites[i].getWidth() >> 1), top + (h >> 1));
            }
        }
        TextFont font = isSelected ? selectedFont : itemFont;
        String[] rowLines = lines[i];
        int fh = lineHeight();
        // The lines are centred vertically in the row height.
        int ty = top + ((h - rowLines.length * fh) >> 1);
        for (int k = 0; k < rowLines.length; k++) {
            if (rowLines[k].length() > 0) {
                font.drawString(g, rowLines[k], cx, ty + k * fh, Graphics.HCENTER | Graphics.TOP);
            }
        }
        if (screenState >= 16 && screenState <= 25 && optionLabels != null && i < optionLabels.length
                && optionLabels[i] != null) {
            font.drawString(g, optionLabels[i], left + w - PAD, top + (h >> 1), Graphics.RIGHT | Graphics.VCENTER);
        }
    }

    private void paintArrow(Graphics g, int cx, int tip, boolean on, boolean up) {
        Sprite s = up ? upIndicator : downIndicator;
        // Frame 0 of the sprite shows an active arrow, frame 1 an inactive one.
        if (s != null && s.getWidth() > 8) {
            s.play(on ? 0 : 1, 0, false);
            s.draw(g, cx, up ? tip + (s.getHeight() >> 1) : tip - (s.getHeight() >> 1));
            return;
        }
        g.setColor(on ? BAND_COLOUR : 0xA0A0A0);
        // The tip is at tip and the base 5 pixels inside the window.
        int d = up ? 5 : -5;
        g.fillTriangle(cx - 5, tip + d, cx + 5, tip + d, cx, tip);
    }

    /**
     * The soft-key bar with the labels of the commands on Platform's soft keys, the panel's or
     * those a screen without a panel sets (play, the level grid); no bar when none is set.
     */
    public static void paintSoftKeys(Graphics g, int sw, int sh) {
        // Reads the platform's soft keys, not a panel's, so it also serves screens without a
        // panel.
        if (Platform.getSoftkey(0) == -1 && Platform.getSoftkey(1) == -1) {
            return;
        }
        int h = Platform.getSoftKeyHeight();
        g.setColor(BAND_COLOUR);
        g.fillRect(0, sh - h, sw, h);
        for (int p = 0; p < 2; p++) {
            String label = Platform.getEntryText(Platform.getSoftkey(p));
            if (label != null) {
                selectedStyle.drawString(g, label, p == 0 ? 4 : sw - 4, sh - (h >> 1),
                        (p == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.VCENTER);
            }
        }
    }

    // ------------------------------------------------------------------------------- worlds

    /** Entering the world list from the main menu: the rows slide in from the right. */
    public void setupScreen(int state) {
        // Sets the static slide, which every panel's rows follow.
        startSlide();
    }

    private void startSlide() {
        slideOffset = Platform.getScreenWidth();
        isSliding = true;
    }

    /** Stage 1 (back from play) selects the row of the current world. */
    public void setStage(int stage) {
        // Only stage 1 moves the selection, to the row numbered by the current world slot.
        if (stage == 1 && GameScreen.instance != null) {
            scrollToItem(GameScreen.instance.playerState.currentSlot);
        }
    }

    /** A level list shows the icon of world slot beside its title. */
    public void layoutLabel(int slot, boolean animate) {
        labelSlot = slot;
    }

    // ------------------------------------------------------------------------------- book (state 29)
    // the book turns through pageCount pages (30) with '4' and '6', clamped at both ends.
    // The title is the page's title (texts 142-171), the picture is tileSprites[page] on the
    // blank page tileSprites[30], and pageCounterText reads "n/30". A turn slides the old picture
    // out and the new one in for BOOK_SLIDE_MS (blinkPhaseB is the time left); blinkPhaseA blinks
    // the arrows once a second.

    private static final int BOOK_SLIDE_MS = 240;

    /** Book: the title of the current page. */
    public void prepareTitle() {
        setTitle(pageTitles[pageIndex], null, 1);
    }

    /** Book: animate starts the slide of a page turn; false shows the page at rest. */
    public void layoutItems(boolean animate) {
        blinkPhaseB = animate ? BOOK_SLIDE_MS : 0;
    }

    /** Book: '4' and '6' turn to the previous and next page. */
    void bookKey(int code) {
        // Keys other than '4' and '6' give the same page and are ignored, as are turns past either
        // end: '6' on page 29 of 30 gives 30, which is not below pageCount.
        int page = pageIndex + (code == '6' ? 1 : code == '4' ? -1 : 0);
        if (page != pageIndex && page >= 0 && page < pageCount) {
            lastPageIndex = pageIndex;
            pageIndex = page;
            pageCounterText = (pageIndex + 1) + "/" + pageCount;
            prepareTitle();
            layoutItems(true);
        }
    }

    /** Book: runs the arrows' blink and the page slide. */
    void updateBook(int delta) {
        // blinkPhaseA cycles 0..999; the arrows show in its first half.
        blinkPhaseA = (blinkPhaseA + delta) % 1000;
        blinkPhaseB = Math.max(0, blinkPhaseB - delta);
    }

    /** Book: paints the page over the panel, under the soft keys. */
    void paintBook(Graphics g) {
        // The page fills the panel below the title and above the soft-key bar.
        int top = y + titleHeight + PAD;
        int h = height - titleHeight - Platform.getSoftKeyHeight() - 2 * PAD;
        int cx = x + (width >> 1);
        int cy = top + (h >> 1);
        // The part of the slide still to run, as pixels: 120 ms left on a 240-pixel panel gives
        // 120.
        int shift = blinkPhaseB * width / BOOK_SLIDE_MS;
        // Turning forward the new picture comes in from the right while the old one leaves to the
        // left; backward mirrors it.
        int side = pageIndex > lastPageIndex ? 1 : -1;
        g.setColor(BOX_COLOUR);
        g.fillRect(x + PAD, top, width - 2 * PAD, h);
        g.setClip(x + PAD, top, width - 2 * PAD, h);
        tileSprites[30].draw(g, cx, cy);
        // The old picture is drawn only while the slide runs, moving from the centre to one width
        // away.
        if (shift > 0) {
            tileSprites[lastPageIndex].draw(g, cx - side * (width - shift), cy);
        }
        tileSprites[pageIndex].draw(g, cx + side * shift, cy);
        g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
        itemFont.drawString(g, pageCounterText, cx, top + h - PAD, Graphics.HCENTER | Graphics.BOTTOM);
        if (blinkPhaseA < 500) {
            if (pageIndex > 0) {
                leftArrow.draw(g, x + 2 * PAD + (leftArrow.getWidth() >> 1), cy);
            }
            if (pageIndex < pageCount - 1) {
                rightArrow.draw(g, x + width - 2 * PAD - (rightArrow.getWidth() >> 1), cy);
            }
        }
    }
}
