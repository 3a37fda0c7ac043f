package unnamed;

import java.util.function.Consumer;

/**
 * ModeConsumer Class
 * 
 * A consumer that forwards each value to its target together with a stored value.
 */
public final class ModeConsumer implements Consumer {
    
    /**
     * Operation mode identifier
     */
    public final byte mode;
    
    /**
     * Target runtime manager
     */
    public final GuestRuntimeManager target;
    
    /**
     * Associated value or identifier
     */
    public final long value;
    
    /**
     * Constructs a new ModeConsumer with the specified parameters.
     * 
     * @param target the runtime manager to operate on
     * @param value the associated value or identifier
     * @param mode the operation mode
     */
    public ModeConsumer(GuestRuntimeManager target, long value, byte mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }
    
    /**
     * Accepts an object for consumption.
     * 
     * <p>The object is passed to the target together with the stored value.</p>
     * 
     * @param object the object to consume
     */
    @Override
    public final void accept(Object object) {
        byte dispatchMode = this.mode;
        long targetValue = this.value;
        GuestRuntimeManager targetManager = this.target;
        PlaybackProgress completionEvent = (PlaybackProgress) object;
        
        switch (dispatchMode) {
            case 0:
                targetManager.updateConfig(targetValue, completionEvent);
                return;
            default:
                targetManager.updateConfig(targetValue, completionEvent);
                return;
        }
    }
}
