import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads sprites (/sprites/id.png, a strip of equal frames; frame counts and times from
 * /sprites.txt) and images by packed resource id, and keeps the image handles of scenes.
 */
public class ResourceLoader {
    private static Hashtable frameInfo = new Hashtable();
    private static Vector handles = new Vector();

    /** Reads /sprites.txt: one line "id frames frameMs" per sprite, # for comments. */
    public static void init() {
        frameInfo.clear();
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream("/sprites.txt");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = in.read();
                if (c == '\n' || c == -1) {
                    String s = line.toString().trim();
                    line.setLength(0);
                    int firstSpace = s.indexOf(' ');
                    int secondSpace = s.indexOf(' ', firstSpace + 1);
                    if (firstSpace > 0 && secondSpace > firstSpace && !s.startsWith("#")) {
                        frameInfo.put(new Integer(Integer.parseInt(s.substring(0, firstSpace))), new int[] {
                                Integer.parseInt(s.substring(firstSpace + 1, secondSpace).trim()),
                                Integer.parseInt(s.substring(secondSpace + 1).trim())});
                    }
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            in.close();
        } catch (Exception e) {
        }
    }

    /** The sprite of id; a blank 8x8 frame when its PNG is missing. */
    public static SpriteData loadSprite(int id, boolean alpha) {
        Image image = loadImage(id, 0, 0);
        if (image == null) {
            return new SpriteData(Image.createRGBImage(new int[64], 8, 8, true), 1, 100);
        }
        int[] info = (int[]) frameInfo.get(new Integer(id));
        return info == null ? new SpriteData(image, 1, 100) : new SpriteData(image, info[0], info[1]);
    }

    public static SpriteData[] loadSprites(int[] ids, boolean alpha) {
        SpriteData[] list = new SpriteData[ids.length];
        for (int i = 0; i < ids.length; i++) {
            list[i] = loadSprite(ids[i], alpha);
        }
        return list;
    }

    /** The PNG /sprites/id.png, or null when absent. */
    public static Image loadImage(int id, int flags, int maxSize) {
        try {
            return Image.createImage("/sprites/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads frame `frame` of sprite ref into the handle table: out[0] is its handle, out[1] the
     * mirror bits (flags & 3).
     */
    public static void resolveImage(int ref, int flags, int frame, int count, boolean compact, int[] out) {
        SpriteData data = loadSprite(ref, true);
        handles.addElement(data.getFrameImage(frame % data.frames));
        out[0] = handles.size() - 1;
        out[1] = flags & 3;
    }

    public static Image getImage(int handle) {
        return (Image) handles.elementAt(handle);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int colour) {
        g.setColor(colour);
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }
}
