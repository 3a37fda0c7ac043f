/*
 * Holds the views of one form layout, each passed in and stored once by the constructor. Several
 * fields are named differently from their parameters: contentScroll is stored as scrollView,
 * officialSummary as summaryText, prerequisite as hintText, primaryAction as nextButton,
 * questionInput as promptLayout, questionPreview as inputField, and tabs as tabGroup.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FormViews {
    public final LinearLayout rootLayout;
    public final NestedScrollView scrollView;
    public final TextView deviceSummary;
    public final LinearLayout localContent;
    public final TextView localSteps;
    public final TextView summaryText;
    public final MaterialButton officialTutorial;
    public final LinearLayout onlineContent;
    public final MaterialButton onlineHelp;
    public final TextView hintText;
    public final MaterialButton previewQuestion;
    public final MaterialButton nextButton;
    public final TextInputLayout promptLayout;
    public final TextInputEditText inputField;
    public final MaterialButton resetQuestion;
    public final RadioGroup tabGroup;
    public final MaterialButton viewPrerequisite;

    /**
     * Arguments are assigned to fields in declaration order, so callers must pass views in exactly
     * this parameter order. Two arguments of the same type in swapped positions would compile and
     * silently bind the wrong views.
     */
    public FormViews(LinearLayout root, NestedScrollView contentScroll, TextView deviceSummary, LinearLayout localContent,
            TextView localSteps, TextView officialSummary, MaterialButton officialTutorial, LinearLayout onlineContent,
            MaterialButton onlineHelp, TextView prerequisite, MaterialButton previewQuestion, MaterialButton primaryAction,
            TextInputLayout questionInput, TextInputEditText questionPreview, MaterialButton resetQuestion, RadioGroup tabs,
            MaterialButton viewPrerequisite) {
        this.rootLayout = root;
        this.scrollView = contentScroll;
        this.deviceSummary = deviceSummary;
        this.localContent = localContent;
        this.localSteps = localSteps;
        this.summaryText = officialSummary;
        this.officialTutorial = officialTutorial;
        this.onlineContent = onlineContent;
        this.onlineHelp = onlineHelp;
        this.hintText = prerequisite;
        this.previewQuestion = previewQuestion;
        this.nextButton = primaryAction;
        this.promptLayout = questionInput;
        this.inputField = questionPreview;
        this.resetQuestion = resetQuestion;
        this.tabGroup = tabs;
        this.viewPrerequisite = viewPrerequisite;
    }
}
