/*
 * Each language choice is a radio button whose tag holds the value handed to
 * changeDefaultTCLanguage. prepareTexts re-checks the button matching the current language; it
 * runs at creation and again on each language broadcast. Logout and account deletion both end in
 * startAgain. Deletion first asks for confirmation and then runs the server, Firestore and
 * sign-out steps in sequence, with a progress overlay over the screen.
 */
package cz.privotec.treecheck.activities.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.CloudFirestoreManager;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.activities.begin.MainActivity;
import cz.privotec.treecheck.activities.login.BaseLoginActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings, opened from the profile: the app's language (open screens refresh their texts through
 * the language broadcast), signing out and deleting the account. Signing out and deleting start
 * the app again from its launcher.
 */
public class SettingsActivity extends BaseLoginActivity {

    private TextView mLanguageTV;
    private RadioGroup mLanguageRG;
    private Button mLogoutBtn;
    private Button mDeleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        // The views are found before super.onCreate because the base calls prepareTexts from it,
        // and the override here uses them.
        mLanguageTV = findViewById(R.id.language_tv);
        mLanguageRG = findViewById(R.id.language_rg);
        mLogoutBtn = findViewById(R.id.logout_btn);
        mDeleteBtn = findViewById(R.id.delete_account_btn);
        super.onCreate(savedInstanceState);
        // Every radio button reports to this activity. onClick tells them apart from the other
        // buttons by their parent group.
        for (int i = 0; i < mLanguageRG.getChildCount(); i++) {
            mLanguageRG.getChildAt(i).setOnClickListener(this);
        }
        mLogoutBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
    }

    @Override
    protected String toolbarTitle() {
        return LocaleHelper.getString(R.string.settings_title);
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();
        mLanguageTV.setText(LocaleHelper.getString(R.string.settings_language));
        mLogoutBtn.setText(LocaleHelper.getString(R.string.settings_logout));
        mDeleteBtn.setText(LocaleHelper.getString(R.string.settings_delete_account));
        // The button tagged with the app's language is the checked one.
        View current = mLanguageRG.findViewWithTag(TCApplication.mInstance.defaultTCLanguage());
        // When no button carries the current language's tag, NO_ID clears the selection.
        mLanguageRG.check(current != null ? current.getId() : View.NO_ID);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mLogoutBtn) {
            // Signs out and restarts at once, with no confirmation step.
            logout();
            startAgain();
        } else if (view == mDeleteBtn) {
            // The negative button's null listener just dismisses the dialog. Only the positive
            // button starts deleteAccount.
            new MaterialAlertDialogBuilder(this)
                    .setTitle(LocaleHelper.getString(R.string.settings_delete_title))
                    .setMessage(LocaleHelper.getString(R.string.settings_delete_message))
                    .setNegativeButton(LocaleHelper.getString(R.string.settings_delete_no), null)
                    .setPositiveButton(LocaleHelper.getString(R.string.settings_delete_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteAccount();
                        }
                    })
                    .show();
        } else if (view.getParent() == mLanguageRG) {
            // Only the language is changed here. The checked button and the texts follow when the
            // language broadcast reaches prepareTexts.
            TCApplication.mInstance.changeDefaultTCLanguage((String) view.getTag());
        }
    }

    /**
     * Deletes the user's data on the server, then the Firestore profile and devices, then signs
     * out and starts again; a failure on the way shows the error and keeps the user signed in.
     */
    private void deleteAccount() {
        // The user is captured once, so the Firestore step works on the same user object the
        // server call used.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The overlay blocks other taps while the chain runs. Both error paths remove it through
        // showGlobalError's hideProgress flag.
        showProgress(false);
        ApiManager.getInstance().deleteUserAccount(user.getUid(), new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit calls onResponse for any HTTP status, so the Firestore step follows
                // whatever status the server returned.
                CloudFirestoreManager.getInstance().deleteUser(user, new CloudFirestoreManager.CloudFirestoreCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean data, Object documentId) {
                        // Only after both deletions is the user signed out and the app restarted.
                        hideProgress();
                        logout();
                        startAgain();
                    }

                    @Override
                    public void onError() {
                        showGlobalError(R.string.settings_delete_error, true);
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showGlobalError(R.string.settings_delete_error, true);
            }
        });
    }

    /** Opens the launcher in a new task in place of every open screen. */
    private void startAgain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task. Back therefore
        // cannot return to screens of the signed-out user.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
