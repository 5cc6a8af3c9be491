import javax.microedition.lcdui.Graphics;

/**
 * The trial's dialogs as the scene drives them (TrialManager).
 */
public interface DialogView {
    String getTitle();

    int getKind();

    boolean handleKey(int key);

    int processInput(int delta);

    void paint(Graphics g);

    void pointerPressed(int key, int type);

    void run();

    void tick(int delta);
}
