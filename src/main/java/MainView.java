import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas, full screen: paints DCChest, and queues keys, soft keys and visibility changes
 * that the game thread hands to DCChest before each update. Also draws the plain loading screen.
 */
public class MainView extends Canvas {
    public static MainView instance;
    public static int versionType;
    public int progressWidth;
    public int screenWidth;
    private boolean loadingFull;
    private Image loadingImage;
    private Vector keys = new Vector();

    public MainView() {
        instance = this;
        setFullScreenMode(true);
        String v = Platform.getConfig(30);
        versionType = v != null ? Integer.parseInt(v) : 0;
    }

    public void startLoading() {
        progressWidth = 0;
    }

    public void setLoadingScreen(boolean full, Image image) {
        loadingFull = full;
        loadingImage = image;
    }

    /**
     * Fills the screen and draws the progress bar progressWidth wide, or the image when one is
     * given (or set by setLoadingScreen for a full loading screen).
     */
    public void paintLoading(Graphics g, boolean full, Image image, boolean plain) {
        int w = getWidth();
        int h = getHeight();
        if (image == null && full && loadingFull) {
            image = loadingImage;
        }
        g.setColor(full ? 0x4F51E8 : 0xffffff);
        g.fillRect(0, 0, w, h);
        if (image != null) {
            g.drawImage(image, w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(0xCC6600);
            g.fillRect(0, (h >> 1) - 2, progressWidth, 5);
        }
    }

    protected void paint(Graphics g) {
        DCChest.instance.paint(g);
        MenuCanvas.paintSoftKeys(g, getWidth(), getHeight());
        // /last.png covers the screen: as DCChest.defaultImage while DCChest.paused (more
        // games, command 32), and as DCChest.lastImage, loaded on the first call for help, until
        // a key closes it.
        Image cover = DCChest.paused ? DCChest.defaultImage : DCChest.lastImage;
        if (cover != null) {
            g.drawImage(cover, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Type 0 is a raw key, 3 a soft-key command, -1 a DCChest.handleKey event.
     */
    public void queueKey(int key, int type) {
        keys.addElement(new int[] {key, type});
    }

    /** Drops the keys (not the visibility events) not yet handed over. */
    public void clearKeys() {
        for (int i = keys.size(); --i >= 0;) {
            if (((int[]) keys.elementAt(i))[1] != -1) {
                keys.removeElementAt(i);
            }
        }
    }

    /** Hands the queued events to DCChest; runs on the game thread. */
    public void dispatchKeys() {
        while (keys.size() > 0) {
            int[] k = (int[]) keys.elementAt(0);
            keys.removeElementAt(0);
            if (k[1] == -1) {
                DCChest.instance.handleKey(k[0]);
            } else if (DCChest.paused || DCChest.lastImage != null) {
                // a key closes the cover; after more games asked from state 6 the game goes
                // back to the logo (DCChest sends both flags to 36).
                DCChest.show_more_game = DCChest.paused && DCChest.moreGamesRequested;
                DCChest.back_to_welcome = DCChest.paused;
                DCChest.paused = false;
                DCChest.lastImage = null;
            } else {
                HelpView.keyPressed(k[0]);
                DCChest.instance.handlePointer(k[0], k[1]);
            }
        }
    }

    protected void keyPressed(int key) {
        if (key == -6 || key == -7) {
            int command = Platform.getSoftkey(key == -6 ? 0 : 1);
            if (command != -1) {
                queueKey(command, 3);
                return;
            }
        } else if (key != '*' && key != '#') {
            key = Platform.getKeyCode(key);
        }
        queueKey(key, 0);
    }

    protected void hideNotify() {
        queueKey(0, -1);
    }

    protected void showNotify() {
        queueKey(1, -1);
    }
}
