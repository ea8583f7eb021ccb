/*
 * Base class shared by news items and tree visits in the feed. Subclasses supply a title and a
 * creation date, and this class turns that date into a display string and parcels it. The base
 * title is null.
 */
package cz.privotec.treecheck.ApiManager.Objects.Activities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsVisitObject implements Parcelable
{
    protected Date timeCreated;

    public String getTitle()
    {
        return null;
    }

    public String getTimeCreated()
    {
        if (this.timeCreated != null)
        {
            // Adding one day and testing for today matches any time on the previous calendar day,
            // so those dates show the localized "yesterday" text whatever the hour.
            if (DateUtils.isToday(this.timeCreated.getTime() + DateUtils.DAY_IN_MILLIS))
            {
                return LocaleHelper.getString(R.string.impression_date_yesterday);
            }

            Date currentDate = new Date();
            long diff = currentDate.getTime() - this.timeCreated.getTime();

            // Integer division truncates to whole hours before the conversion to double; for
            // example, 3 h 59 min ago gives 3 and the plural string for 3.
            double hours = (diff / (1000 * 60 * 60));
            if (hours < 24)
            {
                return String.format(LocaleHelper.getQuantityString(R.plurals.before_houres, (int)hours), (int)hours);
            }
            else
            {

                // Dates 24 hours or more in the past that are not from yesterday print as
                // day.month.year with two-digit day and month.
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                return format.format(this.timeCreated);
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // -1 marks a missing date and is mapped back to null by the Parcel constructor; subclasses
        // call super first, so this long always leads the parcel.
        dest.writeLong(this.timeCreated != null ? this.timeCreated.getTime() : -1);
    }

    public NewsVisitObject()
    {
    }

    protected NewsVisitObject(Parcel in)
    {
        long tmpTimeCreated = in.readLong();
        this.timeCreated = tmpTimeCreated == -1 ? null : new Date(tmpTimeCreated);
    }

    public static final Creator<NewsVisitObject> CREATOR = new Creator<NewsVisitObject>()
    {
        @Override
        public NewsVisitObject createFromParcel(Parcel source)
        {
            return new NewsVisitObject(source);
        }

        @Override
        public NewsVisitObject[] newArray(int size)
        {
            return new NewsVisitObject[size];
        }
    };
}
