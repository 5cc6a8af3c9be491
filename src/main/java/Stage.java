import javax.microedition.lcdui.Graphics;

/**
 * The story and tutorial pages (states 47, 48 and 49: the opening story, the tutorial and the
 * closing story). Their pages are packed scenes in data resource 131072: a set count byte, then
 * per set (one per state, from 47) a page count byte and per page a 2-byte text id followed by
 * one SceneData in its 16-bit layout. Each page's text is kept in the scene's Panel and drawn in
 * the scene's region 1. Any key turns the page; after the last page update answers -2 (done).
 */
public class Stage {
    private static final int SCENES = 131072;
    private static SceneData[][] pages;
    private static int page;
    private static boolean turn;

    /** One step in every load group (title, menu and story groups): the scene file is read. */
    public static int getStepCount(int group) {
        return 1;
    }

    public static void loadStep(int step) {
        byte[] data = Platform.loadData(SCENES);
        int pos = 1;
        pages = new SceneData[data[0]][];
        for (int set = 0; set < pages.length; set++) {
            pages[set] = new SceneData[data[pos++]];
            for (int i = 0; i < pages[set].length; i++) {
                int textId = (data[pos++] & 255) << 8 | data[pos++] & 255;
                pages[set][i] = new SceneData(false);
                pos = pages[set][i].read(data, pos, false, false);
                pages[set][i].getPanel().setContent(Platform.getText(textId));
            }
        }
    }

    public static void unload() {
        pages = null;
    }

    public static void start() {
        page = 0;
        turn = false;
    }

    /** -1 stays; -2 after the last page of the current state's set. */
    public static int update(int delta) {
        if (turn) {
            turn = false;
            if (page == pages[GameScreen.instance.currentState - 47].length - 1) {
                return -2;
            }
            page++;
        }
        return -1;
    }

    public static void handleKey(int key, int type) {
        turn = true;
    }

    public static void paint(Graphics g) {
        SceneData scene = pages[GameScreen.instance.currentState - 47][page];
        scene.draw(g, 0, 0, 0);
        Bounds box = scene.findRegion(1);
        DCChest.textStyleC.drawString(g, (String) scene.getPanel().getContent(),
                box.getX() + (box.getWidth() >> 1), box.getY() + (box.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }
}
