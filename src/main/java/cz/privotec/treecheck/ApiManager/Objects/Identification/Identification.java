/*
 * Holds one identification suggestion from the API: a plant name, a probability, a confirmation
 * flag, plant details and similar images. getName chooses the label to show: the first common name
 * from the details, or plantName if there is none. The object is Parcelable and writes and reads
 * its fields in one fixed order.
 */
package cz.privotec.treecheck.ApiManager.Objects.Identification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Identification implements Parcelable {
    @SerializedName("confirmed")
    public final Boolean confirmed;

    @SerializedName("id")
    public final String id;

    @SerializedName("plant_name")
    public final String plantName;

    @SerializedName("probability")
    public final Double probability;

    @SerializedName("plant_details")
    public final PlantDetail detail;

    @SerializedName("similar_images")
    public final ArrayList<SimilarImages> images;

    public Identification(Boolean confirmed, String id, String plantName, Double probability, PlantDetail detail, ArrayList<SimilarImages> images) {
        this.confirmed = confirmed;
        this.id = id;
        this.plantName = plantName;
        this.probability = probability;
        this.detail = detail;
        this.images = images;
    }

    /**
     * Falls back to plantName when detail is missing or its commonNames is null or empty. For
     * example, common names ["Oak", "English oak"] give "Oak".
     */
    public String getName() {
        if (detail != null && detail.commonNames != null && detail.commonNames.size() > 0) {
            return detail.commonNames.get(0);
        }
        return plantName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the type, so a null Boolean or Double survives the round trip and
        // readValue in the constructor returns null.
        dest.writeValue(this.confirmed);
        dest.writeString(this.id);
        dest.writeString(this.plantName);
        dest.writeValue(this.probability);
        dest.writeParcelable(this.detail, flags);
        dest.writeList(this.images);
    }

    protected Identification(Parcel in) {
        this.confirmed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.id = in.readString();
        this.plantName = in.readString();
        this.probability = (Double) in.readValue(Double.class.getClassLoader());
        this.detail = in.readParcelable(PlantDetail.class.getClassLoader());
        // readList adds into an existing list, so a fresh one is created before reading.
        this.images = new ArrayList<SimilarImages>();
        in.readList(this.images, SimilarImages.class.getClassLoader());
    }

    public static final Creator<Identification> CREATOR = new Creator<Identification>() {
        @Override
        public Identification createFromParcel(Parcel source) {
            return new Identification(source);
        }

        @Override
        public Identification[] newArray(int size) {
            return new Identification[size];
        }
    };
}
