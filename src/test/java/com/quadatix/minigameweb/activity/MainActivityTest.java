/*
 * Robolectric tests of the main screen against a local game server whose list holds five games.
 * Each test resets the ad and image singletons, starts the server, launches MainActivity and waits
 * for the home grid. It then acts through taps, long presses, drawer items, pulls and direct
 * onActivityResult calls. It checks grids, preferences, snackbars, toasts and log output. Several
 * tests stop the server, or swap it for one serving a custom encrypted list, to reproduce offline
 * or bad answers.
 */
package com.quadatix.minigameweb.activity;

import static com.quadatix.minigameweb.TestSupport.gallery;
import static com.quadatix.minigameweb.TestSupport.ids;
import static com.quadatix.minigameweb.TestSupport.logged;
import static com.quadatix.minigameweb.TestSupport.longPressForPopup;
import static com.quadatix.minigameweb.TestSupport.waitUntil;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quadatix.minigameweb.R;
import com.quadatix.minigameweb.TestSupport;
import com.quadatix.minigameweb.model.GameCategoryEnum;
import com.quadatix.minigameweb.model.GameItem;
import com.quadatix.minigameweb.model.GameOrientationEnum;
import com.quadatix.minigameweb.utils.PrefsManager;
import com.sun.net.httpserver.HttpServer;
import gameserver.GameServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "fragmentMainGallery";
    private static final String FAVORITES = "fragmentFavoriteGallery";
    private static final String RECENT = "fragmentRecentPlayGallery";
    private static final String CATEGORY = "fragmentCategoryGallery";
    /**
     * Ad behaviour is checked only through log messages under this tag.
     */
    private static final String ADS = "com.quadatix.minigameweb.utils.AdsManager";

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, so that the activity creates fresh ad and image
        // singletons.
        TestSupport.resetSingletons();
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private void stopServer() {
        // Clearing the field keeps tearDown from stopping a server that a test already stopped.
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private MainActivity startWithGames() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five is the full list served by the game server.
        waitUntil(() -> ids(gallery(activity, HOME)).size() == 5);
        return activity;
    }

    private static void pull(SwipeRefreshLayout swipe) {
        // setRefreshing alone does not notify the listener, so the test also calls the listener
        // the app registered, read from the private mListener field.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private static TextView snackbarText(Activity activity) {
        // Null while no snackbar is showing.
        return activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
    }

    private static void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void homeShowsEveryGameAsATileWithRecommendedAndNewFirst() {
        MainActivity activity = startWithGames();
        final RecyclerView grid = gallery(activity, HOME);

        assertEquals(asList("car_racing", "memory_match", "tower_stack", "sudoku", "space_run"), ids(grid));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Icons load asynchronously, so the test waits until the last of the five tiles has its
        // image before checking badges.
        waitUntil(() -> grid.getChildCount() == 5
                && ((ImageView) grid.getChildAt(4).findViewById(R.id.image)).getDrawable() != null);
        // car_racing shows the new badge but not the recommended one, memory_match shows
        // recommended, and tower_stack has no new badge.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.lyt_new).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_recommended).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_recommended).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.lyt_new).getVisibility());
    }

    @Test
    public void pullToRefreshDownloadsTheListAgain() throws Exception {
        MainActivity activity = startWithGames();
        final RecyclerView grid = gallery(activity, HOME);
        // The grid sits directly inside the SwipeRefreshLayout.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) gallery(activity, HOME).getParent();
        assertTrue(swipe.isEnabled());

        // The old server must stop first, since the replacement binds the same port.
        stopServer();
        // The replacement list holds one complete game, so a successful refresh shows only sudoku.
        server = TestSupport.serve("{\"games\":[{\"id\":\"sudoku\",\"vnName\":\"Sudoku\","
                + "\"serverUrl\":\"http://localhost/games/sudoku/index.html\",\"category\":\"MIND\",\"orientation\":\"PORTRAIT\"}]}");
        pull(swipe);

        // Refreshing ends once the download has been handled.
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(singletonList("sudoku"), ids(grid));
    }

    @Test
    public void aListThatDoesNotParseOrNoAnswerKeepsThePreviousListsAndEndsRefreshing() throws Exception {
        MainActivity activity = startWithGames();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) gallery(activity, HOME).getParent();
        List<String> shown = ids(gallery(activity, HOME));

        stopServer();
        // A game with only an id is rejected, so the grid keeps the five games.
        server = TestSupport.serve("{\"games\":[{\"id\":\"no_other_keys\"}]}");
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(shown, ids(gallery(activity, HOME)));
        // Request code 100 with recent.play.list hands back a recent id. The id still resolves,
        // which shows the old list is also kept for lookups.
        returnResult(activity, 100, new Intent().putExtra("recent.play.list", "sudoku"));
        assertEquals(singletonList("sudoku"), ids(gallery(activity, RECENT)));

        stopServer();
        // With no server at all, the refresh also ends and the grid stays as it was.
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(shown, ids(gallery(activity, HOME)));
    }

    @Test
    public void tappingATilePutsItInRecentAndOpensTheGameAfterTheStartInterstitial() {
        final MainActivity activity = startWithGames();
        // Tile 0 is car_racing.
        gallery(activity, HOME).getChildAt(0).performClick();

        assertEquals(singletonList("car_racing"), ids(gallery(activity, RECENT)));
        // The tap both updates the recent gallery and persists it.
        assertArrayEquals(new String[] {"car_racing"}, new PrefsManager(activity).loadRecentPlayIds());
        assertTrue(logged("FirebaseAnalytics", "select_game item_id=car_racing"));
        // The game starts only after the interstitial step, so the test waits for the started
        // intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertTrue(logged(ADS, "Show interstitial ad"));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 101 is the game request code, which returnResult also uses to simulate leaving a game.
        assertEquals(101, started.requestCode);
        assertEquals(GameActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("http://localhost/games/car_racing/index.html", started.intent.getStringExtra("game.serverUrl"));
        // car_racing is a landscape game.
        assertTrue(started.intent.getBooleanExtra("game.isLandscape", false));
    }

    @Test
    public void tappingATileOfflineShowsTheRedSnackbarInsteadOfTheGame() {
        final MainActivity activity = startWithGames();
        stopServer();
        gallery(activity, HOME).getChildAt(0).performClick();

        waitUntil(() -> snackbarText(activity) != null);
        assertEquals(activity.getString(R.string.msg_please_check_internet_connection), snackbarText(activity).getText().toString());
        // Null means no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void leavingAGameShowsTheGameOverInterstitialNoMoreOftenThanTheFrequency() {
        MainActivity activity = startWithGames();
        // The first interstitial must be loaded before leaving a game can show it.
        waitUntil(() -> logged(ADS, "Interstitial ad loaded."));
        returnResult(activity, 101, new Intent());
        // Waiting for the second load makes sure the refusal below comes from the frequency limit
        // and not from a missing ad.
        waitUntil(() -> TestSupport.countLogged(ADS, "Interstitial ad loaded.") == 2);
        returnResult(activity, 101, new Intent());

        // Two game exits produce only one shown interstitial.
        assertEquals(1, TestSupport.countLogged(ADS, "Show interstitial ad"));
        assertTrue(logged(ADS, "Cannot show interstitial because limit of frequency time!"));
    }

    /**
     * onActivityResult is protected, so it is called by reflection, always with RESULT_OK.
     */
    private static void returnResult(MainActivity activity, int requestCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void longPressAddsAndRemovesAFavorite() {
        final MainActivity activity = startWithGames();
        // Tile 2 is tower_stack.
        View tile = gallery(activity, HOME).getChildAt(2);

        ListView popup = longPressForPopup(tile);
        // The popup offers one entry, add or remove, depending on whether the game is already a
        // favorite.
        assertEquals(1, popup.getAdapter().getCount());
        assertEquals(activity.getString(R.string.popup_menu_item_addtofavorite), popup.getAdapter().getItem(0).toString());
        // Clicks entry 0 with no view and no id.
        popup.performItemClick(null, 0, 0);
        assertEquals(singletonList("tower_stack"), ids(gallery(activity, FAVORITES)));
        assertArrayEquals(new String[] {"tower_stack"}, new PrefsManager(activity).loadFavoriteGameIds());
        assertEquals(activity.getString(R.string.toast_msg_item_favoriteadded), ShadowToast.getTextOfLatestToast());
        assertTrue(logged("FirebaseAnalytics", "add_to_favorite item_id=tower_stack"));

        // The same tile now offers removal.
        popup = longPressForPopup(tile);
        assertEquals(activity.getString(R.string.popup_menu_item_removefavorite), popup.getAdapter().getItem(0).toString());
        popup.performItemClick(null, 0, 0);
        RecyclerView favorites = gallery(activity, FAVORITES);
        assertTrue(ids(favorites).isEmpty());
        // The empty-state layout sits two levels above the grid.
        View noItem = ((View) favorites.getParent().getParent()).findViewById(R.id.lyt_no_item);
        assertEquals(View.VISIBLE, noItem.getVisibility());
        assertEquals(activity.getString(R.string.text_no_favorite_item),
                ((TextView) noItem.findViewById(R.id.tv_no_item)).getText().toString());
        assertEquals(activity.getString(R.string.toast_msg_item_favoriteremoved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedFavoritesAndRecentPlayAreRestoredInOrderWithoutUnknownIds() {
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        // removed_game is not in the served list.
        prefs.saveFavoriteIdsString(asList(game("sudoku"), game("removed_game"), game("car_racing")));
        prefs.saveRecentPlayIdsString(asList(game("space_run"), game("memory_match")));

        MainActivity activity = startWithGames();

        // Unknown ids are dropped, and the saved order wins over the served list's order.
        assertEquals(asList("sudoku", "car_racing"), ids(gallery(activity, FAVORITES)));
        assertEquals(asList("space_run", "memory_match"), ids(gallery(activity, RECENT)));
    }

    private static GameItem game(String id) {
        // Only the id matters here, since PrefsManager stores ids alone.
        return new GameItem(id, id, "http://localhost/games/" + id + "/index.html", GameCategoryEnum.MIND, GameOrientationEnum.PORTRAIT);
    }

    @Test
    public void drawerShowsEachGalleryWithItsTitleAndBackReturnsHome() {
        MainActivity activity = startWithGames();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        TextView title = activity.findViewById(R.id.toolbar_title);

        // The three arrays are parallel: the menu item, the expected title and the fragment tag it
        // should show. Both categories share one fragment.
        int[] items = {R.id.nav_home, R.id.nav_favorite, R.id.nav_recent, R.id.nav_category_mindgames,
                R.id.nav_category_actiongames};
        int[] titles = {R.string.app_name, R.string.drawer_menu_favorite, R.string.drawer_menu_recent,
                R.string.drawer_menu_games_mind, R.string.drawer_menu_games_action};
        String[] fragments = {HOME, FAVORITES, RECENT, CATEGORY, CATEGORY};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Fragment transactions run on the main looper, so it is idled before checking.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(activity.getString(titles[i]), title.getText().toString());
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(fragments[i]).isVisible());
            // Home is hidden whenever another gallery is showing.
            assertEquals(i == 0, activity.getSupportFragmentManager().findFragmentByTag(HOME).isVisible());
        }
        // The loop ended on action games, and this is their order.
        assertEquals(asList("tower_stack", "car_racing", "space_run"), ids(gallery(activity, CATEGORY)));
        // Switching category reuses the same fragment with the mind list.
        nav.getMenu().performIdentifierAction(R.id.nav_category_mindgames, 0);
        assertEquals(asList("sudoku", "memory_match"), ids(gallery(activity, CATEGORY)));

        // Back from any gallery returns home, and back on home finishes the activity.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HOME).isVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerLinksOpenTheStoreAndThePrivacyPolicy() {
        MainActivity activity = startWithGames();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_rating, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is built from the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.quadatix.minigameweb", rate.getDataString());

        nav.getMenu().performIdentifierAction(R.id.nav_policy_link, 0);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy link string takes two format arguments.
        assertEquals(activity.getString(R.string.privacy_policy_link, "EXAMPLE STUDIO", "Mini Games"), policy.getDataString());
    }

    @Test
    public void offlineStartShowsTheRedSnackbarAndRetryOnlineReloadsTheGames() throws Exception {
        // The server is stopped before launch, so the first download fails.
        stopServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> snackbarText(activity) != null);
        TextView text = snackbarText(activity);
        assertEquals(activity.getString(R.string.msg_please_check_internet_connection), text.getText().toString());
        // Failure text is red, and the banner stays hidden while offline.
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_adBanner).getVisibility());
        assertTrue(ids(gallery(activity, HOME)).isEmpty());

        // The server is restarted before retry so that the reload can succeed.
        server = GameServer.start();
        TextView retry = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.btn_label_retry), retry.getText().toString());
        retry.performClick();
        waitUntil(() -> activity.getString(R.string.msg_connect_internet_success).equals(snackbarText(activity).getText().toString()));
        // Success text is green.
        assertEquals(Color.GREEN, snackbarText(activity).getCurrentTextColor());
        waitUntil(() -> ids(gallery(activity, HOME)).size() == 5);
    }

    @Test
    public void bannerIsAddedAtTheBottomAndShownOnceLoaded() {
        MainActivity activity = startWithGames();
        ViewGroup banner = activity.findViewById(R.id.lyt_adBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The ad view is the banner container's first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
