/*
 * Immutable pair of resource ids, one for steps and one for a summary.
 */
package unnamed;

public final class TutorialContent {
    public final int stepsRes;
    public final int summaryRes;

    public TutorialContent(int stepsRes, int summaryRes) {
        this.stepsRes = stepsRes;
        this.summaryRes = summaryRes;
    }
}
