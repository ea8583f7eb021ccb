/*
 * Reads string and plural resources in an explicitly chosen language rather than the device's,
 * using a resources object built from a copied configuration with that locale. The variants
 * without a context use the application instance and its default app language.
 */
package cz.privotec.treecheck.classes.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import cz.privotec.treecheck.TCApplication;

import java.util.Locale;

public class LocaleHelper {

    public static String getString(int resId) {
        return getStringByLocal(TCApplication.mInstance, resId, TCApplication.mInstance.defaultTCLanguage());
    }

    public static String getQuantityString(int resId, int quantity) {
        return getQuantityStringByLocal(TCApplication.mInstance, resId, quantity, TCApplication.mInstance.defaultTCLanguage());
    }

    public static String getStringByLocal(Context context, int resId, String locale ) {
        return getResources(context, locale).getString(resId);
    }

    public static String getQuantityStringByLocal(Context context, int resId, int quantity, String locale ) {
        return getResources(context, locale).getQuantityString(resId, quantity);
    }

    /**
     * The configuration is copied so the passed context keeps its own locale. A new configuration
     * context is created on every call, and nothing is cached.
     */
    private static Resources getResources(Context context, String locale ) {
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(new Locale(locale));

        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }
}
