/*
 * Robolectric tests of the game search screen as it is reached from the main screen, with a local
 * game server started for each test. The setup waits for the main gallery to load, opens search
 * from the menu and builds the search activity from the intent the main screen sent. The search
 * helper types a query, fires the keyboard's search action, advances the main looper and reads the
 * ids in the result grid. The tests cover result, no-result and suggestion layouts, word matching,
 * empty and early queries, and the result handed back to the main screen.
 */
package com.quadatix.minigameweb.activity;

import static com.quadatix.minigameweb.TestSupport.gallery;
import static com.quadatix.minigameweb.TestSupport.ids;
import static com.quadatix.minigameweb.TestSupport.logged;
import static com.quadatix.minigameweb.TestSupport.longPressForPopup;
import static com.quadatix.minigameweb.TestSupport.waitUntil;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quadatix.minigameweb.R;
import com.quadatix.minigameweb.TestSupport;
import com.quadatix.minigameweb.utils.PrefsManager;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchGameActivityTest {
    private HttpServer server;
    private MainActivity main;
    /**
     * Kept so the result can be delivered back to the main screen at the end of the
     * play-and-favorite test, matched against the intent that started search.
     */
    private Intent searchIntent;
    private SearchGameActivity search;

    @Before
    public void setUp() throws Exception {
        // Shared singletons start fresh, so no state from an earlier test reaches this one.
        TestSupport.resetSingletons();
        server = GameServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five tiles in the main gallery mean the game list has arrived from the server, so a
        // search has games to match.
        waitUntil(() -> ids(gallery(main, "fragmentMainGallery")).size() == 5);

        shadowOf(main).clickMenuItem(R.id.action_search);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts search for result with code 100; the returned result is fed back
        // under that request.
        assertEquals(100, started.requestCode);
        searchIntent = started.intent;
        search = Robolectric.buildActivity(SearchGameActivity.class, searchIntent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Drives a search the way the keyboard's search key would and returns the ids then shown in
     * the result grid.
     */
    private List<String> search(String query) {
        EditText field = search.findViewById(R.id.et_search);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs the main-thread work due within one second, so the posted search and its layout
        // changes have finished before the grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return results();
    }

    private List<String> results() {
        RecyclerView grid = search.findViewById(R.id.recyclerGameItem);
        return ids(grid);
    }

    @Test
    public void searchShowsMatchingGamesAndSavesTheQueryAsASuggestion() {
        EditText field = search.findViewById(R.id.et_search);
        field.setText("Đua Xe");
        // Any non-empty text shows the clear button.
        assertEquals(View.VISIBLE, search.findViewById(R.id.bt_clear).getVisibility());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The progress bar is visible before the looper runs, so the search itself finishes in
        // posted work.
        assertEquals(View.VISIBLE, search.findViewById(R.id.progress_bar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, search.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.lyt_search_result).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.lyt_suggestion).getVisibility());
        assertEquals(singletonList("car_racing"), results());
        // The analytics event carries the raw query, accents included, as the event name plus
        // key=value pairs written to the log.
        assertTrue(logged("FirebaseAnalytics", "search_game value=Đua Xe"));

        // A query that matches nothing swaps the result layout for the no-result layout.
        search("zzz");
        assertEquals(View.VISIBLE, search.findViewById(R.id.lyt_no_result).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.lyt_search_result).getVisibility());

        search.findViewById(R.id.bt_clear).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.bt_clear).getVisibility());
        // A touch-down on the field is what brings up the saved suggestions.
        search.findViewById(R.id.et_search).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView suggestions = search.findViewById(R.id.recyclerSuggestion);
        assertEquals(View.VISIBLE, search.findViewById(R.id.lyt_suggestion).getVisibility());
        // The two queries run earlier; position 1 holds the first one in normalized form, lower
        // case without diacritics, so the newer query is listed first.
        assertEquals(2, suggestions.getAdapter().getItemCount());
        // Tapping a suggestion fills the field with it and runs that search again.
        suggestions.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("dua xe", field.getText().toString());
        assertEquals(singletonList("car_racing"), results());
    }

    @Test
    public void namesMatchBothWaysByWholeNormalizedWords() {
        // A single word of the name matches, and so does a query with more words than the name,
        // such as the extra "3d".
        assertEquals(singletonList("car_racing"), search("car"));
        assertEquals(singletonList("car_racing"), search("car racing 3d"));
        // A word prefix does not match: words must match whole.
        assertEquals(emptyList(), search("rac"));
        // Case and diacritics are ignored, as the upper-case accented query and the unaccented
        // phrase on the next line show.
        assertEquals(singletonList("tower_stack"), search("THÁP"));
        assertEquals(asList("space_run"), search("chay trong khong gian"));
    }

    @Test
    public void searchBeforeTheGamesLoadFindsNothing() {
        // With the server gone before the main screen loads, the game list never arrives and there
        // is nothing to search.
        server.stop(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        search = Robolectric.buildActivity(SearchGameActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(emptyList(), search("car"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.lyt_no_result).getVisibility());
    }

    @Test
    public void emptyQueryAsksForInput() {
        // A query of only spaces counts as empty and asks for input instead of searching.
        search("   ");
        assertEquals("Please fill search input", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playAndFavoriteFromSearchReturnToRecentAndFavorites() {
        search("car");
        RecyclerView grid = search.findViewById(R.id.recyclerGameItem);
        View tile = grid.getChildAt(0);
        tile.performClick();
        // The game screen is not started at once, so the test polls until it is.
        waitUntil(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        IntentForResult game = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(101, game.requestCode);
        // The game is started for result with code 101 and gets its page address in the
        // "game.serverUrl" extra.
        assertEquals("http://localhost/games/car_racing/index.html", game.intent.getStringExtra("game.serverUrl"));

        // Item 0 of the tile's long-press popup adds the game to favorites.
        longPressForPopup(tile).performItemClick(null, 0, 0);
        assertEquals(search.getString(R.string.toast_msg_item_favoriteadded), ShadowToast.getTextOfLatestToast());

        // Leaving search returns RESULT_OK with the recently played and favorite ids as string
        // extras.
        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("car_racing", result.getStringExtra("recent.play.list"));
        assertEquals("car_racing", result.getStringExtra("favorite.list"));

        // Delivering that result to the main screen updates its recent and favorite galleries and
        // saves both lists in preferences.
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, result);
        assertEquals(singletonList("car_racing"), ids(gallery(main, "fragmentRecentPlayGallery")));
        assertEquals(singletonList("car_racing"), ids(gallery(main, "fragmentFavoriteGallery")));
        assertArrayEquals(new String[] {"car_racing"}, new PrefsManager(main).loadFavoriteGameIds());
        assertArrayEquals(new String[] {"car_racing"}, new PrefsManager(main).loadRecentPlayIds());
    }
}
