/*
 * Describes one recorded tree visit in the activity feed: tree names, location, visitor name,
 * watering level, points and a list of photo kinds. It builds a display title from these fields
 * and a photo URL from the access code, visit id and image list. The creation date is kept in this
 * class's Gson-filled field and in the inherited one that NewsVisitObject formats. Parcel write
 * and read handle the parent's time first, then the fields in one shared order.
 */
package cz.privotec.treecheck.ApiManager.Objects.Activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCConstants;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Visit extends NewsVisitObject
{
    public final String acode;

    @SerializedName("common_name")
    public final String commonName;

    @SerializedName("latin_name")
    public final String latinName;

    public final String road;

    public final String suburb;

    @SerializedName("user_name")
    public final String userName;

    @SerializedName("created")
    public final Date _timeCreated;

    @SerializedName("water")
    public final CreateTree.WateringLevel water;

    @SerializedName("added_points")
    public final Integer addPoints;

    @SerializedName("visit_id")
    public final Integer visitId;

    /**
     * Comma-separated list of photo kinds stored for the visit, read by getImageUrl.
     */
    public final String imgs;

    public Visit(String acode, String commonName, String latinName, String road, String suburb, String userName, Date timeCreated, CreateTree.WateringLevel water, Integer addPoints, Integer visitId, String imgs)
    {
        this.acode = acode;
        this.commonName = commonName;
        this.latinName = latinName;
        this.road = road;
        this.suburb = suburb;
        this.userName = userName;
        this._timeCreated = timeCreated;
        this.water = water;
        this.addPoints = addPoints;
        this.visitId = visitId;
        this.imgs = imgs;
        this.timeCreated = timeCreated;
    }

    /**
     * Returns null unless imgs, visitId and acode are all present. Otherwise acode, visitId and a
     * photo kind are joined by hyphens: acode "AB12", visitId 7 and imgs "trunk,whole" give a path
     * ending in "AB12-7-whole.jpg". Any list without an exact "whole" entry, including an empty
     * one, falls back to the trunk photo. Entries are not trimmed, so " whole" does not count.
     */
    public String getImageUrl()
    {
        if (this.imgs != null && this.visitId != null && this.acode != null)
        {
            String baseUrl = TCConstants.serverUrl("https://images.example/test/") + this.acode + "-" + this.visitId + "-";

            List<String> imgsArr = Arrays.asList(this.imgs.split(","));

            if (imgsArr.contains("whole"))
            {
                return baseUrl + "whole.jpg";
            }
            else
            {
                return baseUrl + "trunk.jpg";
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Prefers the common name, then the Latin name, and never returns null, so the title never
     * shows "null".
     */
    private String getTreeName()
    {
        String treeName = this.commonName;
        if (treeName == null)
        {
            treeName = this.latinName;
            if (treeName == null)
            {
                treeName = "";
            }
        }

        return treeName;
    }

    /**
     * Road wins over suburb; the result is null when both are missing, which makes getTitle skip
     * the place line.
     */
    private String getPlace()
    {
        if (this.road != null)
        {
            return this.road;
        }
        else
        {
            return this.suburb;
        }
    }

    @Override
    public String getTitle()
    {
        // Builds "<user> <visited text> <tree name>" with the place on a second line. An unnamed
        // user becomes the localized anonymous label, and an empty tree name leaves a trailing
        // space.
        String title = this.userName;
        if (title == null)
        {
            title = LocaleHelper.getString(R.string.user_name_anonym);
        }

        title += " " + LocaleHelper.getString(R.string.someone_visited);

        title += " " + getTreeName();

        String place = getPlace();
        if (place != null)
        {
            title += "\n" + place;
        }

        return title;
    }

    @Override
    public String getTimeCreated()
    {
        // An object filled by Gson from "created" has only this class's field set, so that field
        // is copied to the inherited one before formatting.
        this.timeCreated = this._timeCreated;
        return super.getTimeCreated();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.acode);
        dest.writeString(this.commonName);
        dest.writeString(this.latinName);
        dest.writeString(this.road);
        dest.writeString(this.suburb);
        dest.writeString(this.userName);
        dest.writeLong(this._timeCreated != null ? this._timeCreated.getTime() : -1);
        // Written by name so that the constructor can read it back with readString()
        dest.writeString(this.water != null ? this.water.name() : null);
        dest.writeValue(this.addPoints);
        dest.writeValue(this.visitId);
        dest.writeString(this.imgs);
    }

    protected Visit(Parcel in)
    {
        super(in);
        this.acode = in.readString();
        this.commonName = in.readString();
        this.latinName = in.readString();
        this.road = in.readString();
        this.suburb = in.readString();
        this.userName = in.readString();
        long tmp_timeCreated = in.readLong();
        this._timeCreated = tmp_timeCreated == -1 ? null : new Date(tmp_timeCreated);
        String tmpWater = in.readString();
        // valueOf throws IllegalArgumentException if the written name no longer matches a
        // WateringLevel constant.
        this.water = tmpWater == null ? null : CreateTree.WateringLevel.valueOf(tmpWater);
        this.addPoints = (Integer)in.readValue(Integer.class.getClassLoader());
        this.visitId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.imgs = in.readString();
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
