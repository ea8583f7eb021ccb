/*
 * Drives sign-in for the activities that extend it. showSignIn opens the FirebaseUI screen with
 * Google and Facebook, and onActivityResult routes the outcome to logged or loginError. logged
 * fetches the user's stored info from Cloud Firestore, and loggedUserChecked hands the resulting
 * name to ApiManager. The setUsername overloads open UserNameActivity, whose OK result returns
 * through loggedProfileUpdated, which also hands the name to ApiManager.
 */
package cz.privotec.treecheck.activities.login;

import android.content.Intent;
import android.util.Log;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.CloudFirestoreManager;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.UserProfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseLoginActivity extends BaseActivity {

    private static final int RC_SIGN_IN = 9874;
    private static final int RC_PROFILE_UPDATE = 737;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK sign-in result, including the user backing out of the sign-in screen, is
        // reported as a login error.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                logged(FirebaseAuth.getInstance().getCurrentUser(), IdpResponse.fromResultIntent(data));
            } else {
                loginError();
            }
        } else {
            // Only an OK result for RC_PROFILE_UPDATE is acted on; a cancelled name screen or any
            // other request code is ignored.
            switch (requestCode) {
                case RC_PROFILE_UPDATE:
                    if (resultCode == RESULT_OK) {
                        loggedProfileUpdated(data.getStringExtra(Intent.EXTRA_TEXT), data.getBooleanExtra(UserNameActivity.ANONYM_EXTRA_BOOLEAN, false));
                    }
                    break;
            }
        }
    }

    protected void showSignIn() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build());
        Intent signInIntent = AuthUI.getInstance().createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .build();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Both outcomes of the Firestore lookup hide the progress shown here. A failed lookup goes on
     * as if a profile update had arrived with no name and anonymity off.
     */
    protected void logged(final FirebaseUser user, IdpResponse idpResponse) {
        Log.d("FirebaseUser", user.toString());
        showProgress(false);
        CloudFirestoreManager.getInstance().getUserInfo(user, new CloudFirestoreManager.CloudFirestoreCallback<Map<String, Object>>() {
            @Override
            public void onResponse(Map<String, Object> response, Object tag) {
                // The callback tag is cast to String, so a tag of any other type would throw
                // ClassCastException here.
                loggedUserChecked(user, response, (String) tag);
            }

            @Override
            public void onError() {
                hideProgress();
                loggedProfileUpdated(null, false);
            }
        });
    }

    protected void loggedUserChecked(FirebaseUser user, Map<String, Object> response, String tag) {
        Log.d("FirebaseUser", "loggedUserChecked " + (response != null ? response.toString() : "null"));
        hideProgress();
        // A missing record becomes an empty map, so a user with no stored profile still gets a
        // UserProfile.
        UserProfile profile = new UserProfile(response != null ? response : new HashMap());
        ApiManager.getInstance().setUserName(profile.getUsername(false, ""), null);
    }

    protected void loggedProfileUpdated(String userName, boolean anonym) {
        Log.d("FirebaseUser", "profile updated");
        // The server gets the name others see, as in loggedUserChecked.
        UserProfile profile = new UserProfile(null);
        profile.set(userName, anonym);
        ApiManager.getInstance().setUserName(profile.getUsername(false), null);
    }

    protected void loginError() {
        Log.e("FirebaseUser", "Login error");
        showGlobalError(R.string.firebase_login_error, true);
    }

    protected void logout() {
        Log.d("FirebaseUser", "logout");
        FirebaseAuth.getInstance().signOut();
    }

    protected void setUsername(String update, FirebaseUser user) {
        setUsername(update, user, null, false);
    }

    /**
     * The app bar is shown only when a current name is given. A non-null name opens the screen
     * with the bar, while the two-argument form passes null and hides it.
     */
    protected void setUsername(String update,FirebaseUser user, String name, boolean anonym) {
        setUsername(update, user, name, anonym, name!=null);

    }

    /**
     * The result comes back to onActivityResult under RC_PROFILE_UPDATE.
     */
    protected void setUsername(String update, FirebaseUser user, String name, boolean anonym, boolean appBarShow){
        Intent intent = UserNameActivity.getUsernameIntent(update, user, name, anonym, appBarShow, this);
        startActivityForResult(intent, RC_PROFILE_UPDATE);
    }
}
