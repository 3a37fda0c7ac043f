package unnamed;

import com.dalbelix.app.R;

public final class TutorialContent {
    public final int stepsRes;
    public final int summaryRes;

    public TutorialContent(int stepsRes, int summaryRes) {
        this.stepsRes = stepsRes;
        this.summaryRes = summaryRes;
    }

    public static TutorialContent forType(DialogType type) {
        return type == DialogType.CHILD
                ? new TutorialContent(R.string.tutorial_steps_child, R.string.tutorial_official_child_summary)
                : new TutorialContent(R.string.tutorial_steps_developer, R.string.tutorial_official_developer_summary);
    }
}
