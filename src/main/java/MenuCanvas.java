import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SKELETON: the menu widget that DCChest builds each panel into.
 */
public class MenuCanvas implements MenuPanel {
    public static boolean pendingSlideIn;
    public static int pendingSlot;
    public static boolean inputLocked;
    public static int blinkTimer;
    public static boolean blinkOn;
    public static int blinkPhaseA;
    public static int blinkPhaseB;
    public static int slideSpeed;
    public static boolean isSliding;
    public static int slideOffset;
    public static int pageIndex;
    public static int lastPageIndex;
    public static int pageOffset;
    public static String[] pageTitles;
    public static Sprite[] tileSprites;
    public static Sprite heartSprite;
    public static Sprite emptySprite;
    public static Sprite[] thumbnails;
    public static String dialogText;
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

    public int layoutType;
    public int scrollPos;
    public int scrollOffset;
    public boolean needsLayout;
    public String pageCounterText;
    public int screenState;

    public static void setButtonSprites(Sprite a, Sprite b) { }
    public static void setIndicatorSprites(Sprite a, Sprite b) { }
    public static void setTextStyles(TextFont a, TextFont b, TextFont c) { }
    public static void paintBar(Graphics g, int state) { }
    public static void paintFooter(Graphics g, int offset) { }
    public static void paintBorder(Graphics g, int x, int y, int w, int h, int colour) { }
    public static void fillGradientV(Graphics g, int x, int y, int w, int h, int top, int bottom) { }
    public static void loadStripeSprites() { }
    public static void loadFrameSprites() { }

    public void init(int layout, int count, int indicator) { }
    public void setTitle(String text, Image image, int align) { }
    public void setTitleSprite(String text, Sprite sprite, int align) { }
    public void setItem(int item, int type, String text, Image[] images, int command) { }
    public void setItemSprite(int item, int type, String text, Sprite sprite, int command) { }
    public void setItemFrames(int item, int[] frameTimes) { }
    public void setItemList(int item, String text, Image[] images, String[] options, Image[] optionImages, int command) { }
    public void setItemListSprite(int item, String text, Sprite sprite, String[] options, Sprite optionSprite, int command) { }
    public void setItemValue(int item, String text, Image[] images, int value, int max, int command) { }
    public void setItemValueSprite(int item, String text, Sprite sprite, int value, int max, int command) { }
    public void setItemSpriteExt(int item, int inputMode, String label, String text, Sprite sprite, int maxLength, int command) { }
    public void setItemTextExt(int item, int inputMode, String label, String text, Image[] images, int maxLength, int command) { }
    public void setKeyCode(int command, int position) { }
    public void setScreen(int state, int mode) { }
    public void setAnchor(int x, int y, int w, int h) { }
    public void setFonts(TextFont title, TextFont item, TextFont selected) { }
    public int[] update(int delta) { return null; }
    public void handleKey(int key, int type) { }
    public void onShow() { }
    public void reset() { }
    public void scrollToItem(int item) { }
    public void paintAll(Graphics g) { }
    public int getSelectedIndex() { return 0; }
    public int getItemValue(int item) { return 0; }
    public void setItemValueAt(int item, int value) { }
    public int getStyle() { return 0; }
    public int getPreferredWidth(int maxWidth) { return maxWidth; }
    public int getPreferredHeight(int width, int maxHeight) { return maxHeight; }
    public void setupScreen(int state) { }
    public void setStage(int stage) { }
    public void prepareTitle() { }
    public void layoutItems(boolean animate) { }
    public void layoutLabel(int slot, boolean animate) { }
}
