/*
 * Checks the editor's widgets: the toolbar title and save action, the single-choice frame rate
 * chips, and the resolution toggle group where only the checked button draws a stroke. openEditor
 * starts the main screen with one profile and shows an editor page for it, which every test reads
 * through page.rootView.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewParent;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VmEditorWidgetsTest {

    private MainActivity activity;
    private VmEditorPage page;

    @Before
    public void openEditor() throws Exception {
        activity = MainScreen.start(new DeviceProfile("", "Alpha")).get();
        page = MainScreen.show(activity, new VmEditorPage(activity, ""));
    }

    @Test
    public void toolbarShowsTheSaveButtonAndItsItemSavesThroughTheEditor() {
        MaterialToolbar toolbar = page.rootView.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.vm_settings), toolbar.titleView.getText().toString());
        ViewParent parent = page.saveButton.getParent();
        // Walks up the parents until it reaches the toolbar or runs out; reaching the toolbar
        // proves the save button sits inside it.
        while (parent != null && parent != toolbar) {
            parent = parent.getParent();
        }
        assertTrue(parent == toolbar && page.saveButton.isShown());

        // An empty name makes the save triggered through the menu item fail with invalid_vm_name.
        page.setFieldText(R.id.name, "");
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.save_vm, 0));
        TextInputLayout field = page.findInputLayout(R.id.name);
        assertEquals(activity.getString(R.string.invalid_vm_name), String.valueOf(field.getError()));
        // The layout's caption view must be visible and hold the same error text.
        assertEquals(View.VISIBLE, field.captionView.getVisibility());
        assertEquals(field.getError(), field.captionView.getText());
    }

    @Test
    public void frameRateChipsKeepExactlyOneChecked() {
        ChipGroup group = page.rootView.findViewById(R.id.frame_rate_group);
        Chip thirty = page.rootView.findViewById(R.id.frame_rate_30);
        Chip sixty = page.rootView.findViewById(R.id.frame_rate_60);
        // Clicking 60 and then 30 must leave only 30 checked.
        sixty.performClick();
        thirty.performClick();
        assertTrue(thirty.isChecked());
        assertFalse(sixty.isChecked());
        assertEquals(R.id.frame_rate_30, group.getCheckedChipId());
        assertEquals(30, page.frameRateSettings.getSelectedFrameRate());

        // Clicking the checked chip again must not uncheck it, so the group always keeps one chip
        // checked.
        thirty.performClick();
        assertTrue(thirty.isChecked());
        assertEquals(30, page.frameRateSettings.getSelectedFrameRate());
    }

    @Test
    public void resolutionButtonsKeepOneCheckedAndOnlyItCarriesTheStroke() {
        MaterialButtonToggleGroup group = page.rootView.findViewById(R.id.resolution_group);
        MaterialButton chosen = page.rootView.findViewById(R.id.resolution_720);
        // After the click, each button is checked exactly when it is the chosen one, and only that
        // one has a stroke width above zero.
        chosen.performClick();
        assertEquals(R.id.resolution_720, group.getCheckedButtonId());
        for (int i = 0; i < group.getChildCount(); i++) {
            MaterialButton button = (MaterialButton) group.getChildAt(i);
            assertEquals(button == chosen, button.isChecked());
            float stroke = button.helper.getMaterialShapeLayer(false).shapeData.strokeWidth;
            assertEquals(button == chosen, stroke > 0);
        }

        // Clicking the checked button again keeps it checked.
        chosen.performClick();
        assertEquals(R.id.resolution_720, group.getCheckedButtonId());
    }
}
