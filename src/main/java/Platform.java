import javax.microedition.lcdui.Image;

/**
 * SKELETON: the platform layer (screen, texts, properties, data, records, sound, input).
 */
public class Platform {
    public static String format(String text, String[] args) { return text; }
    public static String getAppProperty(int id) { return null; }
    public static String getConfig(int id) { return null; }
    public static DialogView getDialogView() { return null; }
    public static int getScreenWidth() { return 240; }
    public static int getScreenHeight() { return 320; }
    public static int getSoftKeyHeight() { return 20; }
    public static String getInfoText() { return null; }
    public static int getKeyCode(int key) { return 0; }
    public static int getKeyType(int key) { return 0; }
    public static char toKeyChar(int key) { return 0; }
    public static String getText(int id) { return null; }
    public static byte[] loadData(int id) { return null; }
    public static Image loadImage(int id) { return null; }
    public static byte[] loadRecord(String name) { return null; }
    public static void saveRecord(String name, byte[] data) { }
    public static void saveRecord(String name, byte[] data, int length) { }
    public static void playSound(int id, int loops) { }
    public static void stopSound() { }
    public static void setSoundLevel(int level) { }
    public static void setMusicLevel(int level) { }
    public static void registerEntry(int id, int textId, Image icon, int position) { }
    public static void setSoftkey(int command, int position) { }
    public static void releaseResources() { }
    public static void resetDisplay() { }
    public static void resetInput() { }
    public static void setFont(TextFont font) { }
    public static void setPaused(boolean paused) { }
    public static void setSaving(boolean saving) { }
}
