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
    public final TextView titleText;
    public final LinearLayout formContainer;
    public final TextView errorText;
    public final TextView summaryText;
    public final MaterialButton cancelButton;
    public final LinearLayout optionsContainer;
    public final MaterialButton confirmButton;
    public final TextView hintText;
    public final MaterialButton backButton;
    public final MaterialButton nextButton;
    public final TextInputLayout promptLayout;
    public final TextInputEditText inputField;
    public final MaterialButton saveButton;
    public final RadioGroup tabGroup;
    public final MaterialButton deleteButton;

    public FormViews(LinearLayout root, NestedScrollView contentScroll, TextView deviceSummary, LinearLayout localContent,
            TextView localSteps, TextView officialSummary, MaterialButton officialTutorial, LinearLayout onlineContent,
            MaterialButton onlineHelp, TextView prerequisite, MaterialButton previewQuestion, MaterialButton primaryAction,
            TextInputLayout questionInput, TextInputEditText questionPreview, MaterialButton resetQuestion, RadioGroup tabs,
            MaterialButton viewPrerequisite) {
        this.rootLayout = root;
        this.scrollView = contentScroll;
        this.titleText = deviceSummary;
        this.formContainer = localContent;
        this.errorText = localSteps;
        this.summaryText = officialSummary;
        this.cancelButton = officialTutorial;
        this.optionsContainer = onlineContent;
        this.confirmButton = onlineHelp;
        this.hintText = prerequisite;
        this.backButton = previewQuestion;
        this.nextButton = primaryAction;
        this.promptLayout = questionInput;
        this.inputField = questionPreview;
        this.saveButton = resetQuestion;
        this.tabGroup = tabs;
        this.deleteButton = viewPrerequisite;
    }
}
