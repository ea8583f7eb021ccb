/*
 * Describes one news item in the activity feed: its text, an optional image and link button, and
 * flags that pick the screens it appears on. The creation time is stored twice. Gson fills the
 * private annotated field, while the inherited field from NewsVisitObject drives the relative-time
 * formatting, so getTimeCreated copies one into the other before delegating. Parcelling writes the
 * parent's time first, then this class's fields in a fixed order that the Parcel constructor
 * repeats.
 */
package cz.privotec.treecheck.ApiManager.Objects.Activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class News extends NewsVisitObject
{
    public final Integer id;
    public final String content;

    @SerializedName("image_url")
    public final String imageUrl;

    public final String link;

    @SerializedName("link_button_label")
    public final String linkButtonLabel;

    @SerializedName("send_push_notification")
    public final boolean sendPushNotification;

    @SerializedName("show_in_news_feed")
    public final boolean showInNewsFeed;

    @SerializedName("show_on_loading_screen")
    public final boolean showOnLoadingScreen;

    protected final String title;

    @SerializedName("time_created")
    private final Date _timeCreated;

    public News(Integer id, String content, String imageUrl, String link, String linkButtonLabel, boolean sendPushNotification, boolean showInNewsFeed, boolean showOnLoadingScreen, String title, Date timeCreated)
    {
        this.id = id;
        this.content = content;
        this.imageUrl = imageUrl;
        this.link = link;
        this.linkButtonLabel = linkButtonLabel;
        this.sendPushNotification = sendPushNotification;
        this.showInNewsFeed = showInNewsFeed;
        this.showOnLoadingScreen = showOnLoadingScreen;
        this.title = title;
        this._timeCreated = timeCreated;
        // Also sets the inherited field, so an object built here formats correctly even before
        // getTimeCreated is called.
        this.timeCreated = timeCreated;
    }

    @Override
    public String getTitle()
    {
        return this.title;
    }

    @Override
    public String getTimeCreated()
    {
        // An object filled by Gson from "time_created" leaves the inherited field unset; copying
        // it on every call makes the parent's formatting use the JSON value.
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
        dest.writeValue(this.id);
        dest.writeString(this.content);
        dest.writeString(this.imageUrl);
        dest.writeString(this.link);
        dest.writeString(this.linkButtonLabel);
        dest.writeByte(this.sendPushNotification ? (byte)1 : (byte)0);
        dest.writeByte(this.showInNewsFeed ? (byte)1 : (byte)0);
        dest.writeByte(this.showOnLoadingScreen ? (byte)1 : (byte)0);
        dest.writeString(this.title);
        // A missing date is written as -1 and turned back into null on read, so the long read here
        // must follow the parent's long in the same order.
        dest.writeLong(this._timeCreated != null ? this._timeCreated.getTime() : -1);
    }

    protected News(Parcel in)
    {
        super(in);
        // readValue pairs with writeValue above so that a null id survives the round trip.
        this.id = (Integer)in.readValue(Integer.class.getClassLoader());
        this.content = in.readString();
        this.imageUrl = in.readString();
        this.link = in.readString();
        this.linkButtonLabel = in.readString();
        this.sendPushNotification = in.readByte() != 0;
        this.showInNewsFeed = in.readByte() != 0;
        this.showOnLoadingScreen = in.readByte() != 0;
        this.title = in.readString();
        long tmp_timeCreated = in.readLong();
        this._timeCreated = tmp_timeCreated == -1 ? null : new Date(tmp_timeCreated);
    }

    public static final Creator<News> CREATOR = new Creator<News>()
    {
        @Override
        public News createFromParcel(Parcel source)
        {
            return new News(source);
        }

        @Override
        public News[] newArray(int size)
        {
            return new News[size];
        }
    };
}
