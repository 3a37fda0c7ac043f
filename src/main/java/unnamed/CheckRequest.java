/*
 * Pairs a DialogOwner with a generation number and a key, all set once at construction.
 */
package unnamed;

public final class CheckRequest {
    public final DialogOwner owner;
    public final int generation;
    public final String key;

    public CheckRequest(DialogOwner owner, int generation, String key) {
        this.owner = owner;
        this.generation = generation;
        this.key = key;
    }
}
