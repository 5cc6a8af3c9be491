import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SKELETON: the rules of the isometric board and the player's progress.
 */
public class GameContext {
    public static final int ACTION_NONE = -1;
    public static final int ACTION_CONTINUE = 0;
    public static final int ACTION_RETRY = 2;
    public static final int ACTION_RETURN = 3;

    public static GameContext current;
    public static int controlMode;
    public static int levelLimit;
    public static int displayMode;
    public static boolean inputLocked;
    public static int[] digitResourceIds = new int[3];
    public static int[] rankIconIds = new int[0];
    public static int selectedLevel;
    public static int maxUnlockedLevel;
    public static int[] levelScores = new int[60];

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
    public int easeSpeed;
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
    public Sprite[] moveIcons;
    public int[] moveHistory;
    public boolean moveDirty;
    public Tile firstLink;
    public Tile secondLink;
    public Tile lastMove;
    public boolean stepDone;
    public boolean flaggedAhead;

    public GameContext(TextFont bigFont, TextFont smallFont, TextFont largeFont) {
        current = this;
    }

    public static int kindOf(int terrain) { return 0; }
    public static int ease(int t, int total, int distance) { return 0; }
    public static int scale(int i, int n, int total) { return n == 0 ? 0 : i * total / n; }
    public static int countBonus(int level, int difficulty) { return 0; }
    public static int getIconIndex(int level) { return 0; }
    public static int getRank(int level, int score) { return 0; }
    public static void drawText(Graphics g, TextFont font, String text, int x, int y, int anchor) { }

    public void init() { }
    public void reset() { }
    public void clearKeys() { }
    public boolean isPaused() { return false; }
    public void setLevel(int level) { }
    public void startLevel() { }
    public void restart(boolean full) { }
    public void prepare() { }
    public void endGame() { }
    public void addLevels(int count) { }
    public void applyOption(int option) { }
    public void unlockAll() { }
    public int update(int delta) { return 0; }
    public void paint(Graphics g) { }
    public void handleKey(int key, int type) { }
    public void prepareIntro(boolean first, Image backdrop) { }
    public int terrainAt(int col, int row) { return 0; }
    public Tile tileAt(int col, int row) { return null; }
    public void linkTo(int zoneCell) { }
    public void stepTo(int zoneCell) { }
    public void recordMove(int zoneCell) { }
    public void pushTurn(int turns) { }
}
