/*
 * ActivityEvent that also hands out an ActivityStateHolder through getInsets.
 */
package unnamed;

public interface InsetsHolder2 extends ActivityEvent {
    ActivityStateHolder getInsets();
}
