/*
 * Callback for configuration changes, with separate flags for night mode and locales.
 */
package unnamed;

public interface ConfigListener {
    void onConfigChanged(boolean applyNightMode, boolean applyLocales);
}
