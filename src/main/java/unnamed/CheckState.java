/*
 * Outcome of a check. ColorResolver.isBlocking treats only ACTION as blocking.
 */
package unnamed;

public enum CheckState {
    READY,
    WARNING,
    ACTION,
    UNKNOWN,
    none
}
