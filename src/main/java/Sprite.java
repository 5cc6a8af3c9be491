import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite with one SpriteData per mode. play(mode, loops, restart) starts a mode:
 * loops -1 repeats for ever, 0 holds the first frame, n plays n times and then stays on the last
 * frame with isFinished() true. Draws the current frame centred on (x, y).
 */
public class Sprite {
    private SpriteData[] modes;
    private int mode;
    private int frame;
    private int loops = -1;
    private int played;
    private int time;
    private boolean finished;

    public Sprite(SpriteData data, boolean alpha) {
        this(new SpriteData[] {data}, alpha);
    }

    public Sprite(SpriteData[] data, boolean alpha) {
        modes = data;
    }

    /**
     * Starts mode from its first frame; with restart false a mode already playing keeps its
     * frame and only takes the new loop count.
     */
    public void play(int mode, int loops, boolean restart) {
        if (restart || mode != this.mode) {
            frame = 0;
            time = 0;
            played = 0;
        }
        this.mode = mode;
        this.loops = loops;
        finished = loops == 0;
        if (loops == 0) {
            frame = 0;
        }
    }

    public void advance(int delta) {
        SpriteData d = modes[mode];
        if (finished || loops == 0 || d.frameMs <= 0) {
            return;
        }
        time += delta;
        while (time >= d.frameMs && !finished) {
            time -= d.frameMs;
            if (++frame >= d.frames) {
                if (loops > 0 && ++played >= loops) {
                    frame = d.frames - 1;
                    finished = true;
                } else {
                    frame = 0;
                }
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        modes[mode].draw(g, frame, x, y);
    }

    public int frame() {
        return frame;
    }

    public int frameCount() {
        return modes[mode].frames;
    }

    public boolean isFinished() {
        return finished;
    }

    public int mode() {
        return mode;
    }

    /** Sets the current frame (counted round the mode's frames). */
    public void setCounter(int counter) {
        frame = counter % modes[mode].frames;
    }

    /** Drops the images; the sprite draws nothing afterwards. */
    public void release() {
        for (int i = 0; i < modes.length; i++) {
            modes[i].image = null;
        }
    }

    public int getWidth() {
        return modes[mode].frameWidth;
    }

    public int getHeight() {
        return modes[mode].frameHeight;
    }

    public int getContentHeight() {
        return getHeight();
    }

    /** Frame index of mode 0 as a box around its centre. */
    public Bounds getFrame(int index) {
        int w = modes[0].frameWidth;
        int h = modes[0].frameHeight;
        return new Bounds(-w / 2, -h / 2, w, h, index);
    }

    public static boolean useSmoothLines() {
        return false;
    }
}
