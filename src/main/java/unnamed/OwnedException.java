/*
 * Unchecked exception that carries a detail message and a required non-null RetainedFragment
 * owner.
 */
package unnamed;

import java.util.Objects;

public final class OwnedException extends RuntimeException {

    public final RetainedFragment owner;

    public OwnedException(final RetainedFragment owner, final String detailMessage) {
        super(detailMessage);
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
}
