package unnamed;

import android.view.View;

public final class ImeAnimationCallback implements AnimationCallback {

  public final FrameRateSettings owner;
  public final boolean animated;
  public final View view;
  public final DispatchRunnable2 onComplete;

  public ImeAnimationCallback(
      FrameRateSettings owner, boolean animated, View view, DispatchRunnable2 onComplete) {
    this.owner = owner;
    this.animated = animated;
    this.view = view;
    this.onComplete = onComplete;
  }

  @Override
  public final void onButtonChecked(int checkedId, boolean checked) {
    // Unchecked buttons and restores stop here, so neither the hints update nor onComplete runs
    // in those cases.
    if (!checked || owner.restoring) {
      return;
    }
    if (animated && !owner.frameRateHidden) {
      // Cap at 30 in graphics mode 2, otherwise at 60, and never above the display's rate.
      int cap = Math.min(owner.getSelectedGraphicsMode() == 2 ? 30 : 60,
          DisplayConfig.pickRefreshRate(view.getContext()));
      owner.selectFrameRateChip(cap);
    }
    // Runs after every checked button, whether or not a frame rate chip was picked.
    owner.updateHints();
    onComplete.run();
  }
}
