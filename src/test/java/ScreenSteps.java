import javax.microedition.lcdui.Image;

/**
 * Test steps through the game as a player goes: from the start to the main menu, and to a
 * row of the current panel.
 */
class ScreenSteps {
    /** Starts, skips the logo and the title with fire and leaves the trial form with its left key. */
    static void toMenu() {
        GameHarness.start();
        PlayPath.through(0);
    }

    /** Moves to row item of the current panel and chooses it with fire. */
    static void choose(int item) {
        PlayPath.select(item);
    }

    static MenuCanvas panel() {
        return GameHarness.panel();
    }

    /** The RGB colour at (x, y) of a frame painted as MainView paints it (covers included). */
    static int screenPixel(final int x, final int y) {
        final int[] rgb = new int[1];
        GameHarness.onGameThread(new Runnable() {
            public void run() {
                Image image = Image.createImage(240, 320);
                MainView.instance.paint(image.getGraphics());
                image.getRGB(rgb, 0, 1, x, y, 1, 1);
            }
        });
        return rgb[0] & 0xffffff;
    }
}
