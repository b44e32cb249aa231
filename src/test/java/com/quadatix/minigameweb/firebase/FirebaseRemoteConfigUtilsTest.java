/*
 * Checks that after init, whose fetch can only fail here, the typed getters give the XML defaults
 * for a string, a boolean and a long key.
 */
package com.quadatix.minigameweb.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigUtilsTest {

    @Test
    public void typedGettersReadTheDefaultsThatStayAfterAFailedFetch() {
        FirebaseRemoteConfigUtils config = FirebaseRemoteConfigUtils.getInstance();
        config.init();
        // The failed fetch task's completion listener runs on the main looper, so idling lets init
        // finish before the values are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://localhost/games.json", config.getString(FirebaseRemoteConfigUtils.GAMELIST_JSON_URL));
        assertTrue(config.getBoolean(FirebaseRemoteConfigUtils.SHOW_INTERSTITIAL_START_GAME_KEY));
        assertEquals(60, config.getLong(FirebaseRemoteConfigUtils.INTERSTITIAL_FREQUENCY_SEC_KEY));
    }
}
