/*
 * Builds an ACTION_VIEW intent for a Custom Tabs launch, with share state, and returns it paired
 * with null.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

public final class CustomTabsBuilder {
    public final Intent intent = new Intent(Intent.ACTION_VIEW);
    public int shareState;

    public final ValuePair build() {
        // Custom Tabs uses the presence of the session extra, even with a null binder, as the
        // signal to open a tab. An existing session extra is left as it is.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(extras);
        }
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", shareState);
        return new ValuePair(intent, null);
    }
}
