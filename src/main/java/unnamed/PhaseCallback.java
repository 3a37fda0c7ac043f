/*
 * Lifecycle callback whose behaviour is fixed by the constructor used. Phase 0 calls its
 * coordinator's prepare on exit. Phase 1 starts a CounterState once on enter and stops it when
 * exits bring activeCount to zero. Both phases track themselves on exit.
 */
package unnamed;

public final class PhaseCallback extends LifecycleCallback {

  public final byte phase;

  public Coordinator coordinator;

  public PhaseCallback(Coordinator c) {
    super();
    this.phase = 0;
    this.coordinator = c;
  }

  public PhaseCallback() {
    super();
    this.phase = 1;
  }

  @Override
  public void onEnter(Coordinator c) {
    switch (phase) {

      case 1:
        var cd = (CounterState) c;
        if (!cd.started) {
          cd.start();
          cd.started = true;
        }
    }
  }

  @Override
  public final void onExit(Coordinator c) {
    switch (phase) {

      case 0:
        coordinator.prepare();
        break;

      default:
        var cd = (CounterState) c;
        if (--cd.activeCount == 0) {
          cd.started = false;
          cd.stop();
        }
    }
    c.track(this);
  }
}
