/*
 * Holds a text description with its citation, license name and license link. Gson fills it from
 * JSON, and it is passed between Android components as a Parcelable.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WikiDescription implements Parcelable
{
    public final String citation;

    @SerializedName("license_name")
    public final String licenseName;

    @SerializedName("license_url")
    public final String licenseUrl;

    public final String value;

    public WikiDescription(String citation, String licenseName, String licenseUrl, String value)
    {
        this.citation = citation;
        this.licenseName = licenseName;
        this.licenseUrl = licenseUrl;
        this.value = value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Four strings written in a fixed order that the Parcel constructor reads back in the same
        // order; null strings survive because readString returns null for them.
        dest.writeString(this.citation);
        dest.writeString(this.licenseName);
        dest.writeString(this.licenseUrl);
        dest.writeString(this.value);
    }

    protected WikiDescription(Parcel in)
    {
        this.citation = in.readString();
        this.licenseName = in.readString();
        this.licenseUrl = in.readString();
        this.value = in.readString();
    }

    /**
     * Android calls this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<WikiDescription> CREATOR = new Creator<WikiDescription>()
    {
        @Override
        public WikiDescription createFromParcel(Parcel source)
        {
            return new WikiDescription(source);
        }

        @Override
        public WikiDescription[] newArray(int size)
        {
            return new WikiDescription[size];
        }
    };
}
