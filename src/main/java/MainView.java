import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SKELETON: the game canvas.
 */
public class MainView extends Canvas {
    public static MainView instance;
    public static int versionType;
    public int progressWidth;
    public int screenWidth;

    public void startLoading() { }
    public void setLoadingScreen(boolean full, Image image) { }
    public void paintLoading(Graphics g, boolean full, Image image, boolean plain) { }
    protected void paint(Graphics g) { }
}
