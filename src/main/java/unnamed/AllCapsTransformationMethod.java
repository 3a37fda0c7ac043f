package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformationMethod implements TransformationMethod {

    public AllCapsTransformationMethod(Context context) {
        this.locale = context.getResources().getConfiguration().getLocales().get(0);
    }

    @Override
    public final CharSequence getTransformation(final CharSequence charSequence, final View view) {
       if (charSequence != null) {
          // Case mapping uses the locale field, so output can differ by locale. Null text passes
          // through as null.
          return charSequence.toString().toUpperCase(this.locale);
       } else {
          return null;
       }
    }

    @Override
    public final void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction, Rect previouslyFocusedRect) {
    }


    public final Locale locale;
}
