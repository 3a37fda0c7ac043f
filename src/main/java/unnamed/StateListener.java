/*
 * Callback that receives a new ColorResolver state through setConfig.
 */
package unnamed;

@FunctionalInterface
public interface StateListener {
    void setConfig(ColorResolver state);
}
