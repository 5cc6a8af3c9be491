/**
 * Shared static state: a counter starting at zero and a dirty flag starting false.
 */
public class Globals {
    static int counter = 0;
    static boolean dirty = false;
}
