package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ComplexColorHolder {
    public final Shader shader;
    public final ColorStateList colorStateList;
    public int color;

    public ComplexColorHolder(Shader shader, int color, ColorStateList colorStateList) {
        this.shader = shader;
        this.color = color;
        this.colorStateList = colorStateList;
    }

    public static ComplexColorHolder inflate(Resources resources, int resId, Resources.Theme theme) throws Exception {
        XmlPullParser parser = resources.getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        if (type != XmlPullParser.START_TAG) throw new XmlPullParserException("No start tag found");
        String name = parser.getName();
        if ("gradient".equals(name)) {
            int[] gradientAttrs = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.startX,
                    android.R.attr.startY, android.R.attr.endX, android.R.attr.endY};
            TypedArray a = theme == null ? resources.obtainAttributes(attrs, gradientAttrs) : theme.obtainStyledAttributes(attrs, gradientAttrs, 0, 0);
            Shader gradient = new LinearGradient(a.getFloat(2, 0f), a.getFloat(3, 0f), a.getFloat(4, 0f), a.getFloat(5, 0f),
                    a.getColor(0, 0), a.getColor(1, 0), Shader.TileMode.CLAMP);
            a.recycle();
            return new ComplexColorHolder(gradient, 0, null);
        }
        if ("selector".equals(name)) {
            ColorStateList list = ColorStateList.createFromXml(resources, parser, theme);
            return new ComplexColorHolder(null, list.getDefaultColor(), list);
        }
        throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
    }
}
