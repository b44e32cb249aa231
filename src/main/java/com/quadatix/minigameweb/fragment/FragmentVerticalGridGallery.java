/*
 * Displays game items in a fixed-column grid and routes user actions back to MainActivity. Tapping
 * a game records it as recently played, logs analytics and starts it, while the item's menu sets
 * its favorite flag and shows a toast. Items arrive from outside through reloadItemList, which
 * replaces the adapter contents and switches between the grid and an empty-state layout.
 * Pull-to-refresh asks the activity to fetch game data; it stays disabled until enableRefreshData
 * is called, and endRefreshing stops the spinner. onCreateView must have run before these public
 * methods, since they use the views it sets up.
 */
package com.quadatix.minigameweb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quadatix.minigameweb.R;
import com.quadatix.minigameweb.activity.MainActivity;
import com.quadatix.minigameweb.adapter.AdapterGameVerticalGrid;
import com.quadatix.minigameweb.firebase.FirebaseAnalyticsUtils;
import com.quadatix.minigameweb.model.GameItem;
import com.quadatix.minigameweb.utils.DevConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical gallery fragment
 */
public class FragmentVerticalGridGallery extends Fragment {

    protected RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private ViewGroup lytNoItem;
    /**
     * The adapter is created in onCreateView, so it stays null until the view exists;
     * reloadItemList checks it and ignores calls made earlier.
     */
    protected AdapterGameVerticalGrid mAdapter;
    protected FirebaseAnalyticsUtils firebaseAnalyticsUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(getClass().getName(), "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(getClass().getName(), "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_vertical_grid_gallery, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Grid layout with a fixed number of columns
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), DevConstants.GALLERY_ITEM_COLUMN));

        // Changes to the adapter's contents don't alter the RecyclerView's own size, so it can
        // skip full relayouts when items update.
        recyclerView.setHasFixedSize(true);
        mAdapter = new AdapterGameVerticalGrid(getActivity(), new ArrayList<GameItem>());

        recyclerView.setAdapter(mAdapter);

        firebaseAnalyticsUtils = new FirebaseAnalyticsUtils(getContext());

        // Click games to start play
        mAdapter.setOnItemClickListener(new AdapterGameVerticalGrid.OnItemClickListener() {
            // Records the game as recently played and logs the click before handing the game to
            // MainActivity to start; getActivity() must be a MainActivity or the cast fails.
            @Override public void onItemClick(View v, GameItem obj, int position) {
                ((MainActivity) getActivity()).updateRecentPlayList(obj);
                Crashlytics.log(Log.INFO, getClass().getName(), String.format("GameItem %s clicked", obj.id));
                firebaseAnalyticsUtils.logSelectGameEvent(obj);
                ((MainActivity) getActivity()).startGame(obj);
            }
        });
        // Click favorites game
        mAdapter.setOnMoreButtonClickListener(new AdapterGameVerticalGrid.OnMoreButtonClickListener() {
            @Override
            public void onItemClick(View view, GameItem obj, MenuItem item) {
                boolean isFavorite;

                // Any menu item other than add-favorite, including remove-favorite, ends with
                // isFavorite false; only the add path logs an analytics event.
                if (item.getItemId() == AdapterGameVerticalGrid.OnMoreButtonClickListener.ITEM_ID_ADD_FAVORITE) {
                    isFavorite = true;

                    firebaseAnalyticsUtils.logFavoriteGameEvent(obj);
                } else if (item.getItemId() == AdapterGameVerticalGrid.OnMoreButtonClickListener.ITEM_ID_REMOVE_FAVORITE) {
                    isFavorite = false;
                } else {
                    isFavorite = false;
                }

                Crashlytics.log(Log.INFO, getClass().getName(), "Favorite " + obj.id + " status: " + isFavorite);

                // Sets the flag on the clicked item object itself before passing that object to
                // the activity's favorite-list update.
                obj.isFavorite = isFavorite;

                ((MainActivity) getActivity()).updateFavoriteList(obj, isFavorite);

                Toast.makeText(getActivity(), isFavorite ? R.string.toast_msg_item_favoriteadded : R.string.toast_msg_item_favoriteremoved, Toast.LENGTH_SHORT).show();

            }
        });

        // Setup Swipe refresh layout
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).fetchGameData();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh starts disabled; enableRefreshData turns it on later.
        swipeContainer.setEnabled(false);

        lytNoItem = (ViewGroup) rootView.findViewById(R.id.lyt_no_item);

        return rootView;
    }

    public void reloadItemList(List<GameItem> items) {
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.addAll(items);
            recyclerView.invalidate();

            // A null list leaves visibility unchanged; an empty one hides the grid and shows
            // lytNoItem, so zero favorites shows the subclass's no-item text.
            if (items != null) {
                if (!items.isEmpty()) {
                    lytNoItem.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    lytNoItem.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void endRefreshing() {
        // Stops the spinner started by a swipe; swipeContainer is null until onCreateView runs.
        swipeContainer.setRefreshing(false);
    }

    public void enableRefreshData() {
        swipeContainer.setEnabled(true);
    }
}
