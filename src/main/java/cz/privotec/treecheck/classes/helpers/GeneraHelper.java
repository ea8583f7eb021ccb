/*
 * Builds the list of genera the app supports from the herbal_generas string array, each wrapped as
 * a translated Genera, and passes that list between components as a Parcelable. getMatchGenus
 * filters an externally found list of names down to the supported ones.
 */
package cz.privotec.treecheck.classes.helpers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.privotec.treecheck.ApiManager.Objects.Genera.Genera;
import cz.privotec.treecheck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeneraHelper implements Parcelable {
    public ArrayList<Genera> translatedGenera = new ArrayList<>();

    /**
     * Entries are sorted case-insensitively by translated name once all are built, so the list
     * follows the current language rather than the resource order.
     */
    public GeneraHelper(Context context) {
        for ( String genus: getSupportedGeneraArray(context)) {
            translatedGenera.add( new Genera(context, genus) );
        }
        // here we also sort genera by translated name
        Collections.sort(translatedGenera, new Comparator<Genera>() {
            @Override
            public int compare(Genera g1, Genera g2) {
                return g1.translatedGenera.compareToIgnoreCase(g2.translatedGenera);
            }
        });
    }



    private String[] getSupportedGeneraArray(Context context) {
        return context.getResources().getStringArray(R.array.herbal_generas);
    }

    /**
     * Matching uses List.contains, so it is exact and case-sensitive. The found list's order and
     * duplicates are kept, and null input gives an empty list. For example, found [A, X, A] with
     * supported [A, B] gives [A, A].
     */
    public List<String> getMatchGenus(   List<String> foundGenera, Context context) {
        ArrayList<String> matchingGenus = new ArrayList<>();
        if ( foundGenera != null) {
            List<String> supportedGenera = Arrays.asList(getSupportedGeneraArray(context));
            for (String scannedGenus : foundGenera) {
                if (supportedGenera.contains(scannedGenus)) { // keep only supported genera
                    matchingGenus.add(scannedGenus);
                }
            }
        }
        return matchingGenus;
    }





    /**
     * Rebuilds the list from the parcel without reading resources, so the already sorted order
     * written by writeToParcel comes back unchanged.
     */
    protected GeneraHelper(Parcel in) {
        translatedGenera = in.createTypedArrayList(Genera.CREATOR);
    }

    public static final Creator<GeneraHelper> CREATOR = new Creator<GeneraHelper>() {
        @Override
        public GeneraHelper createFromParcel(Parcel in) {
            return new GeneraHelper(in);
        }

        @Override
        public GeneraHelper[] newArray(int size) {
            return new GeneraHelper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(translatedGenera);
    }
}
