/*
 * Checks that PhaseCallback.onEnter starts the CounterState it is handed.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhaseCallbackTest {
    @Test
    public void enteringStartsTheCoordinatorItIsHanded() {
        CounterState state = new CounterState();
        new PhaseCallback().onEnter(state);
        assertTrue(state.started);
    }
}
