/*
 * Gives every Widget a final Info holder whose debugName starts null.
 */
package unnamed;

public abstract class Widget implements Dependency {
    public static final class Info {
        public String debugName;
    }

    public final Info info = new Info();
}
