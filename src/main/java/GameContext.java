import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The rules of the isometric board and the player's progress.
 *
 * A level (from /data/levels.bin) is a grid of terrain codes; kindOf(terrain) gives each cell its
 * Tile kind, 0 being water. The hero walks on the board with 2/4/6/8 and uses the tile under him
 * with 5. Bars of kind 2 and 3 are bridges: a piece can be crossed while its link state is ready
 * (its switch pressed, or its relay 9/11 still free). Their middle pieces step along the chain of
 * switches they target, but only during a turn, and a turn runs only when the hero collects a
 * body (kind 1), which uses up one of the level's moves. Each switch a middle piece arrives at is
 * a goal; when all goals are reached the exit (kind 7) opens and the hero wins by standing on it.
 * When the last move is used and the exit is still shut, the level is failed. Switches 8 and 10
 * are pressed directly, relays 9 and 11 only once their own switch is pressed; a raft (kind 4)
 * carries the hero to its landing (kind 5) unless a ready bridge piece lies across its way;
 * kind 3 bar ends are anchors that bring the hero back to the first anchor of the level; kind 6
 * is ground with corner decorations.
 */
public class GameContext {
    public static final int ACTION_NONE = -1;
    public static final int ACTION_CONTINUE = 0;
    public static final int ACTION_RETURN = 2;
    public static final int ACTION_RETRY = 3;

    /** How long a turn runs at least, the camera stays on a focused tile, a message shows. */
    private static final int TURN_MS = 700;
    private static final int FOCUS_MS = 1200;
    private static final int MESSAGE_MS = 1500;
    private static final int HUD_HEIGHT = 22;
    private static final int HERO_SPRITE = 393640;
    private static final int[] MOVE_ICON_SPRITES = {393641, 393642};

    public static GameContext current;
    public static int controlMode;
    public static int levelLimit;
    public static int displayMode;
    public static boolean inputLocked;
    public static int[] digitResourceIds = {393634, 393635, 393636};
    public static int[] rankIconIds = {393643, 393644, 393645};
    public static int selectedLevel;
    public static int maxUnlockedLevel;
    public static int[] levelScores = new int[60];

    private static byte[] levelData;
    private static int[] levelOffsets;

    public int pendingAction = ACTION_NONE;
    public int gameMode;
    public int round;
    public int difficulty;
    public int targetCount;
    public int doneCount;
    public int score;
    public int levelIndex;
    public int currentSlot;
    public int[] slotLevels = new int[10];
    public int[] progress = new int[60];
    public int lastMenuItem;
    public int cachedHud;
    public boolean introSeen;
    public boolean tutorialSeen;
    public boolean levelSkipped;
    public boolean restartPending;
    public boolean restartFull;
    public boolean running;
    public boolean extendedMode;

    public Sprite bannerSprite;
    public Sprite bannerLeft;
    public Sprite bannerRight;
    public int bannerX;
    public int bannerAnchorX;
    public int bannerHalfHeight;
    public int boardHeight;
    public int screenWidth;
    public int screenHeight;
    public int textHeight;
    public int topMargin;
    public String[] introLines = new String[0];

    public int[] tileCodes = new int[0];
    public int columns = 1;
    public boolean turnActive;
    public int phase;
    public int currentGroup;
    public int easeSpeed = 25;
    public int targetX;
    public int targetY;
    public int viewX;
    public int viewY;
    public int originX;
    public int originY;
    public int heroCol;
    public int heroRow;
    public int exitCol;
    public int exitRow;
    public int zoneIndex;
    public Tile focusTile;
    public boolean focusPending;
    public boolean advanceRequested;
    public int movesLeft;
    public int moveLimit;
    public String statusText;
    public String statusSuffix;
    public Sprite[] moveIcons = new Sprite[0];
    public int[] moveHistory;
    public boolean moveDirty;
    public Tile firstLink;
    public Tile secondLink;
    public Tile lastMove;
    public boolean stepDone;
    public boolean flaggedAhead;

    private TextFont hudFont;
    private int rows;
    private byte[] terrain = new byte[0];
    /** The tile on each cell (null for water and collected bodies), and every tile built. */
    private Tile[] grid = new Tile[0];
    private Tile[] tiles = new Tile[0];
    /** The switches middle pieces can arrive at: the goals of the level. */
    private Tile[] goals = new Tile[0];
    private Tile raft;
    private Sprite heroSprite;
    private int turnTimer;
    private int focusTimer;
    private String message;
    private int messageTimer;
    private int result;
    private boolean paused;
    private boolean pauseRequested;
    private boolean won;
    private boolean worldDone;
    private int[] keys = new int[8];
    private int keyCount;

    public GameContext(TextFont bigFont, TextFont smallFont, TextFont largeFont) {
        current = this;
        this.hudFont = bigFont;
    }

    /** Terrain codes carry the kind in their low four bits; 12 to 15 are water like 0. */
    public static int kindOf(int terrain) {
        int kind = terrain & 15;
        return kind > 11 ? 0 : kind;
    }

    /** The share t/total of distance: one easing step. */
    public static int ease(int t, int total, int distance) {
        return distance * t / total;
    }

    public static int scale(int i, int n, int total) {
        return n == 0 ? 0 : i * total / n;
    }

    /** Points for each move left when a level is won; more in later levels and difficulties. */
    public static int countBonus(int level, int difficulty) {
        return 100 + 10 * (level % 6) + 50 * difficulty;
    }

    /**
     * The number icon of a cell in the level grid: one for each pair of rows (ten levels).
     */
    public static int getIconIndex(int level) {
        return level / 10;
    }

    /** 0 for no score, else 1 to 3 by the moves left over: none, one, two or more. */
    public static int getRank(int level, int score) {
        if (score <= 0) {
            return 0;
        }
        int spare = (score - 1000) / countBonus(level, level / 20);
        return spare >= 2 ? 3 : spare + 1;
    }

    public static void drawText(Graphics g, TextFont font, String text, int x, int y, int anchor) {
        if (text != null) {
            font.drawString(g, text, x, y, anchor);
        }
    }

    /** Reads the trial's level limit (the first world while the trial is on) and the saved progress. */
    public void init() {
        screenWidth = Platform.getScreenWidth();
        screenHeight = Platform.getScreenHeight();
        levelLimit = Platform.getAppProperty(10) != null ? 5 : 59;
        byte[] data = Platform.loadRecord("progress");
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                maxUnlockedLevel = in.readByte();
                tutorialSeen = in.readBoolean();
                introSeen = in.readBoolean();
                for (int i = 0; i < 60; i++) {
                    levelScores[i] = in.readShort();
                }
            } catch (Exception e) {
            }
        }
        updateProgress();
    }

    private void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(maxUnlockedLevel);
            out.writeBoolean(tutorialSeen);
            out.writeBoolean(introSeen);
            for (int i = 0; i < 60; i++) {
                out.writeShort(levelScores[i]);
            }
            out.close();
            Platform.saveRecord("progress", bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** slotLevels: the last open level of each world (-1 shut); progress: levels won per world. */
    private void updateProgress() {
        for (int w = 0; w < 10; w++) {
            int open = maxUnlockedLevel - w * 6;
            slotLevels[w] = open < 0 ? -1 : open > 5 ? 5 : open;
            int count = 0;
            for (int i = 0; i < 6; i++) {
                if (levelScores[w * 6 + i] > 0) {
                    count++;
                }
            }
            for (int i = 0; i < 6; i++) {
                progress[w * 6 + i] = count;
            }
        }
        extendedMode = levelScores[59] > 0;
    }

    /** Leaves play: drops the board. */
    public void reset() {
        releaseBoard();
        running = false;
        gameMode = 0;
        clearKeys();
    }

    public void clearKeys() {
        keyCount = 0;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * From a world's level list the row of that world; from the level grid (state 53) the level
     * itself, a shut one giving the last open level.
     */
    public void setLevel(int level) {
        if (GameScreen.instance != null && GameScreen.instance.currentState == 53) {
            select(level > maxUnlockedLevel ? maxUnlockedLevel : level);
        } else {
            select(currentSlot * 6 + level);
        }
        LevelSelect.selectedIndex = levelIndex;
    }

    /** Makes level the current one, with its world and difficulty. */
    private void select(int level) {
        levelIndex = level;
        currentSlot = level / 6;
        selectedLevel = level;
        difficulty = level / 20;
    }

    public void startLevel() {
        restart(true);
        saveProgress();
    }

    /** full: builds the level anew; otherwise leaves the level (a new game starts). */
    public void restart(boolean full) {
        restartPending = false;
        if (full) {
            build();
        } else {
            reset();
        }
    }

    /** A new game: the last open level is the current one; the grid version goes to the grid. */
    public void prepare() {
        select(maxUnlockedLevel);
        if (MainView.versionType == 1) {
            pendingAction = 1;
        }
    }

    /**
     * Leaves play. After a won level it goes on to the level list with the next level selected,
     * or to the world list when that level ended its world; the grid version goes back to the grid.
     */
    public void endGame() {
        gameMode = 11;
        running = false;
        if (won) {
            pendingAction = MainView.versionType == 1 ? 1 : worldDone ? ACTION_RETURN : ACTION_CONTINUE;
        }
        won = false;
    }

    /** Counts levels entered. */
    public void addLevels(int count) {
        round += count;
    }

    /** The world chosen in the world list. */
    public void applyOption(int world) {
        currentSlot = world;
    }

    public void unlockAll() {
        maxUnlockedLevel = 59;
        updateProgress();
        saveProgress();
    }

    public int update(int delta) {
        Platform.setSoftkey(16, 0);
        paused = false;
        if (restartPending) {
            restart(restartFull);
        }
        if (!running) {
            // Play comes back after the level ended: the current level starts again.
            build();
        }
        if (pauseRequested) {
            pauseRequested = false;
            paused = true;
            clearKeys();
            return 1;
        }
        if (messageTimer > 0) {
            messageTimer -= delta;
        }
        if (focusPending) {
            focusPending = false;
            focusTimer = FOCUS_MS;
        }
        if (focusTimer > 0) {
            focusTimer -= delta;
            if (focusTimer <= 0) {
                if (focusTile != null) {
                    focusTile.selected = false;
                }
                focusTile = null;
                inputLocked = false;
            }
        }
        while (keyCount > 0 && phase == 0 && !inputLocked && result == 0) {
            int key = keys[0];
            keyCount--;
            System.arraycopy(keys, 1, keys, 0, keyCount);
            doKey(key);
        }
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].update(delta);
        }
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != null && grid[i].cell == -1) {
                grid[i] = null;
            }
        }
        for (int i = 0; i < moveIcons.length; i++) {
            moveIcons[i].advance(delta);
        }
        heroSprite.advance(delta);
        if (phase == 1) {
            turnTimer -= delta;
            if (turnTimer <= 0 && (!piecesMoving() || turnTimer < -3000)) {
                endTurn();
            }
        } else if (phase == 3) {
            if (Math.abs(targetX - raft.pixelX) <= 3 && Math.abs(targetY - raft.pixelY) <= 3) {
                endRide();
            }
        }
        if (advanceRequested || moveDirty) {
            advanceRequested = false;
            moveDirty = false;
            countGoals();
        }
        moveCamera(false);
        int r = result;
        if (r != 0) {
            result = 0;
            running = false;
        }
        return r;
    }

    /** Type 3 command 16 or a soft key pauses; keys are kept for the next update. */
    public void handleKey(int key, int type) {
        if ((type == 3 && key == 16) || (type == 0 && (key == -6 || key == -7))) {
            pauseRequested = true;
        } else if (type == 0 && keyCount < keys.length) {
            keys[keyCount++] = Platform.getKeyCode(key);
        }
    }

    private void doKey(int key) {
        int dc = 0;
        int dr = 0;
        switch (key) {
            case '2':
                dr = -1;
                break;
            case '8':
                dr = 1;
                break;
            case '4':
                dc = -1;
                break;
            case '6':
                dc = 1;
                break;
            case '5':
                useTile();
                return;
            default:
                return;
        }
        if (controlMode == 1) {
            // Turned a quarter: up and down go along the columns, left and right along the rows.
            int swap = dc;
            dc = dr;
            dr = -swap;
        }
        int col = heroCol + dc;
        int row = heroRow + dr;
        Tile t = tileAt(col, row);
        if (t == null) {
            return;
        }
        if (t.kind == 1) {
            // Walking into a body collects it; Tile uses up the move and starts the turn.
            t.interact(0, true);
            return;
        }
        stepDone = false;
        int state = t.interact(0, false);
        if (stepDone && state != 3) {
            // A bridge piece that is up: an anchor end (kind 3) can still be used from here.
            if (t.kind == 3) {
                useAnchor(t);
            }
            return;
        }
        heroCol = col;
        heroRow = row;
        checkWin();
    }

    /** 5: presses a switch, starts a raft, or uses an anchor under the hero. */
    private void useTile() {
        Tile t = tileAt(heroCol, heroRow);
        if (t == null) {
            return;
        }
        if (t.kind == 3) {
            useAnchor(t);
        } else if (t.kind == 4) {
            Tile.pendingTarget = null;
            t.interact(0, true);
            if (phase != 3 && focusPending) {
                showMessage(504);
            }
        } else if (t.isEffect()) {
            t.interact(0, true);
            if (inputLocked) {
                showMessage(503);
            }
        }
    }

    /** Kind 3 ends are anchors: using one other than the first anchor takes the hero there. */
    private void useAnchor(Tile t) {
        secondLink = null;
        t.interact(0, true);
        if (secondLink == t && firstLink != null && firstLink != t) {
            heroCol = firstLink.cell % columns;
            heroRow = firstLink.cell / columns;
            checkWin();
        }
    }

    /** Tile 8/10 was pressed. */
    public void linkTo(int zoneCell) {
        if (zoneCell >>> 16 == zoneIndex) {
            moveDirty = true;
        }
    }

    /** Relay 9/11 asks for its switch: when that is not pressed the camera shows it. */
    public void stepTo(int zoneCell) {
        Tile t = grid[zoneCell & 0xffff];
        if (zoneCell >>> 16 == zoneIndex && t != null && !t.target.occupied) {
            focusTile = t.target;
            focusTile.selected = true;
            focusPending = true;
        }
    }

    /** A raft starts for its landing (Tile.pendingTarget). */
    public void recordMove(int zoneCell) {
        raft = grid[zoneCell & 0xffff];
        currentGroup = raft.group;
        targetX = cellX(Tile.pendingTarget.cell);
        targetY = cellY(Tile.pendingTarget.cell);
        phase = 3;
    }

    /** Runs the pieces for turns turns. */
    public void pushTurn(int turns) {
        turnActive = true;
        turnTimer += turns * TURN_MS;
        phase = 1;
    }

    private boolean piecesMoving() {
        for (int i = 0; i < tiles.length; i++) {
            if ((tiles[i].isMoveKind() && tiles[i].started) || tiles[i].armed) {
                return true;
            }
        }
        return false;
    }

    private void endTurn() {
        turnActive = false;
        turnTimer = 0;
        phase = 0;
        countGoals();
        if (!checkWin() && movesLeft <= 0 && doneCount < targetCount) {
            result = 4;
        }
    }

    /** The raft reached its landing: they swap cells and the hero steps off there. */
    private void endRide() {
        Tile landing = raft.target;
        int from = raft.cell;
        raft.cell = landing.cell;
        landing.cell = from;
        grid[raft.cell] = raft;
        grid[from] = landing;
        raft.pixelX = targetX;
        raft.pixelY = targetY;
        raft.computeNeighbors();
        heroCol = raft.cell % columns;
        heroRow = raft.cell / columns;
        phase = 0;
        checkWin();
    }

    private void countGoals() {
        int done = 0;
        for (int i = 0; i < goals.length; i++) {
            if (goals[i].arrived) {
                done++;
            }
        }
        if (done > doneCount && done >= targetCount) {
            showMessage(502);
        }
        doneCount = done;
    }

    private boolean checkWin() {
        if (heroCol == exitCol && heroRow == exitRow && doneCount >= targetCount && result == 0) {
            score = 1000 + movesLeft * countBonus(levelIndex, difficulty);
            if (score > levelScores[levelIndex]) {
                levelScores[levelIndex] = score;
            }
            if (levelIndex == maxUnlockedLevel && levelIndex < 59) {
                maxUnlockedLevel++;
            }
            updateProgress();
            saveProgress();
            won = true;
            worldDone = levelIndex % 6 == 5;
            if (levelIndex < 59) {
                select(levelIndex + 1);
            }
            result = 2;
            return true;
        }
        return false;
    }

    private void showMessage(int textId) {
        message = Platform.getText(textId);
        messageTimer = MESSAGE_MS;
    }

    /** Moves the view towards the hero or the focused tile; snap puts it there at once. */
    private void moveCamera(boolean snap) {
        if (phase != 3) {
            Tile focus = focusTimer > 0 ? focusTile : null;
            viewX = focus != null ? cellX(focus.cell) : cellX(heroRow * columns + heroCol);
            viewY = focus != null ? cellY(focus.cell) : cellY(heroRow * columns + heroCol);
        }
        int x = viewX - (screenWidth >> 1);
        int y = viewY - (HUD_HEIGHT + (screenHeight - HUD_HEIGHT - Platform.getSoftKeyHeight() >> 1));
        originX += snap || Math.abs(x - originX) < 4 ? x - originX : ease(30, 100, x - originX);
        originY += snap || Math.abs(y - originY) < 4 ? y - originY : ease(30, 100, y - originY);
    }

    private int cellX(int cell) {
        return cell % columns * 29 - cell / columns * 16;
    }

    private int cellY(int cell) {
        return cell % columns * 10 + cell / columns * 16;
    }

    /** Reads the level levelIndex and builds its tiles. */
    private void build() {
        releaseBoard();
        if (levelData == null) {
            levelData = Platform.loadResource("/data/levels.bin");
            levelOffsets = new int[levelData[0] & 255];
            int p = 1;
            for (int i = 0; i < levelOffsets.length; i++) {
                levelOffsets[i] = p;
                int cells = (levelData[p] & 255) * (levelData[p + 1] & 255);
                p += 4 + cells;
                p += 1 + 5 * (levelData[p] & 255);
                p += 1 + (levelData[p] & 255);
            }
        }
        byte[] b = levelData;
        int p = levelOffsets[levelIndex];
        columns = b[p++] & 255;
        rows = b[p++] & 255;
        heroCol = b[p++];
        heroRow = b[p++];
        terrain = new byte[columns * rows];
        System.arraycopy(b, p, terrain, 0, terrain.length);
        p += terrain.length;
        grid = new Tile[terrain.length];
        int count = 0;
        int bodies = 0;
        for (int cell = 0; cell < grid.length; cell++) {
            int kind = kindOf(terrain[cell]);
            if (kind != 0) {
                Tile t = new Tile(kind);
                t.cell = cell;
                t.terrain = terrain[cell];
                if (kind == 1) {
                    t.index = bodies++;
                } else if (kind == 7) {
                    exitCol = cell % columns;
                    exitRow = cell / columns;
                }
                grid[cell] = t;
                count++;
            }
        }
        // Extra data: cell, target cell (255 none), group, rank, moveCount.
        for (int n = b[p++] & 255; n > 0; n--) {
            Tile t = grid[b[p++] & 255];
            int target = b[p++] & 255;
            t.target = target == 255 ? null : grid[target];
            t.group = b[p++];
            t.rank = b[p++];
            t.moveCount = b[p++];
        }
        tileCodes = new int[b[p++] & 255];
        for (int i = 0; i < tileCodes.length; i++) {
            tileCodes[i] = b[p++];
        }
        tiles = new Tile[count];
        count = 0;
        for (int cell = 0; cell < grid.length; cell++) {
            if (grid[cell] != null) {
                tiles[count++] = grid[cell];
            }
        }
        Tile.game = this;
        // Kind 10 gives its rank to its target before kind 9 copies its target's rank.
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < tiles.length; i++) {
                int kind = tiles[i].kind;
                if (pass == 0 ? kind == 10 : pass == 1 ? kind == 9 : kind != 9 && kind != 10) {
                    tiles[i].initSprites();
                }
            }
        }
        firstLink = null;
        Tile[] found = new Tile[tiles.length];
        int goalCount = 0;
        for (int i = 0; i < tiles.length; i++) {
            Tile t = tiles[i];
            if (t.kind == 4) {
                t.computeNeighbors();
            }
            if (t.kind == 3 && t.linked && firstLink == null) {
                firstLink = t;
            }
            if (t.isMoveKind() && t.moveSprite.frameCount() > 1) {
                // The switches this piece will arrive at, following its chain as Tile.update does.
                Tile s = t.target;
                for (int steps = 0; s != null && steps < tiles.length; steps++) {
                    int threshold = s.rank - 2 == 0 ? 1 : s.rank - 2;
                    int j = 0;
                    while (j < goalCount && found[j] != s) {
                        j++;
                    }
                    if (threshold == t.moveCount && j == goalCount) {
                        found[goalCount++] = s;
                    }
                    s = s.target != null && s.target.kind != 10 ? s.target : null;
                }
            }
        }
        goals = new Tile[goalCount];
        System.arraycopy(found, 0, goals, 0, goalCount);
        targetCount = goalCount;
        doneCount = 0;
        moveLimit = bodies;
        movesLeft = bodies;
        moveHistory = new int[bodies];
        moveIcons = new Sprite[bodies];
        for (int i = 0; i < bodies; i++) {
            moveHistory[i] = -1;
            moveIcons[i] = new Sprite(ResourceLoader.loadSprites(MOVE_ICON_SPRITES, true), true);
            moveIcons[i].play(0, -1, true);
        }
        displayMode = bodies > 6 ? 1 : 0;
        statusSuffix = "/" + moveLimit;
        statusText = " 0" + statusSuffix;
        if (heroSprite == null) {
            heroSprite = new Sprite(ResourceLoader.loadSprite(HERO_SPRITE, true), true);
            heroSprite.play(0, -1, true);
        }
        zoneIndex = currentSlot;
        phase = 0;
        turnActive = false;
        turnTimer = 0;
        focusTile = null;
        focusPending = false;
        focusTimer = 0;
        advanceRequested = false;
        moveDirty = false;
        secondLink = null;
        lastMove = null;
        inputLocked = false;
        message = null;
        messageTimer = 0;
        result = 0;
        won = false;
        pauseRequested = false;
        paused = false;
        cachedHud = -1;
        gameMode = 3;
        running = true;
        clearKeys();
        moveCamera(true);
    }

    private void releaseBoard() {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].releaseSprites();
        }
        tiles = new Tile[0];
        grid = new Tile[0];
        goals = new Tile[0];
        moveIcons = new Sprite[0];
        raft = null;
    }

    public void paint(Graphics g) {
        int w = Platform.getScreenWidth();
        g.setColor(0x2E6FB8);
        g.fillRect(0, 0, w, Platform.getScreenHeight());
        boolean open = doneCount >= targetCount;
        for (int cell = 0; cell < grid.length; cell++) {
            Tile t = grid[cell];
            int colour = -1;
            if (t != null) {
                switch (t.kind) {
                    case 2:
                    case 3:
                        // A bridge piece shows its planks only while it can be crossed.
                        colour = t.getLinkState() == 3 ? 0xB07838 : -1;
                        break;
                    case 5:
                        colour = 0xE6D49A;
                        break;
                    case 6:
                        colour = 0x78C050;
                        break;
                    case 7:
                        colour = open ? 0xFFD700 : 0x808080;
                        break;
                    case 8:
                        colour = 0xC8C8C8;
                        break;
                    case 9:
                        colour = 0x9CC4E8;
                        break;
                    case 10:
                        colour = 0xE8A0A0;
                        break;
                    case 11:
                        colour = 0xC0A0E8;
                        break;
                    default:
                        break;
                }
            }
            if (colour != -1) {
                int x = cellX(cell) - originX;
                int y = cellY(cell) - originY;
                g.setColor(colour);
                g.fillTriangle(x - 6, y - 12, x + 21, y - 3, x + 6, y + 12);
                g.fillTriangle(x - 6, y - 12, x + 6, y + 12, x - 21, y + 3);
                if (t.selected) {
                    g.setColor(0xFF0000);
                    g.drawLine(x - 6, y - 12, x + 21, y - 3);
                    g.drawLine(x + 21, y - 3, x + 6, y + 12);
                    g.drawLine(x + 6, y + 12, x - 21, y + 3);
                    g.drawLine(x - 21, y + 3, x - 6, y - 12);
                }
            }
        }
        for (int cell = 0; cell < grid.length; cell++) {
            if (grid[cell] != null) {
                grid[cell].paint(g);
            }
        }
        if (phase == 3) {
            heroSprite.draw(g, raft.pixelX - originX, raft.pixelY - originY - 8);
        } else if (heroSprite != null) {
            heroSprite.draw(g, cellX(heroRow * columns + heroCol) - originX, cellY(heroRow * columns + heroCol) - originY - 8);
        }
        paintHud(g, w);
    }

    /** Level, moves (icons or text by displayMode) and goals on a bar at the top. */
    private void paintHud(Graphics g, int w) {
        int hud = movesLeft * 1000 + doneCount * 10 + controlMode;
        if (hud != cachedHud && displayMode == 1) {
            int used = moveLimit - movesLeft;
            statusText = (used < 10 ? " " : "") + used + statusSuffix;
        }
        cachedHud = hud;
        g.setColor(0x202040);
        g.fillRect(0, 0, w, HUD_HEIGHT);
        int y = HUD_HEIGHT >> 1;
        drawText(g, hudFont, (currentSlot + 1) + "-" + (levelIndex % 6 + 1), 4, y, Graphics.LEFT | Graphics.VCENTER);
        if (displayMode == 1) {
            drawText(g, hudFont, Platform.getText(500) + statusText, w >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            int x = (w >> 1) - (moveIcons.length * 14 >> 1) + 7;
            for (int i = 0; i < moveIcons.length; i++) {
                moveIcons[i].draw(g, x + i * 14, y);
            }
        }
        drawText(g, hudFont, Platform.getText(501) + doneCount + "/" + targetCount, w - 4, y, Graphics.RIGHT | Graphics.VCENTER);
        if (messageTimer > 0 && message != null) {
            drawText(g, hudFont, message, w >> 1, HUD_HEIGHT + hudFont.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * lays out the title (state 37): the screen size, the intro lines (texts 400 and 401)
     * and their height, the board (the backdrop's height, 0 without one) and the top margin.
     */
    public void prepareIntro(boolean first, Image backdrop) {
        this.screenWidth = Platform.getScreenWidth();
        this.screenHeight = Platform.getScreenHeight();
        this.introLines = new String[]{Platform.getText(400), Platform.getText(401)};
        this.textHeight = this.introLines.length * DCChest.textStyleC.getHeight();
        this.boardHeight = backdrop != null ? backdrop.getHeight() : 0;
        this.topMargin = this.screenHeight >> 5;
    }

    /** The terrain code at a cell, 0 outside the board. */
    public int terrainAt(int col, int row) {
        if (col < 0 || row < 0 || col >= columns || row >= rows) {
            return 0;
        }
        return terrain[row * columns + col];
    }

    public Tile tileAt(int col, int row) {
        if (col < 0 || row < 0 || col >= columns || row >= rows) {
            return null;
        }
        return grid[row * columns + col];
    }
}
