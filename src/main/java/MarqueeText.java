/*
 * Draws one line of text in a box, centring it when it fits and otherwise sliding it back and
 * forth on a timer shared by every call, which advance moves forward and reset restarts.
 */
import javax.microedition.lcdui.Graphics;

public class MarqueeText {
    private static int scrollTime;

    /**
     * Text that fits is centred. Wider text scrolls inside the box,
     * and the caller's clip is restored afterwards.
     */
    public static void drawScrollingText(Graphics g, String text, TextFont font, int x, int y, int w, int h) {
        int textW = font.stringWidth(text);
        if (textW <= w) {
            font.drawString(g, text, x + (w >> 1), y + ((h - font.getHeight()) >> 1), Graphics.HCENTER | Graphics.TOP);
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The clip is the box width wide and runs from y to the screen height.
        g.setClip(x, y, w, Platform.getScreenHeight());
        int diff = textW - w;
        // pause 2000 ms, scroll one pixel per 40 ms, pause 2000 ms, scroll back
        int scroll = 2000 + (diff * 40);
        int post = scroll + 2000;
        // A cycle lasts 4000 ms plus two scroll spans: a 10-pixel overflow gives scroll 2400, post
        // 4400 and a 4800 ms cycle; phase 3000 holds at -10 and phase 4600 is back at -5.
        int phase = scrollTime % (post + (diff * 40));
        int offset;
        if (phase < 2000) {
            offset = 0;
        } else if (phase < scroll) {
            phase -= 2000;
            offset = -phase / 40;
        } else if (phase < post) {
            offset = -diff;
        } else {
            offset = -diff + ((phase - post) / 40);
        }
        font.drawString(g, text, x + offset, y + ((h - font.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void advance(int delta) {
        scrollTime += delta;
    }

    public static void reset() {
        scrollTime = 0;
    }
}
