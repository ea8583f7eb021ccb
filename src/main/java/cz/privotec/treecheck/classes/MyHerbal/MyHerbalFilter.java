/*
 * Describes one herbarium list filter and keeps the user's own filters as a JSON list in shared
 * preferences, written and read with Gson. Equality and hashing use only the type, so two taxon
 * filters with different values count as the same filter in contains, remove or a HashSet. The
 * three filters without a value make up the default set, and loadUserFilters reads back what
 * storeUserFilters wrote under the same key.
 */
package cz.privotec.treecheck.classes.MyHerbal;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One filter of the user's herbarium list. Filters are equal when their types are equal, and a
 * filter also equals its own MyHerbalFilterType; location and taxon filters carry a value.
 */
public class MyHerbalFilter {
    /**
     * Preferences key of the JSON list; Gson writes each enum by its constant name, so after a
     * constant is renamed, stored filters with the old name load with a null type.
     */
    private static final String USER_FILTERS = "TreeChecker.myHerbal.filters";

    public enum MyHerbalFilterType { favorite, significant, inHerbarium, location, taxon }

    public MyHerbalFilterType type;
    public String value;

    public MyHerbalFilter(MyHerbalFilterType type) {
        this(type, null);
    }

    public MyHerbalFilter(MyHerbalFilterType type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        // A filter also equals its bare type: filter.equals(MyHerbalFilterType.favorite) is true
        // for a favorite filter.
        if (other instanceof MyHerbalFilterType) {
            return type == other;
        }
        return other instanceof MyHerbalFilter && type == ((MyHerbalFilter) other).type;
    }

    @Override
    public int hashCode() {
        // Type alone, matching equals; type must not be null here.
        return type.hashCode();
    }

    /**
     * The chip text: the filter's name, or the typed value for location and taxon.
     */
    public String getTitle() {
        switch (type) {
            case favorite:
                return LocaleHelper.getString(R.string.my_herbal_filter_favorite);
            case significant:
                return LocaleHelper.getString(R.string.my_herbal_filter_significant);
            case inHerbarium:
                return LocaleHelper.getString(R.string.my_herbal_filter_in_herbarium);
            default:
                // location and taxon show their value, which is null if the filter was made with
                // the one-argument constructor.
                return value;
        }
    }

    public static List<MyHerbalFilter> getDefaultFilters() {
        // A fixed-size list: adding to it or removing from it throws
        // UnsupportedOperationException.
        return Arrays.asList(new MyHerbalFilter(MyHerbalFilterType.favorite),
                new MyHerbalFilter(MyHerbalFilterType.significant),
                new MyHerbalFilter(MyHerbalFilterType.inHerbarium));
    }

    public static ArrayList<MyHerbalFilter> loadUserFilters() {
        String stored = TCApplication.mInstance.getSharedPreferences().getString(USER_FILTERS, null);
        // A missing key and a stored JSON null both end as an empty list; malformed JSON makes
        // Gson throw.
        ArrayList<MyHerbalFilter> filters = stored == null ? null
                : new Gson().<ArrayList<MyHerbalFilter>>fromJson(stored, new TypeToken<ArrayList<MyHerbalFilter>>() {}.getType());
        return filters != null ? filters : new ArrayList<MyHerbalFilter>();
    }

    public static void storeUserFilters(List<MyHerbalFilter> filters) {
        SharedPreferences.Editor editor = TCApplication.mInstance.getSharedPreferences().edit();
        editor.putString(USER_FILTERS, new Gson().toJson(new ArrayList<>(filters)));
        // commit writes to disk before returning.
        editor.commit();
    }
}
