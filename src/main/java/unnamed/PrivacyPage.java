package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

/**
 * Builds the privacy settings page and returns its root view to the host. It shows the updates row
 * only when the app's package matches the one ForegroundRefresher expects.
 */
public class PrivacyPage implements PageLifecycle {
    public final View rootView;

    public PrivacyPage(View rootView) {
        this.rootView = rootView;
    }

    public PrivacyPage(MainActivity host) {
        // Inflated against the content host for layout parameters only, since attachToRoot is
        // false; the host adds the view later.
        rootView = host.getLayoutInflater().inflate(R.layout.fragment_privacy, host.contentHost, false);

        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar's navigation tap is handed to the activity's click listener of type 5.
        toolbar.setNavigationOnClickListener(new MainActivityClickListener(host, (byte) 5));

        View updatesRow = rootView.findViewById(R.id.privacy_updates);
        boolean isMainPackage = ForegroundRefresher.expectedPackageName.equals(host.getPackageName());
        updatesRow.setVisibility(isMainPackage ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void hideKeyboard() {
        View view = rootView;
        if (view != null) {
            // Hides the soft keyboard using the root view's window token. Nothing happens if the
            // root is null.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
