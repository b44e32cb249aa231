/*
 * Loads and displays banner and interstitial ads through one lazily created shared instance.
 * initContext starts the ads SDK; initBannerAd builds a full-width banner and adds it to a parent
 * view, while initInterstitialAd creates the single interstitial and starts loading it.
 * showInterstitialAd plays that ad only when it is loaded and enough seconds, set by remote
 * config, have passed since the last one; otherwise it calls the caller's close listener at once,
 * if one is given, so the caller can continue. Both ad types use requests from buildAdRequest
 * capped at the G content rating.
 */
package com.quadatix.minigameweb.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.quadatix.minigameweb.R;
import com.quadatix.minigameweb.firebase.FirebaseRemoteConfigUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * AdsManager
 * <p>
 * <ul>
 * <li> Banner: added into a given parent view
 * <li> Interstitial: display fullscreen when start game or game over
 * </ul>
 */
public class AdsManager {
    private static final String LOG_TAG = AdsManager.class.getCanonicalName();
    /**
     * This is the network extras key that buildAdRequest fills with a DigitalContentLabel name to
     * cap the ad content rating.
     */
    private static final String MAX_AD_CONTENT_RATING_KEY = "max_ad_content_rating";

    public enum DigitalContentLabel {
        G,
        PG,
        T,
        MA
    }

    private static AdsManager instance;

    /**
     * Time of the last shown interstitial; it starts at 0, so the first loaded ad passes the
     * frequency check.
     */
    private long lastTimeShowInterstitial; // unit  : milliseconds
    /**
     * Limits automatic retry after a load failure to one; showInterstitialAd resets it whenever it
     * finds a loaded ad.
     */
    private boolean isReload;

    private static final String TEST_DEVICE_XPERIA_E = "76C1737FCF59AB910F7FB089D341E33D";
    private static final String TEST_DEVICE_MOTO_X_STYLE = "FD3FA1AB10A73F2D613070B5DCAF0075";

    /**
     * Creates the instance on the first call and returns the same one afterward, so the timer and
     * interstitial state are shared by all callers.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    private InterstitialAd interstitialAd;
    /**
     * Listener from the latest showInterstitialAd call that actually showed an ad; it is notified
     * when that ad closes.
     */
    private AdCloseListener adCloseListener;

    public void initContext(Context appContext) {
        MobileAds.initialize(appContext, appContext.getString(R.string.ADMOB_APP_ID));
    }

    public void initBannerAd(Context context, ViewGroup parent, String adUnitId, AdListener adListener) {
        AdView ad = new AdView(context);
        ad.setAdUnitId(adUnitId);
        ad.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
        if (adListener != null) {
            ad.setAdListener(adListener);
        }

        AdRequest adRequest = buildAdRequest(DigitalContentLabel.G);
        Log.i(LOG_TAG, "Start to load banner ad");
        ad.loadAd(adRequest);
        parent.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void initInterstitialAd(Context context, String adUnitID) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitID);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(LOG_TAG, "Interstitial ad loaded.");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(LOG_TAG, "Interstitial ad closed.");
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
                // Starts loading the next interstitial as soon as one closes, so a later show call
                // can find it loaded.
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Only the first failure since the flag was cleared retries automatically; later
                // failures wait for showInterstitialAd, whose not-loaded branch calls
                // loadInterstitialAd directly.
                if (!isReload) {
                    isReload = true;
                    loadInterstitialAd();
                }
            }
        });
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        // Skips the request while one is already loading or an ad is waiting, so repeated calls
        // from the listener and showInterstitialAd don't stack loads.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = buildAdRequest(DigitalContentLabel.G);
            Log.i(LOG_TAG, "Start to load interstitial ad");
            interstitialAd.loadAd(adRequest);
        }
    }

    public AdRequest buildAdRequest(DigitalContentLabel adRatingLevel) {
        Log.i(LOG_TAG, "Build ad request.");
        Bundle extras = new Bundle();
        extras.putString(MAX_AD_CONTENT_RATING_KEY, adRatingLevel.name());
        return new AdRequest.Builder()
                //add the ID in quotes for the test device you want to use
                .addTestDevice(TEST_DEVICE_MOTO_X_STYLE)
                .addTestDevice(TEST_DEVICE_XPERIA_E)
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    public void showInterstitialAd(AdCloseListener adCloseListener) {
        if (canShowInterstitialAd()) {
            isReload = false;

            long nowMilli = System.currentTimeMillis();
            // Remote config gives seconds, converted here to ms: with a value of 60, an ad shown
            // at 1,000,000 ms blocks the next one until 1,060,000 ms.
            if (nowMilli - lastTimeShowInterstitial >= (getInterstitialFrequencyTime() * 1000)) {
                lastTimeShowInterstitial = nowMilli;
                Log.i(LOG_TAG, "Show interstitial ad");
                this.adCloseListener = adCloseListener;
                interstitialAd.show();
            } else {
                Log.w(LOG_TAG, "Cannot show interstitial because limit of frequency time!");
                // When no ad is shown, the listener is called right away so the caller's next step
                // is not left waiting.
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
            }
        } else {
            Log.i(LOG_TAG, "Cannot show interstitial ad, will reload and try again later.");
            loadInterstitialAd();

            if (adCloseListener != null) {
                adCloseListener.onAdClosed();
            }
        }
    }

    private boolean canShowInterstitialAd() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Get boolean value from FirebaseRemoteConfig server
     *
     * @return true if need to display Interstitial ad when begin play game
     */
    public boolean needShowAdOnStartGame() {
        return FirebaseRemoteConfigUtils.getInstance().getBoolean(FirebaseRemoteConfigUtils.SHOW_INTERSTITIAL_START_GAME_KEY);
    }

    /**
     * Get boolean value from FirebaseRemoteConfig server
     *
     * @return true if need to display Interstitial ad when game over
     */
    public boolean needShowAdOnGameOver() {
        return FirebaseRemoteConfigUtils.getInstance().getBoolean(FirebaseRemoteConfigUtils.SHOW_INTERSTITIAL_END_GAME_KEY);
    }

    /**
     * Get value from FirebaseRemoteConfig server
     *
     * @return minimum time between two Interstitial ads, in seconds
     */
    private long getInterstitialFrequencyTime() {
        return FirebaseRemoteConfigUtils.getInstance().getLong(FirebaseRemoteConfigUtils.INTERSTITIAL_FREQUENCY_SEC_KEY);
    }

    public interface AdCloseListener {
        void onAdClosed();
    }
}
