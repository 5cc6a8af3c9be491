/**
 * The sound setting the title reads when it ends (on by default).
 */
public class Settings {
    public static boolean soundEnabled = true;
}
