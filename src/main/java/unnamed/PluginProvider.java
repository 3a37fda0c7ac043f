/*
 * Contract for a source that lists its plugins and creates a provider object for a given Context.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface PluginProvider {
    List getPlugins();

    Object createProvider(Context context);
}
