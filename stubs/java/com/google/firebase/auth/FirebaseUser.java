// Stand-in for Firebase Auth's signed-in user: a local user identified by its uid.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class FirebaseUser implements Parcelable {
    /**
     * Only the uid is held, while Firebase Auth's user also carries email, display name and
     * provider data.
     */
    private final String uid;

    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + uid + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
    }

    public static final Creator<FirebaseUser> CREATOR = new Creator<FirebaseUser>() {
        @Override
        public FirebaseUser createFromParcel(Parcel in) {
            return new FirebaseUser(in.readString());
        }

        @Override
        public FirebaseUser[] newArray(int size) {
            return new FirebaseUser[size];
        }
    };
}
