/*
 * Computes the padding a rounded rectangle's shadow needs on each axis.
 */
package unnamed;

public final class RoundRectMath {
    public static final double COS_45 = Math.cos(Math.toRadians(45.0d));

    public static float calculateVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        // The vertical padding scales the shadow by 1.5. With shadow 4 and radius 10 it is 6 +
        // 0.293 × 10 ≈ 8.93, and the horizontal padding is about 6.93; without corner padding they
        // are 6 and 4.
        return addPaddingForCorners ? (float) ((maxShadowSize * 1.5f) + ((1.0d - COS_45) * cornerRadius)) : maxShadowSize * 1.5f;
    }

    public static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (maxShadowSize + ((1.0d - COS_45) * cornerRadius)) : maxShadowSize;
    }
}
