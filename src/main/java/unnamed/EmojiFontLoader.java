/*
 * Loads an emoji font off the main thread. setConfig stores the config under the lock. If the
 * config is still set, it lazily creates a one-thread pool and submits a loading task. reset
 * clears the config and handler and shuts down the pool this loader created. fetchFontsBlocking
 * performs the synchronous fetch: it sends the single font request and returns the first font, or
 * throws on any failure.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Emoji 字体加载器：实现 StateListener，在后台线程异步加载 Emoji 字体。
 */
public final class EmojiFontLoader implements StateListener {
    /**
     * Executor that setConfig submits to. It is created together with loaderExecutor and cleared
     * by reset.
     */
    public ThreadPoolExecutor executor;
    public Handler handler;
    public ColorResolver config;
    /**
     * The pool this loader owns. reset shuts it down.
     */
    public ThreadPoolExecutor loaderExecutor;
    /**
     * Guards config, handler and both executor fields.
     */
    public final Object lock = new Object();
    public final Context appContext;
    public final FontRequest requestProvider;

    public EmojiFontLoader(Context context, FontRequest fontRequestProvider) {
        CompatUtils.requireNonNull(context, "Context cannot be null");
        // Only the application context is kept, not the context passed in.
        this.appContext = context.getApplicationContext();
        this.requestProvider = fontRequestProvider;
    }

    public final void reset() {
        synchronized (this.lock) {
            this.config = null;
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacks(null);
            }
            this.handler = null;
            ThreadPoolExecutor threadPoolExecutor = this.loaderExecutor;
            if (threadPoolExecutor != null) {
                // shutdown lets already queued tasks finish but rejects new ones. A later
                // setConfig builds a fresh pool because executor is nulled.
                threadPoolExecutor.shutdown();
            }
            this.executor = null;
            this.loaderExecutor = null;
        }
    }

    /**
     * Fetches the font synchronously and returns the first result; throws on failure.
     */
    public final FontInfo fetchFontsBlocking() {
        TextDirectionHelper result;
        try {
            Context context = this.appContext;
            // The one request is wrapped in an unmodifiable one-element list. A null request fails
            // here with a NullPointerException.
            FontRequest[] requestArray = {this.requestProvider};
            ArrayList requests = new ArrayList(1);
            Object request = requestArray[0];
            Objects.requireNonNull(request);
            requests.add(request);
            result = FontProvider.fetchFonts(context, Collections.unmodifiableList(requests));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("provider not found", e);
        }
        // A true defaultIsRtl is treated as status 1, giving the exception message "fetchFonts
        // failed (1)".
        int status = result.defaultIsRtl ? 1 : 0;
        if (status != 0) {
            throw new RuntimeException("fetchFonts failed (" + status + ")");
        }
        // The first entry of the result list must be a non-empty FontInfo array. Only its first
        // element is returned.
        FontInfo[] fonts = (FontInfo[]) ((List) result.heuristic).get(0);
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    @Override
    public final void setConfig(ColorResolver colorResolver) {
        synchronized (this.lock) {
            this.config = colorResolver;
        }
        // A separate locked block re-checks config. If reset runs between the two blocks, config
        // is null and no task is scheduled.
        synchronized (this.lock) {
            if (this.config != null) {
                Executor executor = this.executor;
                if (executor == null) {
                    NamedThreadFactory2 threadFactory = new NamedThreadFactory2("emojiCompat");
                    // Core size 0, at most one thread, an unbounded queue and a 15-second idle
                    // timeout. Together these make tasks run one at a time in submission order,
                    // and the thread exits when idle.
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0,
                            1,
                            15L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingDeque(),
                            threadFactory);
                    threadPoolExecutor.allowCoreThreadTimeOut(true);
                    this.loaderExecutor = threadPoolExecutor;
                    this.executor = threadPoolExecutor;
                    executor = threadPoolExecutor;
                }
                // Each setConfig call with a non-null config submits another task, even when the
                // pool already exists.
                executor.execute(new DispatchRunnable2(this, (byte) 11));
            }
        }
    }
}
