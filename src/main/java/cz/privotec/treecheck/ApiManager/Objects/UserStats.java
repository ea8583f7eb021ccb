/*
 * Holds a user's progress numbers as Gson parses them, including the level reached, the visits
 * needed for the next level and a comma-separated string of visited genera. getListGeneraVisited
 * turns that string into a list on first use and caches it. As a Parcelable, writeToParcel and the
 * Parcel constructor handle the same seven values in the same order, so a change to one must be
 * mirrored in the other.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UserStats implements Parcelable {

    /**
     * Set to the current time when a constructor runs. The Parcel constructor replaces it with the
     * parceled value, where -1 stands for null.
     */
    public Date updated = new Date();
    @SerializedName("distinct_genera_visited")
    public final Integer distinctGeneraVisited;
    @SerializedName("distinct_tree_visited")
    public final Integer distinctTreeVisited;
    @SerializedName("level_reached")
    public final Integer levelReached;
    @SerializedName("list_genera_visited")
    private final String _listGeneraVisited;
    @SerializedName("points_required_for_next_level")
    public final Integer visitsRequiredForNextLevel;

    /**
     * Lazy cache of the parsed genus list, filled by getListGeneraVisited and carried through
     * parceling as it stands.
     */
    protected List<String> listGeneraVisited;

    protected UserStats(Parcel in) {
        long tmpUpdated = in.readLong();
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        this.distinctGeneraVisited = (Integer) in.readValue(Integer.class.getClassLoader());
        this.distinctTreeVisited = (Integer) in.readValue(Integer.class.getClassLoader());
        this.levelReached = (Integer) in.readValue(Integer.class.getClassLoader());
        this._listGeneraVisited = in.readString();
        this.visitsRequiredForNextLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        this.listGeneraVisited = in.createStringArrayList();
    }

    public UserStats(Integer distinctGeneraVisited, Integer distinctTreeVisited, Integer levelReached, String listGeneraVisited, Integer visitsRequiredForNextLevel) {
        this.distinctGeneraVisited = distinctGeneraVisited;
        this.distinctTreeVisited = distinctTreeVisited;
        this.levelReached = levelReached;
        this.visitsRequiredForNextLevel = visitsRequiredForNextLevel;
        this._listGeneraVisited = listGeneraVisited;
    }

    /**
     * Lower-cases the raw string and splits it on commas, e.g. "Acer,Quercus" gives [acer,
     * quercus]. Spaces around commas are kept. For a non-null string the result comes from
     * Arrays.asList, so it is fixed-size and adding or removing items throws. A null raw string
     * gives an empty list.
     */
    public List<String> getListGeneraVisited() {
        if (listGeneraVisited == null) {
            listGeneraVisited = _listGeneraVisited != null ?
                    Arrays.asList(_listGeneraVisited.toLowerCase().split(",")) :
                    new ArrayList<>();
        }
        return listGeneraVisited;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1);
        dest.writeValue(this.distinctGeneraVisited);
        dest.writeValue(this.distinctTreeVisited);
        dest.writeValue(this.levelReached);
        dest.writeString(this._listGeneraVisited);
        dest.writeValue(this.visitsRequiredForNextLevel);
        // An uncomputed cache is written as null and read back as null, so the receiver's getter
        // still rebuilds the list from the raw string.
        dest.writeStringList(this.listGeneraVisited);
    }

    public static final Parcelable.Creator<UserStats> CREATOR = new Parcelable.Creator<UserStats>() {
        @Override
        public UserStats createFromParcel(Parcel source) {
            return new UserStats(source);
        }

        @Override
        public UserStats[] newArray(int size) {
            return new UserStats[size];
        }
    };
}
