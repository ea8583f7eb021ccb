/*
 * Holds a transpiration figure in two forms: a value with its unit, and a raw value with its raw
 * unit. It also carries nested Yesterday data and an optional leaf surface area, is filled by
 * Gson, and is passed as a Parcelable. Tree.getSurfaceOfTheLeaves reads the leaf area from here.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Transevaporation implements Parcelable{
    public final String unit;
    public final double value;
    public final Yesterday yesterday;

    /**
     * Gson maps the raw pair from raw_unit and raw_value; unit, value and yesterday use their
     * field names as keys.
     */
    @SerializedName("raw_unit")
    public final String rawUnit;
    @SerializedName("raw_value")
    public final double rawValue;

    /**
     * Boxed so it stays null when the JSON lacks it; writeValue and readValue below keep that null
     * across the parcel.
     */
    @SerializedName("surface_area_of_leaves")
    public final Float surfaceAreaOfLeaves;

    public Transevaporation(String rawUnit, double rawValue, String unit, double value, Yesterday yesterday, Float surfaceAreaOfLeaves){
        this.rawUnit = rawUnit;
        this.rawValue = rawValue;
        this.unit = unit;
        this.value = value;
        this.yesterday = yesterday;
        this.surfaceAreaOfLeaves = surfaceAreaOfLeaves;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order (unit, value, yesterday, rawUnit, rawValue, leaf area) differs from the
        // public constructor's argument order. The Parcel constructor follows this write order,
        // which is the one that must stay matched.
        dest.writeString(this.unit);
        dest.writeDouble(this.value);
        dest.writeParcelable(this.yesterday, flags);
        dest.writeString(this.rawUnit);
        dest.writeDouble(this.rawValue);
        dest.writeValue(this.surfaceAreaOfLeaves);
    }

    public static final Parcelable.Creator<Transevaporation> CREATOR = new Parcelable.Creator<Transevaporation>() {
        public Transevaporation createFromParcel(Parcel source) {
            return new Transevaporation(source);
        }

        public Transevaporation[] newArray(int size) {
            return new Transevaporation[size];
        }
    };

    protected Transevaporation(Parcel in) {
        this.unit = in.readString();
        this.value = in.readDouble();
        this.yesterday = in.readParcelable(Yesterday.class.getClassLoader());
        this.rawUnit = in.readString();
        this.rawValue = in.readDouble();
        this.surfaceAreaOfLeaves = (Float) in.readValue(Float.class.getClassLoader());
    }
}
