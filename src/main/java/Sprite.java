import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: an animated sprite, one SpriteData per mode.
 */
public class Sprite {
    public Sprite(SpriteData data, boolean alpha) { }
    public Sprite(SpriteData[] data, boolean alpha) { }
    public void play(int mode, int loops, boolean restart) { }
    public void advance(int delta) { }
    public void draw(Graphics g, int x, int y) { }
    public int frame() { return 0; }
    public int frameCount() { return 1; }
    public boolean isFinished() { return true; }
    public int mode() { return 0; }
    public void setCounter(int counter) { }
    public void release() { }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public int getContentHeight() { return 0; }
    public Bounds getFrame(int index) { return null; }
    public static boolean useSmoothLines() { return false; }
}
