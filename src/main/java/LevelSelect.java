/*
 * Runs a level-select screen laid out as a grid of 12 rows by 5 columns, 60 cells in all. Sprites
 * come in through loadStage in stages 0 to 2, and every sprite made by loadSprite is kept in one
 * list so unload can release them together; all three stages must be loaded before update or
 * paint, which use the arrow, cell and number sprites. init sets the panel geometry and cursor,
 * and handleKey moves the cursor or records a pending key. update turns that key into a return
 * code or animates the arrows, and paint scrolls the grid so the cursor row stays visible.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelSelect {
    /**
     * Columns per grid row; a cell index is row * MAX_COL + col, so row 3, column 2 is cell 17.
     */
    private static final int MAX_COL = 5;

    public static int getStageCount() {
        return 3;
    }

    public static void loadStage(int stage) {
        // Stage 0 loads ten number sprites; paint picks one per cell through
        // GameContext.getIconIndex.
        if (stage == 0) {
            int[] ids = new int[]{393546, 393548, 393551, 393552,
                393550, 393547, 393549, 393545,
                393544, 393543};
            numberIcons = new Sprite[ids.length];
            for (int i = 0; i < ids.length; ++i) {
                numberIcons[i] = LevelSelect.loadSprite(ids[i], true);
            }
        } else if (stage == 1) {
            // Stage 1 loads the cell backgrounds, cursor, badge and one rank sprite per entry of
            // GameContext.rankIconIds, which needs at least one entry because levelIcons[0] sizes
            // the offsets below.
            cellIcon = LevelSelect.loadSprite(458839, true);
            LevelSelect.lockedIcon = LevelSelect.loadSprite(458836, true);
            cursorIcon = LevelSelect.loadSprite(458830, true);
            badgeIcon = LevelSelect.loadSprite(458752, true);
            int n = GameContext.rankIconIds.length;
            levelIcons = new Sprite[n];
            for (int i = 0; i < n; ++i) {
                levelIcons[i] = LevelSelect.loadSprite(GameContext.rankIconIds[i], true);
            }
            // Shift binds looser than minus, so this is half the size difference: a 40-pixel cell
            // and a 24-pixel rank icon give an offset of 8, centring the icon in the cell.
            iconOffsetX = cellIcon.getWidth() - levelIcons[0].getWidth() >> 1;
            iconOffsetY = cellIcon.getHeight() - levelIcons[0].getHeight() >> 1;
        } else if (stage == 2) {
            // Stage 2 loads the four cursor arrows in the order left, right, up, down, matching
            // where paint places them.
            arrowIcons = new Sprite[4];
            arrowIcons[0] = LevelSelect.loadSprite(393512, true);
            arrowIcons[1] = LevelSelect.loadSprite(393513, true);
            arrowIcons[2] = LevelSelect.loadSprite(458833, true);
            arrowIcons[3] = LevelSelect.loadSprite(458844, true);
            GameScreen.loadFontMetrics();
        }
    }

    /**
     * Each sprite is appended to allSprites, creating the list on first use, so releaseSprites can
     * free everything loaded since the last release.
     */
    protected static Sprite loadSprite(int[] spriteIds, boolean alpha) {
        Sprite sprite = new Sprite(ResourceLoader.loadSprites(spriteIds, true), alpha);
        if (allSprites == null) {
            allSprites = new Vector();
        }
        allSprites.addElement(sprite);
        return sprite;
    }

    /**
     * Wraps the single id in a one-element array so it goes through the same registration.
     */
    protected static Sprite loadSprite(int spriteId, boolean alpha) {
        return LevelSelect.loadSprite(new int[]{spriteId}, alpha);
    }

    /**
     * Releases every registered sprite, then drops the references; loadStage must run again before
     * the next update or paint.
     */
    public static void unload() {
        LevelSelect.releaseSprites();
        LevelSelect.cellIcon = null;
        LevelSelect.lockedIcon = null;
        LevelSelect.cursorIcon = null;
        LevelSelect.arrowIcons = null;
        LevelSelect.badgeIcon = null;
        LevelSelect.levelIcons = null;
        LevelSelect.numberIcons = null;
    }

    /**
     * While a key is pending every event is ignored, so one press yields one result until init
     * clears it. Type 3 records the key as pending; type 0 moves the cursor on digits 2, 4, 6 and
     * 8 within rows 0 to 11 and columns 0 to 4, and 5 records key 0, which update answers with -2.
     */
    public static void handleKey(int key, int type) {
        if (pendingKey != -1) {
            return;
        }
        if (type == 3) {
            pendingKey = key;
        }
        if (type == 0) {
            switch (Platform.toKeyChar(key)) {
                case '2': {
                    if (cursorRow <= 0) break;
                    --cursorRow;
                    break;
                }
                case '4': {
                    if (cursorCol <= 0) break;
                    --cursorCol;
                    break;
                }
                case '6': {
                    if (cursorCol >= 4) break;
                    ++cursorCol;
                    break;
                }
                case '8': {
                    if (cursorRow >= 11) break;
                    ++cursorRow;
                    break;
                }
                case '5': {
                    pendingKey = 0;
                    break;
                }
            }
        }
    }

    /**
     * Resets the stored level to cell 0, which init maps to row 0, column 0 for any previous state
     * other than 0 and 34.
     */
    public static void clearSelection() {
        GameContext.selectedLevel = 0;
    }

    public static void init(int prevState) {
        // Margins come from the font height: with a 16-pixel font, panelY is 8 + 4 = 12, panelX is
        // 8, panelW is the screen width minus 16 and panelH is the screen height minus the
        // soft-key height minus 12.
        panelH = Platform.getScreenHeight() - Platform.getSoftKeyHeight() - (GameScreen.fontHeight >> 1) - (GameScreen.fontHeight >> 2);
        panelY = (GameScreen.fontHeight >> 1) + (GameScreen.fontHeight >> 2);
        panelX = GameScreen.fontHeight >> 1;
        panelW = Platform.getScreenWidth() - (panelX << 1);
        title = Platform.getText(246);
        hintText = Platform.getText(235);
        // Coming from state 0 starts at the first cell, and from 34 keeps the cursor where it is.
        // Any other state restores it from selectedLevel: 17 gives row 3, column 2.
        if (prevState == 0) {
            scrollRow = 0;
            cursorRow = 0;
            cursorCol = 0;
        } else if (prevState != 34) {
            cursorRow = GameContext.selectedLevel / MAX_COL;
            cursorCol = GameContext.selectedLevel % MAX_COL;
        }
        // The keys 0 and 13 given here are the pending keys update maps to -2 and -3.
        Platform.setSoftkey(0, 0);
        Platform.setSoftkey(13, 0);
        // Clears any key left from a previous visit so handleKey accepts input again.
        pendingKey = -1;
    }

    public static int update(int delta) {
        // Recomputed every frame so paint's counter shows the current cell: row 3, column 2 gives
        // 17, shown as 18/60.
        selectedIndex = cursorRow * MAX_COL + cursorCol;
        // Pending 0 gives -2 and 13 gives -3; any other pending value stays set and the frame
        // carries on to return -1, as when nothing is pending.
        if (pendingKey != -1) {
            switch (pendingKey) {
                case 0: {
                    return -2;
                }
                case 13: {
                    return -3;
                }
                default: {
                    break;
                }
            }
        }
        // Arrows animate at twice the elapsed time.
        delta *= 2;
        arrowIcons[0].advance(delta);
        arrowIcons[1].advance(delta);
        arrowIcons[2].advance(delta);
        arrowIcons[3].advance(delta);
        return -1;
    }

    public static void paint(Graphics g) {
        MenuCanvas.paintBar(g, 0);
        GameScreen.drawCenteredText(g, title, panelX + 4, panelY - (GameScreen.fontHeight >> 1), panelW - 8, GameScreen.fontHeight);
        // The inner area is inset 4 pixels from the panel on each side and starts below the title
        // line.
        int innerX = panelX + 4;
        int innerY = panelY + GameScreen.fontHeight + 4;
        int innerW = panelW - 8;
        int innerH = panelH - GameScreen.fontHeight - 8;
        int margin = GameScreen.fontHeight >> 2;
        int panelCol = 12774400;
        int panelCol2 = 8305408;
        MenuCanvas.fillGradientV(g, innerX - margin, innerY, innerW + (margin << 1), innerH, panelCol, panelCol2);
        MenuCanvas.paintBorder(g, innerX - margin - 4, innerY - 4, innerW + (margin + 4 << 1), innerH + 8, panelCol);
        TextFont textStyle = DCChest.textStyleB;
        // The grid starts one hint-text line below the inner top.
        int gridTop = innerY + textStyle.getHeight();
        int gridH = innerH - textStyle.getHeight();
        int cellW = cellIcon.getWidth();
        int cellH = cellIcon.getHeight();
        int[] colWidths = GameScreen.splitWidths(MAX_COL, innerW);
        // Row height equals the column pitch, so rows are spaced as widely as columns.
        int rowH = colWidths[1] - colWidths[0];
        // Only whole rows are shown and the spare height is split evenly: gridH 200 with rowH 36
        // gives 5 rows and a 10-pixel gap above them.
        int visibleRows = gridH / rowH;
        int rowsTop = gridTop + (gridH - visibleRows * rowH >> 1);
        String text = Platform.format(hintText, new String[]{(selectedIndex + 1) + "/60"});
        // Centred vertically between the inner top and the first row.
        GameContext.drawText(g, textStyle, text, innerX + (innerW >> 1), innerY + (rowsTop - innerY >> 1), Graphics.HCENTER | Graphics.VCENTER);
        int halfRow = rowH >> 1;
        // Keeps the cursor row inside the window of visibleRows rows: with 5 visible rows,
        // scrollRow 0 and cursorRow 7, scrollRow becomes 3 and rows 3 to 7 are drawn.
        if (scrollRow > cursorRow) {
            scrollRow = cursorRow;
        } else if (scrollRow <= cursorRow - visibleRows) {
            scrollRow = cursorRow - visibleRows + 1;
        }
        // Counts drawn rows so the first visible row sits at the top of the grid whatever
        // scrollRow is.
        int shown = 0;
        for (int row = 0; row < 12; ++row) {
            if (row < scrollRow || row >= scrollRow + visibleRows) continue;
            for (int col = 0; col < MAX_COL; ++col) {
                int index = row * MAX_COL + col;
                int cellX = innerX + colWidths[col];
                int cellY = rowsTop + halfRow + shown * rowH;
                // Cells past GameContext.maxUnlockedLevel get the locked background and, further
                // down, the badge instead of a rank icon.
                if (index > GameContext.maxUnlockedLevel) {
                    lockedIcon.draw(g, cellX, cellY);
                } else {
                    cellIcon.draw(g, cellX, cellY);
                }
                // The number is shifted down by half the gap between the sprite's height and its
                // content height.
                numberIcons[GameContext.getIconIndex(index)].draw(g, cellX, cellY + (numberIcons[GameContext.getIconIndex(index)].getHeight() - numberIcons[GameContext.getIconIndex(index)].getContentHeight()) / 2);
                if (index > GameContext.maxUnlockedLevel) {
                    badgeIcon.draw(g, cellX - 12, cellY);
                    continue;
                }
                int rank = GameContext.getRank(index, GameContext.levelScores[index]);
                // A rank of 0 or less draws nothing; rank r uses levelIcons[r - 1].
                if (rank <= 0) continue;
                levelIcons[rank - 1].draw(g, cellX + iconOffsetX, cellY + iconOffsetY);
            }
            ++shown;
        }
        cursorX = innerX + colWidths[cursorCol];
        // The cursor's y uses its distance from scrollRow, which the clamp above keeps between 0
        // and visibleRows - 1.
        cursorY = rowsTop + halfRow + (cursorRow - scrollRow) * rowH;
        cursorIcon.draw(g, cursorX, cursorY);
        // Each arrow is drawn only where handleKey would still let the cursor move, half a cell
        // away from the cursor.
        if (cursorCol > 0) {
            arrowIcons[0].draw(g, cursorX - (cellW >> 1), cursorY);
        }
        if (cursorCol < 4) {
            arrowIcons[1].draw(g, cursorX + (cellW >> 1), cursorY);
        }
        if (cursorRow > 0) {
            arrowIcons[2].draw(g, cursorX, cursorY - (cellH >> 1));
        }
        if (cursorRow < 11) {
            arrowIcons[3].draw(g, cursorX, cursorY + (cellH >> 1));
        }
    }

    /**
     * Dropping the list after releasing means the next loadSprite starts a fresh one.
     */
    protected static void releaseSprites() {
        if (allSprites != null) {
            for (int i = 0; i < allSprites.size(); ++i) {
                ((Sprite)allSprites.elementAt(i)).release();
            }
            allSprites = null;
        }
    }

    private static Sprite cellIcon;
    private static Sprite lockedIcon;
    private static Sprite cursorIcon;
    private static Sprite[] arrowIcons;
    private static Sprite badgeIcon;
    private static Sprite[] levelIcons;
    private static Sprite[] numberIcons;
    private static int cursorCol;
    private static int cursorRow;
    /**
     * Cursor position from the last paint.
     */
    private static int cursorX;
    private static int cursorY;
    private static int scrollRow;
    private static int panelX;
    private static int panelW;
    private static int panelY;
    private static int panelH;
    /**
     * -1 means no key is pending; both the static initialiser and init set it.
     */
    private static int pendingKey;
    public static int selectedIndex;
    private static String title;
    private static String hintText;
    /**
     * One flag per grid cell, 60 in all.
     */
    public static boolean[] completed;
    private static Vector allSprites;
    /**
     * Set in stage 1 to centre rank icons inside a cell.
     */
    private static int iconOffsetX;
    private static int iconOffsetY;

    static {
        pendingKey = -1;
        completed = new boolean[60];
    }
}
