package unnamed;

/**
 * Transform Interface
 * 
 * Common interface for data transformation operations.
 */
public interface Transform {
    
    /**
     * Applies a transformation to the input object.
     * 
     * @param input the object to transform
     * @return the transformed object
     */
    Object apply(Object input);
}
