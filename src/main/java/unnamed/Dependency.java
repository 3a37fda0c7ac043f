/*
 * Node interface updated with another Dependency node.
 */
package unnamed;

public interface Dependency {
    void update(Dependency node);
}
