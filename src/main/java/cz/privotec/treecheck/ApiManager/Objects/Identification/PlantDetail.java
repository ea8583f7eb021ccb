/*
 * Carries the detailed description of an identified plant: common names, name authority,
 * scientific name, structured name, taxonomy, a URL and wiki text, filled by Gson from snake_case
 * JSON keys. Identification holds one of these and takes its display name from the first entry of
 * commonNames. The class is Parcelable and uses one field order for both writing and reading.
 */
package cz.privotec.treecheck.ApiManager.Objects.Identification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.ApiManager.Objects.Taxonomy;
import cz.privotec.treecheck.ApiManager.Objects.WikiDescription;

import java.util.ArrayList;

public class PlantDetail implements Parcelable {
    @SerializedName("common_names")
    public final ArrayList<String> commonNames;

    @SerializedName("name_authority")
    public final String nameAuthority;

    @SerializedName("scientific_name")
    public final String scientificName;

    /**
     * StructuredName here resolves to the class in this package, not the one GenusDetail imports.
     */
    @SerializedName("structured_name")
    public final StructuredName structuredName;

    /**
     * taxonomy and url have no SerializedName, so Gson maps them from JSON keys that match the
     * field names.
     */
    public final Taxonomy taxonomy;

    public final String url;

    @SerializedName("wiki_description")
    public final WikiDescription wiki;

    public PlantDetail(ArrayList<String> commonNames, String nameAuthority, String scientificName, StructuredName structuredName, Taxonomy taxonomy, String url, WikiDescription wiki) {
        this.commonNames = commonNames;
        this.nameAuthority = nameAuthority;
        this.scientificName = scientificName;
        this.structuredName = structuredName;
        this.taxonomy = taxonomy;
        this.url = url;
        this.wiki = wiki;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is commonNames, nameAuthority, scientificName, structuredName, taxonomy, url,
     * wiki, and the Parcel constructor must read in the same order. _GenusDetail differs: it puts
     * the wiki text before taxonomy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.commonNames);
        dest.writeString(this.nameAuthority);
        dest.writeString(this.scientificName);
        dest.writeParcelable(this.structuredName, flags);
        dest.writeParcelable(this.taxonomy, flags);
        dest.writeString(this.url);
        dest.writeParcelable(this.wiki, flags);
    }

    protected PlantDetail(Parcel in) {
        this.commonNames = in.createStringArrayList();
        this.nameAuthority = in.readString();
        this.scientificName = in.readString();
        this.structuredName = in.readParcelable(StructuredName.class.getClassLoader());
        this.taxonomy = in.readParcelable(Taxonomy.class.getClassLoader());
        this.url = in.readString();
        this.wiki = in.readParcelable(WikiDescription.class.getClassLoader());
    }

    public static final Creator<PlantDetail> CREATOR = new Creator<PlantDetail>() {
        @Override
        public PlantDetail createFromParcel(Parcel source) {
            return new PlantDetail(source);
        }

        @Override
        public PlantDetail[] newArray(int size) {
            return new PlantDetail[size];
        }
    };
}
