/**
 * SKELETON: one animation's frames.
 */
public class SpriteData {
}
