/*
 * Activity-result contract whose kind code chooses one of five requests: picking content of one
 * MIME type, picking a document tree, opening documents of several MIME types, requesting several
 * permissions, or requesting a single permission. createIntent builds the request intent from the
 * input. parseResult turns the returned intent and result code into a Uri for kinds 0 to 2, a map
 * of permission grants for kind 3, or a single Boolean for kind 4.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.LinkedHashMap;

public final class ByteTagHolder extends ColorResolver {
    public final byte kind;

    public ByteTagHolder(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Intent createIntent(HostActivity context, Object input) {
        switch (this.kind) {
            case 0:
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType((String) input);
            case 1: {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                if (input != null) {
                    // The starting location is added only when a Uri is given, so the input must
                    // be a Uri or null.
                    intent.putExtra("android.provider.extra.INITIAL_URI", (Uri) input);
                }
                return intent;
            }
            case 2:
                // The wildcard type admits every document, leaving the MIME types extra to narrow
                // the choice.
                return new Intent(Intent.ACTION_OPEN_DOCUMENT).putExtra(Intent.EXTRA_MIME_TYPES, (String[]) input).setType("*/*");
            case 3:
                return new Intent(FragmentHost.ACTION_REQUEST_PERMISSIONS).putExtra(FragmentHost.EXTRA_PERMISSIONS, (String[]) input);
            default:
                // A single permission is wrapped into a one-element array, so both permission
                // kinds send the same extras.
                return new Intent(FragmentHost.ACTION_REQUEST_PERMISSIONS).putExtra(FragmentHost.EXTRA_PERMISSIONS, new String[]{(String) input});
        }
    }

    @Override
    public final Object parseResult(Intent intent, int resultCode) {
        switch (this.kind) {
            case 3: {
                LinkedHashMap<String, Boolean> results = new LinkedHashMap<>();
                // A cancelled result or a missing intent gives an empty map, not null.
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    return results;
                }
                String[] permissions = intent.getStringArrayExtra(FragmentHost.EXTRA_PERMISSIONS);
                int[] grants = intent.getIntArrayExtra(FragmentHost.EXTRA_PERMISSION_GRANT_RESULTS);
                if (permissions == null || grants == null) {
                    return results;
                }
                // Only indices present in both arrays are paired; with three names and two
                // results, the third name is left out.
                for (int i = 0; i < permissions.length && i < grants.length; i++) {
                    results.put(permissions[i], grants[i] == PackageManager.PERMISSION_GRANTED);
                }
                return results;
            }
            case 4: {
                if (intent == null || resultCode != Activity.RESULT_OK) {
                    return Boolean.FALSE;
                }
                int[] grants = intent.getIntArrayExtra(FragmentHost.EXTRA_PERMISSION_GRANT_RESULTS);
                if (grants == null) {
                    return Boolean.FALSE;
                }
                // The result is true as soon as any one permission is granted, even if others were
                // denied.
                for (int grant : grants) {
                    if (grant == PackageManager.PERMISSION_GRANTED) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
            default:
                // Picker kinds return the chosen Uri, or null when cancelled or when there is no
                // intent.
                return intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        }
    }
}
