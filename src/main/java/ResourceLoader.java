import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SKELETON: loads sprites and images by packed resource id.
 */
public class ResourceLoader {
    public static void init() { }
    public static SpriteData loadSprite(int id, boolean alpha) { return null; }
    public static SpriteData[] loadSprites(int[] ids, boolean alpha) { return null; }
    public static Image loadImage(int id, int flags, int maxSize) { return null; }
    public static void resolveImage(int ref, int flags, int frame, int count, boolean compact, int[] out) { }
    public static Image getImage(int handle) { return null; }
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int colour) { }
    public static void drawBox(Graphics g, int x, int y, int w, int h) { }
}
