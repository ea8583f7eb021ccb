/*
 * Stateless UI utilities for number formatting, keyboard hiding, resource lookup by name and a
 * lengthened toast.
 */
package cz.privotec.treecheck.classes.helpers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class TCHelper {

    private final static String UNBREAKABLE_SPACE = "\u00A0";


    /**
     * Rounds to a whole number with DecimalFormat's default half-even rounding and groups
     * thousands with a space, which is then replaced by a non-breaking one. For example, 1234567.6
     * gives 1 234 568, which never wraps inside the number.
     */
    public static String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        formatter.applyPattern("#,###");
        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(d).replace(" ", UNBREAKABLE_SPACE);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * getIdentifier returns 0 when no resource matches, and -1 comes back only if the lookup
     * throws, so callers must treat both values as not found.
     */
    public static int getResourceId(Context context, String name, String defType) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name, defType, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * The second toast is queued behind the first, so the message stays on screen about twice as
     * long as a single long toast.
     */
    public static void makeLongToast(Context context, String message) {
        for (int i = 0; i < 2; i++) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

}
