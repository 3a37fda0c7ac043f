package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.icu.text.DecimalFormatSymbols;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;
import android.text.InputType;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.RecreatorObserver;
import androidx.lifecycle.SavedStateHandleController;

import com.dalbelix.app.R;
import com.dalbelix.app.apps.GuestControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public abstract class CompatUtils {
    /**
     * Starts true and is shared by every caller in the process; setChildrenLayoutSuppressed clears
     * it the first time the pre-Q call fails with NoSuchMethodError, and from then on that method
     * does nothing on those devices.
     */
    public static boolean useReflectionSetter = true;
    /**
     * Must be set before getLocalizedQuantityString runs, because that method reads its
     * configuration unconditionally; fallbackContext is used only when the locale's script does
     * not match.
     */
    public static Context primaryContext;
    public static Context fallbackContext;

    public abstract boolean isUsable();
    public abstract View findViewById(int id);
    
    public static PathSegment[] parsePathData(String pathData) {
        ArrayList<PathSegment> pathDataList = new ArrayList<PathSegment>();
        int start = 0;
        int end;
        // The update end++ runs after start = end, so each search for the next command begins one
        // character past the command letter that opens the current segment.
        for (end = 1; end < pathData.length(); end++) {
            // find the next command letter (exponent markers are not commands)
            for (; end < pathData.length(); end++) {
                char c = pathData.charAt(end);
                // (c - 'Z') * (c - 'A') <= 0 holds exactly when c lies between 'A' and 'Z'
                // inclusive, and the same test covers lower case; 'e' and 'E' are excluded so that
                // an exponent such as 1e-5 does not split a number.
                if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                    break;
                }
            }
            // The segment runs from its command letter up to, but not including, the next letter;
            // for "M10,20L30-40z" the first pass yields "M10,20" and the second "L30-40".
            String segStr = pathData.substring(start, end).trim();
            if (!segStr.isEmpty()) {
                float[] val;
                if (segStr.charAt(0) != 'z' && segStr.charAt(0) != 'Z') {
                    try {
                        // The number of numbers can never exceed the number of characters, so the
                        // segment length is a safe upper bound; resizeFloatArray trims the array
                        // to count afterwards.
                        float[] tmpVal = new float[segStr.length()];
                        int length = segStr.length();
                        int count = 0;
                        // Index 0 holds the command letter, so number scanning starts at 1.
                        int i = 1;
                        while (i < length) {
                            boolean isExponential = false;
                            boolean seenDot = false;
                            boolean endOfNumber = false;
                            boolean nextIsNegOrDot = false;
                            int j;
                            // Scans one number. A space or comma ends it and is consumed. A minus
                            // sign that is not the first character and does not follow an exponent
                            // marker ends it, and so does a second dot; in those two cases the
                            // character is kept for the next number.
                            for (j = i; j < segStr.length(); j++) {
                                char currentChar = segStr.charAt(j);
                                if (currentChar != ' ') {
                                    if (currentChar != 'E' && currentChar != 'e') {
                                        switch (currentChar) {
                                            case ',':
                                                isExponential = false;
                                                endOfNumber = true;
                                                break;
                                            case '-':
                                                // For "30-40" the '-' at j = 3 ends "30", and
                                                // because i is then set to j, the same '-' starts
                                                // "-40".
                                                if (j != i && !isExponential) {
                                                    isExponential = false;
                                                    endOfNumber = true;
                                                    nextIsNegOrDot = true;
                                                    break;
                                                }
                                                isExponential = false;
                                                break;
                                            case '.':
                                                // "1.5.5" parses as 1.5 and then .5: the second dot
                                                // ends the first number and opens the next one.
                                                if (!seenDot) {
                                                    isExponential = false;
                                                    seenDot = true;
                                                    break;
                                                }
                                                isExponential = false;
                                                endOfNumber = true;
                                                nextIsNegOrDot = true;
                                                break;
                                            default:
                                                isExponential = false;
                                                break;
                                        }
                                    } else {
                                        // Marks that the next character may be an exponent sign,
                                        // so "1e-5" stays one number; any other character clears
                                        // the mark again.
                                        isExponential = true;
                                    }
                                } else {
                                    isExponential = false;
                                    endOfNumber = true;
                                }
                                if (endOfNumber) {
                                    break;
                                }
                            }
                            // Skips empty tokens, for example the gap between a comma and a
                            // following space, so they add no zero values.
                            if (i < j) {
                                tmpVal[count] = Float.parseFloat(segStr.substring(i, j));
                                count++;
                            }
                            // When the terminator is the sign or dot of the next number, i stays
                            // on it; otherwise the separator at j is stepped over.
                            if (nextIsNegOrDot) {
                                i = j;
                            } else {
                                i = j + 1;
                            }
                        }
                        val = resizeFloatArray(tmpVal, count);
                    } catch (NumberFormatException e) {
                        // Float.parseFloat rejects malformed tokens such as "1e" or "-"; the error
                        // is rethrown unchecked with the whole segment text attached.
                        throw new RuntimeException("error in parsing \"" + segStr + "\"", e);
                    }
                } else {
                    // Close commands carry no numbers, so any text after a z or Z up to the next
                    // letter is ignored.
                    val = new float[0];
                }
                char currentCmd = segStr.charAt(0);
                pathDataList.add(new PathSegment(currentCmd, val));
            }
            start = end;
        }
        // Handles a final segment that is a single command letter at the very end of the string,
        // such as the trailing z in "M10,20L30-40z". The loop exits with end one past that letter,
        // and without this block the letter would be dropped.
        if (end - start == 1 && start < pathData.length()) {
            char currentCmd = pathData.charAt(start);
            float[] val = new float[0];
            pathDataList.add(new PathSegment(currentCmd, val));
        }
        return pathDataList.toArray(new PathSegment[0]);
    }
    
    /**
     * Sets the bottom padding so that the distance from the last baseline to the view's bottom
     * edge equals paddingPx. The bottom or descent metric is positive below the baseline, so with
     * a descent of 8 and paddingPx of 20 the padding becomes 12. If paddingPx does not exceed the
     * metric, the padding is left as it is. A negative paddingPx throws.
     */
    public static void setBottomFontPadding(TextView view, int paddingPx) {
        if (paddingPx < 0) {
            throw new IllegalArgumentException();
        }
        Paint.FontMetricsInt fm = view.getPaint().getFontMetricsInt();
        int fontMetricsVal;
        if (view.getIncludeFontPadding()) {
            fontMetricsVal = fm.bottom;
        } else {
            fontMetricsVal = fm.descent;
        }
        if (paddingPx > Math.abs(fontMetricsVal)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), paddingPx - fontMetricsVal);
        }
    }
    
    /**
     * With no saved state, the result is built from configBundle, or is empty when that is null
     * too. With saved state, the result is rebuilt from the parallel "keys" and "values" lists.
     */
    public static SavedStateMap restoreStateMap(Bundle savedState, Bundle configBundle) {
        if (savedState == null) {
            if (configBundle == null) {
                return new SavedStateMap();
            }
            HashMap temp = new HashMap<>();
            for (String key : configBundle.keySet()) {
                temp.put(key, configBundle.get(key));
            }
            return new SavedStateMap(temp);
        }
        ArrayList keys = savedState.getParcelableArrayList("keys");
        ArrayList values = savedState.getParcelableArrayList("values");
        // Both lists must exist and have equal length. A LinkedHashMap keeps the saved key order,
        // and keys.get(i) is paired with values.get(i). Any other shape is reported through
        // throwIllegalState.
        if (keys != null && values != null && keys.size() == values.size()) {
            LinkedHashMap map = new LinkedHashMap<>();
            int size = keys.size();
            for (int i = 0; i < size; i++) {
                map.put((String) keys.get(i), values.get(i));
            }
            return new SavedStateMap(map);
        }
        WindowInsetsApplier.throwIllegalState("Invalid bundle passed as restored state");
        return null;
    }

    /**
     * On Q and later the call goes straight to LayoutSuppressor. On older versions it is attempted
     * only while useReflectionSetter is true, and a NoSuchMethodError turns it off for good.
     */
    public static void setChildrenLayoutSuppressed(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LayoutSuppressor.suppressLayout(viewGroup, suppress);
        } else if (useReflectionSetter) {
            try {
                LayoutSuppressor.suppressLayout(viewGroup, suppress);
            } catch (NoSuchMethodError e) {
                useReflectionSetter = false;
            }
        }
    }
    
    /**
     * Deletes entry and everything below it without following symbolic links. Children are deleted
     * before their directory, because Files.delete fails on a non-empty directory. A missing entry
     * is a no-op.
     */
    public static void deleteEntry(Path base, Path entry) throws ErrnoException, IOException {
        if (Files.exists(entry, LinkOption.NOFOLLOW_LINKS)) {
            // The stat is taken before deletion, because afterwards the device and inode needed
            // for the side-file key can no longer be read.
            StructStat st = Os.lstat(entry.toString());
            if (Files.isDirectory(entry, LinkOption.NOFOLLOW_LINKS)) {
                try (DirectoryStream<Path> children = Files.newDirectoryStream(entry)) {
                    for (Path child : children) {
                        deleteEntry(base, child);
                    }
                }
            }
            Files.delete(entry);
            // The side metadata file is keyed by device and inode, which all hard links to a
            // regular file share. It is removed only when the entry is not a regular file or was
            // that inode's last link, so surviving links keep their metadata.
            if ((st.st_mode & OsConstants.S_IFMT) != OsConstants.S_IFREG || st.st_nlink == 1L) {
                Path metadataFile = base.resolve(StringDecoder.decode(new byte[0], "").concat(statToKey(st)));
                Files.deleteIfExists(metadataFile);
            }
        }
    }
    
    /**
     * Captures the view's current relative padding before the listener is installed and hands that
     * snapshot to InsetsCallback together with callback.
     */
    public static void applyPaddingInsets(PaddedView view, ViewActionCallback callback) {
        int paddingStart = view.getPaddingStart();
        int paddingTop = view.getPaddingTop();
        int paddingEnd = view.getPaddingEnd();
        int paddingBottom = view.getPaddingBottom();
        PaddingHolder initialPadding = new PaddingHolder();
        initialPadding.start = paddingStart;
        initialPadding.top = paddingTop;
        initialPadding.end = paddingEnd;
        initialPadding.bottom = paddingBottom;
        InsetsCallback listener = new InsetsCallback(callback, initialPadding, (byte) 22);
        ViewUtils.setWindowInsetsListener(view, listener);

        // An attached view is asked to dispatch insets at once; a detached one gets an
        // AttachStateListener instead, because insets are not delivered to a detached view.
        if (view.isAttachedToWindow()) {
            view.requestApplyInsets();
        } else {
            view.addOnAttachStateChangeListener(new AttachStateListener());
        }
    }
    
    /**
     * Maps a single-bit flag 1 << n to n for n from 0 to 9, so 16 gives 4 and 512 gives 9. Zero,
     * combined bits such as 3, or 1024 and above are passed with their value to
     * throwIllegalArgument, after which 0 is returned.
     */
    public static int flagToIndex(int flag) {
        if (flag == 1) {
            return 0;
        }
        if (flag == 2) {
            return 1;
        }
        if (flag == 4) {
            return 2;
        }
        if (flag == 8) {
            return 3;
        }
        if (flag == 16) {
            return 4;
        }
        if (flag == 32) {
            return 5;
        }
        if (flag == 64) {
            return 6;
        }
        if (flag == 128) {
            return 7;
        }
        if (flag == 256) {
            return 8;
        }
        if (flag == 512) {
            return 9;
        }
        WindowInsetsApplier.throwIllegalArgument(ByteStrings.appendNumber(flag, "type needs to be >= FIRST and <= LAST, type="));
        return 0;
    }

    /**
     * Prefers the drawable that DrawableResolver loads by resource id with the given context. It
     * falls back to the TypedArray's own getDrawable when the index is unset, when the value has
     * no resource id (id 0, as for an inline color), or when the resolver returns null.
     */
    public static Drawable getDrawableCompat(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable resolvedDrawable = DrawableResolver.getDrawable(context, resourceId);
                if (resolvedDrawable != null) {
                    return resolvedDrawable;
                }
            }
        }
        return a.getDrawable(index);
    }
    
    public static int getDimensionPixelSizeCompat(Context context, TypedArray a, int index, int defaultSize) {
        TypedValue value = new TypedValue();
        // A TYPE_ATTRIBUTE value is a theme reference whose data is the attribute id. That id is
        // resolved through a one-element styled-attributes array read at index 0 and recycled
        // right after, so the array is not leaked.
        if (a.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray attributeArray = context.getTheme().obtainStyledAttributes(new int[]{value.data});
            int v = attributeArray.getDimensionPixelSize(0, defaultSize);
            attributeArray.recycle();
            return v;
        } else {
            return a.getDimensionPixelSize(index, defaultSize);
        }
    }
    
    public static boolean getThemeBoolean(Resources.Theme theme, int attrResId, boolean defaultValue) {
        TypedValue value = resolveThemeValue(theme, attrResId);
        // Only a TYPE_INT_BOOLEAN value counts, and any non-zero data is true. An unresolved
        // attribute or a value of any other type gives defaultValue.
        return value != null && value.type == TypedValue.TYPE_INT_BOOLEAN ? value.data != 0 : defaultValue;
    }
    
    /**
     * Looks up the activity with one of two fixed flag sets chosen by API level, and throws
     * NameNotFoundException if the component is unknown.
     */
    public static String getParentActivityName(Context context, ComponentName component) throws PackageManager.NameNotFoundException {
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            flags = 269222528;
        } else {
            flags = 787072;
        }
        ActivityInfo ai = context.getPackageManager().getActivityInfo(component, flags);
        // The platform parentActivityName field is preferred; the
        // "android.support.PARENT_ACTIVITY" meta-data is read only when that field is null.
        String parentName = ai.parentActivityName;
        if (parentName != null) {
            return parentName;
        }
        if (ai.metaData == null) {
            return null;
        }
        String parentClassName = ai.metaData.getString("android.support.PARENT_ACTIVITY");
        if (parentClassName == null) {
            return null;
        }
        // A leading dot makes the name relative to the context's package: ".Main" in package "a.b"
        // becomes "a.b.Main". The context's package is used, not the component's.
        if (parentClassName.charAt(0) == '.') {
            return context.getPackageName() + parentClassName;
        }
        return parentClassName;
    }

    /**
     * Looks up the controller under a lock on keyedResources, since that map is shared. A missing
     * controller or one that is already attached means nothing is done, so repeated calls attach
     * only once.
     */
    public static final void attachSavedStateHandle(ResourceHolder viewModel, ActivityStateHolder registry, androidx.lifecycle.LifecycleRegistry lifecycle) {
        Object resource;
        synchronized (viewModel.keyedResources) {
            resource = viewModel.keyedResources.get("androidx.lifecycle.savedstate.vm.tag");
        }
        SavedStateHandleController controller = (SavedStateHandleController) resource;
        if (controller == null || controller.isAttached) {
            return;
        }
        controller.attachToLifecycle(registry, lifecycle);
        LifecycleState currentState = lifecycle.state;
        // For any lifecycle state other than INITIALIZED that orders before STARTED, a
        // RecreatorObserver is added. Otherwise the registry is asked to run on its next
        // recreation.
        if (currentState != LifecycleState.INITIALIZED && currentState.compareTo(LifecycleState.STARTED) < 0) {
            lifecycle.addObserver(new RecreatorObserver(registry, lifecycle));
        } else {
            registry.runOnNextRecreation();
        }
    }

    /**
     * Resolves two decoded names under base. If only the backup exists, it is renamed atomically
     * to the canonical name. Once the canonical entry exists, any backup is deleted. Running it
     * twice is harmless, because the second run finds the canonical entry and no backup.
     */
    public static void recoverBackup(Path base) throws ErrnoException, IOException {
        Path canonical = base.resolve(StringDecoder.decode(new byte[0], ""));
        Path backup = base.resolve(StringDecoder.decode(new byte[0], ""));
        if (!Files.exists(canonical, LinkOption.NOFOLLOW_LINKS) && Files.exists(backup, LinkOption.NOFOLLOW_LINKS)) {
            Files.move(backup, canonical, StandardCopyOption.ATOMIC_MOVE);
        }
        if (Files.exists(canonical, LinkOption.NOFOLLOW_LINKS)) {
            deleteEntry(base, backup);
        }
    }
    
    public static boolean isValidPort(int port) {
        // Accepts 1024 through 65535 inclusive, so 80 is rejected and 8080 passes.
        return port >= 1024 && port <= 65535;
    }
    
    /**
     * Unlike resolveThemeValue, a missing theme value is an error here; the message names the
     * checking component and the attribute's resource name.
     */
    public static TypedValue resolveRequiredAttribute(Context context, int attrResId, String checkedAttributeName) {
        TypedValue value = resolveThemeValue(context.getTheme(), attrResId);
        if (value == null) {
            throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", checkedAttributeName, context.getResources().getResourceName(attrResId)));
        }
        return value;
    }
    
    /**
     * The receiver must also be a ClassProvider, otherwise the cast throws ClassCastException. A
     * primitive type is swapped for its wrapper, for example int.class for Integer.class and
     * void.class for Void.class. Reference types are returned unchanged.
     */
    public static final Class toBoxedClass(ClassHolder receiver) {
        Class cls = ((ClassProvider) receiver).getType();
        if (cls.isPrimitive()) {
            switch (cls.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return cls;
    }

    /**
     * Returns the 16-byte record for path from the first source that has one: the extended
     * attribute, then the side file in base, then a record built from the current mode. Every
     * result must be 16 bytes long and start with the fixed marker value.
     */
    public static byte[] readOrCreateMetadata(Path base, Path path) throws ErrnoException, IOException {
        StructStat st = Os.lstat(path.toString());
        byte[] metadata = null;
        // Extended attributes are not read for symbolic links, because a path-based getxattr
        // follows the link. A link's record comes only from the side file or the synthesized
        // record.
        if (!Files.isSymbolicLink(path)) {
            try {
                metadata = Os.getxattr(path.toString(), StringDecoder.decode(new byte[0], ""));
            } catch (ErrnoException e) {
                int errno = e.errno;
                // Missing data, no filesystem support and permission denials all count as "no
                // attribute" and fall through to the side file; any other errno is rethrown.
                if (!((errno == OsConstants.ENODATA) || (errno == OsConstants.EOPNOTSUPP) || (errno == OsConstants.EACCES) || (errno == OsConstants.EPERM))) {
                    throw e;
                }
            }
        }
        if (metadata == null) {
            Path stored = base.resolve(StringDecoder.decode(new byte[0], "").concat(statToKey(st)));
            // A side file is accepted only if it is a regular file of exactly 16 bytes; anything
            // else is ignored and the record is synthesized.
            if (Files.isRegularFile(stored, LinkOption.NOFOLLOW_LINKS) && Files.size(stored) == 16) {
                metadata = Files.readAllBytes(stored);
            }
        }
        if (metadata == null) {
            // Little-endian layout: the marker at offset 0, two zero ints at 4 and 8, and st_mode
            // at 12, which writeMetadata later reads back from offset 12.
            metadata = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(827542856).putInt(0).putInt(0).putInt(st.st_mode).array();
        }
        if (metadata.length == 16 && ByteBuffer.wrap(metadata).order(ByteOrder.LITTLE_ENDIAN).getInt() == 827542856) {
            return metadata;
        }
        WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
        return null;
    }

    /**
     * Works like deleteEntry but leaves side metadata files alone. A symbolic link to a directory
     * is removed as a link and its target is not entered; deleteIfExists tolerates an entry that
     * is already gone.
     */
    public static void deleteDirectoryTree(Path entry) throws IOException {
        if (Files.isDirectory(entry, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> children = Files.newDirectoryStream(entry)) {
                for (Path child : children) {
                    deleteDirectoryTree(child);
                }
            }
        }
        Files.deleteIfExists(entry);
    }
    
    /**
     * Mirrors the entry called name from baseDir into tempDir. A missing source removes the copy,
     * a source directory is copied through a staging path and renamed into place, and any other
     * existing type is an error.
     */
    public static void replaceDirectory(Path baseDir, Path tempDir, String name) throws ErrnoException, IOException {
        Path path = baseDir.resolve(StringDecoder.decode(new byte[0], "").concat(name));
        Path tempPath = tempDir.resolve(StringDecoder.decode(new byte[0], "").concat(name));
        Path metadataTemp = tempDir.resolve(new StringBuilder(StringDecoder.decode(new byte[0], "")).append(name).append(StringDecoder.decode(new byte[0], "")).toString());
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            deleteEntry(tempDir, tempPath);
            return;
        }
        // Only the direct children are checked. Each must be a regular file with a single link,
        // otherwise an IOException is thrown before anything in tempDir is changed.
        if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> children = Files.newDirectoryStream(path)) {
                for (Path child : children) {
                    StructStat st = Os.lstat(child.toString());
                    if ((st.st_mode & OsConstants.S_IFMT) != OsConstants.S_IFREG || st.st_nlink != 1L) {
                        throw new IOException(StringDecoder.decode(new byte[0], ""));
                    }
                }
            }
            // Clears a staging copy left over from an earlier failed run, because copyTree's
            // createDirectory fails if its target already exists.
            deleteEntry(tempDir, metadataTemp);
            try {
                // Side files for the copy go into tempDir; the fresh map and counter mean hard
                // links are matched only within this copy.
                copyTree(baseDir, path, tempDir, metadataTemp, new HashMap<>(), new ProgressConsumer(), new long[]{0L});
                AssetCacheInstaller.syncDirectory(metadataTemp);
                deleteEntry(tempDir, tempPath);
                // The staging tree is synced, the old copy removed and the staging tree renamed
                // into place, and then the parent is synced so the rename itself is made durable.
                // The finally block is a no-op after a successful rename, because the staging path
                // no longer exists.
                Files.move(metadataTemp, tempPath, StandardCopyOption.ATOMIC_MOVE);
                AssetCacheInstaller.syncDirectory(tempPath.getParent());
            } finally {
                deleteEntry(tempDir, metadataTemp);
            }
            return;
        }
        WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
    }
    
    /**
     * Both fields are printed as unsigned hex, so values with the top bit set never gain a minus
     * sign; st_dev 2049 and st_ino 255 give "801" and "ff" joined by the decoded separator.
     */
    public static String statToKey(StructStat st) {
        return Long.toUnsignedString(st.st_dev, 16) + StringDecoder.decode(new byte[0], "") + Long.toUnsignedString(st.st_ino, 16);
    }
    
    /**
     * Returns null when there is no cache directory.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // The process and thread ids in the prefix keep concurrent callers from racing for the
        // same names. Up to 100 numbered candidates are tried and the first one that createNewFile
        // actually creates is returned. An IOException just moves on to the next number, and null
        // means all 100 failed.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File candidate = new File(cacheDir, ByteStrings.appendNumber(i, prefix));
            try {
                if (candidate.createNewFile()) {
                    return candidate;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static boolean hasAndroidAttribute(XmlPullParser receiver, String name) {
        // Only attributes in the Android resource namespace count; an attribute of the same name
        // with no namespace or another one gives false.
        return receiver.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }

    /**
     * Makes a decoded link name inside a decoded directory of base point at a decoded target, and
     * throws if the directory is missing or the name is taken by something else.
     */
    public static void ensureSymlink(Path base) throws ErrnoException, IOException {
        Path os = base.resolve(StringDecoder.decode(new byte[0], ""));
        if (!Files.isDirectory(os, LinkOption.NOFOLLOW_LINKS)) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
            return;
        }
        Path osLink = os.resolve(StringDecoder.decode(new byte[0], ""));
        Path target = Paths.get(StringDecoder.decode(new byte[0], ""));
        // An existing link is kept only if it already points at the target; any other target is an
        // error rather than being replaced.
        if (Files.isSymbolicLink(osLink)) {
            if (target.equals(Files.readSymbolicLink(osLink))) {
                return;
            }
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
            return;
        }
        if (Files.exists(osLink, LinkOption.NOFOLLOW_LINKS)) {
            if (!Files.isDirectory(osLink, LinkOption.NOFOLLOW_LINKS)) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
                return;
            }
            // An empty real directory in the link's place is removed through deleteEntry, so its
            // side metadata goes with it; a non-empty one causes an IOException and nothing is
            // deleted.
            try (DirectoryStream<Path> children = Files.newDirectoryStream(osLink)) {
                if (children.iterator().hasNext()) {
                    throw new IOException(StringDecoder.decode(new byte[0], ""));
                }
            }
            deleteEntry(base, osLink);
        }
        Files.createSymbolicLink(osLink, target);
        // The record carries mode S_IFLNK | 511, that is full rwx permission bits. Because the
        // path is a link, writeMetadata always keeps it in a side file. The directory is then
        // synced so the new entry is durable.
        writeMetadata(base, osLink, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(827542856).putInt(0).putInt(0).putInt(OsConstants.S_IFLNK | 511).array());
        AssetCacheInstaller.syncDirectory(os);
    }
    
    /**
     * Translates six integer codes to PorterDuff modes, for example 14 to MULTIPLY; any other code
     * gives defaultMode.
     */
    public static PorterDuff.Mode toPorterDuffMode(int nativeInt, PorterDuff.Mode defaultMode) {
        switch (nativeInt) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }
    
    /**
     * Makes the distance from the view's top edge to the first baseline equal paddingPx. On P and
     * later the platform setter does it. Before P, the top padding becomes paddingPx plus the
     * negative top or ascent metric: an ascent of -30 and a paddingPx of 40 give a padding of 10.
     * The padding changes only when paddingPx exceeds the metric's magnitude.
     */
    public static void setTopFontPadding(TextView view, int paddingPx) {
        int fontMetricsVal = 0;
        if (paddingPx < 0) {
            throw new IllegalArgumentException();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PlatformTextCompat.setFirstBaselineToTopHeight(view, paddingPx);
        } else {
            Paint.FontMetricsInt fm = view.getPaint().getFontMetricsInt();
            if (view.getIncludeFontPadding()) {
                fontMetricsVal = fm.top;
            } else {
                fontMetricsVal = fm.ascent;
            }
            if (paddingPx > Math.abs(fontMetricsVal)) {
                view.setPadding(view.getPaddingLeft(), paddingPx + fontMetricsVal, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    /**
     * Walks sourceDir and its descendants without following links. For each entry it looks up a
     * side file named by statToKey alone, with no prefix, in metadataDir. Valid 16-byte files are
     * copied into targetDir under the same name, replacing any already there.
     */
    public static void copyMetadataTree(Path sourceDir, Path metadataDir, Path targetDir) throws ErrnoException, IOException {
        StructStat st = Os.lstat(sourceDir.toString());
        Path metadata = metadataDir.resolve(statToKey(st));
        if (Files.isRegularFile(metadata, LinkOption.NOFOLLOW_LINKS) && Files.size(metadata) == 16) {
            Files.copy(metadata, targetDir.resolve(metadata.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        if (Files.isDirectory(sourceDir, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> children = Files.newDirectoryStream(sourceDir)) {
                for (Path child : children) {
                    copyMetadataTree(child, metadataDir, targetDir);
                }
            }
        }
    }
    
    /**
     * Builds the up-navigation intent for componentName from the manifest, or returns null when no
     * parent is declared. A parent that has no parent of its own is treated as a root and gets a
     * main-activity intent; otherwise the intent is a plain explicit one. The parent keeps
     * componentName's package name, and lookup failures propagate.
     */
    public static Intent makeParentIntent(HostActivity context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String parentActivity = getParentActivityName(context, componentName);
        if (parentActivity == null) {
            return null;
        }
        ComponentName parentComponentName = new ComponentName(componentName.getPackageName(), parentActivity);
        if (getParentActivityName(context, parentComponentName) == null) {
            return Intent.makeMainActivity(parentComponentName);
        }
        return new Intent().setComponent(parentComponentName);
    }

    public static void writeMetadata(Path base, Path path, byte[] metadata) throws ErrnoException, IOException {
        // The mode is the little-endian int at offset 12 of the record, matching the layout built
        // in readOrCreateMetadata.
        int mode = ByteBuffer.wrap(metadata).order(ByteOrder.LITTLE_ENDIAN).getInt(12);
        boolean needSidecar = Files.isSymbolicLink(path);
        if (!needSidecar) {
            // Only the permission bits 0777 of the stored mode are applied, and the owner always
            // keeps 0700 on directories and 0600 on files. A stored mode of 0444 becomes 0644, and
            // a directory stored with 0 becomes 0700. Links are skipped, because chmod would
            // change their target.
            Os.chmod(path.toString(), (mode & 511) | (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS) ? 448 : 384));
            try {
                Os.setxattr(path.toString(), StringDecoder.decode(new byte[0], ""), metadata, 0);
            } catch (ErrnoException e) {
                int errno = e.errno;
                if ((errno == OsConstants.EOPNOTSUPP) || (errno == OsConstants.EACCES) || (errno == OsConstants.EPERM)) {
                    needSidecar = true;
                } else {
                    throw e;
                }
            }
        }
        // The key is computed from a fresh lstat of path itself, so for links it names the link's
        // own inode.
        StringBuilder key = new StringBuilder(StringDecoder.decode(new byte[0], "")).append(statToKey(Os.lstat(path.toString())));
        Path stored = base.resolve(key.toString());
        // After a fallback the side file is written and fsynced before returning. When the
        // attribute was set, a side file left from an earlier fallback is removed so that only one
        // copy of the record exists.
        if (needSidecar) {
            // extended attributes are unavailable, keep the metadata in a side file
            Files.createDirectories(stored.getParent());
            try (FileOutputStream fileOutputStream = new FileOutputStream(stored.toFile())) {
                fileOutputStream.write(metadata);
                fileOutputStream.getFD().sync();
            }
        } else {
            Files.deleteIfExists(stored);
        }
    }

    /**
     * Moves a decoded subdirectory of sourceDir into metadataDir, together with its metadata. If
     * that subdirectory is not a real directory, nothing happens.
     */
    public static void moveDirectory(Path sourceDir, Path metadataDir) throws ErrnoException, IOException {
        Path lhsDir = sourceDir.resolve(StringDecoder.decode(new byte[0], ""));
        if (!Files.isDirectory(lhsDir, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        // Side files are copied while lhsDir is still at its original path, because
        // copyMetadataTree must lstat each entry there. The atomic rename afterwards keeps every
        // device and inode, so the copied keys stay valid.
        commitMetadata(sourceDir, metadataDir);
        Path xFile = sourceDir.resolve(StringDecoder.decode(new byte[0], ""));
        Path lhsX = metadataDir.resolve(StringDecoder.decode(new byte[0], ""));
        if (Files.isDirectory(xFile, LinkOption.NOFOLLOW_LINKS)) {
            Files.createDirectories(lhsX);
            copyMetadataTree(lhsDir, xFile, lhsX);
        }
        // Whatever already sits at the destination is deleted, with its metadata, before the
        // rename; then metadataDir is synced so the rename is durable.
        deleteEntry(metadataDir, metadataDir.resolve(StringDecoder.decode(new byte[0], "")));
        Files.move(lhsDir, metadataDir.resolve(StringDecoder.decode(new byte[0], "")), StandardCopyOption.ATOMIC_MOVE);
        AssetCacheInstaller.syncDirectory(metadataDir);
    }
    
    /**
     * getFontMetricsInt(null) returns the font's recommended line spacing in pixels, and the
     * difference is added as extra spacing: with a spacing of 19 and a target of 24, 5 pixels are
     * added with multiplier 1. Equal values leave the view unchanged, and a negative target
     * throws.
     */
    public static void setLineHeightCompat(TextView view, int lineHeight) {
        if (lineHeight < 0) {
            throw new IllegalArgumentException();
        }
        int fontMetricsInt = view.getPaint().getFontMetricsInt(null);
        if (lineHeight != fontMetricsInt) {
            view.setLineSpacing(lineHeight - fontMetricsInt, 1.0f);
        }
    }

    /**
     * Follows the same order as getDrawableCompat: the color state list that ColorResolver loads
     * by resource id, then the TypedArray's own value when the index is unset, the id is 0 or the
     * resolver returns null.
     */
    public static ColorStateList getColorStateListCompat(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList resolvedColorStateList = ColorResolver.getColorStateList(context, resourceId);
                if (resolvedColorStateList != null) {
                    return resolvedColorStateList;
                }
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * Reads big-endian from a duplicate buffer, so the caller's buffer position is not moved. The
     * header skips 4 bytes, reads an unsigned 16-bit table count capped at 100, and skips 6 more
     * bytes. Each table record is 16 bytes: tag, a skipped field, a 32-bit unsigned offset and
     * another skipped field.
     */
    public static ExtendedStateHolder parseMetadata(MappedByteBuffer buffer) {
        ByteBuffer view = buffer.duplicate();
        view.order(ByteOrder.BIG_ENDIAN);
        view.position(view.position() + 4);
        int numTables = view.getShort() & 0xFFFF;
        if (numTables > 100) {
            WindowInsetsApplier.throwIOException("Cannot read metadata.");
            return null;
        }
        view.position(view.position() + 6);
        long metaOffset = -1L;
        int i = 0;
        while (true) {
            if (i >= numTables) {
                break;
            }
            int tag = view.getInt();
            view.position(view.position() + 4);
            // Masking with 0xFFFFFFFF reads the offset as unsigned, so an offset at or above 2^31
            // does not turn negative.
            long offset = ((long) view.getInt()) & 0xFFFFFFFFL;
            view.position(view.position() + 4);
            if (1835365473 == tag) {
                metaOffset = offset;
                break;
            }
            i++;
        }
        if (metaOffset == -1) {
            WindowInsetsApplier.throwIOException("Cannot read metadata.");
            return null;
        }
        // Moves to the absolute offset metaOffset. With two records scanned and the match found in
        // the second, the position is 44, and an offset of 500 moves it by 456 to 500.
        view.position(view.position() + ((int) (metaOffset - ((long) view.position()))));
        // Inside the table, 12 bytes are skipped, then an unsigned count of 12-byte entries (tag,
        // start, skipped length) is read; either of two tags selects an entry whose data starts at
        // metaOffset + start.
        view.position(view.position() + 12);
        long numMapTags = ((long) view.getInt()) & 0xFFFFFFFFL;
        for (int j = 0; j < numMapTags; j++) {
            int tag = view.getInt();
            long start = ((long) view.getInt()) & 0xFFFFFFFFL;
            view.getInt();
            if (1164798569 == tag || 1701669481 == tag) {
                view.position((int) (metaOffset + start));
                ExtendedStateHolder extendedStateHolder = new ExtendedStateHolder();
                // bb is the same object as view, so the switch to little-endian applies from here
                // on. The int at the start is a relative offset to the root; the root's first int,
                // subtracted from its position, gives the vtable start, whose first short is the
                // vtable size.
                ByteBuffer bb = view;
                bb.order(ByteOrder.LITTLE_ENDIAN);
                int v = bb.getInt(bb.position());
                int position = bb.position() + v;
                extendedStateHolder.bb = bb;
                extendedStateHolder.bbPos = position;
                extendedStateHolder.vtableStart = position - bb.getInt(position);
                extendedStateHolder.vtableSize = extendedStateHolder.bb.getShort(extendedStateHolder.vtableStart);
                return extendedStateHolder;
            }
        }
        WindowInsetsApplier.throwIOException("Cannot read metadata.");
        return null;
    }

    /**
     * Returns an empty holder with color 0 when the XML has no such Android attribute, a plain
     * holder when the value is a color int, and otherwise whatever ComplexColorHolder.inflate
     * builds from the resource id.
     */
    public static ComplexColorHolder getComplexColorCompat(TypedArray a, XmlPullParser parser, Resources.Theme theme, String attrName, int index) {
        if (hasAndroidAttribute(parser, attrName)) {
            TypedValue value = new TypedValue();
            a.getValue(index, value);
            boolean isColorType = value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
            if (isColorType) {
                return new ComplexColorHolder(null, value.data, null);
            }
            ComplexColorHolder inflated;
            // Any exception from inflation is logged and turned into the empty holder, so a bad
            // color resource never reaches the caller as an error.
            try {
                inflated = ComplexColorHolder.inflate(a.getResources(), a.getResourceId(index, 0), theme);
            } catch (Exception e) {
                Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e);
                inflated = null;
            }
            if (inflated != null) {
                return inflated;
            }
        }
        return new ComplexColorHolder(null, 0, null);
    }
    
    public static TypedValue getRequiredThemeValue(View view, int id) {
        // The view class's canonical name becomes the component named in the error message.
        return resolveRequiredAttribute(view.getContext(), id, view.getClass().getCanonicalName());
    }
    
    /**
     * Runs replaceDirectory for two decoded names in sequence. If the second one fails, the first
     * remains committed.
     */
    public static void commitMetadata(Path sourceDir, Path metadataDir) throws ErrnoException, IOException {
        replaceDirectory(sourceDir, metadataDir, StringDecoder.decode(new byte[0], ""));
        replaceDirectory(sourceDir, metadataDir, StringDecoder.decode(new byte[0], ""));
    }
    
    /**
     * The platform's own parent intent is preferred; the manifest meta-data path runs only when
     * that is null.
     */
    public static Intent getParentIntent(HostActivity context) {
        Intent parentIntent = context.getParentActivityIntent();
        if (parentIntent != null) {
            return parentIntent;
        }
        try {
            String parentName = getParentActivityName(context, context.getComponentName());
            if (parentName == null) {
                return null;
            }
            // This ComponentName takes its package from the context, and a parent that has no
            // parent of its own gets a main-activity intent.
            ComponentName target = new ComponentName(context, parentName);
            try {
                if (getParentActivityName(context, target) == null) {
                    return Intent.makeMainActivity(target);
                }
                return new Intent().setComponent(target);
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    public static ColorStateList getColorStateListFromWrapper(Context context, ChannelAdapter wrapper, int index) {
        // wrapper.typedArray must hold a TypedArray or the cast fails; the final fallback asks the
        // wrapper rather than the array.
        TypedArray array = (TypedArray) wrapper.typedArray;
        if (array.hasValue(index)) {
            int id = array.getResourceId(index, 0);
            if (id != 0) {
                ColorStateList value = ColorResolver.getColorStateList(context, id);
                if (value != null) {
                    return value;
                }
            }
        }
        return wrapper.getColorStateList(index);
    }

    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView textView) {
        // Wraps only up to API 27, only non-null callbacks and never an existing wrapper, so
        // calling it twice does not nest wrappers; unwrapActionModeCallback reverses it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && !(callback instanceof ActionModeCallbackWrapper) && callback != null) {
            return new ActionModeCallbackWrapper(callback, textView);
        }
        return callback;
    }
    
    public static boolean isLargeFontScale(Context receiver) {
        // The threshold is inclusive: a font scale of 1.3 gives true and 1.15 gives false.
        return receiver.getResources().getConfiguration().fontScale >= 1.3F;
    }
    
    /**
     * On P and later the platform's parameters are used. Otherwise the view's paint is copied, so
     * later changes to the view do not affect the result, and the break strategy, hyphenation
     * frequency and a text direction heuristic are collected.
     */
    public static TextLayoutParams createTextParams(BaseTextView tv) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.P) {
            return new TextLayoutParams(PlatformTextCompat.getTextMetricsParams(tv));
        }
        TextPaint textPaint = new TextPaint(tv.getPaint());
        TextDirectionHeuristic textDir = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        int breakStrategy = tv.getBreakStrategy();
        int hyphenationFrequency = tv.getHyphenationFrequency();
        // Password fields always lay out left to right, whatever their text direction setting.
        if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDir = TextDirectionHeuristics.LTR;
        } else if (sdk >= Build.VERSION_CODES.P && (tv.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            byte directionality = Character.getDirectionality(PlatformTextCompat.getDigitStrings(DecimalFormatSymbols.getInstance(tv.getTextLocale()))[0].codePointAt(0));
            textDir = directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT && directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ? TextDirectionHeuristics.LTR : TextDirectionHeuristics.RTL;
        } else {
            // Explicit direction settings map one to one; FIRST_STRONG_LTR keeps the initial
            // FIRSTSTRONG_LTR. Other values, such as TEXT_DIRECTION_FIRST_STRONG, follow the
            // layout direction and become FIRSTSTRONG_RTL only in an RTL layout.
            boolean defaultIsRtl = tv.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            switch (tv.getTextDirection()) {
                case View.TEXT_DIRECTION_ANY_RTL:
                    textDir = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case View.TEXT_DIRECTION_LTR:
                    textDir = TextDirectionHeuristics.LTR;
                    break;
                case View.TEXT_DIRECTION_RTL:
                    textDir = TextDirectionHeuristics.RTL;
                    break;
                case View.TEXT_DIRECTION_LOCALE:
                    textDir = TextDirectionHeuristics.LOCALE;
                    break;
                case View.TEXT_DIRECTION_FIRST_STRONG_LTR:
                    break;
                case View.TEXT_DIRECTION_FIRST_STRONG_RTL:
                    textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (defaultIsRtl) {
                        textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    }
                    break;
            }
        }
        return new TextLayoutParams(textPaint, textDir, breakStrategy, hyphenationFrequency);
    }

    public static TypedValue resolveThemeValue(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references down to the final value; null means the theme has no
        // value for attr.
        if (theme.resolveAttribute(attr, value, true)) {
            return value;
        }
        return null;
    }

    /**
     * Copies the shared prefix into a new array: [1, 2, 3] with newLen 2 gives [1, 2], and with
     * newLen 5 gives [1, 2, 3, 0, 0]. A negative length throws.
     */
    public static float[] resizeFloatArray(float[] copyFrom, int newLen) {
        if (newLen < 0) {
            throw new IllegalArgumentException();
        }
        int oldLen = copyFrom.length;
        if (oldLen < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int min = Math.min(newLen, oldLen);
        float[] newData = new float[newLen];
        System.arraycopy(copyFrom, 0, newData, 0, min);
        return newData;
    }

    public static ServerSocket bindServerSocket(int candidate) throws IOException {
        ServerSocket serverSocket = new ServerSocket();
        try {
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), candidate), 1);
            return serverSocket;
        } catch (IOException | RuntimeException e) {
            try {
                serverSocket.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    /**
     * Copies one entry and everything below it, recursing through copyTree. Interruption is
     * checked on entry and again for every buffer. Each entry that is copied gets its metadata
     * written and bumps the shared counter.
     */
    public static void copyTree(Path baseDir, Path sourcePath, Path metadataDir, Path targetPath, HashMap seenFiles, Consumer progressReporter, long[] counter) throws ErrnoException, IOException {
        if (Thread.currentThread().isInterrupted()) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
            return;
        }
        StructStat st = Os.lstat(sourcePath.toString());
        int fileType = st.st_mode & OsConstants.S_IFMT;
        // sockets and pipes are skipped
        if (fileType == OsConstants.S_IFSOCK || fileType == OsConstants.S_IFIFO) {
            return;
        }
        if (fileType == OsConstants.S_IFDIR) {
            // createDirectory fails if targetPath already exists, so callers clear the staging
            // path first.
            Files.createDirectory(targetPath);
            try (DirectoryStream<Path> children = Files.newDirectoryStream(sourcePath)) {
                for (Path child : children) {
                    copyTree(baseDir, child, metadataDir, targetPath.resolve(child.getFileName()), seenFiles, progressReporter, counter);
                }
            }
        } else if (fileType == OsConstants.S_IFLNK) {
            // The link text is copied as it is, without being resolved, so relative links keep
            // pointing relative to their new location.
            Files.createSymbolicLink(targetPath, Files.readSymbolicLink(sourcePath));
        } else if (fileType != OsConstants.S_IFREG) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
            return;
        } else {
            Path sourceCopy = null;
            // A file with more than one link may already have been copied under another name;
            // seenFiles maps its device and inode key to that first copy.
            if (st.st_nlink > 1L) {
                sourceCopy = (Path) seenFiles.get(statToKey(st));
            }
            boolean linked = false;
            if (sourceCopy != null) {
                // hard links are recreated against the first copied path
                try {
                    Os.link(sourceCopy.toString(), targetPath.toString());
                    linked = true;
                } catch (ErrnoException e) {
                    int errno = e.errno;
                    // Permission errors, no support and a cross-device link (EXDEV) fall back to a
                    // full copy; any other link error is rethrown.
                    if (!((errno == OsConstants.EACCES) || (errno == OsConstants.EPERM) || (errno == OsConstants.EOPNOTSUPP) || (errno == OsConstants.EXDEV))) {
                        throw e;
                    }
                }
            }
            if (!linked) {
                // A copy needs the file's size plus 64 MiB (67108864 bytes) of free space on the
                // metadata side; a 10 MiB file therefore needs 74 MiB free.
                if (metadataDir.toFile().getUsableSpace() < st.st_size + 67108864L) {
                    WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
                    return;
                }
                // Copies in 128 KiB chunks and fsyncs before the streams close, so the data is on
                // disk before the metadata and timestamps follow.
                try (FileInputStream input = new FileInputStream(sourcePath.toFile());
                        FileOutputStream output = new FileOutputStream(targetPath.toFile())) {
                    byte[] buffer = new byte[131072];
                    while (true) {
                        int read = input.read(buffer);
                        if (read >= 0) {
                            if (Thread.currentThread().isInterrupted()) {
                                throw new IOException(StringDecoder.decode(new byte[0], ""));
                            }
                            output.write(buffer, 0, read);
                        } else {
                            break;
                        }
                    }
                    output.getFD().sync();
                }
                // Only the first real copy is recorded, so later names for the same inode are
                // hard-linked to it.
                if (st.st_nlink > 1L) {
                    seenFiles.put(statToKey(st), targetPath);
                }
            }
        }
        // Runs for every entry that is not skipped, including hard-linked ones, and for
        // directories only after their children have been created.
        writeMetadata(metadataDir, targetPath, readOrCreateMetadata(baseDir, sourcePath));
        if (fileType != OsConstants.S_IFLNK) {
            try {
                // Copies the extended attributes whose names carry a decoded prefix, except one
                // decoded name. Missing data or no support on either side is ignored.
                for (String name : Os.listxattr(sourcePath.toString())) {
                    if (name.startsWith(StringDecoder.decode(new byte[0], ""))
                            && !name.equals(StringDecoder.decode(new byte[0], ""))) {
                        Os.setxattr(targetPath.toString(), name, Os.getxattr(sourcePath.toString(), name), 0);
                    }
                }
            } catch (ErrnoException e) {
                int errno = e.errno;
                if (errno != OsConstants.EOPNOTSUPP && errno != OsConstants.ENODATA) {
                    throw e;
                }
            }
            // Set last, because creating children would otherwise change a directory's time again;
            // the seconds of st_mtime are scaled to milliseconds.
            Files.setLastModifiedTime(targetPath, FileTime.fromMillis(st.st_mtime * 1000L));
        }
        counter[0] = counter[0] + 1L;
        // Reports every 256 entries, so 1000 entries give reports at 256, 512 and 768.
        if (counter[0] % 256L == 0L) {
            progressReporter.accept(new StringBuilder(StringDecoder.decode(new byte[0], "")).append(counter[0]).append(StringDecoder.decode(new byte[0], "")).toString());
        }
    }
    
    public static int parsePort(String value) {
        // A null value, or one whose trimmed text does not match the decoded pattern, is rejected;
        // a value that matches must also lie in the isValidPort range.
        if (value != null && value.trim().matches(StringDecoder.decode(new byte[0], ""))) {
            int port = Integer.parseInt(value.trim());
            if (isValidPort(port)) {
                return port;
            }
            WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[0], ""));
            return 0;
        }
        WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[0], ""));
        return 0;
    }
    
    public static String getLocalizedQuantityString(int id, int quantity) {
        // The first configured locale is expanded with likely subtags so that a script is filled
        // in even when the locale names none, as ICU does when it turns zh into zh_Hans_CN.
        Locale locale = primaryContext.getResources().getConfiguration().getLocales().get(0);
        ULocale uLocale = ULocale.addLikelySubtags(ULocale.forLocale(locale));
        Context context = StringDecoder.decode(new byte[0], "").equals(uLocale.getScript()) ? primaryContext : fallbackContext;
        // The quantity serves both as the plural selector and as the single format argument, so a
        // string such as "%d files" with quantity 3 reads "3 files".
        return context.getResources().getQuantityString(id, quantity, Integer.valueOf(quantity));
    }

    public static void throwIfStale(Context context, String vmId, long genId, CancellationSignal signal) throws LocalizedIOException {
        // Checks in order: cancellation first, then whether the runtime generation still equals
        // genId, then ColorResolver.checkInstallable for vmId. A changed generation throws a
        // LocalizedIOException with start_first.
        signal.throwIfCanceled();
        if (GuestRuntimeManager.getInstance(context).generation.get() != genId) {
            throw new LocalizedIOException(R.string.start_first, new Object[0]);
        }
        ColorResolver.checkInstallable(context, vmId);
    }

    /**
     * Maps the whole file read-only. The mapping stays valid after the channel and descriptor are
     * closed by the try blocks. A null descriptor or any IOException gives null.
     */
    public static MappedByteBuffer mapReadOnly(Context context, Uri treeUri) {
        try (ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(treeUri, "", null)) {
            if (fileDescriptor == null) {
                return null;
            }
            try (FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
                FileChannel channel = inputStream.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
            }
        } catch (IOException e) {
            return null;
        }
    }
    
    public static void requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
    
    /**
     * Reads the text appearance style attrResId, preferring index 4 and falling back to index 2;
     * the array is recycled before the value is used. An attrResId of 0 or an unresolved value
     * gives 0.
     */
    public static int getDimensionFromAttr(Context context, int attrResId) {
        if (attrResId != 0) {
            TypedArray tintedAttribute = context.obtainStyledAttributes(attrResId, StyleableIds.textAppearance);
            TypedValue typedValue = new TypedValue();
            boolean isResolved = tintedAttribute.getValue(4, typedValue);
            if (!isResolved) {
                isResolved = tintedAttribute.getValue(2, typedValue);
            }
            tintedAttribute.recycle();
            if (isResolved) {
                int unit = typedValue.getComplexUnit();
                int unitValue = typedValue.data;
                // SP values are scaled by density rather than by the font scale, so 14sp at
                // density 2 gives 28 whatever the user's font size; other units go through
                // complexToDimensionPixelSize.
                if (unit == TypedValue.COMPLEX_UNIT_SP) {
                    return Math.round(TypedValue.complexToFloat(unitValue) * context.getResources().getDisplayMetrics().density);
                }
                return TypedValue.complexToDimensionPixelSize(unitValue, context.getResources().getDisplayMetrics());
            }
        }
        return 0;
    }

    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback callback) {
        return callback instanceof ActionModeCallbackWrapper ? ((ActionModeCallbackWrapper) callback).wrappedCallback : callback;
    }

    /**
     * Replaces a decoded directory copy in tempDir with a fresh copy of the live directory in
     * baseDir. The live directory must exist as a real directory, or an IOException is raised
     * before anything changes.
     */
    public static void replaceDirectoryWithProgress(Path baseDir, Path tempDir, ProgressSink progressReporter) throws ErrnoException, IOException {
        Path path = baseDir.resolve(StringDecoder.decode(new byte[0], ""));
        Path tempPath = tempDir.resolve(StringDecoder.decode(new byte[0], ""));
        Path metadataTemp = tempDir.resolve(StringDecoder.decode(new byte[0], ""));
        Path oldPath = tempDir.resolve(StringDecoder.decode(new byte[0], ""));
        if (!Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
            return;
        }
        // recoverBackup runs before any change and again on failure.
        recoverBackup(tempDir);
        deleteEntry(tempDir, metadataTemp);
        long[] sizeTemp = {0L};
        try {
            // The copy is staged, commitMetadata runs, the current copy is renamed to the old
            // path, the staging tree is renamed into its place and tempDir is synced; only then is
            // the old copy deleted. Between the two renames the previous copy exists only under
            // the old path.
            copyTree(baseDir, path, tempDir, metadataTemp, new HashMap<>(), progressReporter, sizeTemp);
            commitMetadata(baseDir, tempDir);
            if (Files.exists(tempPath, LinkOption.NOFOLLOW_LINKS)) {
                Files.move(tempPath, oldPath, StandardCopyOption.ATOMIC_MOVE);
            }
            Files.move(metadataTemp, tempPath, StandardCopyOption.ATOMIC_MOVE);
            AssetCacheInstaller.syncDirectory(tempDir);
            deleteEntry(tempDir, oldPath);
        } catch (Exception exception) {
            try {
                recoverBackup(tempDir);
                deleteEntry(tempDir, metadataTemp);
            } catch (Exception ex) {
                exception.addSuppressed(ex);
            }
            throw exception;
        }
    }

    /**
     * Replays the segments onto target. Six floats carry state between segments: the current
     * point, the last control point and the start of the current subpath. Upper-case commands take
     * absolute coordinates and lower-case ones are relative to the current point.
     */
    public static void applyPathData(PathSegment[] segments, android.graphics.Path target) {
        float[] current = new float[6];
        char prevCmd = 'm';
        for (PathSegment segment : segments) {
            char cmd = segment.type;
            float[] val = segment.params;
            float currentX = current[0];
            float currentY = current[1];
            float ctrlPointX = current[2];
            float ctrlPointY = current[3];
            float currentSegmentStartX = current[4];
            float currentSegmentStartY = current[5];
            int incr;
            // incr is the number of parameters per repetition: arcs 7, cubics 6, H and V 1, Q and
            // S 4, and everything else 2. A segment with 12 values for C therefore draws two
            // curves.
            switch (cmd) {
                case 'A':
                case 'a':
                    incr = 7;
                    break;

                case 'C':
                case 'c':
                    incr = 6;
                    break;

                case 'H':
                case 'V':
                case 'h':
                case 'v':
                    incr = 1;
                    break;

                case 'Q':
                case 'S':
                case 'q':
                case 's':
                    incr = 4;
                    break;

                // Closes the contour and moves back to the subpath start, which becomes the
                // current point and control point. It then falls into default, but z has no
                // values, so nothing else is drawn.
                case 'Z':
                case 'z':
                    target.close();
                    target.moveTo(currentSegmentStartX, currentSegmentStartY);
                    currentX = currentSegmentStartX;
                    currentY = currentSegmentStartY;
                    ctrlPointX = currentSegmentStartX;
                    ctrlPointY = currentSegmentStartY;
                default:
                    incr = 2;
                    break;
            }
            int k = 0;
            while (k < val.length) {
                switch (cmd) {
                    case 'A': {
                        // The arc takes the current point and an absolute end point (val[k + 5],
                        // val[k + 6]), the radii, the rotation and the two flags, where any
                        // non-zero value counts as true.
                        PathSegment.drawArc(target, currentX, currentY, val[k + 5], val[k + 6], val[k + 0], val[k + 1], val[k + 2], val[k + 3] != 0, val[k + 4] != 0);
                        currentX = val[k + 5];
                        currentY = val[k + 6];
                        ctrlPointX = currentX;
                        ctrlPointY = currentY;
                        break;
                    }

                    case 'C':
                        target.cubicTo(val[k + 0], val[k + 1], val[k + 2], val[k + 3], val[k + 4], val[k + 5]);
                        currentX = val[k + 4];
                        currentY = val[k + 5];
                        ctrlPointX = val[k + 2];
                        ctrlPointY = val[k + 3];
                        break;

                    case 'H':
                        target.lineTo(val[k + 0], currentY);
                        currentX = val[k + 0];
                        break;

                    case 'L':
                        target.lineTo(val[k + 0], val[k + 1]);
                        currentX = val[k + 0];
                        currentY = val[k + 1];
                        break;

                    case 'M':
                        currentX = val[k + 0];
                        currentY = val[k + 1];
                        // Only the first pair of an M segment moves the pen and starts a new
                        // subpath; further pairs are drawn as lines, so "M0,0 10,0" draws a line
                        // to (10,0).
                        if (k > 0) {
                            target.lineTo(val[k + 0], val[k + 1]);
                        } else {
                            target.moveTo(val[k + 0], val[k + 1]);
                            currentSegmentStartX = val[k + 0];
                            currentSegmentStartY = val[k + 1];
                        }
                        break;

                    case 'Q':
                        target.quadTo(val[k + 0], val[k + 1], val[k + 2], val[k + 3]);
                        currentX = val[k + 2];
                        currentY = val[k + 3];
                        ctrlPointX = val[k + 0];
                        ctrlPointY = val[k + 1];
                        break;

                    case 'S': {
                        float reflectiveCtrlPointX = currentX;
                        float reflectiveCtrlPointY = currentY;
                        // The first control point mirrors the previous one through the current
                        // point only after a cubic command. After C ends at (10,10) with second
                        // control point (8,6), S uses (12,14); after any other command it uses the
                        // current point.
                        if (prevCmd == 'c' || prevCmd == 's' || prevCmd == 'C' || prevCmd == 'S') {
                            reflectiveCtrlPointX = currentX * 2 - ctrlPointX;
                            reflectiveCtrlPointY = currentY * 2 - ctrlPointY;
                        }
                        target.cubicTo(reflectiveCtrlPointX, reflectiveCtrlPointY, val[k + 0], val[k + 1], val[k + 2], val[k + 3]);
                        ctrlPointX = val[k + 0];
                        ctrlPointY = val[k + 1];
                        currentX = val[k + 2];
                        currentY = val[k + 3];
                        break;
                    }

                    case 'T': {
                        float reflectiveCtrlPointX = currentX;
                        float reflectiveCtrlPointY = currentY;
                        if (prevCmd == 'q' || prevCmd == 't' || prevCmd == 'Q' || prevCmd == 'T') {
                            reflectiveCtrlPointX = currentX * 2 - ctrlPointX;
                            reflectiveCtrlPointY = currentY * 2 - ctrlPointY;
                        }
                        target.quadTo(reflectiveCtrlPointX, reflectiveCtrlPointY, val[k + 0], val[k + 1]);
                        // The reflected point is stored as the control point, so a chain of T
                        // commands keeps mirroring it.
                        ctrlPointX = reflectiveCtrlPointX;
                        ctrlPointY = reflectiveCtrlPointY;
                        currentX = val[k + 0];
                        currentY = val[k + 1];
                        break;
                    }

                    case 'V':
                        target.lineTo(currentX, val[k + 0]);
                        currentY = val[k + 0];
                        break;

                    case 'a':
                        PathSegment.drawArc(target, currentX, currentY, val[k + 5] + currentX, val[k + 6] + currentY, val[k + 0], val[k + 1], val[k + 2], val[k + 3] != 0, val[k + 4] != 0);
                        currentX += val[k + 5];
                        currentY += val[k + 6];
                        ctrlPointX = currentX;
                        ctrlPointY = currentY;
                        break;

                    case 'c':
                        target.rCubicTo(val[k + 0], val[k + 1], val[k + 2], val[k + 3], val[k + 4], val[k + 5]);
                        ctrlPointX = currentX + val[k + 2];
                        ctrlPointY = currentY + val[k + 3];
                        currentX += val[k + 4];
                        currentY += val[k + 5];
                        break;

                    case 'h':
                        target.rLineTo(val[k + 0], 0);
                        currentX += val[k + 0];
                        break;

                    case 'l':
                        target.rLineTo(val[k + 0], val[k + 1]);
                        currentX += val[k + 0];
                        currentY += val[k + 1];
                        break;

                    // Like M but relative, so each pair adds to the current point; the subpath
                    // start is recorded only for the first pair.
                    case 'm':
                        currentX += val[k + 0];
                        currentY += val[k + 1];
                        if (k > 0) {
                            target.rLineTo(val[k + 0], val[k + 1]);
                        } else {
                            target.rMoveTo(val[k + 0], val[k + 1]);
                            currentSegmentStartX = currentX;
                            currentSegmentStartY = currentY;
                        }
                        break;

                    case 'q':
                        target.rQuadTo(val[k + 0], val[k + 1], val[k + 2], val[k + 3]);
                        ctrlPointX = currentX + val[k + 0];
                        ctrlPointY = currentY + val[k + 1];
                        currentX += val[k + 2];
                        currentY += val[k + 3];
                        break;

                    case 's': {
                        float reflectiveCtrlPointX = 0;
                        float reflectiveCtrlPointY = 0;
                        // The reflection is computed as an offset from the current point, because
                        // rCubicTo expects relative control points; without a preceding cubic the
                        // offset is 0, which equals the current point.
                        if (prevCmd == 'c' || prevCmd == 's' || prevCmd == 'C' || prevCmd == 'S') {
                            reflectiveCtrlPointX = currentX - ctrlPointX;
                            reflectiveCtrlPointY = currentY - ctrlPointY;
                        }
                        target.rCubicTo(reflectiveCtrlPointX, reflectiveCtrlPointY, val[k + 0], val[k + 1], val[k + 2], val[k + 3]);
                        ctrlPointX = currentX + val[k + 0];
                        ctrlPointY = currentY + val[k + 1];
                        currentX += val[k + 2];
                        currentY += val[k + 3];
                        break;
                    }

                    case 't': {
                        float reflectiveCtrlPointX = 0;
                        float reflectiveCtrlPointY = 0;
                        if (prevCmd == 'q' || prevCmd == 't' || prevCmd == 'Q' || prevCmd == 'T') {
                            reflectiveCtrlPointX = currentX - ctrlPointX;
                            reflectiveCtrlPointY = currentY - ctrlPointY;
                        }
                        target.rQuadTo(reflectiveCtrlPointX, reflectiveCtrlPointY, val[k + 0], val[k + 1]);
                        // The control point is stored in absolute coordinates so that a following
                        // S, T, s or t can reflect it.
                        ctrlPointX = currentX + reflectiveCtrlPointX;
                        ctrlPointY = currentY + reflectiveCtrlPointY;
                        currentX += val[k + 0];
                        currentY += val[k + 1];
                        break;
                    }

                    case 'v':
                        target.rLineTo(0, val[k + 0]);
                        currentY += val[k + 0];
                        break;

                }
                k += incr;
                // prevCmd is updated after every repetition, so repeated parameters in one S
                // segment reflect against the segment's own previous curve.
                prevCmd = cmd;
            }
            current[0] = currentX;
            current[1] = currentY;
            current[2] = ctrlPointX;
            current[3] = ctrlPointY;
            current[4] = currentSegmentStartX;
            current[5] = currentSegmentStartY;
            prevCmd = segment.type;
        }
    }

    /**
     * Collects files from the tree root and its direct subfolders, then sends them one by one
     * through GuestControl requests while reporting progress. Every exception, checked or not,
     * escapes unchanged through sneakyThrow.
     */
    public static void scanDocumentTree(Context context, String vmId, Uri treeUri, long genId, CancellationSignal signal, FileCopyTask progress) throws IOException, JSONException {
        try {
            throwIfStale(context, vmId, genId, signal);
            ArrayList fileEntries = new ArrayList<>();
            ArrayList tree = new ArrayList<>();
            tree.add(treeUri);
            HashSet seenDocIds = new HashSet<>();
            String rootDocId = DocumentsContract.getDocumentId(treeUri);
            int total = 0;
            // tree grows while it is walked, so the folders added at index 0 are visited in the
            // same loop.
            for (int index = 0; index < tree.size(); index++) {
                Uri currentUri = (Uri) tree.get(index);
                String savedRootDocId = rootDocId;
                // For a subfolder, rootDocId is extended with a decoded separator and the single
                // queried column of that folder, so the path of its files includes the folder. An
                // empty or unreadable result throws package_folder_unreadable.
                if (index != 0) {
                    StringBuilder str = new StringBuilder();
                    str.append(rootDocId);
                    str.append(StringDecoder.decode(new byte[0], ""));
                    String[] projection = {StringDecoder.decode(new byte[0], "")};
                    try (Cursor cursor = context.getContentResolver().query(currentUri, projection, null, null, null, signal)) {
                        if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                            throw new LocalizedIOException(R.string.package_folder_unreadable, new Object[0]);
                        }
                        rootDocId = str.append(cursor.getString(0)).toString();
                    }
                }

                Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(currentUri, DocumentsContract.getDocumentId(currentUri));
                ArrayList children = new ArrayList<>();
                HashSet childDocIds = new HashSet<>();
                String[] childProjection = {
                        StringDecoder.decode(new byte[0], ""),
                        StringDecoder.decode(new byte[0], ""),
                        StringDecoder.decode(new byte[0], ""),
                        StringDecoder.decode(new byte[0], "")};
                try (Cursor cursor = context.getContentResolver().query(childrenUri, childProjection, null, null, null, signal)) {
                    if (cursor == null) {
                        throw new LocalizedIOException(R.string.package_folder_unreadable, new Object[0]);
                    }
                    int rows = 0;
                    while (cursor.moveToNext()) {
                        signal.throwIfCanceled();
                        // The counter includes rows that are skipped below, so a folder listing
                        // more than 10000 rows fails even if most of them are invalid.
                        if (++rows > 10000) {
                            throw new LocalizedIOException(R.string.package_folder_too_many, new Object[0]);
                        }
                        String docId = cursor.getString(0);
                        String displayName = cursor.getString(1);
                        // Rows with no id, no name or an empty name are dropped, as is a second
                        // row with an id already seen in this folder.
                        if (docId == null || displayName == null || displayName.isEmpty() || !childDocIds.add(docId)) {
                            continue;
                        }
                        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(currentUri, docId);
                        // A row is a directory only when its third column equals one fixed decoded
                        // string; a null column means a file.
                        boolean isDirectory = StringDecoder.decode(new byte[]{59, 43, 8, 105, 35, 93, 80, 66, 53, 51, 44, 67, 20, 61, 47, 66, 32, 32, 2, 51, 109, 87, 93, 66, 63, 57, 60, 2, 2, 43}, "")
                                .equals(cursor.getString(2));
                        // A null size column becomes -1, meaning unknown.
                        long size = cursor.isNull(3) ? -1L : cursor.getLong(3);
                        children.add(new DocumentEntry(documentUri, displayName, isDirectory, size));
                    }
                }
                // Sorted by two keys so the upload order does not depend on provider order; the
                // cap of 10000 applies to the running total across all folders.
                children.sort(Comparator.comparing(new DocumentEntryKey((byte) 5)).thenComparing(new DocumentEntryKey((byte) 6)));
                total = children.size() + total;
                if (total > 10000) {
                    throw new LocalizedIOException(R.string.package_folder_too_many, new Object[0]);
                }
                for (Object child : children) {
                    DocumentEntry entry = (DocumentEntry) child;
                    signal.throwIfCanceled();
                    Uri entryUri = entry.uri;
                    String entryName = entry.name;
                    // seenDocIds removes duplicates by document URI across all folders, so an
                    // entry reachable twice is handled once.
                    if (!seenDocIds.add(entryUri.toString())) {
                        continue;
                    }
                    if (entry.isDirectory) {
                        // only folders directly below the tree root are descended into
                        if (index == 0) {
                            tree.add(entry.uri);
                        }
                        continue;
                    }
                    // Names are lowercased with Locale.ROOT so the suffix check does not depend on
                    // the device language; only two decoded suffixes qualify, and more than 4096
                    // matches fail the scan.
                    String lowerName = entryName.toLowerCase(Locale.ROOT);
                    if (!lowerName.endsWith(StringDecoder.decode(new byte[0], ""))
                            && !lowerName.endsWith(StringDecoder.decode(new byte[0], ""))) {
                        continue;
                    }
                    if (fileEntries.size() >= 4096) {
                        throw new LocalizedIOException(R.string.package_folder_too_many, new Object[0]);
                    }
                    String entryPath = rootDocId + StringDecoder.decode(new byte[0], "") + entryName;
                    fileEntries.add(new FileEntry(entry, entryPath, rootDocId));
                }
                // Restores the root id so the next folder's prefix is built from the tree root and
                // not from this folder.
                rootDocId = savedRootDocId;
            }
            progress.reportProgress(0, fileEntries.size());
            throwIfStale(context, vmId, genId, signal);
            // The destination root returned by this request is used in every file request and in
            // the final one.
            String destinationRoot = GuestControl.request(new JSONObject()
                    .put(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""))
                    .put(StringDecoder.decode(new byte[0], ""), DocumentsContract.getDocumentId(treeUri)), -1, 15000)
                    .getString(StringDecoder.decode(new byte[0], ""));
            // set once the transfer has been finished; failures after that skip the abort request
            boolean finished = false;
            try {
                long bytesDue = 0L;
                int copied = 0;
                for (int i = 0; i < fileEntries.size(); i++) {
                    FileEntry fileEntry = (FileEntry) fileEntries.get(i);
                    throwIfStale(context, vmId, genId, signal);
                    DocumentEntry entry = fileEntry.entry;
                    JSONObject fileRequest = new JSONObject()
                            .put(StringDecoder.decode(new byte[]{35, 84, 46, 2, 38, 62, 14}, ""), destinationRoot)
                            .put(StringDecoder.decode(new byte[]{90, 32, 85, 44}, ""), entry.name)
                            .put(StringDecoder.decode(new byte[]{41, 9, 67, 56, 13, 34}, ""), fileEntry.path)
                            .put(StringDecoder.decode(new byte[]{81, 92, 85, 82, 14, 0}, ""), fileEntry.parentId);
                    ParcelFileDescriptor fileDescriptor = null;
                    try {
                        // Cancellation is rethrown at once. Any other failure to open leaves the
                        // descriptor null, and the file is then reported through a request without
                        // a descriptor instead of ending the whole transfer.
                        fileDescriptor = context.getContentResolver().openFileDescriptor(entry.uri, StringDecoder.decode(new byte[0], ""), signal);
                    } catch (OperationCanceledException e) {
                        throw e;
                    } catch (Exception e) {
                        // other open failures leave the descriptor null
                    }
                    try (ParcelFileDescriptor input = fileDescriptor) {
                        if (input == null) {
                            GuestControl.request(fileRequest.put(StringDecoder.decode(new byte[]{55, 40}, ""),
                                    StringDecoder.decode(new byte[]{10, 4, 51, 81, 37, 40, 60, 33, 21, 76, 14}, "")), -1, 15000);
                        } else {
                            // A negative stat size falls back to the size from the listing. If
                            // both are unknown, -1 passes the check, adds 0 to bytesDue and is
                            // still sent with its descriptor.
                            long inputSize = input.getStatSize();
                            if (inputSize < 0L) {
                                inputSize = entry.size;
                            }
                            // Empty files and files over 2 GiB (2147483648 bytes) go through a
                            // request without a descriptor. Files in range add to bytesDue, and a
                            // total above 8 GiB (8589934592 bytes) fails the scan with
                            // package_folder_too_many.
                            if (inputSize != 0L && inputSize <= 2147483648L) {
                                bytesDue += Math.max(0L, inputSize);
                                if (bytesDue > 8589934592L) {
                                    throw new LocalizedIOException(R.string.package_folder_too_many, new Object[0]);
                                }
                                throwIfStale(context, vmId, genId, signal);
                                // The descriptor is passed with the request together with a longer
                                // timeout argument, 300000 instead of 15000; the
                                // try-with-resources block closes it afterwards.
                                GuestControl.request(fileRequest
                                        .put(StringDecoder.decode(new byte[]{62, 52}, ""), StringDecoder.decode(new byte[]{1, 19, 38, 8, 95, 38, 39, 57, 94, 82}, ""))
                                        .put(StringDecoder.decode(new byte[]{29, 89, 55, 31}, ""), inputSize), input.getFd(), 300000);
                            } else {
                                GuestControl.request(fileRequest.put(StringDecoder.decode(new byte[]{21, 18}, ""),
                                        StringDecoder.decode(new byte[]{48, 57, 64, 86, 89, 53, 58, 71, 22, 26, 48}, "")), -1, 15000);
                            }
                        }
                    }
                    copied++;
                    // Progress is reported after each file, whichever of the three requests
                    // handled it.
                    progress.reportProgress(copied, fileEntries.size());
                }
                throwIfStale(context, vmId, genId, signal);
                JSONObject finishResponse = GuestControl.request(new JSONObject()
                        .put(StringDecoder.decode(new byte[]{90, 53}, ""), StringDecoder.decode(new byte[]{47, 18, 28, 14, 4, 62, 63, 1, 3, 48, 56, 12}, "MshmlaYhmYKdelkZ"))
                        .put(StringDecoder.decode(new byte[]{44, 86, 29, 37, 5, 12, 85}, ""), destinationRoot), -1, 15000);
                finished = true;
                // A normal finish returns here. If the signal was cancelled meanwhile, one more
                // request is sent carrying a value taken from the finish response.
                if (!signal.isCanceled()) {
                    return;
                }
                GuestControl.request(new JSONObject()
                        .put(StringDecoder.decode(new byte[]{35, 42}, ""), StringDecoder.decode(new byte[]{82, 6, 12, 2, 92, 21, 2, 25, 63, 31}, ""))
                        .put(StringDecoder.decode(new byte[]{47, 41, 24, 59, 31, 26, 81}, ""),
                                finishResponse.getString(StringDecoder.decode(new byte[]{37, 83, 61, 0, 5, 24, 93}, ""))), -1, 15000);
            } catch (Throwable e) {
                // The abort request is sent only before the finish step and only while the runtime
                // generation still matches. Its own failure is logged and does not replace the
                // original exception, which is rethrown.
                if (!finished && GuestRuntimeManager.getInstance(context).generation.get() == genId) {
                    try {
                        GuestControl.request(new JSONObject()
                                .put(StringDecoder.decode(new byte[]{41, 61}, ""), StringDecoder.decode(new byte[]{90, 7, 67, 27, 10, 47, 36, 23, 32, 50, 11, 29}, ""))
                                .put(StringDecoder.decode(new byte[]{49, 52, 36, 37, 93, 45, 49}, ""), destinationRoot), -1, 15000);
                    } catch (Exception abortError) {
                        Log.w(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""), abortError);
                    }
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static float lerp(float a, float b, float t) {
        // Returns a at t = 0 and b at t = 1; lerp(10, 20, 0.25) is 20 * 0.25 + 10 * 0.75 = 12.5.
        // Values of t outside 0 to 1 extrapolate.
        return b * t + a * (1 - t);
    }

    public static void throwIfFalse(String message, boolean condition) {
        if (condition) {
            return;
        }
        // A false condition passes message on to throwIllegalArgument.
        WindowInsetsApplier.throwIllegalArgument(message);
    }

    public static TypedArray obtainStyledAttributesCompat(Resources res, Resources.Theme theme, AttributeSet attrs, int[] attrsRes) {
        // Without a theme, attributes are read from resources alone and theme references stay
        // unresolved; with a theme, no default style attribute or resource is applied.
        if (theme == null) {
            return res.obtainAttributes(attrs, attrsRes);
        }
        return theme.obtainStyledAttributes(attrs, attrsRes, 0, 0);
    }

    public static int getThemeInt(Context context, int attr, int fallbackInt) {
        TypedValue value = resolveThemeValue(context.getTheme(), attr);
        // Only TYPE_INT_DEC counts, so an integer written in hex (TYPE_INT_HEX) also gives
        // fallbackInt.
        return value != null && value.type == TypedValue.TYPE_INT_DEC ? value.data : fallbackInt;
    }

    public static boolean copyStreamToFile(File file, InputStream in) {
        // Disk writes are allowed on this thread under StrictMode for the duration of the copy,
        // and the previous policy is always restored in finally.
        StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream out = null;
        try {
            // Opening with append false truncates an existing file. The input stream is never
            // closed here, so it stays owned by the caller. Reaching end of stream returns true,
            // an IOException is logged and returns false, and close errors are ignored.
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    return true;
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            StrictMode.setThreadPolicy(prevPolicy);
        }
    }

    public static void moveFileAtomically(Path base, Path source, Path target, boolean requireSymlink) throws ErrnoException, IOException {
        StructStat oldStat = null;
        LinkOption noFollow = LinkOption.NOFOLLOW_LINKS;
        // An existing target must be a symbolic link when requireSymlink is set and a regular file
        // otherwise; anything else is an error, and nothing is moved.
        if (Files.exists(target, new LinkOption[]{noFollow})) {
            boolean validType = requireSymlink
                    ? Files.isSymbolicLink(target)
                    : Files.isRegularFile(target, new LinkOption[]{noFollow});
            if (!validType) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
                return;
            }
            // The old target's stat is taken before the move, because after the replacement its
            // device and inode can no longer be read.
            oldStat = Os.lstat(target.toString());
        }
        Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        // A replaced target that had a single link has lost its inode, so its side metadata file
        // is deleted; with more links, the remaining names still use that key.
        if (oldStat != null && oldStat.st_nlink == 1L) {
            Path scannerResources = base.resolve(StringDecoder.decode(new byte[0], "")
                    .concat(statToKey(oldStat)));
            Files.deleteIfExists(scannerResources);
        }
    }

    /**
     * Generic erasure makes the cast unchecked, so a checked exception can be thrown without being
     * declared. The RuntimeException return type lets callers write throw sneakyThrow(e); the
     * method itself never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
