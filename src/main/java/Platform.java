import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The platform layer: screen size, texts and their format, app properties, data and image
 * resources, records, sound, and the soft-key command registry.
 */
public class Platform {
    static TrialManager dialogView;
    private static Hashtable texts;
    private static Hashtable images = new Hashtable();
    private static Hashtable entries = new Hashtable();
    private static int[] softkeys = {-1, -1};
    private static Player player;
    private static int soundLevel = 3;
    private static int musicLevel = 3;

    /**
     * Replaces {0}, {1}, ... in text with args[0], args[1], ...
     */
    public static String format(String text, String[] args) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < args.length; i++) {
            String key = "{" + i + "}";
            int at;
            while ((at = text.indexOf(key)) >= 0) {
                text = text.substring(0, at) + args[i] + text.substring(at + key.length());
            }
        }
        return text;
    }

    /** The JAD attribute Property-id. */
    public static String getAppProperty(int id) {
        return AppHost.instance.getAppProperty("Property-" + id);
    }

    /** The JAD attribute Config-id. */
    public static String getConfig(int id) {
        return AppHost.instance.getAppProperty("Config-" + id);
    }

    /** The trial's dialogs, created on the first call. */
    public static DialogView getDialogView() {
        if (dialogView == null) {
            dialogView = new TrialManager();
        }
        return dialogView;
    }

    public static int getScreenWidth() {
        return MainView.instance.getWidth();
    }

    public static int getScreenHeight() {
        return MainView.instance.getHeight();
    }

    public static int getSoftKeyHeight() {
        return 20;
    }

    /** The app's version. */
    public static String getInfoText() {
        return AppHost.instance.getAppProperty("MIDlet-Version");
    }

    /**
     * The keypad code a raw key stands for: '0'..'9' as they are, fire as '5', the arrows as
     * '2', '8', '4', '6'; any other key as it is.
     */
    public static int getKeyCode(int key) {
        if (key >= '0' && key <= '9') {
            return key;
        }
        int action = 0;
        try {
            action = MainView.instance.getGameAction(key);
        } catch (Exception e) {
        }
        switch (action) {
            case MainView.FIRE:
                return '5';
            case MainView.UP:
                return '2';
            case MainView.DOWN:
                return '8';
            case MainView.LEFT:
                return '4';
            case MainView.RIGHT:
                return '6';
            default:
                return key;
        }
    }

    /** 0 for a select key (fire or '5'), 1 otherwise. */
    public static int getKeyType(int key) {
        return getKeyCode(key) == '5' ? 0 : 1;
    }

    public static char toKeyChar(int key) {
        return (char) getKeyCode(key);
    }

    /**
     * Text id from /texts.txt (UTF-8 lines "id TAB text", # comments); null for -1 or an unknown
     * id.
     */
    public static String getText(int id) {
        if (texts == null) {
            texts = new Hashtable();
            try {
                InputStream in = Platform.class.getResourceAsStream("/texts.txt");
                InputStreamReader r = new InputStreamReader(in, "UTF-8");
                StringBuffer line = new StringBuffer();
                int c;
                do {
                    c = r.read();
                    if (c == '\n' || c == -1) {
                        addText(line.toString());
                        line.setLength(0);
                    } else if (c != '\r') {
                        line.append((char) c);
                    }
                } while (c != -1);
                r.close();
            } catch (Exception e) {
            }
        }
        return (String) texts.get(new Integer(id));
    }

    private static void addText(String line) {
        int tab = line.indexOf('\t');
        if (tab > 0 && !line.startsWith("#")) {
            texts.put(new Integer(Integer.parseInt(line.substring(0, tab).trim())), line.substring(tab + 1));
        }
    }

    /** The bytes of /data/id.bin, or null. */
    public static byte[] loadData(int id) {
        return loadResource("/data/" + id + ".bin");
    }

    /** The bytes of a classpath resource, or null when it is absent. */
    public static byte[] loadResource(String name) {
        InputStream in = Platform.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** The PNG of an id (/sprites/id.png), kept until releaseResources; null when absent. */
    public static Image loadImage(int id) {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            image = ResourceLoader.loadImage(id, 0, 0);
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    /** Record 1 of the record store, or null. */
    public static byte[] loadRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveRecord(String name, byte[] data) {
        saveRecord(name, data, data.length);
    }

    /** Writes the first length bytes of data as record 1 of the record store. */
    public static void saveRecord(String name, byte[] data, int length) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, length);
            } else {
                rs.addRecord(data, 0, length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Plays /sounds/id.wav; loops -1 is music (repeats), others are effects. Nothing plays while
     * the matching level is 0.
     */
    public static void playSound(int id, int loops) {
        if ((loops == -1 ? musicLevel : soundLevel) == 0) {
            return;
        }
        stopSound();
        try {
            InputStream in = Platform.class.getResourceAsStream("/sounds/" + id + ".wav");
            player = Manager.createPlayer(in, "audio/x-wav");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stopSound() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    public static void setSoundLevel(int level) {
        soundLevel = level;
    }

    public static void setMusicLevel(int level) {
        musicLevel = level;
    }

    /**
     * Registers command id with its label text and icon, shown on soft key position (0 left,
     * 1 right) by setSoftkey.
     */
    public static void registerEntry(int id, int textId, Image icon, int position) {
        entries.put(new Integer(id), new Object[] {new Integer(textId), icon, new Integer(position)});
    }

    /** Shows command on the soft key its entry names (the given position when unregistered). */
    public static void setSoftkey(int command, int position) {
        Object[] entry = (Object[]) entries.get(new Integer(command));
        if (entry != null) {
            position = ((Integer) entry[2]).intValue();
        }
        softkeys[position] = command;
    }

    /** The command on soft key position, or -1. */
    public static int getSoftkey(int position) {
        return softkeys[position];
    }

    /** The label of a registered command, or null. */
    public static String getEntryText(int command) {
        Object[] entry = (Object[]) entries.get(new Integer(command));
        return entry != null ? getText(((Integer) entry[0]).intValue()) : null;
    }

    public static void releaseResources() {
        images.clear();
    }

    public static void resetDisplay() {
        MainView.instance.setLoadingScreen(false, null);
    }

    /** Clears both soft keys and the keys not yet handed to the game. */
    public static void resetInput() {
        softkeys[0] = -1;
        softkeys[1] = -1;
        MainView.instance.clearKeys();
    }

    /** The platform draws no text of its own, so the font is not kept. */
    public static void setFont(TextFont f) {
    }

    public static void setPaused(boolean paused) {
        if (paused) {
            stopSound();
        }
    }

    /** Nothing shows a saving state, so it is not kept. */
    public static void setSaving(boolean saving) {
    }
}
