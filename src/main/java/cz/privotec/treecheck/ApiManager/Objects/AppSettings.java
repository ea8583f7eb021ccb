/*
 * Gson-mapped app settings: adding trees stays off unless enable_adding_trees turns it on, and
 * date defaults to creation time.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AppSettings {

    @SerializedName("enable_adding_trees")
    public boolean enableAddingTrees = false;

    public Date date = new Date();

}
