/**
 * The content a SceneData keeps for its page: Stage puts the page text here.
 */
public class Panel {
    private Object content;

    public Object getContent() {
        return this.content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void release() {
        this.content = null;
    }
}
