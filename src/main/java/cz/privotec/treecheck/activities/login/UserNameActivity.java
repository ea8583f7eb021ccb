/*
 * Lets the user choose a user name, or mark the profile anonymous, and saves it to Cloud
 * Firestore. getUsernameIntent places the arguments in static fields before launch; they are kept
 * across recreation in the instance state bundle and reset in finish. A text watcher copies typed
 * text into mUsername while anonymity is off, and tapping the anonymity row flips mAnonym and
 * redraws the field. On Continue the record is updated when mUpdate is set and added otherwise,
 * and a successful save returns the name and the flag as the OK result.
 */
package cz.privotec.treecheck.activities.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.firebase.auth.FirebaseUser;

import cz.privotec.treecheck.ApiManager.CloudFirestoreManager;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCHelper;

public class UserNameActivity extends BaseActivity {

    /**
     * These are static so getUsernameIntent can fill them before an instance exists; a later call
     * replaces whatever an earlier one set.
     */
    private static FirebaseUser mUser;
    private static String mUpdate;
    private static String mUsername;
    private static boolean mAppBarShow;
    private static boolean mAnonym;

    private static final int MIN_USERNAME_LENGTH = 3;
    public static final String ANONYM_EXTRA_BOOLEAN = "bool.anonym";

    @BindView(R.id.title_tv)
    TextView titleTV;
    @BindView(R.id.username_et)
    EditText usernameET;
    @BindView(R.id.continue_btn)
    Button continueBtn;
    @BindView(R.id.info_tv)
    TextView infoTV;
    @BindView(R.id.anonym_ll)
    LinearLayout anonymLl;
    @BindView(R.id.anonym_iv)
    ImageView anonymIV;
    @BindView(R.id.anonym_tv)
    TextView anonymTv;

    private final String UPDATE_RECORD = "UPDATE_RECORD";
    private final String USER_NAME = "USER_NAME";
    private final String APP_BAR_SHOW = "APP_BAR_SHOW";
    private final String IS_ANONYM = "IS_ANONYM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_name);
        // Restores the arguments when the activity is recreated, since the static fields may have
        // been reset or lost with the process.
        if (savedInstanceState != null) {
            mUpdate = savedInstanceState.getString(UPDATE_RECORD);
            mUser = savedInstanceState.getParcelable("USER");
            mUsername = savedInstanceState.getString(USER_NAME);
            mAppBarShow = savedInstanceState.getBoolean(APP_BAR_SHOW);
            mAnonym = savedInstanceState.getBoolean(IS_ANONYM);
        }
        super.onCreate(savedInstanceState);

        usernameET.setText(mUsername);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length is checked on what the field shows, but mUsername is what gets saved.
                // With the minimum of three, "ab" gets the length message and "abc" is saved. In
                // anonymous mode the field shows the anonymous label.
                if (usernameET.getText() != null && usernameET.getText().length() >= MIN_USERNAME_LENGTH) {
                    CloudFirestoreManager.CloudFirestoreCallback<Boolean> callback = new CloudFirestoreManager.CloudFirestoreCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean isSaved, Object tag) {
                            loadFinished(isSaved);
                            // BaseLoginActivity reads these as Intent.EXTRA_TEXT and
                            // ANONYM_EXTRA_BOOLEAN. On a failed save the screen stays open after
                            // the toast.
                            if (isSaved) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra(Intent.EXTRA_TEXT, mUsername);
                                resultIntent.putExtra(ANONYM_EXTRA_BOOLEAN, mAnonym);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        }

                        @Override
                        public void onError() {
                            loadFinished(false);
                        }

                        // Called for both outcomes so the progress shown before saving is always
                        // hidden; the toast appears only when nothing was saved.
                        private void loadFinished(boolean saved) {
                            hideProgress();
                            if (!saved) {
                                Toast.makeText(UserNameActivity.this, LocaleHelper.getString(R.string.username_save_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };

                    showProgress(false);
                    // A non-null mUpdate sends the save to updateUserInfo for that record; without
                    // it a new record is added.
                    if (mUpdate != null) {
                        CloudFirestoreManager.getInstance().updateUserInfo(mUpdate, mUser, mUsername, mAnonym, callback);
                    } else {
                        CloudFirestoreManager.getInstance().addUserInfo(mUser, mUsername, mAnonym, callback);
                    }
                } else {
                    Toast.makeText(UserNameActivity.this, String.format(LocaleHelper.getString(R.string.username_length_error), MIN_USERNAME_LENGTH), Toast.LENGTH_SHORT).show();
                }
            }
        });

        prepareAnonymLayout();
        anonymLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnonym=!mAnonym;
                prepareAnonymLayout();
            }
        });


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(UPDATE_RECORD, mUpdate);
        outState.putParcelable("USER", mUser);
        outState.putString(USER_NAME, mUsername);
        outState.putBoolean(APP_BAR_SHOW, mAppBarShow);
        outState.putBoolean(IS_ANONYM, mAnonym);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the statics so this screen's arguments do not carry over to the next opening, which
     * getUsernameIntent fills afresh.
     */
    @Override
    public void finish() {
        super.finish();
        mUser = null;
        mUpdate = null;
        mUsername = null;
        mAppBarShow = false;
        mAnonym = false;
    }

    @Override
    protected void prepareAppBar(boolean backVisible) {
        super.prepareAppBar(!mAppBarShow);
        if (appToolbar != null && !mAppBarShow) {
            appToolbar.setVisibility(View.GONE);
            showAppBarSeparator(false);
        }
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();
        titleTV.setText(LocaleHelper.getString(R.string.username_set_title));
        continueBtn.setText(LocaleHelper.getString(R.string.username_continue));
        infoTV.setText(LocaleHelper.getString(R.string.username_info_text));
    }

    /**
     * Returns a plain intent without extras, since the activity reads everything from the static
     * fields set here. record is the record to update, or null to add one.
     */
    public static Intent getUsernameIntent(String record, FirebaseUser user, String name, boolean anonym, boolean showAppBar, Context context) {
        mUpdate = record;
        mUser = user;
        mUsername = name;
        mAppBarShow = showAppBar;
        mAnonym = anonym;
        return new Intent(context, UserNameActivity.class);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            mUsername = editable!=null ? editable.toString() : null;
        }
    };

    private void prepareAnonymLayout() {
        int color = mAnonym ? Color.WHITE : getResources().getColor(R.color.app_green);
        anonymTv.setTextColor(color);
        anonymTv.setText(LocaleHelper.getString(mAnonym ? R.string.username_btn_anonym : R.string.username_btn_not_anonym));
        anonymIV.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // The watcher is added after setText and removed before the anonymous label is set, so
        // neither the restored name nor the label is written back into mUsername. The earlier name
        // therefore returns when anonymity is switched off.
        if(!mAnonym){
            usernameET.setText(mUsername);
            usernameET.setFocusableInTouchMode(true);
            usernameET.addTextChangedListener(mTextWatcher);
        } else {
            usernameET.removeTextChangedListener(mTextWatcher);
            usernameET.setText(LocaleHelper.getString(R.string.username_anonym));
            // Clearing both focus flags makes the field read-only; setFocusableInTouchMode(true)
            // in the other branch makes it editable again.
            usernameET.setFocusable(false);
            usernameET.setFocusableInTouchMode(false);
            TCHelper.hideKeyboardFrom(this, usernameET);
        }
    }
}
