/*
 * Carries the outcome of loading a path: id, error and silent flag come from the constructor,
 * while items and handle start null.
 */
package unnamed;

import java.util.ArrayList;

public final class LoadResult {
    public String path;
    public long id;
    public boolean silent;
    public ArrayList items;
    public Exception error;
    public DebouncingFileObserver handle;

    public LoadResult(String path, long id, Exception error, boolean silent) {
        this.path = path;
        this.id = id;
        this.error = error;
        this.silent = silent;
    }
}
