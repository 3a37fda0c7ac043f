/*
 * A group node in a vector drawing tree. It holds child groups and paths, plus a pivot, scale,
 * rotation and translation, and the local matrix built from them. The copy constructor copies the
 * whole subtree and records every named group and item in a NodeRegistry. Each setter rebuilds the
 * local matrix only when its value changes, and state changes and update checks go to every child.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;

public final class VectorGroup extends VectorNode {


    public final Matrix matrix = new Matrix();
    /**
     * Holds VectorGroup, VectorPathAttributes or VectorClipPath objects; the copy constructor
     * throws on any other type.
     */
    public final ArrayList children = new ArrayList();

    // Properties for group transformations.
    public float rotation = 0.0f;
    public float pivotX = 0.0f;
    public float pivotY = 0.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float translateX = 0.0f;
    public float translateY = 0.0f;

    /**
     * Starts as identity, which matches the default properties: scale 1 and zero pivot, rotation
     * and translation.
     */
    public final Matrix localMatrix = new Matrix();

    public String groupName = null;

    public VectorGroup() {
    }

    /**
     * Copies the source's already built local matrix rather than recomputing it, then copies the
     * children in order.
     */
    public VectorGroup(VectorGroup copy, NodeRegistry targetsMap) {
        rotation = copy.rotation;
        pivotX = copy.pivotX;
        pivotY = copy.pivotY;
        scaleX = copy.scaleX;
        scaleY = copy.scaleY;
        translateX = copy.translateX;
        translateY = copy.translateY;
        groupName = copy.groupName;
        if (groupName != null) {
            // The group registers itself before its children, so names are added depth first.
            targetsMap.put(groupName, this);
        }
        localMatrix.set(copy.localMatrix);

        final ArrayList clonedChildren = copy.children;
        for (int i = 0; i < clonedChildren.size(); i++) {
            final Object clonedChild = clonedChildren.get(i);
            if (clonedChild instanceof VectorGroup) {
                VectorGroup clonedGroup = (VectorGroup) clonedChild;
                // Nested groups are copied by this same constructor, so the copy reaches any
                // depth.
                children.add(new VectorGroup(clonedGroup, targetsMap));
            } else {
                VectorItem newPath;
                if (clonedChild instanceof VectorPathAttributes) {
                    VectorPathAttributes source = (VectorPathAttributes) clonedChild;
                    VectorPathAttributes copyPath = new VectorPathAttributes(source);
                    newPath = copyPath;
                    // Each stroke, fill and trim field is first set to a fixed default and then
                    // overwritten from the source, so the copy ends with the source's values.
                    copyPath.strokeWidth = 0.0f;
                    copyPath.strokeAlpha = 1.0f;
                    copyPath.fillAlpha = 1.0f;
                    copyPath.trimPathStart = 0.0f;
                    copyPath.trimPathEnd = 1.0f;
                    copyPath.trimPathOffset = 0.0f;
                    copyPath.strokeLineCap = Paint.Cap.BUTT;
                    copyPath.strokeLineJoin = Paint.Join.MITER;
                    copyPath.strokeMiterLimit = 4.0f;
                    copyPath.strokeColor = source.strokeColor;
                    copyPath.strokeWidth = source.strokeWidth;
                    copyPath.strokeAlpha = source.strokeAlpha;
                    copyPath.fillColor = source.fillColor;
                    newPath.fillRule = source.fillRule;
                    copyPath.fillAlpha = source.fillAlpha;
                    copyPath.trimPathStart = source.trimPathStart;
                    copyPath.trimPathEnd = source.trimPathEnd;
                    copyPath.trimPathOffset = source.trimPathOffset;
                    copyPath.strokeLineCap = source.strokeLineCap;
                    copyPath.strokeLineJoin = source.strokeLineJoin;
                    copyPath.strokeMiterLimit = source.strokeMiterLimit;
                } else if (clonedChild instanceof VectorClipPath) {
                    newPath = new VectorClipPath(
                            (VectorClipPath) clonedChild);
                } else {
                    WindowInsetsApplier.throwIllegalState("Unknown object in the tree!");
                    // Reached only if the call above returns; throw null then raises a
                    // NullPointerException.
                    throw null;
                }
                children.add(newPath);
                // Paths with no name are copied but not registered.
                if (newPath.name != null) {
                    targetsMap.put(newPath.name, newPath);
                }
            }
        }
    }

    /**
     * Builds the matrix so that scaling and rotation happen around the pivot. With pivot (10, 10),
     * scale 2 and no rotation or translation, the point (20, 10) moves to (10, 0), scales to (20,
     * 0), then shifts back to (30, 10), while the pivot stays at (10, 10).
     */
    public final void updateLocalMatrix() {
        localMatrix.reset();
        localMatrix.postTranslate(-pivotX, -pivotY);
        localMatrix.postScale(scaleX, scaleY);
        localMatrix.postRotate(rotation, 0, 0);
        localMatrix.postTranslate(translateX + pivotX, translateY + pivotY);
    }

    @Override
    public final boolean hasChildNeedingUpdate() {
        // Stops at the first child that reports a pending update.
        for (int i = 0; i < children.size(); i++) {
            if (((VectorNode) children.get(i)).hasChildNeedingUpdate()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setState(int[] stateSet) {
        boolean setAnyState = false;
        for (int i = 0; i < children.size(); i++) {
            // The non-short-circuit |= makes every child receive the state, even after an earlier
            // child has reported a change.
            setAnyState |= ((VectorNode) children.get(i)).setState(stateSet);
        }
        return setAnyState;
    }

    public String getGroupName() {
        return groupName;
    }

    public Matrix getLocalMatrix() {
        return localMatrix;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    /**
     * As with each setter here, an equal value leaves the matrix alone, and a new value rebuilds
     * it from all the properties.
     */
    public void setPivotX(float pivotX) {
        if (pivotX != this.pivotX) {
            this.pivotX = pivotX;
            updateLocalMatrix();
        }
    }

    public void setPivotY(float pivotY) {
        if (pivotY != this.pivotY) {
            this.pivotY = pivotY;
            updateLocalMatrix();
        }
    }

    public void setRotation(float rotation) {
        if (rotation != this.rotation) {
            this.rotation = rotation;
            updateLocalMatrix();
        }
    }

    public void setScaleX(float scaleX) {
        if (scaleX != this.scaleX) {
            this.scaleX = scaleX;
            updateLocalMatrix();
        }
    }

    public void setScaleY(float scaleY) {
        if (scaleY != this.scaleY) {
            this.scaleY = scaleY;
            updateLocalMatrix();
        }
    }

    public void setTranslateX(float translateX) {
        if (translateX != this.translateX) {
            this.translateX = translateX;
            updateLocalMatrix();
        }
    }

    public void setTranslateY(float translateY) {
        if (translateY != this.translateY) {
            this.translateY = translateY;
            updateLocalMatrix();
        }
    }
}
