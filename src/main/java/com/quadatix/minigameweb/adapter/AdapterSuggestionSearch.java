/*
 * Mirrors a JSON array of query strings, kept in private shared preferences, into a RecyclerView
 * list with one TextView row per query, and forwards row taps to an optional listener. The
 * constructor and refreshItems both rebuild the in-memory list from storage. addSearchHistory only
 * writes storage, so callers must call refreshItems afterwards to see the change.
 */
package com.quadatix.minigameweb.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadatix.minigameweb.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion adapter over the saved search history, newest first.
 */
public class AdapterSuggestionSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String PREFS_NAME = "search.history";
    private static final String KEY_HISTORY = "history";

    /**
     * Snapshot of the stored history; refreshItems replaces it and nothing mutates it.
     */
    private List<String> items;
    private SharedPreferences prefs;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, String suggestion, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterSuggestionSearch(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        items = loadSearchHistory();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root view must be a TextView, since onBindViewHolder casts itemView to one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggestion, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final String query = items.get(position);
        ((TextView) holder.itemView).setText(query);
        // Each bind replaces the row's click listener, so a recycled row reports its newest query
        // and position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, query, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refreshItems() {
        items = loadSearchHistory();
        notifyDataSetChanged();
    }

    /**
     * Puts the query at the top of the history; a query searched again moves there.
     */
    public void addSearchHistory(String query) {
        // Example: with ["a","b","c"] stored, adding "b" removes it and inserts it first, giving
        // ["b","a","c"]. The list has no size limit.
        List<String> history = loadSearchHistory();
        history.remove(query);
        history.add(0, query);
        // apply writes to disk in the background, but a following loadSearchHistory in this
        // process already sees the new value.
        prefs.edit().putString(KEY_HISTORY, new JSONArray(history).toString()).apply();
    }

    private List<String> loadSearchHistory() {
        List<String> history = new ArrayList<>();
        try {
            // A missing key reads as "[]", which is an empty history.
            JSONArray saved = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                history.add(saved.getString(i));
            }
        } catch (JSONException e) {
            // A damaged history reads as empty.
        }
        return history;
    }
}
