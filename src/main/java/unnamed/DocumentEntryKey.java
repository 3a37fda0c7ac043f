/*
 * Sort-key extractor for document entries. Kind 5 yields a Boolean that is false for directories,
 * so ascending order lists directories first. Any other kind yields the name lowercased with
 * Locale.ROOT, so ordering does not depend on the device locale.
 */
package unnamed;

import java.util.Locale;
import java.util.function.Function;

public final class DocumentEntryKey implements Function<DocumentEntry, Comparable> {
    public final byte kind;

    public DocumentEntryKey(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Comparable apply(DocumentEntry entry) {
        if (kind == 5) return Boolean.valueOf(!entry.isDirectory);
        return entry.name.toLowerCase(Locale.ROOT);
    }
}
