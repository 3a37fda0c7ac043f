package unnamed;

import java.util.ArrayList;

public final class LoadResult {
    public ArrayList items;
    public Exception error;
    public DebouncingFileObserver handle;
}
