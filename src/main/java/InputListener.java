import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene that DCChest drives: it answers for each state of the menu data and paints it.
 */
public interface InputListener {
    int getState();

    int getCursor();

    boolean checkCondition(int conditionId);

    boolean isBackKey(int p1, int p2);

    void onUnload(int eventType, int param);

    void onFlagChange(int flagType, int value);

    boolean isNotSpecialState(int state);

    int getLevelCount(int menuId);

    int getHoldDuration(int state);

    void onLoadStep(int eventType, int param);

    void onDebugStep(int debugType, int step);

    void onStateChanged(int prevState, int newState, MenuCanvas panel);

    int handleKeyPress(int state, int delta);

    void paintScene(int state, Graphics graphics);

    void paintWithOverlay(int state, Graphics graphics, MenuCanvas panel);

    void onPointer(int state, int key, int type);

    void onUpdate();

    void requestRestart();

    void applyPanelCommand(int state, MenuCanvas panel, int command);

    void setPanelBounds(int state, MenuCanvas panel, int layout, int count, int indicator);

    void updatePanel(int state, MenuCanvas panel, int mode);

    String resolveText(int state, int textId, int slot);

    void showPanelText(int state, MenuCanvas panel, String text, Sprite sprite, int align);

    void showPanelImage(int state, MenuCanvas panel, String text, Image image, int align);

    void setPanelPosition(int state, MenuCanvas panel, int command, int position);

    void showPanelLabel(int state, MenuCanvas panel, int item, int type, String text, Sprite sprite, int command);

    void showPanelLabels(int state, MenuCanvas panel, int item, int type, String text, Image[] images, int command);

    void showPanelChoices(int state, MenuCanvas panel, int item, String text, Sprite sprite, String[] options, Sprite optionSprite, int command);

    void showPanelImageChoices(int state, MenuCanvas panel, int item, String text, Image[] images, String[] options, Image[] optionImages, int command);

    void showPanelButton(int state, MenuCanvas panel, int item, String text, Sprite sprite, int value, int max, int command);

    void showPanelImageButton(int state, MenuCanvas panel, int item, String text, Image[] images, int value, int max, int command);

    void showPanelTwoLabels(int state, MenuCanvas panel, int item, int inputMode, String label, String text, Sprite sprite, int maxLength, int command);

    void showPanelTwoImageLabels(int state, MenuCanvas panel, int item, int inputMode, String label, String text, Image[] images, int maxLength, int command);

    void layoutPanel(int state, MenuCanvas panel);

    void onCommand(int state, int command);
}
