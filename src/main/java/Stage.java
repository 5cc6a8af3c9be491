import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: the story and tutorial pages (states 47-49).
 */
public class Stage {
    public static int getStepCount(int group) { return 0; }
    public static void loadStep(int step) { }
    public static void unload() { }
    public static void start() { }
    public static int update(int delta) { return -1; }
    public static void handleKey(int key, int type) { }
    public static void paint(Graphics g) { }
}
