/*
 * Runs one-time startup work, then tracks when the app comes to the foreground. On creation it
 * picks a default language, creates a per-install user key, applies numbered preference migrations
 * and deletes leftover JPEG files, then registers itself for activity lifecycle callbacks and
 * requests a messaging token. A count of started activities detects the move to the foreground,
 * which refreshes server settings if they are stale and broadcasts a foreground intent. Language,
 * user key and migration step all persist in one SharedPreferences file.
 */
package cz.privotec.treecheck;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.AppSettings;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;
import cz.privotec.treecheck.classes.helpers.FCMNotificationService;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TCApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String[] TREE_CHECKER_AVAILABLE_LANGUAGES;
    public static final String CZECH_LANG = "cs";
    public static final String ENGLISH_LANG = "en";
    public static final String HUNGARIAN_LANG = "hu";
    public static final String POLISH_LANG = "pl";
    public static final String SLOVAKIA_LANG = "sk";
    public static final String TREE_CHECKER_APP_CREATED_NEW_TREE = "TreeChecker.createdNewTree";
    public static final String TREE_CHECKER_APP_WENT_TO_FOREGROUND = "TreeChecker.app.to-foreground";
    private static final String TREE_CHECKER_LANGUAGE = "TreeChecker.language";
    public static final String TREE_CHECKER_LANGUAGE_CHANGED_BROADCAST = "TreeChecker.defaultLang.changed";
    private static final String TREE_CHECKER_PREFERENCES = "TreeChecker";
    private static final String TREE_CHECKER_UNIQUE_USER_KEY = "TreeCheckeruser.uuid";
    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    public static TCApplication mInstance;
    public AppSettings appSettings;
    /**
     * Activities started minus activities stopped; zero means none of the app's activities is
     * started.
     */
    private int numStarted = 0;

    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Runs before lifecycle callbacks are registered, so the language and user key are stored
        // before any activity start is counted.
        migrateApp();
        registerActivityLifecycleCallbacks(this);
        FCMNotificationService.tokenRequest();
    }

    private void checkAppSettings() {
        // Fetches only when nothing is cached or the cached settings are not dated today. The call
        // is asynchronous, so appSettings keeps its old value until a response arrives.
        if (this.appSettings == null || !DateUtils.isToday(this.appSettings.date.getTime())) {
            ApiManager.getInstance().getSettings(new Callback<AppSettings>() {
                public void onResponse(Call<AppSettings> call, Response<AppSettings> response) {
                    // A response without a body leaves the previous settings in place.
                    if (response.body() != null) {
                        TCApplication.this.appSettings = response.body();
                    }
                }

                public void onFailure(Call<AppSettings> call, Throwable t) {
                    Log.e("getSettings", t.toString());
                }
            });
        }
    }

    private void migrateApp() {
        if (defaultTCLanguage() == null) {
            // Falls back to the first listed language, English.
            String defaultLang = TREE_CHECKER_AVAILABLE_LANGUAGES[0];
            String deviceLanguage = Locale.getDefault().getLanguage();
            // Example: a Polish device reports "pl", which is listed, so pl is stored; a German
            // device reports "de", which is not, so en is kept.
            if (deviceLanguage != null && Arrays.asList(TREE_CHECKER_AVAILABLE_LANGUAGES).contains(deviceLanguage.toLowerCase())) {
                defaultLang = deviceLanguage;
            }
            changeDefaultTCLanguage(defaultLang);
        }
        if (getUniqueUserKey() == null) {
            generateUniqueUserKey();
        }
        // Holds the last migration step applied; a fresh install reads 0 and gets the default
        // herbarium filter, moving to step 1.
        int fromVersion = getSharedPreferences().getInt("migration", 0);
        int currentVersion = fromVersion;
        if (currentVersion == 0) {
            MyHerbalFilter.storeUserFilters(Collections.singletonList(new MyHerbalFilter(MyHerbalFilter.MyHerbalFilterType.inHerbarium)));
            currentVersion = fromVersion + 1;
        }
        // Writing only on change means later launches, already at step 1, skip the write.
        if (currentVersion != fromVersion) {
            SharedPreferences.Editor edit = getSharedPreferences().edit();
            edit.putInt("migration", currentVersion);
            edit.commit();
        }
        // Remove leftover JPEG images from the app's files directory
        File v1Assets = new File("/data/user/0/cz.privotec.treecheck/files");
        File[] v1FileList = v1Assets.listFiles();
        // listFiles gives null when the directory is missing or unreadable. Only plain files
        // ending in .jpg or .jpeg, in any letter case, are deleted; subdirectories are left alone.
        if (v1FileList != null) {
            for (File file : v1FileList) {
                if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".jpeg"))) {
                    file.delete();
                }
            }
        }
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(TREE_CHECKER_PREFERENCES, 0);
    }

    public String defaultTCLanguage() {
        return getSharedPreferences().getString(TREE_CHECKER_LANGUAGE, null);
    }

    /**
     * An unlisted code returns false with nothing saved or broadcast. commit writes synchronously,
     * so receivers of the broadcast read the new language.
     */
    public boolean changeDefaultTCLanguage(String language) {
        if (!Arrays.asList(TREE_CHECKER_AVAILABLE_LANGUAGES).contains(language)) {
            return false;
        }
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(TREE_CHECKER_LANGUAGE, language);
        editor.commit();
        Intent broadcast = new Intent(TREE_CHECKER_LANGUAGE_CHANGED_BROADCAST);
        sendBroadcast(broadcast);
        return true;
    }

    public String getUniqueUserKey() {
        return getSharedPreferences().getString(TREE_CHECKER_UNIQUE_USER_KEY, null);
    }

    private void generateUniqueUserKey() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // The key is a random UUID joined by a dash to the current time in milliseconds, for
        // example "<uuid>-1700000000000". It is created only when none is stored.
        editor.putString(TREE_CHECKER_UNIQUE_USER_KEY, UUID.randomUUID().toString() + "-" + Long.toString(System.currentTimeMillis()));
        editor.commit();
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
        // The count moving from 0 to 1 marks a return to the foreground; later starts while
        // another activity is still started skip this block.
        if (this.numStarted == 0) {
            checkAppSettings();
            final Intent broadcast = new Intent(TREE_CHECKER_APP_WENT_TO_FOREGROUND);
            // The same intent is sent twice, after 1 and 4 seconds, on the main thread's looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    TCApplication.this.sendBroadcast(broadcast);
                }
            }, 1000);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    TCApplication.this.sendBroadcast(broadcast);
                }
            }, 4000);
        }
        this.numStarted++;
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
        // Pairs with the increment in onActivityStarted; the count returns to zero once every
        // started activity has stopped.
        this.numStarted--;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    static {
        // Order matters: the first entry is the fallback language in migrateApp.
        TREE_CHECKER_AVAILABLE_LANGUAGES = new String[]{ENGLISH_LANG, CZECH_LANG, POLISH_LANG, HUNGARIAN_LANG, SLOVAKIA_LANG};
    }
}
