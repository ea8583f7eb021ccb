/*
 * Holds the server addresses the app talks to and the Montserrat font variants; each enum constant
 * maps to a bundled font resource that is loaded on demand.
 */
package cz.privotec.treecheck.classes.helpers;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import cz.privotec.treecheck.R;

public class TCConstants {

    private static final String API_VERSION = "v0";
    private static final String BASE_API_URL = "/api";
    public static final String BASE_DOMAIN_URL = "https://api-host.example";
    public static final String API_URL = BASE_DOMAIN_URL + BASE_API_URL + "/" + API_VERSION + "/";
    public static final String INTERNAL_IMAGES_URL = "https://images-host.example/test/";
    /**
     * Java system property that, when set (for example to http://127.0.0.1:8080), replaces the
     * scheme and host of the server addresses the app uses; unset, they stay as given.
     */
    public static final String SERVER_PROPERTY = "treecheck.server";

    /**
     * Strips a leading lowercase scheme and host, up to the first slash, and prepends the property
     * value, so API_URL becomes the property value followed by /api/v0/. A URL without such a
     * prefix is kept whole and simply prefixed.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? url : server + url.replaceFirst("^[a-z]+://[^/]+", "");
    }


    public enum MontserratFont
    {
        regular(R.font.montserrat_regular),
        extraBold(R.font.montserrat_extra_bold),
        boldItalic(R.font.montserrat_bold_italic),
        black(R.font.montserrat_black),
        medium(R.font.montserrat_medium),
        bold(R.font.montserrat_bold),
        light(R.font.montserrat_light),
        semiBold(R.font.montserrat_semi_bold),
        lightItalic(R.font.montserrat_light_italic),
        extraLight(R.font.montserrat_extra_light),
        extraLightItalic(R.font.montserrat_extra_light_italic),
        semiBoldItalic(R.font.montserrat_semi_bold_italic),
        thinItalic(R.font.montserrat_thin_italic),
        thin(R.font.montserrat_thin),
        blackItalic(R.font.montserrat_black_italic),
        italic(R.font.montserrat_italic),
        mediumItalic(R.font.montserrat_medium_italic),
        extraBoldItalic(R.font.montserrat_extra_bold_italic);

        private final int font;

        MontserratFont(int font) {
            this.font = font;
        }

        /**
         * Loads this constant's bundled font through ResourcesCompat, which throws
         * Resources.NotFoundException if the font cannot be retrieved.
         */
        public Typeface getTypeFace(Context context) {
            return ResourcesCompat.getFont(context, font);
        }
    }
}
