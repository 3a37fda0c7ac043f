/*
 * On each tab change in the tutorial dialog, hides the keyboard, records whether the online-help
 * tab is now checked, refreshes the views and scrolls back to the top.
 */
package unnamed;

import android.widget.RadioGroup;

import com.dalbelix.app.R;

public final class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final EnvironmentTutorialDialog owner;

    public TabCheckListener(EnvironmentTutorialDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        EnvironmentTutorialDialog owner = this.owner;
        owner.hideKeyboard();
        owner.onlineHelpSelected = checkedId == R.id.online_help_tab;
        owner.updateViews();
        owner.binding.scrollView.scrollTo(0, 0);
    }

}
