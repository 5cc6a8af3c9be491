/**
 * SKELETON: the measured screen.
 */
public class ScreenMetrics {
    public static void init(int width, int height) { }
}
