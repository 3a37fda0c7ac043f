package unnamed;

/**
 * Callback interface reporting a button id together with its checked state.
 */
public interface AnimationCallback {
    void onButtonChecked(int id, boolean checked);
}
