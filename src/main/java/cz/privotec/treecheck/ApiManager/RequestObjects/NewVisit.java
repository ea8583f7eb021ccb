/*
 * Builds a visit to a tree that is already known. The coordinates come from the tree, and json()
 * adds its id as "tree_id" to the CreateTree body. The tree is parcelled after all CreateTree
 * fields.
 */
package cz.privotec.treecheck.ApiManager.RequestObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;

public class NewVisit extends CreateTree {

    public Tree tree;

    /**
     * Coordinates start at 0.0 and take the tree's values when a tree is given.
     */
    public NewVisit(Tree tree) {
        super(0.0, 0.0);
        this.tree = tree;
        if (tree != null) {
            this.lat = this.tree.lat;
            this.lon = this.tree.lon;
        }
    }

    /**
     * Copies the source's images and uses its coordinates wherever the tree left 0.0; with a null
     * tree, both lat and lon come from the source. The watering level and impressions are not
     * copied.
     */
    public NewVisit(Tree tree, CreateTree createTreeSource) {
        this(tree);
        if (createTreeSource != null) {
            images.addAll(createTreeSource.images);
            this.lat = (this.lat == 0.0) ? createTreeSource.lat : this.lat;
            this.lon = (this.lon == 0.0) ? createTreeSource.lon : this.lon;
        }
    }

    public JsonObject json() {
        JsonObject object = super.json();
        // tree_id is left out when the tree has no id.
        if (tree.id != null)
            object.addProperty("tree_id", tree.id);
        return object;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.tree, flags);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.tree = source.readParcelable(Tree.class.getClassLoader());
    }

    protected NewVisit(Parcel in) {
        super(in);
        this.tree = in.readParcelable(Tree.class.getClassLoader());
    }

    public static final Parcelable.Creator<NewVisit> CREATOR = new Parcelable.Creator<NewVisit>() {
        @Override
        public NewVisit createFromParcel(Parcel source) {
            return new NewVisit(source);
        }

        @Override
        public NewVisit[] newArray(int size) {
            return new NewVisit[size];
        }
    };
}
