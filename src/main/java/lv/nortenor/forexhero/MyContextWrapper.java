package lv.nortenor.forexhero;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives the activity a context whose resources use the app language rather than the device one.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * Copies base's configuration, sets locale on the copy and wraps a context made from it, so
     * getResources() and getString() on the result use locale. base itself is not changed.
     */
    public static Context wrap(Context base, Locale locale) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new MyContextWrapper(base.createConfigurationContext(configuration));
    }
}
