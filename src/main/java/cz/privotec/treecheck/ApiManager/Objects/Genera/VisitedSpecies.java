/*
 * One visited species entry (its name, common name and visit count), read from JSON by Gson and
 * passed between components as a Parcelable.
 */
package cz.privotec.treecheck.ApiManager.Objects.Genera;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VisitedSpecies implements Parcelable {
    /**
     * Has no SerializedName, so Gson maps it from the JSON key "name".
     */
    public final String name;
    @SerializedName("common_name")
    public final String commonName;
    @SerializedName("number_of_visits")
    public final int numberOfVisits;

    public VisitedSpecies(String name, String commonName, int numberOfVisits) {
        this.name = name;
        this.commonName = commonName;
        this.numberOfVisits = numberOfVisits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.commonName);
        dest.writeInt(this.numberOfVisits);
    }

    /**
     * Reads name, commonName and numberOfVisits in the order writeToParcel wrote them. Changing
     * the order on either side puts values in the wrong fields.
     */
    protected VisitedSpecies(Parcel in) {
        this.name = in.readString();
        this.commonName = in.readString();
        this.numberOfVisits = in.readInt();
    }

    public static final Creator<VisitedSpecies> CREATOR = new Creator<VisitedSpecies>() {
        @Override
        public VisitedSpecies createFromParcel(Parcel source) {
            return new VisitedSpecies(source);
        }

        @Override
        public VisitedSpecies[] newArray(int size) {
            return new VisitedSpecies[size];
        }
    };
}
