/*
 * Describes one image similar to the identified plant: an id, a similarity score, a full-size URL
 * and a small-size URL taken from the url_small key. It is Parcelable with a fixed field order.
 */
package cz.privotec.treecheck.ApiManager.Objects.Identification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SimilarImages implements Parcelable {
    public final String id;

    /**
     * A primitive double, written with writeDouble and read with readDouble, so it never holds
     * null.
     */
    public final double similarity;

    public final String url;

    @SerializedName("url_small")
    public final String urlSmall;

    public SimilarImages(String id, double similarity, String url, String urlSmall) {
        this.id = id;
        this.similarity = similarity;
        this.url = url;
        this.urlSmall = urlSmall;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeDouble(this.similarity);
        dest.writeString(this.url);
        dest.writeString(this.urlSmall);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. If the order differed, the id and the
     * two URL strings would land in the wrong fields.
     */
    protected SimilarImages(Parcel in) {
        this.id = in.readString();
        this.similarity = in.readDouble();
        this.url = in.readString();
        this.urlSmall = in.readString();
    }

    public static final Parcelable.Creator<SimilarImages> CREATOR = new Parcelable.Creator<SimilarImages>() {
        @Override
        public SimilarImages createFromParcel(Parcel source) {
            return new SimilarImages(source);
        }

        @Override
        public SimilarImages[] newArray(int size) {
            return new SimilarImages[size];
        }
    };
}
