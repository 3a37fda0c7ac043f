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
import org.robolectric.Robolectric;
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
        DeviceCheckManager.instance = null;
        ShadowVmManager.install(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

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
        assertEquals(View.VISIBLE, tutorial.binding.formContainer.getVisibility());

        tutorial.binding.confirmButton.performClick();
        assertTrue(tutorial.onlineHelpSelected);
        assertEquals(View.VISIBLE, tutorial.binding.optionsContainer.getVisibility());
        tutorial.binding.nextButton.performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(tutorial.buildPromptText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        tutorial.binding.tabGroup.check(R.id.local_tutorial_tab);
        assertFalse(tutorial.onlineHelpSelected);
        tutorial.binding.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(tutorial.dismissHandled);
        assertNull(activity.fragments().findByTag(""));
    }
}
