/**
 * What owns the menu state machine and hands itself to the scene (DCChest).
 */
public interface StateHost {
}
