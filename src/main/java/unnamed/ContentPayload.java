/*
 * Mutable holder for a single ContentInfoSource reference.
 */
package unnamed;

public final class ContentPayload {
    public ContentInfoSource source;
}
