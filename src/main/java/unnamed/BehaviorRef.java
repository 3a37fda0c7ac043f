/*
 * Mutable holder for a single object reference in its behavior field.
 */
package unnamed;

public final class BehaviorRef {
    public Object behavior;
}
