/*
 * Extends the identification request with what the user saw on a visit: a watering level and a
 * list of impressions. json() starts from the parent's JSON and adds an "impressions" string and a
 * "liters" number. The Parcel methods append these two fields after the parent's fields, and the
 * read side has to take values back in the same order the write side put them in.
 */
package cz.privotec.treecheck.ApiManager.RequestObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import cz.privotec.treecheck.R;

import java.util.ArrayList;

public class CreateTree extends IdentifyTree {

    /**
     * Each level holds the litres sent as "liters". For example, level3 sends 10, and level5, the
     * default, sends 0.
     */
    public enum WateringLevel {
        level1(2),
        level2(5),
        level3(10),
        level4(20),
        level5(0);

        public final Integer value;

        private WateringLevel(Integer value) {
            this.value = value;
        }

        /**
         * Maps each level to its drawable. The default branch can't be reached with five
         * constants, so it simply shares level5's image.
         */
        public int getImageResource() {
            switch (this) {
                case level1:
                    return R.drawable.ic_page20_water_level_1;
                case level2:
                    return R.drawable.ic_page20_water_level_2;
                case level3:
                    return R.drawable.ic_page20_water_level_3;
                case level4:
                    return R.drawable.ic_page20_water_level_4;
                case level5:
                default:
                    return R.drawable.ic_page20_water_level_5;
            }
        }
    }

    public enum VisitImpressions {
        leaves("leaves"),
        safe("safe"),
        watered("watered"),
        undamaged("undamaged"),
        favourite("favourite"),
        addToHerbarium("addToHerbarium");

        public final String type;

        private VisitImpressions(String type) {
            this.type = type;
        }

        /**
         * Returns the string resource for the impression's label. As with the watering images, the
         * default branch falls through to the last constant.
         */
        public int getTitleKey() {
            switch (this) {
                case leaves:
                    return R.string.visit_impressions_leaves;
                case safe:
                    return R.string.visit_impressions_safe;
                case watered:
                    return R.string.visit_impressions_watered;
                case undamaged:
                    return R.string.visit_impressions_undamaged;
                case favourite:
                    return R.string.visit_impressions_favourite;
                case addToHerbarium:
                default:
                    return R.string.visit_impressions_addToHerbarium;
            }
        }
    }

    /**
     * May be set to null. json() then leaves "liters" out, and the parcel stores -1 in its place.
     */
    public WateringLevel wateringLevel = WateringLevel.level5;
    public ArrayList<VisitImpressions> impressionsList = null;

    public CreateTree(Double lat, Double lon) {
        super(lat, lon);
    }

    public JsonObject json() {
        JsonObject object = super.json();
        String impressionsText = "";
        // favourite and addToHerbarium are not sent as impressions
        for (VisitImpressions impression : impressionsList) {
            if (!impression.type.equals(VisitImpressions.favourite.type) && !impression.type.equals(VisitImpressions.addToHerbarium.type)) {
                // Adds a comma only after the first kept entry, so [leaves, favourite, watered]
                // gives "leaves,watered". If no entry is kept, an empty string is sent.
                impressionsText = impressionsText + (impressionsText.isEmpty() ? "" : ",") + impression.type;
            }
        }
        object.addProperty("impressions", impressionsText);
        if (wateringLevel != null)
            object.addProperty("liters", wateringLevel.value);
        return object;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores the ordinal, so reading depends on the WateringLevel constants keeping the same
        // order. -1 stands for null.
        dest.writeInt(this.wateringLevel == null ? -1 : this.wateringLevel.ordinal());
        dest.writeList(this.impressionsList);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        int tmpWateringLevel = source.readInt();
        this.wateringLevel = tmpWateringLevel == -1 ? null : WateringLevel.values()[tmpWateringLevel];
        // Makes a fresh list before readList fills it, so any earlier list is replaced rather than
        // merged into.
        this.impressionsList = new ArrayList<>();
        source.readList(this.impressionsList, VisitImpressions.class.getClassLoader());
    }

    /**
     * Mirrors readFromParcel step by step. The parent constructor has to consume its own fields
     * first so the watering int is read at the right position.
     */
    protected CreateTree(Parcel in) {
        super(in);
        int tmpWateringLevel = in.readInt();
        this.wateringLevel = tmpWateringLevel == -1 ? null : WateringLevel.values()[tmpWateringLevel];
        this.impressionsList = new ArrayList<>();
        in.readList(this.impressionsList, VisitImpressions.class.getClassLoader());
    }

    public static final Creator<CreateTree> CREATOR = new Creator<CreateTree>() {
        @Override
        public CreateTree createFromParcel(Parcel source) {
            return new CreateTree(source);
        }

        @Override
        public CreateTree[] newArray(int size) {
            return new CreateTree[size];
        }
    };
}
