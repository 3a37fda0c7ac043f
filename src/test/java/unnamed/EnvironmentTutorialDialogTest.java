/*
 * Robolectric tests of EnvironmentTutorialDialog shown over MainActivity with ShadowVmManager
 * installed. open() shows the dialog for a type and returns the fragment, and each test then
 * clicks the next button in a different state and checks its effect. The states covered are the
 * online tab, which copies a prompt and starts an activity; the local tab, which starts an
 * activity and dismisses; a CHILD tutorial whose developer-options check is only a warning; and an
 * owner whose phase is wound back when settings are opened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVmManager.class)
public class EnvironmentTutorialDialogTest {
    Application app;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowVmManager.install(app);
        activity = MainScreen.open().get();
    }

    /**
     * Showing the dialog commits a fragment transaction through the main looper, so the looper is
     * idled before the tag lookup or the lookup could return null.
     */
    EnvironmentTutorialDialog open(DialogType type) {
        EnvironmentTutorialDialog.showForType(activity, type, false);
        ShadowLooper.idleMainLooper();
        return (EnvironmentTutorialDialog) activity.fragments().findByTag("");
    }

    @Test
    public void tutorialOpensAndItsActionsAct() {
        EnvironmentTutorialDialog tutorial = open(DialogType.DEVELOPER);
        assertNotNull(tutorial);
        assertTrue(tutorial.getDialog().isShowing());
        assertEquals(View.VISIBLE, tutorial.binding.localContent.getVisibility());

        // Choosing online help switches to the online tab. The next button there places
        // buildPromptText as the first clip item and starts an activity.
        tutorial.binding.onlineHelp.performClick();
        assertTrue(tutorial.onlineHelpSelected);
        assertEquals(View.VISIBLE, tutorial.binding.onlineContent.getVisibility());
        tutorial.binding.nextButton.performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(tutorial.buildPromptText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // Checking the local tab clears onlineHelpSelected. Next then starts an activity and
        // dismisses the dialog, and once the looper is idled the fragment is gone.
        tutorial.binding.tabGroup.check(R.id.local_tutorial_tab);
        assertFalse(tutorial.onlineHelpSelected);
        tutorial.binding.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(tutorial.dismissHandled);
        assertNull(activity.fragments().findByTag(""));
    }

    @Test
    public void childTutorialAsksForDeveloperOptionsFirst() {
        // The type is passed under the same hidden key as the tab, so it is set below that cut.
        EnvironmentTutorialDialog tutorial = open(DialogType.CHILD);
        tutorial.tutorialType = DialogType.CHILD;
        tutorial.checkStates = java.util.List.of(new CheckItem("", R.string.check_developer_options,
                R.string.check_developer_options_off, CheckState.WARNING, CheckAction.DEVELOPER_OPTIONS));
        // updateViews redraws from the replaced checkStates. With the developer-options check at
        // WARNING, the hint is shown and next asks to enable it first.
        tutorial.updateViews();
        assertEquals(View.VISIBLE, tutorial.binding.hintText.getVisibility());
        assertEquals(activity.getString(R.string.tutorial_enable_first), tutorial.binding.nextButton.getText().toString());
        // The click switches the tutorial to DEVELOPER instead of leaving the dialog, so no
        // activity is started.
        tutorial.binding.nextButton.performClick();
        assertEquals(DialogType.DEVELOPER, tutorial.tutorialType);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsOpenedFromTheTutorialRestartTheChecks() throws Exception {
        DialogOwner owner = activity.broadcastController;
        owner.vmName = "1";
        // Phase starts at 5; opening settings from the tutorial marks the owner as awaiting
        // settings and sets its phase back to 3.
        owner.phase = 5;
        open(DialogType.DEVELOPER).binding.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(owner.awaitingSettings);
        assertEquals(3, owner.phase);
    }
}
