/*
 * Builds and parses document IDs made of four URI-encoded, colon-joined parts: key, version, token
 * and path. Uri.encode escapes colons, so an ID always splits into exactly four parts. split
 * rejects any ID that does not re-encode to exactly itself.
 */
package unnamed;

import android.net.Uri;

public final class ComplexColor {
    public final String key;
    public final int version;
    public final String token;

    public ComplexColor(String key, int version, String token) {
        this.key = key;
        this.version = version;
        this.token = token;
    }

    public final String documentIdFor(String path) {
        // Key "a b", version 3, token "t" and path "/x" give "a%20b:3:t:%2Fx".
        return Uri.encode(key) + ':' + version + ':' + Uri.encode(token) + ':' + Uri.encode(path);
    }

    public static ComplexColor parse(String documentId) {
        String[] parts = split(documentId);
        return new ComplexColor(Uri.decode(parts[0]), Integer.parseInt(parts[1]), Uri.decode(parts[2]));
    }

    public static String pathOf(String documentId) {
        String path = Uri.decode(split(documentId)[3]);
        SharedStorage.validatePath(path);
        return path;
    }

    public static String[] split(String documentId) {
        String[] parts = documentId.split(":", -1);
        // A non-numeric version throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        if (parts.length != 4 || !new ComplexColor(Uri.decode(parts[0]), Integer.parseInt(parts[1]), Uri.decode(parts[2]))
                .documentIdFor(Uri.decode(parts[3])).equals(documentId)) {
            throw new IllegalArgumentException(documentId);
        }
        return parts;
    }
}
