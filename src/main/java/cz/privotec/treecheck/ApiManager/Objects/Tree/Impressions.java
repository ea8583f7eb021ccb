/*
 * Stores a visit count and a map of named impression counts, filled by Gson from JSON and passed
 * between Android components as a Parcelable. impressionFor looks up a count with a
 * caller-supplied fallback. The parcel format is the visit count, then the entry count, then each
 * key followed by its value, and the Parcel constructor rebuilds a new HashMap from that.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Impressions  implements Parcelable{

    /**
     * No annotation, so Gson reads it from the key impressions; it can be null, which
     * impressionFor handles.
     */
    public final Map<String, Integer> impressions;
    @SerializedName("number_of_visits")
    public final int visits;

    public Impressions(int yearVisits, Map<String, Integer> impressions){
        this.visits = yearVisits;
        this.impressions = impressions;
    }

    /**
     * Returns the stored count for key, or defaultValue when the map is null or lacks the key; for
     * example, impressionFor("x", 0) on an empty map gives 0.
     */
    public int impressionFor(String key, int defaultValue) {
        if (impressions != null && impressions.containsKey(key)) {
            return impressions.get(key);
        }

        return defaultValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.visits);
        // A null map is written as zero entries, so after a parcel round trip it comes back as an
        // empty HashMap, not null; impressionFor treats both the same.
        if (this.impressions == null) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(this.impressions.size());
        for (Map.Entry<String, Integer> entry : this.impressions.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    public static final Parcelable.Creator<Impressions> CREATOR = new Parcelable.Creator<Impressions>() {
        public Impressions createFromParcel(Parcel source) {
            return new Impressions(source);
        }

        public Impressions[] newArray(int size) {
            return new Impressions[size];
        }
    };

    protected Impressions(Parcel in) {
        this.visits = in.readInt();
        int impressionsSize = in.readInt();
        // The map is sized from the entry count written earlier; a visit count of 10 and a single
        // entry a=3 arrive as 10, 1, "a", 3.
        this.impressions = new HashMap<String, Integer>(impressionsSize);
        for (int i = 0; i < impressionsSize; i++) {
            String key = in.readString();
            Integer value = (Integer) in.readValue(Integer.class.getClassLoader());
            this.impressions.put(key, value);
        }
    }
}
