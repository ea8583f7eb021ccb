/*
 * Shows the signed-in user's profile: level, rows of trophy icons, a count of visited genera, a
 * story-unlock line and the username, with links to HerbalActivity, MyHerbalActivity, the story
 * list and settings. Entry is through the static show method, which fetches user stats, then the
 * Firebase user's Firestore record, stores all of them in static fields and only then starts the
 * activity. onCreate reads those static fields, or restores them from the saved bundle after
 * recreation, and prepareTexts renders them. finish clears them, so a later show call starts from
 * fresh data. Tapping the username passes the record ID and profile to setUsername, and
 * loggedProfileUpdated writes the new name back into the profile and redraws the texts.
 */
package cz.privotec.treecheck.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.google.common.reflect.TypeToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import cz.privotec.treecheck.ApiManager.CloudFirestoreManager;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.UserManager.UserManager;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.activities.login.BaseLoginActivity;
import cz.privotec.treecheck.activities.profile.my_herbal.MyHerbalActivity;
import cz.privotec.treecheck.activities.settings.SettingsActivity;
import cz.privotec.treecheck.classes.UserProfile;
import cz.privotec.treecheck.classes.helpers.GeneraHelper;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseLoginActivity {

    /**
     * Static so that show can fill them from its network callbacks before any instance of the
     * activity exists; they stay set until finish clears them.
     */
    private static UserStats mUserStats;
    private static UserProfile mProfile;
    private static String mRecordID;
    private static FirebaseUser mUser;

    /**
     * Bundle keys under which onSaveInstanceState stores the static state and onCreate reads it
     * back.
     */
    public static final String USER       = "USER";
    public static final String USER_STATS = "USER_STATS";
    private final String USER_PROFILE = "USER_PROFILE";
    private final String RECORD_ID    = "RECORD_ID";
    /**
     * Plural resource chosen by level in prepareTexts.
     */
    private static final int STORY_PLURALS = R.plurals.story_chapter_unlock;

    @BindView(R.id.trophies_ll) LinearLayout trophiesLl;
    @BindView(R.id.username_tv) TextView username_tv;
    @BindView(R.id.level_tv) TextView level_tv;
    @BindView(R.id.catalog_tv) TextView catalog_tv;
    @BindView(R.id.my_herbal_tv) TextView my_herbal_tv;
    @BindView(R.id.lock_story_tv) TextView lock_story_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile);
        // After recreation the static fields may have been lost with the process, so they are
        // rebuilt from the bundle written by onSaveInstanceState. This runs before super.onCreate
        // so the values are in place for it.
        if (savedInstanceState != null){
            mUser = savedInstanceState.getParcelable(USER);
            mUserStats = savedInstanceState.getParcelable(USER_STATS);
            mRecordID = savedInstanceState.getString(RECORD_ID);
            // The profile was saved as Gson JSON and is read back as an insertion-ordered map of
            // plain values, so UserProfile gets Gson's generic types (numbers as Double, nested
            // objects as maps) rather than the original field types.
            String profileRaw = savedInstanceState.getString(USER_PROFILE);
            Gson gson = new Gson();
            Type type = new TypeToken<LinkedHashMap<String, Object>>(){}.getType();
            if (type != null){
                mProfile = new UserProfile((Map) gson.fromJson(profileRaw, type));
            }
        }
        super.onCreate(savedInstanceState);
        // All four text views send taps to onClick, which branches on the view's id.
        username_tv.setOnClickListener(this);
        catalog_tv.setOnClickListener(this);
        my_herbal_tv.setOnClickListener(this);
        lock_story_tv.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the same four values onCreate reads back; a null mProfile is written as the JSON
        // text null.
        outState.putParcelable(USER, mUser);
        outState.putParcelable(USER_STATS, mUserStats);
        outState.putString(RECORD_ID, mRecordID);
        Gson gson = new Gson();
        String profileRaw = gson.toJson(mProfile);
        outState.putString(USER_PROFILE, profileRaw);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // Once these are cleared, the screen can only be shown again through show, which fetches
        // everything anew.
        mUser = null;
        mUserStats = null;
        mProfile = null;
        mRecordID = null;
        super.finish();
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();
        GeneraHelper generaHelper = HerbalActivity.getGeneraHelper(this);
        // Level, trophies, genus count and story line are updated only when stats exist; a missing
        // levelReached counts as level 0.
        if (mUserStats != null){
            int lvl = 0;
            if (mUserStats.levelReached != null){
                lvl = mUserStats.levelReached;
            }
            level_tv.setText(String.format(LocaleHelper.getString(R.string.profile_lvl), lvl));
            fillTrophies(lvl);
            // Shows how many visited genera the helper matches against the total number of
            // translated genera, for example 7 of 40.
            catalog_tv.setText(String.format(LocaleHelper.getString(R.string.profile_herbar), generaHelper.getMatchGenus(mUserStats.getListGeneraVisited(), this).size(), generaHelper.translatedGenera.size()));
            my_herbal_tv.setText(LocaleHelper.getString(R.string.profile_my_herbal));

            String storyText = null;
            // Level 0 in English uses its own string instead of the plural resource. Any other
            // level or language picks the plural form for lvl and formats lvl into it, so at level
            // 3 the text receives the number 3.
            if (lvl == 0 && TCApplication.mInstance.defaultTCLanguage().equals(TCApplication.ENGLISH_LANG)){
                storyText = LocaleHelper.getString(R.string.story_chapter_unlock_zero_en);
            }else {
                storyText = LocaleHelper.getQuantityString(STORY_PLURALS, lvl);
            }
            lock_story_tv.setText(String.format(storyText, lvl));
        }
        // Set even when there are no stats; a null profile clears the name.
        username_tv.setText(mProfile != null ? mProfile.getUsername(false) : null);
    }

    @Override
    protected void prepareAppBar(boolean backVisible) {
        // Always passes false whatever argument arrives, and turns the right toolbar button into a
        // settings button with 12 dp padding on every side.
        super.prepareAppBar(false);
        if (appToolbarRightButton != null){
            int padding = dpToPx(12, this);
            appToolbarRightButton.setVisibility(View.VISIBLE);
            appToolbarRightButton.setImageResource(R.drawable.ic_page25_settings);
            appToolbarRightButton.setPadding(padding, padding, padding, padding);
            appToolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSettings();
                }
            });
        }
    }

    /**
     * Adds one trophy icon per level, in rows of five. For example, level 12 makes three rows
     * holding 5, 5 and 2 icons. A row is created when a equals 0, so newLL is never null when an
     * icon is added. The rows of an earlier call are removed first, so calling this again does not
     * add more trophies.
     */
    private void fillTrophies(int level){
        trophiesLl.removeAllViews();
        LinearLayout newLL = null;
        for (int a = 0; a < level; a++) {
            if (a%5 == 0){
                newLL = new LinearLayout(this);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.topMargin = dpToPx(8, this);
                newLL.setLayoutParams(llp);
                newLL.setOrientation(LinearLayout.HORIZONTAL);
                newLL.setGravity(Gravity.START | Gravity.BOTTOM);
                trophiesLl.addView(newLL);
            }
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.ic_trophy);
            LinearLayout.LayoutParams ivp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each icon gets 16 dp of space to its right, and each row sits 8 dp below the one
            // above.
            ivp.rightMargin = dpToPx(16, this);
            imageView.setLayoutParams(ivp);
            newLL.addView(imageView);
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first; then the tapped view's id selects what opens.
        super.onClick(view);

        int id = view.getId();
        if (id == username_tv.getId()){
            // Without a Firestore record ID the tap does nothing. Otherwise setUsername gets the
            // username from getUsername(true) and the anonymity flag, or null and false when there
            // is no profile.
            if (mRecordID != null){
                setUsername(mRecordID, mUser, mProfile != null ? mProfile.getUsername(true) : null, mProfile != null ? mProfile.isAnonym() : false, true);
            }
        }else if (id == catalog_tv.getId()){
            HerbalActivity.show(this, mUserStats);
        }else if (id == my_herbal_tv.getId()){
            MyHerbalActivity.show(this);
        }else if (id == lock_story_tv.getId()){
            StoryListActivity.show(this);
        }
    }

    @Override
    protected void loggedProfileUpdated(String username, boolean anonymous) {
        super.loggedProfileUpdated(username, anonymous);
        // A null username leaves the profile untouched; otherwise the profile is updated in place
        // and every text is redrawn.
        if (username != null){
            mProfile.set(username, anonymous);
            prepareTexts();
        }
    }

    private void showSettings(){
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Loads everything the profile screen needs and opens it only when each step succeeds. A null
     * activity does nothing. It shows progress and fetches user stats; a non-null body leads to
     * the current Firebase user and then its Firestore record. Only after the record arrives are
     * the static fields set and the activity started, so the screen never opens with partial data.
     */
    public static void show(final BaseActivity activity){
        if (activity == null) return;
        activity.showProgress(false);
        UserManager.getInstance().updateUserStats(true, new Callback<UserStats>() {
            @Override
            public void onResponse(@NonNull Call<UserStats> call, @NonNull Response<UserStats> response) {
                if (response.body() != null){
                    mUser = FirebaseAuth.getInstance().getCurrentUser();
                    // With no signed-in Firebase user, progress is hidden and nothing opens.
                    if (mUser != null){
                        CloudFirestoreManager.getInstance().getUserInfo(mUser, new CloudFirestoreManager.CloudFirestoreCallback<Map<String, Object>>(){
                            @Override
                            public void onResponse(Map<String, Object> object, Object recordID) {
                                // A missing user record signs the user out and shows an error
                                // instead of opening the screen.
                                if (object == null){
                                    FirebaseAuth.getInstance().signOut();
                                    activity.showGlobalError(R.string.firestore_user_error, true);
                                    return;
                                }
                                mUserStats = response.body();
                                mProfile = new UserProfile(object);
                                // A record ID that is not a String leaves mRecordID as it was.
                                if (recordID instanceof String){
                                    mRecordID = (String) recordID;
                                }
                                activity.hideProgress();
                                activity.startActivity(new Intent(activity, ProfileActivity.class));
                            }

                            @Override
                            public void onError() {
                                activity.showGlobalError(R.string.firestore_user_error, true);
                            }
                        });
                    }else {
                        activity.hideProgress();
                    }
                }else{
                    // An empty body is routed to onFailure with a blank message, so it shows the
                    // generic stats error.
                    onFailure(call, new Throwable(""));
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserStats> call, @NonNull Throwable t) {
                t.printStackTrace();
                // Only the message not_logged selects the not-logged-in error; any other failure
                // shows the stats API error.
                if (t != null && "not_logged".equals(t.getMessage())){
                    activity.showGlobalError(R.string.not_logged_user, true);
                } else {
                    activity.showGlobalError(R.string.api_error_user_stats, true);
                }
            }
        });
    }
}
