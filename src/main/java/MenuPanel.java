import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu panel as DCChest.createPanel() hands it out; MenuCanvas is the one kind.
 */
public interface MenuPanel {
    void init(int layout, int count, int indicator);

    void setTitle(String text, Image image, int align);

    void setItem(int item, int type, String text, Image[] images, int command);

    void setKeyCode(int command, int position);

    void setAnchor(int x, int y, int w, int h);

    int[] update(int delta);

    void onShow();

    void paintAll(Graphics g);

    void handleKey(int key, int type);
}
