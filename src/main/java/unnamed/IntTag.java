package unnamed;

/**
 * IntTag Class
 * 
 * Holds an integer value passed to its base class.
 */
public final class IntTag extends BaseIntTag {
    
    /**
     * Constructs a new IntTag with the specified integer value.
     * 
     * @param value the integer value to store
     */
    public IntTag(int value) {
        super(value);
    }
}
