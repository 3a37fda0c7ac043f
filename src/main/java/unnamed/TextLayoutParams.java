/*
 * Value holder for the settings that drive text layout: a TextPaint, a text direction heuristic, a
 * line-break strategy and a hyphenation frequency, taken either from a PrecomputedText.Params or
 * from separate arguments. equals, hashCode and toString read the paint's attributes on every
 * call, so they follow later changes to the held paint object.
 */
package unnamed;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {
    public final TextPaint paint;
    public final TextDirectionHeuristic textDir;
    public final int breakStrategy;
    public final int hyphenationFrequency;


    public TextLayoutParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDir = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    /**
     * The paint argument is stored by reference, so changing that TextPaint afterwards changes
     * this object's equality, hash and string form.
     */
    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic textDir,
                             int breakStrategy, int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new PrecomputedText.Params.Builder(paint)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(textDir)
                    .build();
        }
        this.paint = paint;
        this.textDir = textDir;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TextLayoutParams)) {
            return false;
        } else {
            TextLayoutParams other = (TextLayoutParams)o;
            // Paint state is compared attribute by attribute (size, scale, skew, letter spacing,
            // feature settings, flags, locales, typeface) rather than by paint identity, while
            // textDir is compared by reference; TextUtils.equals lets two null feature settings
            // match, and a null typeface only matches another null.
            return this.breakStrategy == other.breakStrategy && this.hyphenationFrequency == other.hyphenationFrequency && this.paint.getTextSize() == other.paint.getTextSize() && this.paint.getTextScaleX() == other.paint.getTextScaleX() && this.paint.getTextSkewX() == other.paint.getTextSkewX() && this.paint.getLetterSpacing() == other.paint.getLetterSpacing() && TextUtils.equals(this.paint.getFontFeatureSettings(), other.paint.getFontFeatureSettings()) && this.paint.getFlags() == other.paint.getFlags() && this.paint.getTextLocales().equals(other.paint.getTextLocales()) && (this.paint.getTypeface() == null ? other.paint.getTypeface() == null : this.paint.getTypeface().equals(other.paint.getTypeface())) && this.textDir == other.textDir;
        }
    }

    @Override
    public int hashCode() {
        // Combines the paint's attributes with direction, break strategy and hyphenation
        // frequency; Objects.hash accepts null entries such as a missing typeface.
        return Objects.hash(new Object[]{this.paint.getTextSize(), this.paint.getTextScaleX(), this.paint.getTextSkewX(), this.paint.getLetterSpacing(), this.paint.getFlags(), this.paint.getTextLocales(), this.paint.getTypeface(), this.paint.isElegantTextHeight(), this.textDir, this.breakStrategy, this.hyphenationFrequency});
    }

    @Override
    public String toString() {
        // Prints elegant text height and font variation settings besides the compared attributes,
        // but leaves out font feature settings.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("textSize=").append(this.paint.getTextSize());
        sb.append(", textScaleX=").append(this.paint.getTextScaleX());
        sb.append(", textSkewX=").append(this.paint.getTextSkewX());
        sb.append(", letterSpacing=").append(this.paint.getLetterSpacing());
        sb.append(", elegantTextHeight=").append(this.paint.isElegantTextHeight());
        sb.append(", textLocale=").append(this.paint.getTextLocales());
        sb.append(", typeface=").append(this.paint.getTypeface());
        sb.append(", variationSettings=").append(this.paint.getFontVariationSettings());
        sb.append(", textDir=").append(this.textDir);
        sb.append(", breakStrategy=").append(this.breakStrategy);
        sb.append(", hyphenationFrequency=").append(this.hyphenationFrequency);
        sb.append("}");
        return sb.toString();
    }
}
