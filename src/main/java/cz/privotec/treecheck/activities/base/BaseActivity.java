/*
 * Gives every screen one lifecycle. onCreate binds the views, looks up the optional app bar views
 * by id, sets up the back button and the texts, and listens for the language broadcast until
 * onDestroy. The system back and the app bar back button both go through willBeFinished, so a
 * subclass can hook either way of leaving in one place. It also offers a progress overlay built on
 * first use, toast errors, dp-to-pixel conversion and opening links in the device browser.
 */
package cz.privotec.treecheck.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

/**
 * Base of the app's screens. Subclasses set their content view before calling onCreate, which
 * binds their views, prepares the app bar (when the layout has one) and the texts, and refreshes
 * the texts when the app's language changes.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each app bar view is null when the subclass layout has no view with that id. The methods
     * here check for null before using one.
     */
    protected View appToolbar;
    protected ImageButton appToolbarBackButton;
    protected TextView appToolbarTitle;
    protected ImageButton appToolbarRightButton;
    protected TextView appToolbarRightTextButton;
    protected View appToolbarSeparator;

    private Unbinder mUnbinder;
    private View mProgressView;

    /**
     * Reacts to the app's language broadcast by refreshing the texts. It is registered in onCreate
     * and unregistered in onDestroy.
     */
    private final BroadcastReceiver mLanguageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            languageChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding runs after super.onCreate but before any subclass code that follows its super
        // call. The subclass must therefore call setContentView first.
        mUnbinder = ButterKnife.bind(this);
        appToolbar = findViewById(R.id.app_toolbar);
        appToolbarBackButton = findViewById(R.id.app_toolbar_back_button);
        appToolbarTitle = findViewById(R.id.app_toolbar_title);
        appToolbarRightButton = findViewById(R.id.app_toolbar_right_button);
        appToolbarRightTextButton = findViewById(R.id.app_toolbar_right_text_button);
        appToolbarSeparator = findViewById(R.id.app_toolbar_separator);
        // prepareAppBar and prepareTexts run from here. Overrides that use subclass fields need
        // those fields assigned before the subclass calls super.onCreate.
        prepareAppBar(true);
        prepareTexts();
        IntentFilter filter = new IntentFilter(TCApplication.TREE_CHECKER_LANGUAGE_CHANGED_BROADCAST);
        // Android 13 (API 33) added an export flag to receiver registration. Marked not exported,
        // the receiver gets only broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mLanguageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLanguageReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. The bindings are released before the system's
        // own teardown.
        unregisterReceiver(mLanguageReceiver);
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroy();
    }

    protected void prepareAppBar(boolean backVisible) {
        if (appToolbarBackButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the rest of the bar keeps
            // its layout.
            appToolbarBackButton.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);
            appToolbarBackButton.setOnClickListener(this);
        }
    }

    /**
     * Subclasses return their localized title. null leaves the title text empty.
     */
    protected String toolbarTitle() {
        return null;
    }

    protected void prepareTexts() {
        if (appToolbarTitle != null) {
            appToolbarTitle.setText(toolbarTitle());
        }
    }

    protected void showAppBarSeparator(boolean show) {
        if (appToolbarSeparator != null) {
            appToolbarSeparator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Subclasses that override prepareTexts get their own texts refreshed here as well.
     */
    protected void languageChanged() {
        prepareTexts();
    }

    /**
     * Called when the user leaves with back or the app bar's back button, before the screen
     * finishes.
     */
    protected void willBeFinished() {
        finish();
    }

    @Override
    public void onBackPressed() {
        willBeFinished();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled here. Subclasses call super.onClick and then check their
        // own views.
        if (appToolbarBackButton != null && view == appToolbarBackButton) {
            willBeFinished();
        }
    }

    public void showProgress() {
        showProgress(false);
    }

    /**
     * Covers the screen with a progress indicator that blocks touches until hideProgress. The
     * cancelable flag is not used.
     */
    public void showProgress(boolean cancelable) {
        // Built on the first call and reused afterwards. It is added to the window's content
        // frame, above the layout, and setClickable makes it take the touches. 0x66000000 is black
        // at 102/255 alpha, about 40 %.
        if (mProgressView == null) {
            FrameLayout overlay = new FrameLayout(this);
            overlay.setClickable(true);
            overlay.setBackgroundColor(0x66000000);
            ProgressBar progressBar = new ProgressBar(this);
            overlay.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) findViewById(android.R.id.content)).addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mProgressView = overlay;
        }
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (mProgressView != null) {
            // GONE keeps the overlay in the view tree, so the next showProgress only makes it
            // visible again.
            mProgressView.setVisibility(View.GONE);
        }
    }

    public void showGlobalError(int message, boolean hideProgress) {
        // The string id is resolved through LocaleHelper, as the screens' texts are.
        showGlobalError(LocaleHelper.getString(message), hideProgress);
    }

    /**
     * Shows the error; with hideProgress the progress indicator goes away with it.
     */
    public void showGlobalError(String message, boolean hideProgress) {
        if (hideProgress) {
            hideProgress();
        }
        showGlobalError(this, message);
    }

    public static void showGlobalError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static int dpToPx(int dp, Context context) {
        // Multiplies by the display density and rounds. For example, 12 dp at density 2.75 gives
        // 33 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void openUrlInDeviceBrowser(String url) {
        // A null url does nothing. Any other is handed to whichever app handles ACTION_VIEW.
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
