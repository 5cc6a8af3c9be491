/*
 * Declares the calls a scene answers for DCChest, grouped by what they take: state and group
 * queries, stepwise loading (a step count from getGroupLoadSteps or getStateLoadSteps, then one
 * loadGroupStep or loadStateStep call per step), per-state update, paint and pointer handling, and
 * the calls that fill a MenuCanvas panel. The panel-building calls take the state plus the same
 * arguments as the MenuCanvas setters of the same shape, so each can be passed straight on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene that DCChest drives: it answers for each state of the menu data and paints it.
 */
public interface InputListener {
    int getPendingAction();

    int getCurrentSlot();

    boolean checkCondition(int state);

    boolean isLinked(int group, int otherGroup);

    void unloadGroup(int group, int newGroup);

    void leaveState(int state, int nextState);

    boolean keepsHistory(int state);

    int getGroupLoadSteps(int group);

    int getStateLoadSteps(int state);

    void loadGroupStep(int group, int step);

    void loadStateStep(int state, int step);

    void onStateChanged(int prevState, int newState, MenuCanvas panel);

    int updateState(int state, int delta);

    void paintState(int state, Graphics graphics);

    void paintPanel(int state, Graphics graphics, MenuCanvas panel);

    void handleStatePointer(int state, int key, int type);

    void onInterrupt();

    void requestRestart();

    void notifyPanel(int state, MenuCanvas panel, int phase);

    /**
     * Same arguments as MenuCanvas.init: layout, item count and scroll indicator.
     */
    void setPanelLayout(int state, MenuCanvas panel, int layout, int count, int indicator);

    void setPanelMode(int state, MenuCanvas panel, int mode);

    String getText(int state, int textId, int item);

    void setSpriteTitle(int state, MenuCanvas panel, String text, Sprite sprite, int align);

    void setImageTitle(int state, MenuCanvas panel, String text, Image image, int align);

    /**
     * Same order as MenuCanvas.setKeyCode: the command first, then position 0 (left) or 1 (right).
     */
    void setSoftKey(int state, MenuCanvas panel, int command, int position);

    /**
     * The Sprite and Image variants of each add call mirror MenuCanvas.setItemSprite and setItem;
     * the Option, List and Input ones mirror setItemListSprite/setItemList,
     * setItemValueSprite/setItemValue and setItemSpriteExt/setItemTextExt.
     */
    void addSpriteItem(int state, MenuCanvas panel, int item, int type, String text, Sprite sprite, int command);

    void addImageItem(int state, MenuCanvas panel, int item, int type, String text, Image[] images, int command);

    void addSpriteOptionItem(int state, MenuCanvas panel, int item, String text, Sprite sprite, String[] options, Sprite optionSprite, int command);

    void addImageOptionItem(int state, MenuCanvas panel, int item, String text, Image[] images, String[] options, Image[] optionImages, int command);

    void addSpriteListItem(int state, MenuCanvas panel, int item, String text, Sprite sprite, int value, int max, int command);

    void addImageListItem(int state, MenuCanvas panel, int item, String text, Image[] images, int value, int max, int command);

    void addSpriteInputItem(int state, MenuCanvas panel, int item, int inputMode, String label, String text, Sprite sprite, int maxLength, int command);

    void addImageInputItem(int state, MenuCanvas panel, int item, int inputMode, String label, String text, Image[] images, int maxLength, int command);

    void finishPanel(int state, MenuCanvas panel);

    void onCommand(int state, int command);
}
