/*
 * Concrete subclass that adds nothing to VectorDrawableWrapper, so the wrapper can be
 * instantiated; vectorDrawable still has to be assigned before use.
 */
package unnamed;

public final class VectorDrawableWrapperImpl extends VectorDrawableWrapper {
}
