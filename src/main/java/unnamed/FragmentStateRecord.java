/*
 * Mutable record that pairs an integer key with a RetainedFragment, its target and current
 * lifecycle states, and four animation values. Both keyed constructors start both states at
 * RESUMED. The three-argument constructor differs only by marking the record as a placeholder and
 * ignores its int argument. The no-argument one leaves every field at its default.
 */
package unnamed;

public final class FragmentStateRecord {
  public int key;
  public RetainedFragment fragment;
  public boolean isPlaceholder;
  public LifecycleState targetState;
  public LifecycleState currentState;
  public int enterAnim;
  public int exitAnim;
  public int popEnterAnim;
  public int popExitAnim;

  public FragmentStateRecord(int key, RetainedFragment fragment) {
    this.key = key;
    this.fragment = fragment;
    this.isPlaceholder = false;
    this.targetState = LifecycleState.RESUMED;
    this.currentState = LifecycleState.RESUMED;
  }

  public FragmentStateRecord(int key, RetainedFragment fragment, int placeholder) {
    this.key = key;
    this.fragment = fragment;
    this.isPlaceholder = true;
    this.targetState = LifecycleState.RESUMED;
    this.currentState = LifecycleState.RESUMED;
  }

  public FragmentStateRecord() {
  }
}
