/*
 * Resolves font requests against content providers and reads the matching font rows. fetchFonts
 * checks each request's provider through getProvider and then queries it, collecting one FontInfo
 * array per request in request order. getProvider checks that the authority belongs to the
 * expected package and that the package's signatures match one of the request's certificate sets.
 * query turns each returned row into a content Uri and fills defaults for missing columns.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.FontsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FontProvider {
    public static TextDirectionHelper fetchFonts(Context context, List<FontRequest> requests) throws PackageManager.NameNotFoundException {
        ArrayList<FontInfo[]> result = new ArrayList<>();
        for (FontRequest request : requests) {
            ProviderInfo provider = getProvider(context.getPackageManager(), request);
            // A single provider that fails the certificate check stops the whole batch, returning
            // true and no results. An unknown authority or package throws instead.
            if (provider == null) {
                return new TextDirectionHelper(true, null);
            }
            result.add(query(context, request, provider.authority));
        }
        return new TextDirectionHelper(false, result);
    }

    public static ProviderInfo getProvider(PackageManager packageManager, FontRequest request) throws PackageManager.NameNotFoundException {
        ProviderInfo info = packageManager.resolveContentProvider(request.providerAuthority, 0);
        // An unresolved authority, or one served by a different package, is rejected as not found.
        if (info == null || !info.packageName.equals(request.providerPackage)) {
            throw new PackageManager.NameNotFoundException(request.providerAuthority);
        }
        Signature[] signatures = packageManager.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES).signatures;
        // If either side has no certificates, the provider is not accepted and null is returned.
        if (request.certificates == null || signatures == null) {
            return null;
        }
        for (List<byte[]> certificates : request.certificates) {
            // A set matches only when it has the same count as the signatures and each byte array
            // equals the signature at the same position, so order matters.
            if (certificates.size() != signatures.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < signatures.length && match; i++) {
                match = Arrays.equals(certificates.get(i), signatures[i].toByteArray());
            }
            if (match) {
                return info;
            }
        }
        return null;
    }

    public static FontInfo[] query(Context context, FontRequest request, String authority) {
        Uri uri = new Uri.Builder().scheme("content").authority(authority).build();
        // Rows that have a file id column get a Uri under the file path. Without that column, the
        // row id is appended to the base Uri.
        Uri fileBase = new Uri.Builder().scheme("content").authority(authority).appendPath("file").build();
        ArrayList<FontInfo> fonts = new ArrayList<>();
        String[] columns = {FontsContract.Columns._ID, FontsContract.Columns.FILE_ID, FontsContract.Columns.TTC_INDEX,
                FontsContract.Columns.VARIATION_SETTINGS, FontsContract.Columns.WEIGHT, FontsContract.Columns.ITALIC,
                FontsContract.Columns.RESULT_CODE};
        // The query text is passed as a selection argument. A null cursor gives an empty array,
        // and the cursor is closed when reading ends.
        try (Cursor cursor = context.getContentResolver().query(uri, columns, "query = ?", new String[]{request.query}, null)) {
            if (cursor == null) {
                return new FontInfo[0];
            }
            int resultColumn = cursor.getColumnIndex(FontsContract.Columns.RESULT_CODE);
            int idColumn = cursor.getColumnIndex(FontsContract.Columns._ID);
            int fileColumn = cursor.getColumnIndex(FontsContract.Columns.FILE_ID);
            int ttcColumn = cursor.getColumnIndex(FontsContract.Columns.TTC_INDEX);
            int weightColumn = cursor.getColumnIndex(FontsContract.Columns.WEIGHT);
            int italicColumn = cursor.getColumnIndex(FontsContract.Columns.ITALIC);
            while (cursor.moveToNext()) {
                // Missing columns take defaults: result code 0, collection index 0, weight 400 and
                // not italic. Italic is true only when the column's value is 1.
                int resultCode = resultColumn != -1 ? cursor.getInt(resultColumn) : 0;
                Uri fontUri = fileColumn == -1
                        ? ContentUris.withAppendedId(uri, cursor.getLong(idColumn))
                        : ContentUris.withAppendedId(fileBase, cursor.getLong(fileColumn));
                fonts.add(new FontInfo(fontUri,
                        ttcColumn != -1 ? cursor.getInt(ttcColumn) : 0,
                        weightColumn != -1 ? cursor.getInt(weightColumn) : 400,
                        italicColumn != -1 && cursor.getInt(italicColumn) == 1,
                        resultCode));
            }
        }
        return fonts.toArray(new FontInfo[0]);
    }
}
