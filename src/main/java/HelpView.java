import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: the help pages (state 40).
 */
public class HelpView {
    public static void load() { }
    public static int update(int delta) { return 0; }
    public static void paint(Graphics g) { }
}
