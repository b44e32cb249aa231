/*
 * Checks that the body served for the game list comes back as JSON only when decrypted with the
 * app's seed, and as null with any other key.
 */
package com.quadatix.minigameweb.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadatix.minigameweb.R;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {

    @Test
    public void bodyIsDecryptedWithTheSeedAndAWrongKeyGivesNull() throws Exception {
        HttpServer server = GameServer.start();
        try {
            String seed = RuntimeEnvironment.getApplication().getString(R.string.asset_encrypted_seed);
            // The decrypted body starts with "{", the start of a JSON object.
            assertTrue(new HttpHandler().makeServiceCall("http://localhost/games.json", seed).startsWith("{"));
            assertNull(new HttpHandler().makeServiceCall("http://localhost/games.json", "0123456789abcdef"));
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop(0);
        }
    }
}
