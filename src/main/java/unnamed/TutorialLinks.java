/*
 * Maps a dialog type to a tutorial link: null yields null, and every other type yields the help
 * page.
 */
package unnamed;

public final class TutorialLinks {
    public static TutorialLink forType(DialogType type) {
        return type == null ? null : TutorialLink.HELP_PAGE;
    }
}
