/*
 * Starts the sign-in flow. On a fresh launch with no Firebase user it shows sign-in. With a
 * signed-in user it has the login base check the account. Then it either asks for a user name or
 * moves on to the map. A news id carried by the launching intent, or by a later one, is stored for
 * the feed.
 */
package cz.privotec.treecheck.activities.begin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.activities.ActivityFragment;
import cz.privotec.treecheck.activities.login.BaseLoginActivity;
import cz.privotec.treecheck.activities.map.MapActivity;
import cz.privotec.treecheck.classes.helpers.FCMNotificationService;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.Map;

/**
 * The launcher: signs the user in, lets a user without a profile choose a user name, requests
 * the push token and goes on to the app.
 */
public class MainActivity extends BaseLoginActivity {

    private TextView mInfoTV;
    private Button mSignInBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are found before super.onCreate because the base calls prepareTexts from it,
        // and prepareTexts uses them.
        setContentView(R.layout.activity_main);
        mInfoTV = findViewById(R.id.info_tv);
        mSignInBtn = findViewById(R.id.sign_in_btn);
        super.onCreate(savedInstanceState);
        mSignInBtn.setOnClickListener(this);
        readArticle(getIntent());
        // Runs only on a fresh start. After a recreation such as a rotation, the flow is not
        // started again.
        if (savedInstanceState == null) {
            start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later getIntent return this newest intent.
        setIntent(intent);
        readArticle(intent);
    }

    /**
     * A tapped notification brings the id of its news; the feed opens that news once the app has
     * gone on to the map.
     */
    private void readArticle(Intent intent) {
        String articleId = intent.getStringExtra("article_id");
        if (articleId != null) {
            // Integer.valueOf throws NumberFormatException when the extra is not a decimal
            // integer.
            ActivityFragment.showNotificationArticleId = Integer.valueOf(articleId);
        }
    }

    private void start() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no user, sign-in is shown. Otherwise the existing user is checked at once through
        // logged.
        if (user == null) {
            showSignIn();
        } else {
            logged(user, null);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mSignInBtn) {
            start();
        }
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();
        mInfoTV.setText(LocaleHelper.getString(R.string.main_info_text));
        mSignInBtn.setText(LocaleHelper.getString(R.string.main_sign_in));
    }

    @Override
    protected void loggedUserChecked(FirebaseUser user, Map<String, Object> response, String tag) {
        super.loggedUserChecked(user, response, tag);
        // A null response sends the user to pick a user name, and loggedProfileUpdated then
        // continues. Any other response goes straight on.
        if (response == null) {
            setUsername(null, user);
        } else {
            continueToApp();
        }
    }

    @Override
    protected void loggedProfileUpdated(String userName, boolean anonym) {
        super.loggedProfileUpdated(userName, anonym);
        continueToApp();
    }

    @Override
    protected void loginError() {
        super.loginError();
        // Shows the button again so that a tap can retry through start.
        mSignInBtn.setVisibility(View.VISIBLE);
    }

    private void continueToApp() {
        mSignInBtn.setVisibility(View.GONE);
        FCMNotificationService.tokenRequest();
        // finish takes the launcher off the back stack, so back from the map does not return to
        // it.
        startActivity(new Intent(this, MapActivity.class));
        finish();
    }
}
