/*
 * Checks that the navigation view keeps the selected state of its item views in step with the
 * checked menu item: home starts selected, and checking settings moves the selection there.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {

    @Test
    public void checkedItemIsTheOneSelected() throws Exception {
        MainActivity activity = MainScreen.start(new DeviceProfile("", "Alpha")).get();
        PaddedView navigation = activity.navigationView;
        View home = navigation.findViewById(R.id.homeFragment);
        View settings = navigation.findViewById(R.id.settingsFragment);
        assertTrue(home.isSelected());

        // Checks the menu item directly, without a click, so the view selection must follow the
        // menu's checked state.
        navigation.getMenu().findItem(R.id.settingsFragment).setChecked(true);
        assertTrue(settings.isSelected());
        assertFalse(home.isSelected());
    }
}
