/*
 * Contract for gradient sources: it exposes their color stops and opacity, plus reversed, scaled
 * or recolored ColorStop variants.
 */
package unnamed;

public interface ShaderBuilder {
    ColorStop[] getGradients();

    boolean isOpaque();

    ColorStop reversed();

    ColorStop scaled(float f);

    ColorStop withColors(int[] colors);
}
