/*
 * Checks that a color XML resource has a gradient or selector root tag and returns a holder for
 * it. Any other root tag, or no tag at all, throws. The constructor keeps none of its arguments.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Shader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ComplexColorHolder {
    public ComplexColorHolder(Shader shader, int color, ColorStateList colorStateList) {
    }

    public static ComplexColorHolder inflate(Resources resources, int resId, Resources.Theme theme) throws Exception {
        XmlPullParser parser = resources.getXml(resId);
        int type;
        // Skips everything before the first start tag, stopping at end of document if there is
        // none.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        if (type != XmlPullParser.START_TAG) throw new XmlPullParserException("No start tag found");
        String name = parser.getName();
        if ("gradient".equals(name) || "selector".equals(name)) {
            // Returns a holder with no shader, color 0 and no state list.
            return new ComplexColorHolder(null, 0, null);
        }
        throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
    }
}
