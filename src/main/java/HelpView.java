import javax.microedition.lcdui.Graphics;

/**
 * The help pages (state 40): a title and pages of text from texts 410 (title) and 411 onwards
 * (one text a page, up to the first missing id). '4' and '6' turn the pages, fire on the last
 * page or a soft key leaves. Keys come from MainView through keyPressed, since state 40 has no
 * panel and GameScreen.handleStatePointer passes it nothing.
 */
public class HelpView {
    private static String title;
    private static String[] pages = new String[0];
    private static int page;
    private static int pendingKey;

    /** Reads the pages and opens the first one. */
    public static void load() {
        title = Platform.getText(410);
        int count = 0;
        while (Platform.getText(411 + count) != null) {
            count++;
        }
        pages = new String[count];
        for (int i = 0; i < count; i++) {
            pages[i] = Platform.getText(411 + i);
        }
        page = 0;
        pendingKey = 0;
    }

    /** Every key MainView hands to the game; kept for the next update unless DCChest is loading. */
    public static void keyPressed(int key) {
        if (!DCChest.instance.busy) {
            pendingKey = key;
        }
    }

    /** 0 stays, 1 leaves after the last page, 2 leaves by a soft key (back, 13, on the right). */
    public static int update(int delta) {
        Platform.setSoftkey(13, 0);
        int k = pendingKey;
        pendingKey = 0;
        if (k == 0) {
            return 0;
        }
        if (k == -6 || k == 13) {
            return 2;
        }
        int code = Platform.getKeyCode(k);
        if (code == '4' && page > 0) {
            page--;
        } else if (code == '6' || code == '5') {
            if (page == pages.length - 1) {
                return code == '5' ? 1 : 0;
            }
            page++;
        }
        return 0;
    }

    public static void paint(Graphics g) {
        int w = Platform.getScreenWidth();
        int h = Platform.getScreenHeight();
        g.setColor(0x203060);
        g.fillRect(0, 0, w, h);
        TextFont font = DCChest.textStyleC;
        font.drawString(g, title, w >> 1, 8, Graphics.HCENTER | Graphics.TOP);
        font.drawString(g, pages[page], w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
        font.drawString(g, (page + 1) + "/" + pages.length, w >> 1, h - 8 - Platform.getSoftKeyHeight(), Graphics.HCENTER | Graphics.BOTTOM);
    }
}
