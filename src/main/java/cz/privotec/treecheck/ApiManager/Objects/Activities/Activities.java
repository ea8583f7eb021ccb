/*
 * Groups the activity feed returned by the server: news items, visits of favourite trees, the
 * user's place name and visits at that place. Gson fills the annotated fields from JSON. The
 * object is passed between Android components as a Parcelable, and its write and read steps must
 * keep the same field order.
 */
package cz.privotec.treecheck.ApiManager.Objects.Activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Activities implements Parcelable
{
    /**
     * Kept private so callers reach news only through getNews, which filters by the screen each
     * item is shown on.
     */
    private final List<News> news;

    @SerializedName("visits_favourite")
    public final List<Visit> visitsFavourite;

    @SerializedName("user_place")
    public final String placeName;

    @SerializedName("visits_at_place")
    public final List<Visit> visitsAtPlace;

    public Activities(List<News> news, List<Visit> visitsFavourite, String placeName, List<Visit> visitsAtPlace)
    {
        this.news = news;
        this.visitsFavourite = visitsFavourite;
        this.placeName = placeName;
        this.visitsAtPlace = visitsAtPlace;
    }

    /**
     * Returns a new list of the items flagged for at least one requested screen, or null when no
     * news was delivered. With both flags false the result is empty, and an item flagged for both
     * screens appears once.
     */
    public List<News> getNews(boolean forNewsFeed, boolean forLoadingScreen)
    {
        if (this.news == null)
        {
            return null;
        }

        List<News> ret = new ArrayList<>();
        for (News nws : this.news)
        {
            if ((forNewsFeed && nws.showInNewsFeed) || (forLoadingScreen && nws.showOnLoadingScreen))
            {
                ret.add(nws);
            }
        }

        return ret;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order here must match the Parcel constructor below; a list written as null reads back as
        // null from createTypedArrayList.
        dest.writeTypedList(this.news);
        dest.writeTypedList(this.visitsFavourite);
        dest.writeString(this.placeName);
        dest.writeTypedList(this.visitsAtPlace);
    }

    protected Activities(Parcel in)
    {
        this.news = in.createTypedArrayList(News.CREATOR);
        this.visitsFavourite = in.createTypedArrayList(Visit.CREATOR);
        this.placeName = in.readString();
        this.visitsAtPlace = in.createTypedArrayList(Visit.CREATOR);
    }

    public static final Creator<Activities> CREATOR = new Creator<Activities>()
    {
        @Override
        public Activities createFromParcel(Parcel source)
        {
            return new Activities(source);
        }

        @Override
        public Activities[] newArray(int size)
        {
            return new Activities[size];
        }
    };
}
