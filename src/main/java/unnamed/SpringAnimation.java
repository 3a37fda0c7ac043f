/*
 * Animates one float property of a target object toward a final position with a spring. Each
 * property has a smallest visible change, which sets the spring's stop thresholds. Starting adds
 * the animation to the shared FrameScheduler callback list. The first registration posts a
 * Choreographer frame callback and, on Android 13 and later, tracks the animator duration scale.
 * Starting and ending must happen on the scheduler's looper thread, and each frame writes the
 * value back through the property and prunes cleared update listeners.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.Choreographer;

import java.util.ArrayList;

public final class SpringAnimation {
    /**
     * Position codes passed to the ViewFloatProperty constructors below.
     */
    private static final byte POS_ALPHA = 0;
    private static final byte POS_SCALE_X = 1;
    private static final byte POS_SCALE_Y = 2;
    private static final byte POS_TRANSLATION_X = 3;
    private static final byte POS_TRANSLATION_Y = 4;
    private static final byte POS_TRANSLATION_Z = 5;
    public static final ViewFloatProperty TRANSLATION_X = new ViewFloatProperty(POS_TRANSLATION_X);
    public static final ViewFloatProperty SCALE_X = new ViewFloatProperty(POS_SCALE_X);
    public static final ViewFloatProperty SCALE_Y = new ViewFloatProperty(POS_SCALE_Y);
    public static final ViewFloatProperty TRANSLATION_Y = new ViewFloatProperty(POS_TRANSLATION_Y);

    public final void animateToFinalPosition(float finalPosition) {
        // While already running, the new target is only kept in pendingStartValue, and the
        // thresholds, thread check and registration are all skipped.
        if (running) {
            this.pendingStartValue = finalPosition;
            return;
        }

        // The spring is created on the first call and reused afterwards, with only its final
        // position updated.
        SpringSimulation springForce = this.springForce;
        if (springForce == null) {
            springForce = new SpringSimulation(finalPosition);
            this.springForce = springForce;
        }

        springForce.finalPosition = finalPosition;
        double position = finalPosition;
        // Infinite targets fail these range checks, which compare in double.
        if (position > Float.MAX_VALUE) {
            WindowInsetsApplier.throwUnsupported("Final position of the spring cannot be greater than the max value.");
            return;
        }
        if (position < -Float.MAX_VALUE) {
            WindowInsetsApplier.throwUnsupported("Final position of the spring cannot be less than the min value.");
            return;
        }
        // For a translation property with minVisibleChange 0.1, the value threshold is about 0.075
        // and the velocity threshold about 4.69. For alpha with 0.00390625 they are about 0.00293
        // and 0.183.
        springForce.valueThreshold = Math.abs((double) (minVisibleChange * 0.75F));
        springForce.velocityThreshold = springForce.valueThreshold * 62.5;
        // The caller must be on the scheduler's looper thread, otherwise an
        // AndroidRuntimeException is thrown.
        if (Thread.currentThread() != FrameScheduler.getInstance().looper.getThread()) {
            throw new AndroidRuntimeException("Animations may only be started on the same thread as the animation handler");
        }
        if (!running) {
            running = true;
            // The start value is read from the target unless the animation is already marked
            // started.
            if (!started) {
                this.value = property.readValue(target);
            }
            if (value > Float.MAX_VALUE || value < -Float.MAX_VALUE) {
                WindowInsetsApplier.throwIllegalArgument("Starting value need to be in between min value and max value");
                return;
            }
            FrameScheduler scheduler = FrameScheduler.getInstance();
            ArrayList callbacks = scheduler.callbacks;
            // The first registered animation starts the frame loop.
            if (callbacks.size() == 0) {
                DispatchRunnable2 frameCallback = scheduler.postRunnable;
                scheduler.choreographer.postFrameCallback(new FrameCallbackAdapter(frameCallback));
                // On Android 13 and later, the current duration scale is copied and a listener is
                // registered once per scheduler to follow later changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    scheduler.durationScale = ValueAnimator.getDurationScale();
                    if (scheduler.durationScaleListener == null) {
                        DurationScaleListener listener = new DurationScaleListener(scheduler);
                        scheduler.durationScaleListener = listener;
                        ValueAnimator.registerDurationScaleChangeListener(listener);
                    }
                }
            }
            // The contains check keeps the animation in the list only once, even when it is
            // registered again.
            if (!callbacks.contains(this)) {
                callbacks.add(this);
            }
        }
    }

    public final void endAnimation() {
        // springForce must already exist, which means animateToFinalPosition has been called, or
        // reading dampingRatio throws NullPointerException. A zero or negative damping ratio is
        // rejected.
        final SpringSimulation spring = springForce;
        if (spring.dampingRatio > 0.0) {
            if (Thread.currentThread() != FrameScheduler.getInstance().looper.getThread()) {
                throw new AndroidRuntimeException("Animations may only be started on the same thread as the animation handler");
            }
            // Ending only sets pendingStart while running; nothing stops here.
            if (running) {
                pendingStart = true;
            }
        } else {
            WindowInsetsApplier.throwUnsupported("Spring animations can only come to an end when there is damping");
        }
    }

    public final void doAnimationFrame(float x) {
        property.writeValue(target, x);
        // Any non-null update listener stops the frame through throwIllegalState.
        for (int i = 0; i < updateListeners.size(); i++) {
            if (updateListeners.get(i) != null) {
                updateListeners.get(i).getClass();
                WindowInsetsApplier.throwIllegalState("Unexpected update listener");
                return;
            }
        }
        // Drop listeners that were cleared.
        for (int i = updateListeners.size() - 1; i >= 0; i--) {
            // Walking backward keeps the indices of unvisited entries valid while entries are
            // removed.
            if (updateListeners.get(i) == null) {
                updateListeners.remove(i);
            }
        }
    }

    public final Object target;
    public final BaseBehavior property;
    public SpringSimulation springForce;
    public float pendingStartValue;
    public boolean pendingStart;
    public float minVisibleChange;
    public float value;
    public boolean started;
    public boolean running;
    public final ArrayList endListeners;
    public long lastUpdateTime;
    public float velocity;
    public final ArrayList updateListeners;

    public SpringAnimation(Object target, BaseBehavior property) {
        this.velocity = 0.0F;
        // value and pendingStartValue start at Float.MAX_VALUE. With started false,
        // animateToFinalPosition reads the real start value from the property before it checks
        // value.
        this.value = Float.MAX_VALUE;
        this.started = false;
        this.running = false;
        this.lastUpdateTime = 0L;
        this.endListeners = new ArrayList();
        this.updateListeners = new ArrayList();
        this.target = target;
        this.property = property;
        // Static constants are set when the class loads, before any constructor runs, so ALPHA and
        // TRANSLATION_Z, declared below, are already assigned here. Translations use 0.1, alpha
        // 1/256, scale 0.002 and any other property 1.
        if (this.property == TRANSLATION_X || this.property == TRANSLATION_Y || this.property == TRANSLATION_Z) {
            this.minVisibleChange = 0.1F;
        } else if (this.property == ALPHA) {
            this.minVisibleChange = 0.00390625F;
        } else if (this.property == SCALE_X || this.property == SCALE_Y) {
            this.minVisibleChange = 0.002F;
        } else {
            this.minVisibleChange = 1.0F;
        }

        this.springForce = null;
        this.pendingStartValue = Float.MAX_VALUE;
        this.pendingStart = false;
    }

    public static final ViewFloatProperty ALPHA = new ViewFloatProperty(POS_ALPHA);
    public static final ViewFloatProperty TRANSLATION_Z = new ViewFloatProperty(POS_TRANSLATION_Z);
}
