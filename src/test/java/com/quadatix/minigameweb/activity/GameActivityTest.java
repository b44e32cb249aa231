/*
 * Robolectric tests of the game screen against a local game server, which is started before each
 * test and stopped after it. startGame launches the activity with the two intent extras it reads.
 * It then waits until the WebView receives data through loadDataWithBaseURL, which is where the
 * fetched and decrypted page ends up. Each test then checks the WebView, the window flags, the
 * orientation or the exit path.
 */
package com.quadatix.minigameweb.activity;

import static com.quadatix.minigameweb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.quadatix.minigameweb.R;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private GameActivity startGame(String id, boolean landscape) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("game.serverUrl", "http://localhost/games/" + id + "/index.html")
                .putExtra("game.isLandscape", landscape);
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Background download and decryption finish at unknown times, so the looper is driven
        // until the page arrives.
        waitUntil(() -> shadowOf(webView(activity)).getLastLoadDataWithBaseURL() != null);
        return activity;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.gameWebView);
    }

    @Test
    public void gamePageIsFetchedDecryptedAndLoadedUnderTheGameFolderInLandscape() {
        GameActivity activity = startGame("car_racing", true);

        WebView webView = webView(activity);
        // The base URL is serverUrl with its file name removed: .../car_racing/index.html gives
        // .../car_racing/, so the page's relative links resolve inside the game folder.
        assertEquals("http://localhost/games/car_racing/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        // Finding the exit call in the data shows that the decrypted page text, not the encrypted
        // bytes, was loaded.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("ClientVerification.onExitWebApp()"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Landscape games also hide the status bar.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & android.view.View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void portraitGameKeepsTheDefaultOrientation() {
        GameActivity activity = startGame("sudoku", false);
        // A portrait game sets no orientation at all.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void backKeyOrThePageLeavesTheGameWithResultOk() {
        GameActivity activity = startGame("sudoku", false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second activity is started, since the first has already finished.
        activity = startGame("sudoku", false);
        Object page = shadowOf(webView(activity)).getJavascriptInterface("ClientVerification");
        // Calls the JavaScript interface method directly, as the page's exit script would.
        ReflectionHelpers.callInstanceMethod(page, "onExitWebApp");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
