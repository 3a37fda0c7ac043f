/*
 * Base for device tasks; it passes null for both BaseTask constructor arguments.
 */
package unnamed;

public abstract class AbstractDeviceTask extends BaseTask implements LayoutMarker {
    protected AbstractDeviceTask() {
        super(null, null);
    }
}
