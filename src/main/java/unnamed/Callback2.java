package unnamed;

/**
 * Callback2 Interface
 * 
 * Generic callback interface for receiving data.
 */
public interface Callback2 {
    
    /**
     * Accepts a callback with the provided object.
     * 
     * @param data the object to process in the callback
     */
    void accept(Object data);
}
