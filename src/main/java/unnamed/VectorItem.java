/*
 * Named vector node with a fill rule; its copy constructor copies both fields and needs a non-null
 * source.
 */
package unnamed;

public abstract class VectorItem extends VectorNode {
    public String name;
    public int fillRule;

    public VectorItem(VectorItem copy) {
        this.name = copy.name;
        this.fillRule = copy.fillRule;
    }
}
