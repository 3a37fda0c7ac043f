/*
 * Runs a document copy for a list of content URIs while holding persistable read permission on
 * them. For each URI it takes a persisted read grant unless one already exists, and records only
 * the grants it took. It then hands the whole list to DocumentCopier with the provider's context,
 * callback, calling package and cancellation signal. In a finally block it releases exactly the
 * recorded grants, so pre-existing grants survive and new ones are dropped even when the copy
 * throws.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class PersistUriPermissionTask implements Runnable {
    public final SearchViewModel provider;
    public final ArrayList uris;
    public final ComplexColor callback;
    public final String callingPackage;
    public final CancellationSignal signal;
    public final boolean persistent;

    public PersistUriPermissionTask(SearchViewModel provider, ArrayList uris, ComplexColor callback, String callingPackage, CancellationSignal signal, boolean persistent) {
        super();
        this.provider = provider;
        this.uris = uris;
        this.callback = callback;
        this.callingPackage = callingPackage;
        this.signal = signal;
        this.persistent = persistent;
    }

    @Override
    public final void run() {
        ComplexColor callback = this.callback;
        String callingPackage = this.callingPackage;
        CancellationSignal signal = this.signal;
        boolean persistent = this.persistent;
        SearchViewModel provider = this.provider;
        Context context = provider.appContext;
        ArrayList grantedUris = new ArrayList<Uri>();

        // Read access is persisted only while the copy runs; URIs that already had it are left alone.
        ArrayList uris = this.uris;
        for (Object s : uris) {
            // The cast sits outside the try, so the list must hold only Uri objects; any other
            // type ends run before any copy.
            Uri u = (Uri) s;
            try {
                boolean alreadyGranted = false;
                // The persisted list is re-read for every URI, and a match needs both the same URI
                // and read access.
                Iterator permissions = context.getContentResolver().getPersistedUriPermissions().iterator();
                while (permissions.hasNext()) {
                    UriPermission p = (UriPermission) permissions.next();
                    if (u.equals(p.getUri()) && p.isReadPermission()) {
                        alreadyGranted = true;
                        break;
                    }
                }

                if (!alreadyGranted) {
                    context.getContentResolver().takePersistableUriPermission(u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    grantedUris.add(u);
                }
            } catch (RuntimeException ignored) {
            }
        }

        try {
            DocumentCopier adapter = new DocumentCopier(Objects.requireNonNull(context), callback, callingPackage, signal, new ProviderAccessor(provider, (byte) 0));
            adapter.copyEntries(uris, persistent);
        } finally {
            // Only grants taken above are released, and a failure on one release does not stop the
            // rest.
            int n = grantedUris.size();

            for (int i = 0; i < n; ++i) {
                Uri u = (Uri) grantedUris.get(i);

                try {
                    context.getContentResolver().releasePersistableUriPermission(u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (RuntimeException ignored) {
                }
            }

        }

    }
}
