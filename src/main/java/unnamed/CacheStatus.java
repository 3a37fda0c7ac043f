/*
 * Five cache states, IDLE, UNKNOWN, MISSING, STALE and UP_TO_DATE, with ordinals 0 to 4.
 */
package unnamed;

public enum CacheStatus {
    IDLE, UNKNOWN, MISSING, STALE, UP_TO_DATE
}
