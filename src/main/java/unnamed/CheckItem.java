/*
 * Immutable record of one check: an id, label and detail string resources, format arguments for
 * the detail, a state and an action. The five-argument constructor supplies an empty argument
 * array.
 */
package unnamed;

public final class CheckItem {
    public final String id;
    public final int labelRes;
    public final int detailRes;
    public final Object[] detailArg;
    public final CheckState state;
    public final CheckAction action;

    public CheckItem(String id, int labelRes, int detailRes, CheckState state, CheckAction action) {
        this(id, labelRes, detailRes, state, action, new Object[0]);
    }

    public CheckItem(String id, int labelRes, int detailRes, CheckState state, CheckAction action, Object[] detailArg) {
        this.id = id;
        this.labelRes = labelRes;
        this.detailRes = detailRes;
        this.state = state;
        this.action = action;
        this.detailArg = detailArg;
    }
}
