/*
 * Mutable record of an owning ViewBaseBehavior plus four edge coordinates.
 */
package unnamed;

public final class MeasureState {
	public ViewBaseBehavior owner;
	public int left;
	public int top;
	public int right;
	public int bottom;
}
