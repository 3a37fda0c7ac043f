/*
 * Immutable record of one launch: its id, unique id, status text resource, playback progress and
 * three outcome flags. withProgress returns a changed copy rather than changing this instance, so
 * holders of the old record never see the change.
 */
package unnamed;

public final class PendingLaunch {
    public final long launchId;
    public final String uniqueId;
    public final int statusResId;
    public final PlaybackProgress progress;
    public final boolean started;
    public final boolean accepted;
    public final boolean failed;

    public PendingLaunch(long launchId, String uniqueId, String displayName, int statusResId, PlaybackProgress progress,
            boolean started, boolean accepted, boolean failed) {
        this.launchId = launchId;
        this.uniqueId = uniqueId;
        this.statusResId = statusResId;
        this.progress = progress;
        this.started = started;
        this.accepted = accepted;
        this.failed = failed;
    }

    public final PendingLaunch withProgress(PlaybackProgress progress, boolean accepted, boolean failed) {
        // The copy keeps launchId, uniqueId, statusResId and started, and swaps in only the
        // progress, accepted and failed values.
        return new PendingLaunch(launchId, uniqueId, null, statusResId, progress, started, accepted, failed);
    }
}
