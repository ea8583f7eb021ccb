/*
 * Holds a tree identification request: photo file paths tagged by what they show, GPS coordinates
 * and optional camera measurements. json() turns this into the request body, reading each photo
 * from disk as Base64 and adding coordinates, measurements, language, signed-in user and device
 * description. The Parcel methods write and read the fields in one fixed order, and subclasses
 * extend it by appending their own fields after the parent's. removeImage keeps the list and the
 * disk in step by deleting the photo before dropping its entry.
 */
package cz.privotec.treecheck.ApiManager.RequestObjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cz.privotec.treecheck.TCApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IdentifyTree implements Parcelable {

    /**
     * Pairs a photo's file path with the part of the tree it shows. The type is parcelled as its
     * ordinal, or -1 for null.
     */
    public static class IdentifyImage implements Parcelable {
        public final String path;
        public final IdentifyImageType type;

        public IdentifyImage(String path, IdentifyImageType type) {
            this.path = path;
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.path);
            dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        }

        protected IdentifyImage(Parcel in) {
            this.path = in.readString();
            int tmpType = in.readInt();
            this.type = tmpType == -1 ? null : IdentifyImageType.values()[tmpType];
        }

        public static final Creator<IdentifyImage> CREATOR = new Creator<IdentifyImage>() {
            @Override
            public IdentifyImage createFromParcel(Parcel source) {
                return new IdentifyImage(source);
            }

            @Override
            public IdentifyImage[] newArray(int size) {
                return new IdentifyImage[size];
            }
        };
    }

    /**
     * The type string is what json() sends as each image's "name", so trunkWidth goes out as
     * "trunk2". Step numbers run from 1 to 5 in the same order as stepsOrder.
     */
    public enum IdentifyImageType {
        trunk("trunk", 1),
        trunkWidth("trunk2", 2),
        leaf("leaf", 3),
        additional("additional", 4),
        whole("whole", 5);

        public final String type;
        public final int step;

        IdentifyImageType(String type, int step) {
            this.type = type;
            this.step = step;
        }

        /**
         * Returns the capture sequence as a fixed-size list: callers can read it but can't add or
         * remove entries.
         */
        public static List<IdentifyImageType> stepsOrder() {
            return Arrays.asList(IdentifyImageType.trunk,
                    IdentifyImageType.trunkWidth,
                    IdentifyImageType.leaf,
                    IdentifyImageType.additional,
                    IdentifyImageType.whole);
        }
    }

    public ArrayList<IdentifyImage> images;
    public Double lat;
    public Double lon;
    /**
     * These measurements stay null until set. json() sends each one only when it is non-null and,
     * for the Float fields, not infinite.
     */
    public Float cameraFieldOfView = null;
    public Float cameraFocusDistance = null;
    public Float trunkBoundingBoxWidth = null;
    /**
     * Travels through parcels, but json() never sends it.
     */
    public Float boundingBoxOriginRatio = null;
    public Integer estimatedTrunkWidth = null;

    public IdentifyTree() {
        images = new ArrayList<>();
    }

    public IdentifyTree(Double lat, Double lon) {
        this();
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * An out-of-range index throws from images.get before any file is touched. A failed delete is
     * only logged, and the entry is removed either way.
     */
    public void removeImage(int index) {
        String path = images.get(index).path;
        File file = new File(path);
        if (file.exists()) {
            boolean deleted = file.delete();

            if (deleted == true) {
                Log.i("File deleted", "file Deleted :" + path);
            } else {
                Log.i("File deleted", "file not Deleted :" + path);
            }
        }
        images.remove(index);
    }

    public JsonObject json() {
        JsonArray imagesArray = new JsonArray();
        // Skips images whose file no longer exists. An IOException skips that image after printing
        // the trace, so the array can end up with fewer entries than images.
        for (IdentifyImage image : images) {
            File file = new File(image.path);
            if (file.exists() == false)
                continue;
            try {
                FileInputStream fis = new FileInputStream(file);
                // Sizes the buffer from the file length cast to int and reads the file with a
                // single read call.
                byte data[] = new byte[(int) file.length()];
                fis.read(data);
                fis.close();

                // Base64.DEFAULT wraps its output into lines, so the content string contains line
                // breaks.
                String encoded = Base64.encodeToString(data, Base64.DEFAULT);

                JsonObject imageObj = new JsonObject();
                imageObj.addProperty("name", image.type.type);
                imageObj.addProperty("content", encoded);
                imagesArray.add(imageObj);
            } catch (IOException o) {
                o.printStackTrace();
            }
        }

        JsonObject json = new JsonObject();
        json.add("images", imagesArray);
        if (lat != null)
            json.addProperty("lat", lat);
        if (lon != null)
            json.addProperty("lon", lon);

        // A null or infinite value leaves its key out of the body entirely rather than sending a
        // placeholder.
        if (this.cameraFieldOfView != null && !this.cameraFieldOfView.isInfinite()) {
            json.addProperty("camera_field_of_view", this.cameraFieldOfView);
        }

        if (this.cameraFocusDistance != null && !this.cameraFocusDistance.isInfinite()) {
            json.addProperty("camera_focus_distance", this.cameraFocusDistance);
        }

        if (this.trunkBoundingBoxWidth != null && !this.trunkBoundingBoxWidth.isInfinite()) {
            json.addProperty("trunk_bounding_box_width", this.trunkBoundingBoxWidth);
        }

        if (this.estimatedTrunkWidth != null) {
            // Integer, so there is no infinity check here. It is sent under the centimetre
            // correction key.
            json.addProperty("trunk_width_correction_cm", this.estimatedTrunkWidth);
        }

        String languageCode = TCApplication.mInstance.defaultTCLanguage();
        // Falls back to English when the application reports no default language.
        json.addProperty("language_code", languageCode != null ? languageCode : TCApplication.ENGLISH_LANG);

        // Added only while a Firebase user is signed in, so requests without a signed-in user
        // carry no user field.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid() != null){
            json.addProperty("user_id", FirebaseAuth.getInstance().getCurrentUser().getUid());
        }

        // Joins the manufacturer, model and device names, then "- android" and the incremental
        // build string.
        String deviceNote = android.os.Build.MANUFACTURER
                + " " + android.os.Build.MODEL + " " + android.os.Build.DEVICE + " - " + "android " + android.os.Build.VERSION.INCREMENTAL;

        json.addProperty("device_model", deviceNote );

        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for readFromParcel and the Parcel constructor; changing
        // one without the others shifts every later field. writeValue records the boxed type, so
        // null fields come back as null.
        dest.writeTypedList(this.images);
        dest.writeValue(this.lat);
        dest.writeValue(this.lon);
        dest.writeValue(this.cameraFieldOfView);
        dest.writeValue(this.cameraFocusDistance);
        dest.writeValue(this.trunkBoundingBoxWidth);
        dest.writeValue(this.boundingBoxOriginRatio);
        dest.writeValue(this.estimatedTrunkWidth);
    }

    public void readFromParcel(Parcel source) {
        // createTypedArrayList returns a new list, which replaces the current images rather than
        // adding to them.
        this.images = source.createTypedArrayList(IdentifyImage.CREATOR);
        this.lat = (Double) source.readValue(Double.class.getClassLoader());
        this.lon = (Double) source.readValue(Double.class.getClassLoader());
        this.cameraFieldOfView = (Float) source.readValue(Float.class.getClassLoader());
        this.cameraFocusDistance = (Float) source.readValue(Float.class.getClassLoader());
        this.trunkBoundingBoxWidth = (Float) source.readValue(Float.class.getClassLoader());
        this.boundingBoxOriginRatio = (Float) source.readValue(Float.class.getClassLoader());
        this.estimatedTrunkWidth = (Integer) source.readValue(Integer.class.getClassLoader());
    }

    /**
     * Repeats readFromParcel for construction through CREATOR. Both must keep the field order of
     * writeToParcel.
     */
    protected IdentifyTree(Parcel in) {
        this.images = in.createTypedArrayList(IdentifyImage.CREATOR);
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lon = (Double) in.readValue(Double.class.getClassLoader());
        this.cameraFieldOfView = (Float) in.readValue(Float.class.getClassLoader());
        this.cameraFocusDistance = (Float) in.readValue(Float.class.getClassLoader());
        this.trunkBoundingBoxWidth = (Float) in.readValue(Float.class.getClassLoader());
        this.boundingBoxOriginRatio = (Float) in.readValue(Float.class.getClassLoader());
        this.estimatedTrunkWidth = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<IdentifyTree> CREATOR = new Creator<IdentifyTree>() {
        @Override
        public IdentifyTree createFromParcel(Parcel source) {
            return new IdentifyTree(source);
        }

        @Override
        public IdentifyTree[] newArray(int size) {
            return new IdentifyTree[size];
        }
    };
}
