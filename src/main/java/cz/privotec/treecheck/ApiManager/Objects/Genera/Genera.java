/*
 * Holds one plant genus name with its localized label and optional API details, and passes between
 * Android components as a Parcelable. The constructor builds the label by looking up a string
 * resource named after the lowercased genus. getIcon finds a drawable in the same way and falls
 * back to a blank map icon. Equality depends on the genus string alone, and a Genera also equals a
 * plain String that holds that name.
 */
package cz.privotec.treecheck.ApiManager.Objects.Genera;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.Objects;

public class Genera implements Parcelable {
    /**
     * Neither constructor fills this from data: the public one leaves it null, and it is set
     * elsewhere and carried through the parcel.
     */
    public GenusDetail detail;
    public String genera;
    /**
     * Stays null when no matching string resource exists.
     */
    public String translatedGenera;

    public Genera(Context context, String genera) {
        this.genera = genera;

        // getTranslation reads genera, so this call must come after the assignment above.
        Integer translation = getTranslation(context);
        if (translation != null) {
            this.translatedGenera = LocaleHelper.getString(translation);
        }
    }

    public GenusDetail._GenusDetail getDetail() {
        return detail != null ? detail.detail : null;
    }

    /**
     * Funkce pro získání obrázku ze souboru
     *
     * @param context Kontext
     * @return ID obrázku
     */
    public int getIcon(Context context) {
        int path = context.getResources().getIdentifier("ic_round_" + genera.toLowerCase(), "drawable", context.getPackageName());
        // getIdentifier gives 0 for an unknown name. For example, genus "Acer" with no
        // ic_round_acer drawable gets the blank map icon.
        return path == 0 ? R.drawable.map_ic_blank : path;
    }

    /**
     * Funkce pro získání překladu rodu
     *
     * @param context Kontext
     * @return ID reference pro překlad
     */
    private Integer getTranslation(Context context) {
        int key = context.getResources().getIdentifier("herbal_genera_" + genera.toLowerCase(), "string", context.getPackageName());

        if (key != 0) {
            return key;
        }

        return null;
    }

    /**
     * Přetížení equals funkce pro rod
     *
     * @param obj Objekt, se kterým se porovnává
     * @return Výsledek porovnání objektů
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        if (obj instanceof String) {
            return genera.equals(obj);
        }

        if (getClass() != obj.getClass()) return false;

        Genera other = (Genera) obj;

        return genera.equals(other.genera);
    }

    @Override
    public int hashCode() {
        return Objects.hash(genera, translatedGenera);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.genera);
        dest.writeString(this.translatedGenera);
        dest.writeParcelable(this.detail, flags);
    }

    /**
     * Reads fields in the order writeToParcel wrote them, so translatedGenera comes back as
     * written and is not looked up again.
     */
    protected Genera(Parcel in) {
        this.genera = in.readString();
        this.translatedGenera = in.readString();
        this.detail = in.readParcelable(GenusDetail.class.getClassLoader());
    }

    public static final Creator<Genera> CREATOR = new Creator<Genera>() {
        @Override
        public Genera createFromParcel(Parcel source) {
            return new Genera(source);
        }

        @Override
        public Genera[] newArray(int size) {
            return new Genera[size];
        }
    };
}
