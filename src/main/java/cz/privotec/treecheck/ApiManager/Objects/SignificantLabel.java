/*
 * Holds an icon address and a name given in several languages, parsed by Gson from the name key,
 * and looks up the name for one language. It is Parcelable and writes the icon, then the name
 * list.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.TCApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignificantLabel implements Parcelable {

    public final String icon;
    @SerializedName("name")
    private final List<HashMap<String, String>> names;

    /**
     * Encodes only spaces, e.g. "my icon.png" becomes "my%20icon.png"; other characters pass
     * through unchanged.
     */
    public String getIconUrl() {
        return icon != null ? icon.replace(" ", "%20") : null;
    }

    public String getSignificantText() {
        return getSignificantText(null);
    }

    /**
     * Searches the language maps in list order and returns the text from the first map that has
     * the language key, using the app's default language when lang is null. With no maps or no
     * match it returns null and does not fall back to another language.
     */
    public String getSignificantText(String lang) {
        if (names == null || names.size() <= 0) {
            return null;
        } else {
            if (lang == null) {
                lang = TCApplication.mInstance.defaultTCLanguage();
            }
            for (HashMap<String, String> name : names) {
                if (name.containsKey(lang)) {
                    return name.get(lang);
                }
            }
            return null;
        }
    }

    public SignificantLabel(String icon, List<HashMap<String, String>> names) {
        this.icon = icon;
        this.names = names;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeList(this.names);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected SignificantLabel(Parcel in) {
        this.icon = in.readString();
        // readList fills an existing list, so a fresh ArrayList is created first.
        this.names = new ArrayList<>();
        in.readList(this.names, HashMap.class.getClassLoader());
    }

    public static final Creator<SignificantLabel> CREATOR = new Creator<SignificantLabel>() {
        @Override
        public SignificantLabel createFromParcel(Parcel source) {
            return new SignificantLabel(source);
        }

        @Override
        public SignificantLabel[] newArray(int size) {
            return new SignificantLabel[size];
        }
    };
}
