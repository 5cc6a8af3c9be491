import javax.microedition.lcdui.Graphics;

/**
 * The screen that the MIDlet's loop drives: AppHost calls update and paint on the active screen
 * while running is true.
 */
public abstract class AppScreen {
    public static AppScreen active;
    public static boolean running;
    public static boolean checkEnabled;
    public AppScreen monitor = this;

    public boolean isRunning() {
        return running;
    }

    public abstract void update(int deltaTime);

    public abstract void paint(Graphics g);

    public abstract void handlePointer(int key, int type);

    public abstract void handleKey(int keyCode);
}
