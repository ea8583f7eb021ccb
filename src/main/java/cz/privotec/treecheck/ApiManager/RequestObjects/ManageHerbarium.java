/*
 * Describes one change to a user's herbarium for one tree (add, remove or update the favourite
 * flag) and sends it through ApiManager. formData() flattens the request into string form fields.
 * sendToAPI() wraps the caller's callback so a toast is shown on failure before that callback
 * runs.
 */
package cz.privotec.treecheck.ApiManager.RequestObjects;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.UserManager.UserManager;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageHerbarium {

    /**
     * The type string is the value of the "operation" field; for example, updateFavourite sends
     * "update_favourite".
     */
    public enum Operation {
        add("add"),
        remove("remove"),
        updateFavourite("update_favourite");

        public final String type;

        private Operation(String type) {
            this.type = type;
        }
    }

    int treeId;
    boolean favourite = false;
    Operation operation;

    public ManageHerbarium(int id, boolean bookmark, Operation operation) {
        super();
        treeId = id;
        favourite = bookmark;
        this.operation = operation;
    }

    /**
     * Every value is a string: the id as decimal text and the flag as "true" or "false". user_id
     * is left out when UserManager returns null.
     */
    public Map<String, String> formData() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("operation", operation.type);
        parameters.put("tree_id", "" + treeId);
        parameters.put("favourite", favourite ? "true" : "false");
        String userId = UserManager.getInstance().getUserId(true);
        if (userId != null){
            parameters.put("user_id", userId);
        }

        return parameters;
    }

    /**
     * The callback may be null. The inner callback forwards both outcomes to it only when one is
     * given.
     */
    public void sendToAPI(Context context, final Callback<String> callback) {
        ApiManager.getInstance().manageTreeInHerbarium(this, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("ManageHerbarium API", response.body());
                if (callback != null)
                    callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The server's error body names the duplicate with this sentence.
                if (t.getMessage() != null && t.getMessage().contains("this tree is already added to users herbarium")){
                    Toast.makeText(context, LocaleHelper.getString(R.string.api_error_manage_herbarium_already_in_herbarium), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(context, LocaleHelper.getString(R.string.api_error_manage_herbarim), Toast.LENGTH_LONG).show();
                }
                // The toast has already been shown by the time the caller's failure handler runs,
                // whatever that handler does.
                if (callback != null)
                    callback.onFailure(call, t);
                t.printStackTrace();
            }
        });
    }
}
