/**
 * The measured screen size, stored once at the start of loading.
 */
public class ScreenMetrics {
    public static int width;
    public static int height;

    public static void init(int w, int h) {
        width = w;
        height = h;
    }
}
