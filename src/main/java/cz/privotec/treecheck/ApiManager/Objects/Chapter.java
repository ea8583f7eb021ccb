/*
 * Describes one chapter by number, label and title, with null-safe getters and a check of whether
 * the current user's level unlocks it. It is passed between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must handle fields in the same order.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import cz.privotec.treecheck.UserManager.UserManager;

public class Chapter implements Parcelable {

    public String textChapter;
    public final String label;
    public final String title;
    public final Integer chapter;

    public Integer getChapter() {
        return chapter != null ? chapter : 0;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    /**
     * Capitalizes only the first letter, e.g. "SPRING" or "spring" becomes "Spring"; a null label
     * stays null.
     */
    public String getLabel() {
        return label != null ? label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase() : null;
    }

    /**
     * Compares the chapter number with the level in the user manager's stats. For example, chapter
     * 3 at level 5 is reached and chapter 6 is not. If either number is null, the result is
     * unreached and both levels are null.
     */
    public ChapterReached isReachedLvl() {
        Integer levelReached = UserManager.getInstance().stats.levelReached;
        if (levelReached != null && chapter != null) {
            return new ChapterReached(chapter <= levelReached, levelReached, chapter);
        }
        return new ChapterReached(false, null, null);
    }

    public Chapter(Integer chapter, String label, String title) {
        this.chapter = chapter;
        this.label = label;
        this.title = title;
    }

    public static class ChapterReached {

        public boolean reached;
        public Integer userLevel;
        public Integer chapterLevel;

        public ChapterReached(boolean reached, Integer userLevel, Integer chapterLevel) {
            this.reached = reached;
            this.userLevel = userLevel;
            this.chapterLevel = chapterLevel;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null chapter number null after unparceling.
        dest.writeValue(this.chapter);
        dest.writeString(this.label);
        dest.writeString(this.title);
        dest.writeString(this.textChapter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Chapter(Parcel in) {
        this.chapter = (Integer) in.readValue(Integer.class.getClassLoader());
        this.label = in.readString();
        this.title = in.readString();
        this.textChapter = in.readString();
    }

    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel source) {
            return new Chapter(source);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };
}
