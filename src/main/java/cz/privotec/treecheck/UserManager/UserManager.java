package cz.privotec.treecheck.UserManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.TCApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's id and the last stats loaded for it.
 */
public class UserManager {
    /**
     * Created on the first getInstance call and kept for the life of the process; the lazy check
     * has no locking.
     */
    private static UserManager mInstance;

    public UserStats stats;

    public static UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * The signed-in user's uid; without one, null when loggedOnly, else the device key.
     */
    public String getUserId(boolean loggedOnly) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            return user.getUid();
        }
        return loggedOnly ? null : TCApplication.mInstance.getUniqueUserKey();
    }

    /**
     * Loads the stats when forced or none are held, and calls back exactly once. Returns null: the
     * answer always comes through the callback.
     */
    public Call<UserStats> updateUserStats(boolean force, final Callback<UserStats> callback) {
        // Stats exist only for a signed-in user, so the device key is never sent here.
        String userId = getUserId(true);
        if (userId == null) {
            // Both early answers pass a null call, so callbacks must not use it.
            callback.onFailure(null, new Throwable("not_logged"));
        } else if (!force && stats != null) {
            callback.onResponse(null, Response.success(stats));
        } else {
            ApiManager.getInstance().userStats(userId, new Callback<UserStats>() {
                @Override
                public void onResponse(Call<UserStats> call, Response<UserStats> response) {
                    // A response without a body keeps the stats held before, yet still reaches the
                    // callback.
                    if (response.body() != null) {
                        stats = response.body();
                    }
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailure(Call<UserStats> call, Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        }
        return null;
    }
}
