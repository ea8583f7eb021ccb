/*
 * Describes one tree entry in a user's herbarium, mapped by Gson from snake_case keys. Only
 * favourite and tree can change after construction. tree has no SerializedName, so Gson fills it
 * only from a key named tree; otherwise it stays null until code assigns it.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;

public class UserHerbarium {

    public final int id;
    public final String acode;
    public boolean favourite;
    @SerializedName("in_herbarium")
    public final boolean inHerbarium;
    @SerializedName("approximate_address")
    public final String approximateAddress;
    @SerializedName("common_name")
    public final String commonName;
    @SerializedName("latin_name")
    public final String latinName;

    @SerializedName("photo_url")
    public final String photoUrl;

    public Tree tree;

    public UserHerbarium(int id, String acode, boolean favourite, boolean inHerbarium, String approximateAddress, String commonName, String latinName, String photoUrl) {
        this.id = id;
        this.acode = acode;
        this.favourite = favourite;
        this.inHerbarium = inHerbarium;
        this.approximateAddress = approximateAddress;
        this.commonName = commonName;
        this.latinName = latinName;
        this.photoUrl = photoUrl;
    }
}
