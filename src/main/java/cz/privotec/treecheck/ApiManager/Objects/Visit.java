/*
 * Holds one tree visit record with its location, Latin name, creation date, image list, and owning
 * tree and user, plus a nested type for the response to creating a visit. Gson maps the annotated
 * fields from JSON. The object is passed between Android components as a Parcelable whose write
 * and read methods share one field order.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.ApiManager.Objects.Identification.Identification;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Visit implements Parcelable
{
    /**
     * Response to creating a visit: the tree's access code and id, the new visit id, the uploaded
     * image names and an identification result.
     */
    public class CreateVisitResponse
    {
        @SerializedName("tree_access_code")
        public final String treeAccessCode;

        @SerializedName("tree_id")
        public final Integer treeId;

        @SerializedName("uploaded_images")
        public final List<String> uploadedImages;

        @SerializedName("visit_id")
        public final Integer visitId;

        @SerializedName("identification")
        public final Identification identification;

        public CreateVisitResponse(String treeAccessCode, Integer treeId, List<String> uploadedImages, Integer visitId, Identification identification)
        {
            this.treeAccessCode = treeAccessCode;
            this.treeId = treeId;
            this.uploadedImages = uploadedImages;
            this.visitId = visitId;
            this.identification = identification;
        }
    }

    /**
     * Boxed types keep null distinct from zero, and writeValue/readValue in the parcel methods
     * carry that null through the round trip.
     */
    public final Integer id;
    public final String acode;
    public final Double lat;
    public final Double lon;
    @SerializedName("latin_name")
    public final String latinName;
    public final Date created;
    public final String imgs;

    @SerializedName("tree_id")
    public final Integer tree;

    @SerializedName("user_id")
    public final String user;

    public Visit(Integer id, String acode, Double lat, Double lon, String latinName, Date created, String imgs, Integer tree, String user)
    {
        this.id = id;
        this.acode = acode;
        this.lat = lat;
        this.lon = lon;
        this.latinName = latinName;
        this.created = created;
        this.imgs = imgs;
        this.tree = tree;
        this.user = user;
    }

    /**
     * Counts whole 30-day blocks since created, truncating: a visit 75 days old gives 75 / 30 = 2.
     * created must be non-null, and the 1000L literal keeps the divisor in long arithmetic.
     */
    public int getDateOfVisitInMonths()
    {
        Date today = Calendar.getInstance().getTime();

        return (int)((today.getTime() - created.getTime()) / (1000L * 60 * 60 * 24 * 30));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.id);
        dest.writeString(this.acode);
        dest.writeValue(this.lat);
        dest.writeValue(this.lon);
        dest.writeString(this.latinName);
        // -1 stands for a missing date and is mapped back to null by the Parcel constructor.
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
        dest.writeString(this.imgs);
        dest.writeValue(this.tree);
        dest.writeString(this.user);
    }

    protected Visit(Parcel in)
    {
        this.id = (Integer)in.readValue(Integer.class.getClassLoader());
        this.acode = in.readString();
        this.lat = (Double)in.readValue(Double.class.getClassLoader());
        this.lon = (Double)in.readValue(Double.class.getClassLoader());
        this.latinName = in.readString();
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
        this.imgs = in.readString();
        this.tree = (Integer)in.readValue(Integer.class.getClassLoader());
        this.user = in.readString();
    }

    public static final Creator<Visit> CREATOR = new Creator<Visit>()
    {
        @Override
        public Visit createFromParcel(Parcel source)
        {
            return new Visit(source);
        }

        @Override
        public Visit[] newArray(int size)
        {
            return new Visit[size];
        }
    };
}
