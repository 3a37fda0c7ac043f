/*
 * Eight launch modes in fixed order, with ordinals running from 0 (DEFAULT) to 7 (REFRESH).
 */
package unnamed;

public enum LaunchMode {
    DEFAULT, PREPARE, OPEN, READ, FINALIZE, SWAP, DONE, REFRESH
}
