/*
 * Wraps Firebase Remote Config in a lazily created singleton. init() sets the config object, loads
 * defaults from R.xml.remote_config_defaults, and starts a fetch whose values are activated only
 * if it succeeds. The typed getters read the active values and log each key and result to
 * Crashlytics. init() has to run before any getter, because the config object stays null until
 * then. The key constants name the parameters that callers read.
 */
package com.quadatix.minigameweb.firebase;

import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.quadatix.minigameweb.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseRemoteConfigUtils {

    public static final String GAME_ICON_DIR_URL = "game_icon_dir_url";
    public static final String NEW_GAME_IDS = "new_game_ids";
    public static final String RECOMMENDED_GAME_IDS = "recommended_game_ids";
    public static final String SHOW_INTERSTITIAL_START_GAME_KEY = "load_interstitial_start_game";
    public static final String SHOW_INTERSTITIAL_END_GAME_KEY = "load_interstitial_end_game";
    public static final String GAMELIST_JSON_URL = "gamelist_json_url";
    public static final String INTERSTITIAL_FREQUENCY_SEC_KEY = "interstitial_frequency_secs";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private static final String LOG_TAG = FirebaseRemoteConfigUtils.class.getName();

    private static FirebaseRemoteConfigUtils instance;

    /**
     * Created on the first call, and every later caller shares this instance and the config object
     * that init sets on it.
     */
    public static FirebaseRemoteConfigUtils getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfigUtils();
        }
        return instance;
    }

    private FirebaseRemoteConfigUtils() {}

    public void init() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is switched off here, so the check below sees false and cacheExpiration
        // stays at 43200.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();

        mFirebaseRemoteConfig.setConfigSettings(settings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        long cacheExpiration = 43200; // 12 hours in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that each fetch goes
        // to the server. This should not be used in release builds.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // The fetch runs asynchronously and init returns before it ends, so reads made right after
        // init still get the defaults or the values activated earlier.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure nothing is activated, so the values active before, or the
                        // defaults, stay in effect.
                        if (task.isSuccessful()) {
                            Crashlytics.log(Log.INFO, getClass().getName(), "Fetch Succeeded.");
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        } else {
                            Crashlytics.log(Log.INFO, getClass().getName(), "Fetch Failed!");
                        }
                    }
                });
    }

    public boolean getBoolean(String key) {
        boolean r = mFirebaseRemoteConfig.getBoolean(key);
        // Each read is logged, for example as "getBoolean: [load_interstitial_start_game, true]".
        Crashlytics.log(Log.INFO, getClass().getName(), String.format("%s: [%s, %s]", "getBoolean", key, r));
        return r;
    }

    public long getLong(String key) {
        long r = mFirebaseRemoteConfig.getLong(key);
        // Used for numeric keys such as interstitial_frequency_secs, and the value comes back as
        // seconds only if the config stores it that way.
        Crashlytics.log(Log.INFO, getClass().getName(), String.format("%s: [%s, %s]", "getLong", key, r));
        return r;
    }

    public String getString(String key) {
        String r = mFirebaseRemoteConfig.getString(key);
        Crashlytics.log(Log.INFO, getClass().getName(), String.format("%s: [%s, %s]", "getString", key, r));
        return r;
    }
}
