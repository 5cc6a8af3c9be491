import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game as the README does (MicroEmulator Headless, AppHost, game.jad) once per JVM and
 * drives it as a player does: keys go through the emulator's event queue to MainView.
 */
public class GameHarness {
    private static boolean started;

    public static void start() {
        start(new String[0]);
    }

    /** Starts with JAD attributes ("Name: value") added or replaced; waits for loading to end. */
    public static synchronized void start(String[] jadOverrides) {
        if (started) {
            return;
        }
        started = true;
        try {
            Map<String, String> jad = new LinkedHashMap<String, String>();
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream("game.jad"), "UTF-8"));
            for (String line; (line = r.readLine()) != null;) {
                put(jad, line);
            }
            r.close();
            for (String line : jadOverrides) {
                put(jad, line);
            }
            File file = File.createTempFile("game", ".jad");
            file.deleteOnExit();
            Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            for (Map.Entry<String, String> e : jad.entrySet()) {
                w.write(e.getKey() + ": " + e.getValue() + "\n");
            }
            w.close();
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", file.getPath(),
                    "--resizableDevice", "240", "320", "AppHost"});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        long end = System.currentTimeMillis() + 30000;
        while (!loaded()) {
            if (System.currentTimeMillis() > end) {
                fail("DCChest's loading did not end");
            }
            sleep(20);
        }
    }

    private static void put(Map<String, String> jad, String line) {
        int colon = line.indexOf(':');
        if (colon > 0) {
            jad.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
    }

    /** True once DCChest's six loading steps have run. */
    public static boolean loaded() {
        try {
            Field f = DCChest.class.getDeclaredField("loaded");
            f.setAccessible(true);
            return DCChest.instance != null && f.getBoolean(DCChest.instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Stops the app as its exit does and starts AppHost again in the same emulator and records. */
    public static void restart() throws InterruptedException {
        AppHost first = AppHost.instance;
        AppScreen.running = false;
        while (MIDletBridge.getCurrentMIDlet() == first) {
            Thread.sleep(20);
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        while (AppHost.instance == first || !loaded()) {
            Thread.sleep(20);
        }
    }

    /** DCChest's current panel, or null. */
    public static MenuCanvas panel() {
        try {
            Field f = DCChest.class.getDeclaredField("currentPanel");
            f.setAccessible(true);
            return (MenuCanvas) f.get(DCChest.instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits (10 s max) until GameScreen's current state is state. */
    public static void waitState(int state) {
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.instance == null || GameScreen.instance.currentState != state) {
            if (System.currentTimeMillis() > end) {
                fail("state " + state + " not reached; current "
                        + (GameScreen.instance == null ? "none" : "" + GameScreen.instance.currentState));
            }
            sleep(10);
        }
    }

    /** Presses and releases a key through the emulator and MainView; returns after the game ran it. */
    public static void key(int rawKeyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(AppHost.instance).getDisplayAccess();
        display.keyPressed(rawKeyCode);
        display.keyReleased(rawKeyCode);
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(AppHost.instance).callSerially(new Runnable() {
            public void run() {
                AppHost.post(new Runnable() {
                    public void run() {
                        done.countDown();
                    }
                });
            }
        });
        await(done);
        frames(1);
    }

    /** Presses soft key 0 (left) or 1 (right). */
    public static void softKey(int position) {
        key(position == 0 ? -6 : -7);
    }

    /** DCChest.handlePointer(id, 3) on the game thread. */
    public static void command(final int id) {
        onGameThread(new Runnable() {
            public void run() {
                DCChest.instance.handlePointer(id, 3);
            }
        });
        frames(1);
    }

    /** Waits until n more frames have run. */
    public static void frames(int n) {
        int target = AppHost.frameCount + n;
        long end = System.currentTimeMillis() + 10000 + 200L * n;
        while (AppHost.frameCount < target) {
            if (System.currentTimeMillis() > end) {
                fail("frames stopped at " + AppHost.frameCount);
            }
            sleep(5);
        }
    }

    /** Paints one frame into an offscreen image on the game thread; returns its ARGB pixels. */
    public static int[] paint() {
        final int w = Platform.getScreenWidth();
        final int h = Platform.getScreenHeight();
        final int[] rgb = new int[w * h];
        onGameThread(new Runnable() {
            public void run() {
                Image image = Image.createImage(w, h);
                DCChest.instance.paint(image.getGraphics());
                image.getRGB(rgb, 0, w, 0, 0, w, h);
            }
        });
        return rgb;
    }

    /** Runs r on the game thread and waits for it. */
    public static void onGameThread(final Runnable r) {
        final CountDownLatch done = new CountDownLatch(1);
        AppHost.post(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    done.countDown();
                }
            }
        });
        await(done);
    }

    private static void await(CountDownLatch latch) {
        try {
            if (!latch.await(10, TimeUnit.SECONDS)) {
                fail("the game thread did not answer");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
