/**
 * A rectangle with an id (a frame's box around its centre, or a scene region).
 */
public class Bounds {
    private int x;
    private int y;
    private int w;
    private int h;
    private int id;

    public Bounds(int x, int y, int w, int h, int id) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.id = id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return w;
    }

    public int getHeight() {
        return h;
    }

    public int getId() {
        return id;
    }
}
