/*
 * Holds one set of computed figures for a tree (costs, evaporation, leaf area and their unit
 * strings) as an immutable value. Gson fills it from the JSON keys named in the annotations, and
 * Android can pass it between components as a Parcelable. writeToParcel and the Parcel constructor
 * form a pair: they write and read the nine fields in the same order with the same types. Adding
 * or moving a field therefore means changing both in step, or every later field is read from the
 * wrong position. Nested Yesterday data travels as its own Parcelable.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CalculatedValues implements Parcelable {
    @SerializedName("consumption_costs")
    public final double consumptionCosts;

    @SerializedName("consumption_costs_unit")
    public final String consumptionCostsUnit;

    @SerializedName("consumption_number_of_fridges")
    public final double consumptionNumberOfFridges;

    @SerializedName("water_evaporation")
    public final double waterEvaporation;
    @SerializedName("water_evaporation_unit")
    public final String waterEvaporationUnit;

    @SerializedName("consumption_costs_in_ac")
    public final int consumptionCostsInAc;

    @SerializedName("transevaporation_in_ac")
    public final int transevaporationInAc;

    /**
     * Boxed Float so a missing JSON value stays null instead of 0;
     * Tree.getSurfaceOfTheLeavesInFlats checks for that null before using it.
     */
    @SerializedName("surface_area_of_leaves_in_flats")
    public final Float surfaceAreaOfLeavesInFlats;

    /**
     * Without an annotation Gson matches this field by its own name, yesterday; it may be null,
     * and the parcel code carries that null through.
     */
    public final Yesterday yesterday;

    public CalculatedValues(double consumptionCosts, String consumptionCostsUnit, double consumptionNumberOfFridges, double waterEvaporation, String waterEvaporationUnit, int consumptionCostsInAc, int transevaporationInAc, Float surfaceAreaOfLeavesInFlats, Yesterday yesterday){
        this.consumptionCosts = consumptionCosts;
        this.consumptionCostsUnit = consumptionCostsUnit;
        this.consumptionNumberOfFridges = consumptionNumberOfFridges;
        this.waterEvaporation = waterEvaporation;
        this.waterEvaporationUnit = waterEvaporationUnit;
        this.consumptionCostsInAc = consumptionCostsInAc;
        this.transevaporationInAc = transevaporationInAc;
        this.surfaceAreaOfLeavesInFlats = surfaceAreaOfLeavesInFlats;
        this.yesterday = yesterday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.consumptionCosts);
        dest.writeString(this.consumptionCostsUnit);
        dest.writeDouble(this.consumptionNumberOfFridges);
        dest.writeDouble(this.waterEvaporation);
        dest.writeString(this.waterEvaporationUnit);
        dest.writeInt(this.consumptionCostsInAc);
        dest.writeInt(this.transevaporationInAc);
        // writeValue tags the value with its type, so a null Float survives the round trip; the
        // matching readValue in the Parcel constructor must keep the Float cast.
        dest.writeValue(this.surfaceAreaOfLeavesInFlats);
        // A null yesterday is written as a null marker that readParcelable returns as null.
        dest.writeParcelable(this.yesterday, flags);
    }

    public static final Parcelable.Creator<CalculatedValues> CREATOR = new Parcelable.Creator<CalculatedValues>() {
        public CalculatedValues createFromParcel(Parcel source) {
            return new CalculatedValues(source);
        }

        public CalculatedValues[] newArray(int size) {
            return new CalculatedValues[size];
        }
    };

    /**
     * Called from CREATOR; it reads fields in exactly the order writeToParcel wrote them, so the
     * two doubles after the first string come back as consumptionNumberOfFridges and then
     * waterEvaporation.
     */
    protected CalculatedValues(Parcel in) {
        this.consumptionCosts = in.readDouble();
        this.consumptionCostsUnit = in.readString();
        this.consumptionNumberOfFridges = in.readDouble();
        this.waterEvaporation = in.readDouble();
        this.waterEvaporationUnit = in.readString();
        this.consumptionCostsInAc = in.readInt();
        this.transevaporationInAc = in.readInt();
        this.surfaceAreaOfLeavesInFlats = (Float) in.readValue(Float.class.getClassLoader());
        this.yesterday = in.readParcelable(Yesterday.class.getClassLoader());
    }
}
