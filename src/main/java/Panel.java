/**
 * SKELETON: the panel a SceneData caches.
 */
public class Panel {
    public Object getContent() { return null; }
    public void release() { }
}
