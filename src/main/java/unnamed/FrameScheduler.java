/*
 * Keeps one frame scheduler per thread, bound to that thread's Choreographer and Looper.
 * getInstance creates it lazily on first use and caches it in a ThreadLocal.
 */
package unnamed;

import android.os.Looper;
import android.view.Choreographer;

import java.util.ArrayList;

/**
 * 帧调度器：每个线程缓存一个实例，通过 getInstance() 获取。
 */
public final class FrameScheduler {
     public static final ThreadLocal instances = new ThreadLocal();
    public final ArrayList callbacks;
    public DurationScaleListener durationScaleListener;
    public boolean listDirty;
    public final Choreographer choreographer;
    public final Looper looper;
    public final FrameQueue frameQueue;

    public final DispatchRunnable2 postRunnable = new DispatchRunnable2(this, (byte) 1);

    /**
     * The scale starts at 1.0. The constructor sets it to 1.0 again.
     */
    public float durationScale = 1.0f;


    public FrameScheduler(Choreographer choreographer, Looper looper) {
         this.frameQueue = new FrameQueue(0);
        this.callbacks = new ArrayList();
        this.listDirty = false;
        this.durationScale = 1.0f;
        this.choreographer = choreographer;
        this.looper = looper;
    }

    /**
     * Later calls on the same thread return the cached instance. Choreographer.getInstance throws
     * on a thread without a Looper, so the first call must come from a looper thread.
     */
    public static FrameScheduler getInstance() {
        ThreadLocal threadLocal = instances;
        if (threadLocal.get() == null) {
            threadLocal.set(new FrameScheduler(Choreographer.getInstance(), Looper.myLooper()));
        }
        return (FrameScheduler) threadLocal.get();
    }
}
