/**
 * SKELETON: the stored sound setting.
 */
public class Settings {
    public static boolean soundEnabled;
}
