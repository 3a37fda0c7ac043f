/*
 * Progress consumer that ignores every message it receives.
 */
package unnamed;

import java.util.function.Consumer;

public final class ProgressConsumer implements Consumer<String> {
    @Override
    public final void accept(String progress) {
    }
}
