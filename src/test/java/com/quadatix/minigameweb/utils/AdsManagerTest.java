/*
 * Tests the interstitial handling in AdsManager against the InterstitialAd in this build, which
 * finishes loads and closes on the main looper, counting AdsManager's log lines under its
 * canonical class name. One test shows a failed load being retried exactly once; the other shows a
 * reload after a shown ad closes.
 */
package com.quadatix.minigameweb.utils;

import static com.quadatix.minigameweb.TestSupport.countLogged;
import static com.quadatix.minigameweb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quadatix.minigameweb.TestSupport;
import com.quadatix.minigameweb.firebase.FirebaseRemoteConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private static final String TAG = AdsManager.class.getCanonicalName();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        FirebaseRemoteConfigUtils.getInstance().init();
    }

    @Test
    public void aFailedInterstitialLoadIsRetriedOnce() {
        // No active network makes each interstitial load fail with a network error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdsManager.getInstance().initInterstitialAd(app, "unit");
        // A bounded run: a retry without end must fail here, not hang.
        for (int i = 0; i < 5 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // Two starts are the first load plus one retry; a retry that kept repeating would log more
        // within the five tasks.
        assertEquals(2, countLogged(TAG, "Start to load interstitial ad"));
    }

    @Test
    public void aShownInterstitialIsReloadedAfterItCloses() {
        AdsManager.getInstance().initInterstitialAd(app, "unit");
        // Robolectric reports an active network by default, so this load succeeds and the ad is
        // ready to show.
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] closed = {false};
        // The shown ad closes at once through a posted onAdClosed, which runs the callback.
        AdsManager.getInstance().showInterstitialAd(() -> closed[0] = true);
        waitUntil(() -> closed[0]);
        // Runs the reload started on close, giving the second "loaded" line.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, countLogged(TAG, "Interstitial ad loaded."));
    }
}
