/*
 * Action a CheckItem carries. NONE means the item offers no action.
 */
package unnamed;

public enum CheckAction {
    NONE,
    CHILD_PROCESSES,
    DEVELOPER_OPTIONS,
    NOTIFICATIONS,
    APP_SETTINGS,
    BATTERY
}
