import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawing with a MIDP Font, a colour and an outline colour (-1 for none). Breaks lines at
 * the two characters backslash and n.
 */
public class TextFont {
    private Font font;
    private int colour;
    private int outline;

    public TextFont(Image image, DataInputStream data, Font font, int colour, int outline) throws IOException {
        this.font = font;
        this.colour = colour;
        this.outline = outline;
    }

    public int getHeight() {
        return font.getHeight();
    }

    /** The width of the widest line. */
    public int stringWidth(String text) {
        int w = 0;
        int start = 0;
        int end;
        do {
            end = text.indexOf("\\n", start);
            String line = text.substring(start, end < 0 ? text.length() : end);
            w = Math.max(w, font.stringWidth(line));
            start = end + 2;
        } while (end >= 0);
        return w;
    }

    /**
     * Draws text at (x, y) with a MIDP anchor; VCENTER centres all lines on y, BOTTOM puts the
     * last line on y.
     */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        int lines = 1;
        for (int i = text.indexOf("\\n"); i >= 0; i = text.indexOf("\\n", i + 2)) {
            lines++;
        }
        int h = font.getHeight();
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= lines * h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= (lines - 1) * h;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.setFont(font);
        int start = 0;
        int end;
        do {
            end = text.indexOf("\\n", start);
            String line = text.substring(start, end < 0 ? text.length() : end);
            if (outline != -1) {
                g.setColor(outline);
                g.drawString(line, x - 1, y, anchor);
                g.drawString(line, x + 1, y, anchor);
                g.drawString(line, x, y - 1, anchor);
                g.drawString(line, x, y + 1, anchor);
            }
            g.setColor(colour);
            g.drawString(line, x, y, anchor);
            y += h;
            start = end + 2;
        } while (end >= 0);
    }
}
