import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SKELETON: text drawing with a colour and an outline.
 */
public class TextFont {
    public TextFont(Image image, DataInputStream data, Font font, int colour, int outline) throws IOException { }
    public int getHeight() { return 0; }
    public int stringWidth(String text) { return 0; }
    public void drawString(Graphics g, String text, int x, int y, int anchor) { }
}
