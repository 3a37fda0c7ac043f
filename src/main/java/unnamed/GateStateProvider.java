/*
 * Saved-state provider that writes the gate's enabled flag as a boolean into a fresh Bundle, under
 * a decoded key, each time state is saved.
 */
package unnamed;

import android.os.Bundle;

public final class GateStateProvider implements SavedStateProvider {
    public final LifecycleGate gate;

    public GateStateProvider(LifecycleGate gate, byte kind) {
        this.gate = gate;
    }

    @Override
    public final Bundle saveState() {
        Bundle state = new Bundle();
        state.putBoolean(StringDecoder.decode(new byte[]{}, ""), gate.enabled);
        return state;
    }
}
