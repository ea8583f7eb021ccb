/*
 * Holds the language-specific description of a tree species: common names, scientific name with
 * its authority, a structured name, taxonomy, a link and a wiki text. Gson fills it from the JSON
 * keys in the annotations, and the Parcelable methods copy it field by field. writeToParcel and
 * the Parcel constructor must keep the same seven-field order. The structured name, taxonomy and
 * wiki text are nested Parcelables handled by their own classes.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.ApiManager.Objects.StructuredName;
import cz.privotec.treecheck.ApiManager.Objects.Taxonomy;
import cz.privotec.treecheck.ApiManager.Objects.WikiDescription;

import java.util.List;

public class LocalizedTreeDetailInfo implements Parcelable {
    @SerializedName("common_names")
    public final List<String> commonNames;

    @SerializedName("name_authority")
    public final String authorityName;

    @SerializedName("scientific_name")
    public final String scientificName;

    @SerializedName("structured_name")
    public final StructuredName structuredName;

    /**
     * Taxonomy and url carry no annotation, so Gson matches them by their field names.
     */
    public final Taxonomy taxonomy;

    public final String url;

    @SerializedName("wiki_description")
    public final WikiDescription wiki;

    public LocalizedTreeDetailInfo(List<String> commonNames, String authorityName, String scientificName, StructuredName structuredName, Taxonomy taxonomy, String url, WikiDescription wiki){
        this.commonNames = commonNames;
        this.authorityName = authorityName;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringList records a null list distinctly, so createStringArrayList in the Parcel
        // constructor gives back null rather than an empty list.
        dest.writeStringList(this.commonNames);
        dest.writeString(this.authorityName);
        dest.writeString(this.scientificName);
        // writeParcelable stores the concrete class name before the data, and a null value becomes
        // a null marker that readParcelable returns as null.
        dest.writeParcelable(this.structuredName, flags);
        dest.writeParcelable(this.taxonomy, flags);
        dest.writeString(this.url);
        dest.writeParcelable(this.wiki, flags);
    }

    public static final Parcelable.Creator<LocalizedTreeDetailInfo> CREATOR = new Parcelable.Creator<LocalizedTreeDetailInfo>() {
        public LocalizedTreeDetailInfo createFromParcel(Parcel source) {
            return new LocalizedTreeDetailInfo(source);
        }

        public LocalizedTreeDetailInfo[] newArray(int size) {
            return new LocalizedTreeDetailInfo[size];
        }
    };

    /**
     * Reads each value in writeToParcel's order; each nested object is read with its own class's
     * loader so the class named in the parcel can be resolved.
     */
    protected LocalizedTreeDetailInfo(Parcel in) {
        this.commonNames = in.createStringArrayList();
        this.authorityName = in.readString();
        this.scientificName = in.readString();
        this.structuredName = in.readParcelable(StructuredName.class.getClassLoader());
        this.taxonomy = in.readParcelable(Taxonomy.class.getClassLoader());
        this.url = in.readString();
        this.wiki = in.readParcelable(WikiDescription.class.getClassLoader());
    }
}
