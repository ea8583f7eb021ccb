/*
 * Holds six taxonomic ranks of a tree as parsed by Gson; the class key maps to taxClass because
 * class is a Java keyword. getTaxonomyOrder lists a subset of the ranks. As a Parcelable, it
 * writes all six ranks in the same order in which the Parcel constructor reads them.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Taxonomy implements Parcelable {

    @SerializedName("class")
    public final String taxClass;
    @SerializedName("family")
    public final String taxFamily;
    @SerializedName("genus")
    public final String taxGenus;
    @SerializedName("kingdom")
    public final String taxKingdom;
    @SerializedName("order")
    public final String taxOrder;
    @SerializedName("phylum")
    public final String taxPhylum;

    public Taxonomy(String taxClass, String taxFamily, String taxGenus, String taxKingdom, String taxOrder, String taxPhylum) {
        this.taxClass = taxClass;
        this.taxFamily = taxFamily;
        this.taxGenus = taxGenus;
        this.taxKingdom = taxKingdom;
        this.taxOrder = taxOrder;
        this.taxPhylum = taxPhylum;
    }

    /**
     * Returns class, family and genus in that order and skips any that is null; kingdom, order and
     * phylum are never included. For example, a taxonomy with class and genus set but no family
     * gives a two-item list: class, then genus.
     */
    public ArrayList<String> getTaxonomyOrder() {
        ArrayList<String> ret = new ArrayList<>();
        if (taxClass != null)
            ret.add(taxClass);
        if (taxFamily != null)
            ret.add(taxFamily);
        if (taxGenus != null)
            ret.add(taxGenus);
        return ret;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taxClass);
        dest.writeString(this.taxFamily);
        dest.writeString(this.taxGenus);
        dest.writeString(this.taxKingdom);
        dest.writeString(this.taxOrder);
        dest.writeString(this.taxPhylum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Taxonomy(Parcel in) {
        this.taxClass = in.readString();
        this.taxFamily = in.readString();
        this.taxGenus = in.readString();
        this.taxKingdom = in.readString();
        this.taxOrder = in.readString();
        this.taxPhylum = in.readString();
    }

    public static final Creator<Taxonomy> CREATOR = new Creator<Taxonomy>() {
        @Override
        public Taxonomy createFromParcel(Parcel source) {
            return new Taxonomy(source);
        }

        @Override
        public Taxonomy[] newArray(int size) {
            return new Taxonomy[size];
        }
    };
}
