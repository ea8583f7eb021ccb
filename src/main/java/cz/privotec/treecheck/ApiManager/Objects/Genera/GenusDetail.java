/*
 * Models a genus detail response that Gson deserializes: the genus description under genus_detail
 * plus the species visited in that genus. On its first call, getVisitedSpecies sorts that list in
 * place by common name. It records this by pointing _visitedSpecies at the same list, so later
 * calls skip the sort. The outer class and the nested _GenusDetail both write their fields to a
 * Parcel and read them back in the same order. Genera reaches the nested detail through its detail
 * field.
 */
package cz.privotec.treecheck.ApiManager.Objects.Genera;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.ApiManager.Objects.StructuredName;
import cz.privotec.treecheck.ApiManager.Objects.Taxonomy;
import cz.privotec.treecheck.ApiManager.Objects.WikiDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GenusDetail implements Parcelable {
    @SerializedName("genus_detail")
    public final _GenusDetail detail;

    @SerializedName("visited_species")
    private final List<VisitedSpecies> visitedSpecies;

    /**
     * Null until the first sort, then the same list object as visitedSpecies, so it works as a
     * sorted flag.
     */
    private List<VisitedSpecies> _visitedSpecies;

    public GenusDetail(_GenusDetail detail, List<VisitedSpecies> visitedSpecies) {
        this.detail = detail;
        this.visitedSpecies = visitedSpecies;
    }

    public List<VisitedSpecies> getVisitedSpecies() {
        if (_visitedSpecies == null) {
            // Sorts the stored list itself, not a copy, so anyone holding that list sees the new
            // order. The comparison ignores case, so "ash" comes before "Oak".
            Collections.sort(this.visitedSpecies, new Comparator<VisitedSpecies>() {
                @Override
                public int compare(VisitedSpecies o1, VisitedSpecies o2) {
                    return o1.commonName.compareToIgnoreCase(o2.commonName);
                }
            });

            this._visitedSpecies = this.visitedSpecies;
        }
        return this.visitedSpecies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.detail, flags);
        dest.writeList(this.visitedSpecies);
        // Written after the main list so the constructor can read both in sequence.
        dest.writeList(this._visitedSpecies);
    }

    protected GenusDetail(Parcel in) {
        this.detail = in.readParcelable(_GenusDetail.class.getClassLoader());
        // readList fills an existing list, so an empty one is created first.
        this.visitedSpecies = new ArrayList<VisitedSpecies>();
        in.readList(this.visitedSpecies, VisitedSpecies.class.getClassLoader());
        // A list that was never sorted was written as null and is read back as null, so
        // getVisitedSpecies still sorts after unparceling.
        this._visitedSpecies = in.readArrayList(VisitedSpecies.class.getClassLoader());
    }

    public static final Creator<GenusDetail> CREATOR = new Creator<GenusDetail>() {
        @Override
        public GenusDetail createFromParcel(Parcel source) {
            return new GenusDetail(source);
        }

        @Override
        public GenusDetail[] newArray(int size) {
            return new GenusDetail[size];
        }
    };

    /**
     * The genus description block: common names, name authority, scientific name, structured name,
     * taxonomy and wiki text, mapped from snake_case JSON keys.
     */
    public static class _GenusDetail implements Parcelable {
        @SerializedName("common_names")
        public final List<String> commonNames;
        @SerializedName("name_authority")
        public final String nameAuthority;
        @SerializedName("scientific_name")
        public final String scientificName;
        @SerializedName("structured_name")
        public final StructuredName structuredName;
        @SerializedName("wiki_description")
        public final WikiDescription wikiDescription;
        /**
         * Has no SerializedName, so Gson maps it from the JSON key matching the field name.
         */
        public final Taxonomy taxonomy;

        public _GenusDetail(List<String> commonNames, String nameAuthority, String scientificName, StructuredName structuredName, Taxonomy taxonomy, WikiDescription wikiDescription) {
            this.commonNames = commonNames;
            this.nameAuthority = nameAuthority;
            this.scientificName = scientificName;
            this.structuredName = structuredName;
            this.taxonomy = taxonomy;
            this.wikiDescription = wikiDescription;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order here is commonNames, nameAuthority, scientificName, structuredName,
         * wikiDescription, taxonomy. The Parcel constructor below must read in exactly this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(this.commonNames);
            dest.writeString(this.nameAuthority);
            dest.writeString(this.scientificName);
            dest.writeParcelable(this.structuredName, flags);
            dest.writeParcelable(this.wikiDescription, flags);
            dest.writeParcelable(this.taxonomy, flags);
        }

        protected _GenusDetail(Parcel in) {
            this.commonNames = in.createStringArrayList();
            this.nameAuthority = in.readString();
            this.scientificName = in.readString();
            this.structuredName = in.readParcelable(StructuredName.class.getClassLoader());
            this.wikiDescription = in.readParcelable(WikiDescription.class.getClassLoader());
            this.taxonomy = in.readParcelable(Taxonomy.class.getClassLoader());
        }

        public static final Creator<_GenusDetail> CREATOR = new Creator<_GenusDetail>() {
            @Override
            public _GenusDetail createFromParcel(Parcel source) {
                return new _GenusDetail(source);
            }

            @Override
            public _GenusDetail[] newArray(int size) {
                return new _GenusDetail[size];
            }
        };
    }
}
