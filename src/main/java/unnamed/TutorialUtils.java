package unnamed;

import android.content.Context;
import android.os.LocaleList;

import java.util.Locale;

public final class TutorialUtils {
    public static Locale getAppLocale(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }
}
