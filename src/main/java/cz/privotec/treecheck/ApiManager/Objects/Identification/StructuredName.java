/*
 * Holds a plant name split into genus and species parts. PlantDetail uses it, and it is written to
 * and read from a Parcel as genus first, then species.
 */
package cz.privotec.treecheck.ApiManager.Objects.Identification;

import android.os.Parcel;
import android.os.Parcelable;

public class StructuredName implements Parcelable {
    public final String genus;

    public final String species;

    public StructuredName(String genus, String species) {
        this.genus = genus;
        this.species = species;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.genus);
        dest.writeString(this.species);
    }

    /**
     * Must read genus before species to match writeToParcel. Swapping the order on either side
     * swaps the two values.
     */
    protected StructuredName(Parcel in) {
        this.genus = in.readString();
        this.species = in.readString();
    }

    public static final Parcelable.Creator<StructuredName> CREATOR = new Parcelable.Creator<StructuredName>() {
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
