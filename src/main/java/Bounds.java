/**
 * SKELETON: a rectangle with an id.
 */
public class Bounds {
    public Bounds(int x, int y, int w, int h, int id) { }
    public int getX() { return 0; }
    public int getY() { return 0; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public int getId() { return 0; }
}
