package unnamed;

public interface AnimationCallback {
    void onAnimationEnd(int id, boolean checked);
}
