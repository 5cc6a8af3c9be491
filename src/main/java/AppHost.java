import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas and the game, and runs the frame loop (update, then repaint)
 * while AppScreen.running. When the loop ends the app is destroyed.
 */
public class AppHost extends MIDlet implements Runnable {
    public static AppHost instance;
    /** Frames run since the start; the tests wait on it. */
    public static int frameCount;
    private static int lastDelta;
    private static Vector tasks = new Vector();
    private Thread loop;

    public AppHost() {
        instance = this;
    }

    public static AppHost getInstance() {
        return instance;
    }

    public static void openUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
        }
    }

    /**
     * Feeds the trial clock with the last frame's time; called once a frame by the scene. The
     * trial counts play time only, so frames outside play (44) are not fed.
     */
    public static void tick() {
        if (GameScreen.instance.currentState == 44) {
            Platform.getDialogView().tick(lastDelta);
        }
    }

    /**
     * Runs r on the game thread before the next update (after the queued keys).
     */
    public static void post(Runnable r) {
        tasks.addElement(r);
    }

    public void setState(int event) {
        DCChest.instance.handleKey(event);
    }

    protected void startApp() {
        if (loop != null) {
            Display.getDisplay(this).setCurrent(MainView.instance);
            return;
        }
        Platform.dialogView = null;
        MainView view = new MainView();
        AppScreen.active = new DCChest();
        AppScreen.running = true;
        Display.getDisplay(this).setCurrent(view);
        loop = new Thread(this);
        loop.start();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (AppScreen.running) {
            long now = System.currentTimeMillis();
            lastDelta = (int) (now - last);
            last = now;
            MainView.instance.dispatchKeys();
            while (tasks.size() > 0) {
                Runnable r = (Runnable) tasks.elementAt(0);
                tasks.removeElementAt(0);
                r.run();
            }
            if (DCChest.paused) {
                // the more-games image is up: the game waits for a key (MainView) to go on
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                }
            } else {
                AppScreen.active.update(lastDelta);
            }
            MainView.instance.repaint();
            MainView.instance.serviceRepaints();
            frameCount++;
            Thread.yield();
        }
        destroyApp(true);
        notifyDestroyed();
    }

    protected void pauseApp() {
        MainView.instance.queueKey(0, -1);
    }

    public void destroyApp(boolean unconditional) {
        AppScreen.running = false;
        Platform.stopSound();
    }
}
