/*
 * Runs a game search screen over the static listAllGames list, with a suggestion history,
 * launching of the chosen game and a result returned to the caller. Touching the field or opening
 * the screen expands the suggestions; a search key press or a suggestion tap runs searchAction.
 * searchAction normalizes the query, stores it as history, fills the grid with whole-word matches
 * and reveals the result or empty layout after half a second. Tapping a game checks connectivity,
 * may show an interstitial first, then opens GameActivity for a result. Back or home packs the
 * played ids and favorite ids into the result and finishes.
 */
package com.quadatix.minigameweb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quadatix.minigameweb.R;
import com.quadatix.minigameweb.adapter.AdapterGameVerticalGrid;
import com.quadatix.minigameweb.adapter.AdapterSuggestionSearch;
import com.quadatix.minigameweb.firebase.FirebaseAnalyticsUtils;
import com.quadatix.minigameweb.model.GameItem;
import com.quadatix.minigameweb.utils.AdsManager;
import com.quadatix.minigameweb.utils.AppUtils;
import com.quadatix.minigameweb.utils.DevConstants;
import com.quadatix.minigameweb.utils.Tools;
import com.quadatix.minigameweb.utils.ViewAnimation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SearchGameActivity extends AppCompatActivity {

    private static final String LOG_TAG = SearchGameActivity.class.getName();

    private Toolbar toolbar;
    private EditText et_search;
    private ImageButton bt_clear;
    private ProgressBar progress_bar;
    private LinearLayout lyt_search_result;
    private LinearLayout lyt_no_result;
    private LinearLayout lyt_suggestion;
    private RecyclerView recyclerSuggestion;
    private AdapterSuggestionSearch mAdapterSuggestion;
    private AdapterGameVerticalGrid mAdapterGameItem;
    private RecyclerView recyclerGameItem;
    private FirebaseAnalyticsUtils firebaseAnalyticsUtils;

    /**
     * Static and shared by every instance; searchAction iterates it with no null check, so it must
     * hold the game list before the first search runs.
     */
    static List<GameItem> listAllGames;
    /**
     * Ids favorited during this visit only. A second add of the same id leaves a duplicate, and
     * List.remove(Object) drops just one occurrence.
     */
    private List<String> favoriteGameIds;
    /**
     * Stays null until a game starts, then grows in launch order with repeats kept, e.g. "a" then
     * "b" gives "a" + ID_SPLITTER + "b".
     */
    private String playedGames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initToolbar();
        initComponent();
        initAds();

        // Assigned after initComponent, but it is only read from click and search callbacks, which
        // cannot fire before onCreate returns.
        firebaseAnalyticsUtils = new FirebaseAnalyticsUtils(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_1000);
    }

    private void initComponent() {
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        // search view
        lyt_search_result = (LinearLayout) findViewById(R.id.lyt_search_result);
        recyclerGameItem = (RecyclerView) findViewById(R.id.recyclerGameItem);
        // Three vertical columns; the adapter starts with an empty list and receives its items
        // only from searchAction.
        recyclerGameItem.setLayoutManager(new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL));
        recyclerGameItem.setHasFixedSize(true);
        mAdapterGameItem = new AdapterGameVerticalGrid(this, new ArrayList<GameItem>());
        recyclerGameItem.setAdapter(mAdapterGameItem);
        mAdapterGameItem.setOnItemClickListener(new AdapterGameVerticalGrid.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final GameItem game, int position) {
                firebaseAnalyticsUtils.logSelectGameEvent(game);
                startGame(game);
            }
        });

        // favorite on click
        favoriteGameIds = new ArrayList<>();
        mAdapterGameItem.setOnMoreButtonClickListener(new AdapterGameVerticalGrid.OnMoreButtonClickListener() {
            @Override
            public void onItemClick(View view, GameItem obj, MenuItem item) {
                // Starts false, so any menu id other than the add-favorite id is handled as a
                // removal.
                boolean isFavorite = false;
                if (item.getItemId() == AdapterGameVerticalGrid.OnMoreButtonClickListener.ITEM_ID_ADD_FAVORITE) {
                    isFavorite = true;
                    firebaseAnalyticsUtils.logFavoriteGameEvent(obj);
                } else if (item.getItemId() == AdapterGameVerticalGrid.OnMoreButtonClickListener.ITEM_ID_REMOVE_FAVORITE) {
                    isFavorite = false;
                }
                Log.i(getClass().getName(), "Favorite " + obj.id + " status: " + isFavorite);

                // Updates the flag on the item the adapter passed in, so the grid's item reflects
                // the new state along with favoriteGameIds.
                obj.isFavorite = isFavorite;
                if (isFavorite) {
                    favoriteGameIds.add(obj.id);
                } else {
                    favoriteGameIds.remove(obj.id);
                }
                Toast.makeText(SearchGameActivity.this,
                        isFavorite ? R.string.toast_msg_item_favoriteadded : R.string.toast_msg_item_favoriteremoved,
                        Toast.LENGTH_SHORT).show();
            }
        });

        lyt_no_result = (LinearLayout) findViewById(R.id.lyt_no_result);

        // search suggestion
        lyt_suggestion = (LinearLayout) findViewById(R.id.lyt_suggestion);
        et_search = (EditText) findViewById(R.id.et_search);
        // textWatcher is a field initializer, so it already exists when onCreate reaches this
        // line.
        et_search.addTextChangedListener(textWatcher);
        bt_clear = (ImageButton) findViewById(R.id.bt_clear);
        // Hidden until the watcher sees non-blank text.
        bt_clear.setVisibility(View.GONE);

        recyclerSuggestion = (RecyclerView) findViewById(R.id.recyclerSuggestion);
        recyclerSuggestion.setLayoutManager(new LinearLayoutManager(this));
        recyclerSuggestion.setHasFixedSize(true);
        mAdapterSuggestion = new AdapterSuggestionSearch(this);
        recyclerSuggestion.setAdapter(mAdapterSuggestion);
        // The suggestion panel is expanded as soon as the screen opens, before any typing.
        showSuggestionSearch();

        mAdapterSuggestion.setOnItemClickListener(new AdapterSuggestionSearch.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String suggestion, int pos) {
                // setText fires the watcher, which shows the clear button; the cursor then moves
                // to the end before the search runs.
                et_search.setText(suggestion);
                et_search.setSelection(et_search.getText().length());
                ViewAnimation.collapse(lyt_suggestion);
                hideKeyboard();
                searchAction();
            }
        });

        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text hides the button through the watcher, but the current results
                // stay on screen.
                et_search.setText("");
            }
        });

        et_search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed; returning false lets every other
                // action get its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    searchAction();
                    return true;
                }
                return false;
            }
        });

        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                activateSearch();
                // Returns false so the EditText still gets the touch for focus and cursor
                // placement.
                return false;
            }
        });
    }

    private void initAds() {
        AdsManager.getInstance().initContext(this);
        // The interstitial is prepared here so that startGame and onActivityResult can show it
        // later.
        AdsManager.getInstance().initInterstitialAd(this, getString(R.string.ADMOB_INTERSTITIAL_UNIT_ID));
    }

    private void startGame(final GameItem game) {
        // Without a connection nothing launches; checkInternetConnection has already shown a
        // snackbar or toast.
        if (!checkInternetConnection()) return;

        // When an ad is due, the game opens only from onAdClosed; otherwise it opens at once.
        if (AdsManager.getInstance().needShowAdOnStartGame()) {
            AdsManager.getInstance().showInterstitialAd(new AdsManager.AdCloseListener() {
                @Override
                public void onAdClosed() {
                    doStartGame(game);
                }
            });
        } else {
            doStartGame(game);
        }
    }

    private void doStartGame(GameItem game) {
        Crashlytics.log(Log.INFO, LOG_TAG, String.format("Start game %s", game.id));

        // The first id is stored bare, so the joined string never starts with the splitter.
        if (playedGames == null) {
            playedGames = game.id;
        } else {
            playedGames += DevConstants.ID_SPLITTER + game.id;
        }

        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra(DevConstants.INTENT_KEY_GAME_LINK, game.serverUrl);
        intent.putExtra(DevConstants.INTENT_KEY_GAME_LANDSCAPE, game.isLandscape());
        // The request code must match the check in onActivityResult. Otherwise the game-over ad is
        // never considered.
        startActivityForResult(intent, DevConstants.REQUEST_CODE_PLAY_GAME);
    }

    /**
     * Returns true only when the check succeeds; an unavailable network shows the snackbar, and
     * either checked exception shows a generic toast, both ending in false.
     */
    private boolean checkInternetConnection() {
        try {
            if (AppUtils.isInternetAvailable()) {
                Log.i(LOG_TAG, "Internet is available.");
                return true;
            } else {
                Log.w(LOG_TAG, "Internet is NOT available.");
                showSnackBar();
            }
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "Exception occur when check internet connection", e);
            Toast.makeText(this, "Unknown error!", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Exception occur when check internet connection", e);
            Toast.makeText(this, "Unknown error!", Toast.LENGTH_LONG).show();
        }

        return false;
    }

    private void showSnackBar() {
        // build snackbar
        Snackbar snackbar = Snackbar.make(
                findViewById(android.R.id.content), R.string.msg_please_check_internet_connection, Snackbar.LENGTH_SHORT);
        // modify some properties
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorDialogBackground));
        // snackbar_text is the design library's id for the message view inside the snackbar.
        TextView msg = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        msg.setTextColor(Color.RED);
        // and show
        snackbar.show();
    }

    private void activateSearch() {
        showSuggestionSearch();
        // Forces the soft keyboard to stay visible while the suggestions are open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void showSuggestionSearch() {
        mAdapterSuggestion.refreshItems();
        ViewAnimation.expand(lyt_suggestion);
    }

    private void hideKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void searchAction() {
        // Both result layouts are hidden and the spinner shown before filtering, so stale results
        // never show alongside the new ones.
        lyt_no_result.setVisibility(View.GONE);
        lyt_search_result.setVisibility(View.GONE);
        ViewAnimation.collapse(lyt_suggestion);
        progress_bar.setVisibility(View.VISIBLE);

        // get query string
        String query = et_search.getText().toString().trim();
        if (!query.equals("")) {
            Crashlytics.log(Log.INFO, LOG_TAG, "query string: " + query);
            firebaseAnalyticsUtils.logSearchGameEvent(query);

            // History receives the normalized query, not the raw text that was typed.
            query = Tools.normalizeText(query);
            mAdapterSuggestion.addSearchHistory(query);

            // search action
            final List<GameItem> searchResults = new ArrayList<>();
            for (GameItem item : listAllGames) {
                String name = Tools.normalizeText(item.name);
                String vnName = Tools.normalizeText(item.vnName);
                // Matches in both directions on both names. Query "snake" matches the name "snake
                // run" (query inside name); query "play snake" matches the name "snake" (name
                // inside query). Query "snak" does not match "snake" because no word boundary
                // follows the k.
                if (isContain(name, query) || isContain(query, name) ||
                        isContain(vnName, query) || isContain(query, vnName)) {
                    searchResults.add(item);
                }
            }
            // Filtering is synchronous, so the adapter already holds the final list when the
            // delayed runnable runs.
            mAdapterGameItem.setItems(searchResults);
            mAdapterGameItem.notifyDataSetChanged();
            recyclerGameItem.invalidate();

            // The 500 ms delay only controls when the spinner goes away; the runnable reads the
            // searchResults list captured from this call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hide progress bar
                    progress_bar.setVisibility(View.GONE);
                    // check for empty state
                    if (searchResults.size() == 0) {
                        lyt_no_result.setVisibility(View.VISIBLE);
                    } else {
                        lyt_search_result.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        } else {
            progress_bar.setVisibility(View.GONE);
            Toast.makeText(this, "Please fill search input", Toast.LENGTH_SHORT).show();
        }
    }

    // whole-word match of simpleWord inside input
    private static boolean isContain(String input, String simpleWord) {
        // Pattern.quote makes regex symbols in the word literal. If simpleWord is empty, the
        // pattern reduces to a bare word boundary and matches any input that contains a word
        // character.
        Pattern pattern = Pattern.compile("\\b" + Pattern.quote(simpleWord) + "\\b");
        Matcher match = pattern.matcher(input);
        return match.find();
    }

    TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Whitespace-only text counts as empty, so the clear button stays hidden.
            if (sequence.toString().trim().length() == 0) {
                bt_clear.setVisibility(View.GONE);
            } else {
                bt_clear.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // endSearch calls finish, and the item is still passed to super afterwards.
                endSearch();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void endSearch() {
        Intent intent = new Intent();
        intent.putExtra(DevConstants.INTENT_KEY_RECENT_PLAY_LIST, playedGames);
        // With no favorites the extra is null rather than an empty string, and playedGames is
        // likewise null when nothing was played.
        intent.putExtra(DevConstants.INTENT_KEY_FAVORITE_LIST, !favoriteGameIds.isEmpty() ? StringUtils.join(favoriteGameIds, DevConstants.ID_SPLITTER) : null);
        // The result is always RESULT_OK, whether or not anything changed.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called; endSearch sets the result and finishes instead.
        endSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a game launched by doStartGame that returns RESULT_OK can trigger the game-over ad,
        // and a null listener means nothing runs when that ad closes.
        if (resultCode == RESULT_OK && requestCode == DevConstants.REQUEST_CODE_PLAY_GAME) { // game result
            if (AdsManager.getInstance().needShowAdOnGameOver())
                AdsManager.getInstance().showInterstitialAd(null);
        }
    }
}
