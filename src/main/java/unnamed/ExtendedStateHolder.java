/*
 * Final subclass of BufferReader that adds no members of its own.
 */
package unnamed;

public final class ExtendedStateHolder extends BufferReader {
}
