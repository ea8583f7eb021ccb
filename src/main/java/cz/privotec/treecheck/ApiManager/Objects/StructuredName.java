/*
 * Holds a botanical name split into genus and species, read by Gson from keys of the same names.
 * It is Parcelable and writes genus before species, the same order in which the Parcel constructor
 * reads them back.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StructuredName implements Parcelable {

    @SerializedName("genus")
    public final String genus;
    @SerializedName("species")
    public final String species;

    public StructuredName(String genus, String species) {
        this.genus = genus;
        this.species = species;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either part may be null, since writeString and readString carry null across.
        dest.writeString(this.genus);
        dest.writeString(this.species);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected StructuredName(Parcel in) {
        this.genus = in.readString();
        this.species = in.readString();
    }

    public static final Creator<StructuredName> CREATOR = new Creator<StructuredName>() {
        @Override
        public StructuredName createFromParcel(Parcel source) {
            return new StructuredName(source);
        }

        @Override
        public StructuredName[] newArray(int size) {
            return new StructuredName[size];
        }
    };
}
