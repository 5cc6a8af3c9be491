import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation: a horizontal strip image of equal frames and the time each frame shows.
 */
public class SpriteData {
    public Image image;
    public int frames;
    public int frameWidth;
    public int frameHeight;
    public int frameMs;

    public SpriteData(Image image, int frames, int frameMs) {
        this.image = image;
        this.frames = frames;
        this.frameMs = frameMs;
        frameWidth = image.getWidth() / frames;
        frameHeight = image.getHeight();
    }

    /** Draws frame i centred on (x, y). */
    public void draw(Graphics g, int i, int x, int y) {
        if (image != null) {
            g.drawRegion(image, i * frameWidth, 0, frameWidth, frameHeight, 0, x, y,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** Frame i as an image of its own. */
    public Image getFrameImage(int i) {
        return Image.createImage(image, i * frameWidth, 0, frameWidth, frameHeight, 0);
    }
}
