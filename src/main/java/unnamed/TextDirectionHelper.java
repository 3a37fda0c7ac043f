/*
 * Holds, in final fields, a boolean flag and a list of FontInfo arrays given at construction.
 */
package unnamed;

import java.util.List;

public final class TextDirectionHelper {
    public final boolean defaultIsRtl;
    public final List<FontInfo[]> heuristic;

    public TextDirectionHelper(boolean failed, List<FontInfo[]> fonts) {
        this.defaultIsRtl = failed;
        this.heuristic = fonts;
    }
}
