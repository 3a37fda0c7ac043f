/*
 * Content provider that exposes the app's own installed package file through one fixed URI, which
 * getShareUri builds from the package name. openFile, getType and query accept only that exact
 * URI. query returns a single-row cursor holding a display name and the file's length in bytes.
 * Every write operation throws UnsupportedOperationException, and onCreate does no setup, so each
 * call reads the package path fresh from the application info.
 */
package com.dalbelix.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import unnamed.ByteStrings;
import unnamed.StringDecoder;
import unnamed.WindowInsetsApplier;

public final class ApkShareProvider extends ContentProvider {
    static {
        StringDecoder.decode(new byte[0], "");
        StringDecoder.decode(new byte[0], "");
    }

    /**
     * The authority begins with the package name, so the URI differs per installed package. Every
     * other method compares incoming URIs against this result with equals.
     */
    public static Uri getShareUri(Context context) {
        String scheme = StringDecoder.decode(new byte[0], "");
        return new Uri.Builder().scheme(scheme).authority(context.getPackageName() + StringDecoder.decode(new byte[0], "")).appendPath(StringDecoder.decode(new byte[0], "")).build();
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(StringDecoder.decode(new byte[0], ""));
    }

    @Override
    public final String getType(Uri uri) {
        if (getShareUri(getContext()).equals(uri)) {
            return StringDecoder.decode(new byte[0], "");
        }
        // Any other URI is rejected through the helper; the null return is reached only if the
        // helper returns normally.
        WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[0], ""));
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException(StringDecoder.decode(new byte[0], ""));
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode must also equal one decoded string. The descriptor is opened read-only on the
        // path held in sourceDir.
        if (getShareUri(getContext()).equals(uri) && StringDecoder.decode(new byte[0], "").equals(mode)) {
            File file = new File(getContext().getApplicationInfo().sourceDir);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        // Any other URI or mode is reported as a missing file.
        throw new FileNotFoundException(StringDecoder.decode(new byte[0], ""));
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String displayName;
        if (getShareUri(getContext()).equals(uri)) {
            // A null projection is replaced by a default pair of column names, so the row always
            // has one slot per cursor column.
            if (projection == null) {
                projection = new String[]{StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], "")};
            }
            // Columns that match neither known name stay null in the row.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String nameColumn = StringDecoder.decode(new byte[0], "");
                if (nameColumn.equals(projection[i])) {
                    // The display name is assembled from decoded pieces, one of them after a regex
                    // replacement, and is finished by appendDecoded.
                    StringBuilder sb = new StringBuilder(StringDecoder.decode(new byte[0], ""));
                    displayName = StringDecoder.decode(new byte[0], "").replaceAll(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""));
                    sb.append(displayName);
                    sb.append(StringDecoder.decode(new byte[0], ""));
                    sb.append(StringDecoder.decode(new byte[0], ""));
                    displayName = ByteStrings.appendDecoded(new byte[0], "", sb);
                    row[i] = displayName;
                } else {
                    if (StringDecoder.decode(new byte[0], "").equals(projection[i])) {
                        File file = new File(getContext().getApplicationInfo().sourceDir);
                        // The size is read from the file on each query, so it follows the package
                        // currently installed.
                        row[i] = Long.valueOf(file.length());
                    }
                }
            }
            // Capacity is 1 because only the shared file is described.
            MatrixCursor matrixCursor = new MatrixCursor(projection, 1);
            matrixCursor.addRow(row);
            return matrixCursor;
        }
        WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[0], ""));
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(StringDecoder.decode(new byte[0], ""));
    }
}
