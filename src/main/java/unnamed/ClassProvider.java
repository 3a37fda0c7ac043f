/*
 * Holds a mutable Class reference returned by getType.
 */
package unnamed;

public final class ClassProvider implements ClassHolder {
    public Class type;

    public final Class getType() {
        return type;
    }
}
