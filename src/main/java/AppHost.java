import javax.microedition.midlet.MIDlet;

/**
 * SKELETON: the MIDlet that starts the game.
 */
public class AppHost extends MIDlet {
    public static AppHost instance;
    public Settings settings;

    public static AppHost getInstance() { return instance; }
    public static void openUrl(String url) { }
    public static void tick() { }
    public void setState(int state) { }
    protected void startApp() { }
    protected void pauseApp() { }
    public void destroyApp(boolean unconditional) { }
}
