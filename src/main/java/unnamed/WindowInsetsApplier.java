/*
 * One class serving both as a set of static throw helpers and as a byte-tagged implementation of
 * three callback interfaces, with five shared instances carrying kind codes 21 to 25.
 * applyWindowInsets turns the system insets for type mask 647 into the view's padding and returns
 * insets with those types zeroed and the display cutout cleared, so views receiving the result see
 * none of them. apply ignores its argument and returns a random Integer.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import com.dalbelix.app.MainActivity;

import java.io.IOException;

public final class WindowInsetsApplier implements CompatInsetsListener, Transform, ExtraInsetsListener {
   public static final WindowInsetsApplier KIND_PADDING = new WindowInsetsApplier((byte) 21);
    public static final WindowInsetsApplier KIND_MARGIN = new WindowInsetsApplier((byte) 22);
    public static final WindowInsetsApplier KIND_BOUNDS = new WindowInsetsApplier((byte) 23);
    public static final WindowInsetsApplier KIND_CONSUME = new WindowInsetsApplier((byte) 24);
    public static final WindowInsetsApplier KIND_REPLACE = new WindowInsetsApplier((byte) 25);
    public final byte kind;

    public WindowInsetsApplier(byte kind) {
        this.kind = kind;
    }

    /**
     * Every throw helper here always throws, so a call never returns normally; message pieces are
     * joined in argument order with no separators added.
     */
    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwFragmentInstantiation(Object fragment, Object context, Throwable cause) {
        // Fragment and context are appended back to back, so fragment "A" and context "B" give
        // "Unable to instantiate fragment AB".
        throw new FragmentInstantiationException("Unable to instantiate fragment " + fragment + context, cause);
    }

    public static void throwIllegalStateWithCause(Object a, Object b, Object c, Throwable cause) {
        // Starting from an empty string lets any a, b or c, including null, convert to text, so a
        // null a gives a message beginning "null".
        throw new IllegalStateException("" + a + b + c, cause);
    }

    public static void throwIOException(String message) {
        // Throws the checked exception without declaring it.
        try {
            throw new IOException(message);
        } catch (Throwable th) {
            // rethrow always throws the IOException itself, so this outer throw is never reached
            // and only makes the catch block end in a throw.
            throw rethrow(th);
        }
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwRuntime(String prefix, Object value, Throwable cause) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString(), cause);
    }

    public static void throwFragment(Object fragment, Object context) {
        throw new HostRuntimeException("Fragment " + fragment + context);
    }

    public static void throwIllegalArgumentArgs(String prefix, Object value, Object extra1, Object extra2) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).append(extra1).append(extra2).toString());
    }

    public static void throwWrapperNotFound(Object key, Object collection) {
        throw new IllegalStateException("Cannot find wrapper for " + key + ", seems like it is not bound by this adapter: " + collection);
    }

    public static void throwIllegalArgumentLong(String prefix, long value) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIllegalStateArgs(Object a, Object b, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(a).append(b).toString());
    }

    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    /**
     * Pieces join in order, so prefix "Index: ", 5, key ", Size: " and 3 give "Index: 5, Size: 3".
     */
    public static void throwIndexOutOfBounds(String prefix, int index, Object key, int size) {
        throw new IndexOutOfBoundsException(new StringBuilder(prefix).append(index).append(key).append(size).toString());
    }

    /**
     * Unlike throwIOException this declares IOException, so callers must catch or declare it.
     */
    public static void throwIOExceptionWithPrefix(Object value, String prefix) throws IOException {
        throw new IOException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIllegalArgumentWithPrefix(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }    

    @Override
    public WindowInsetsCompat2 applyWindowInsets(View target, WindowInsetsCompat2 insets) {
        int i = MainActivity.DEFAULT_MODE;
        // Passes the view's display, which is null while the view is detached, together with the
        // insets to DisplayInsetsUtils before the insets are read.
        DisplayInsetsUtils.applyDisplayInsets(target.getDisplay(), insets);
        InsetsCompat systemInsets = insets.insets.getInsetsForType(647);
        target.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
        // Chooses the builder by platform level: API 34 and up, 30 and up, 29, and the oldest form
        // for everything below.
        InsetsBuilderBase itemBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? new Api34InsetsBuilder(insets) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new ItemChangeCallback(insets) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new InsetsBuilderCompat(insets) : new WindowInsetsCompat(insets);
        InsetsCompat insetsCompat = InsetsCompat.ZERO;
        // Zeroing both the visible and the ignoring-visibility values for the same mask, and
        // dropping the cutout, marks these insets as already handled for whoever receives the
        // result.
        itemBuilder.setInsets(647, insetsCompat);
        itemBuilder.setInsetsIgnoringVisibility(647, insetsCompat);
        itemBuilder.setDisplayCutout(null);
        return itemBuilder.build();
    }

    @Override
    public Object apply(Object obj) {
        AbstractRandomSource source = RandomHolder.DEFAULT;
        // nextInt(2147418112) yields 0 to 2147418111, and adding 65536 gives 65536 to 2147483647,
        // Integer.MAX_VALUE, so the sum never overflows and is never below 65536.
        return Integer.valueOf(RandomHolder.DEFAULT.getRandom().nextInt(2147418112) + 65536);
    }

    /**
     * The cast to T is erased and unchecked, so any Throwable, checked or not, is thrown unchanged
     * while the declared return type lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
