/*
 * Sends three kinds of Firebase Analytics events. Selecting a game and adding a favorite carry the
 * game id as ITEM_ID, and a search carries the query text as VALUE. Each public method picks an
 * event name and passes through one of two private helpers that build a one-entry Bundle and log
 * it.
 */
package com.quadatix.minigameweb.firebase;

import android.content.Context;
import android.os.Bundle;

import com.quadatix.minigameweb.model.GameItem;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtils {
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String EVENT_SELECT_GAME = "select_game";
    private static final String EVENT_SEARCH_GAME = "search_game";
    private static final String EVENT_ADD_TO_FAVORITE = "add_to_favorite";

    public FirebaseAnalyticsUtils(Context context) {
        // The analytics instance is looked up once per object and reused for every event.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logSelectGameEvent(GameItem gameItem) {
        logEventWithObjectId(EVENT_SELECT_GAME, gameItem.id);
    }

    public void logSearchGameEvent(String query) {
        logEventText(EVENT_SEARCH_GAME, query);
    }

    /**
     * Always logs add_to_favorite, because this class has no event for removing a favorite.
     */
    public void logFavoriteGameEvent(GameItem gameItem) {
        logEventWithObjectId(EVENT_ADD_TO_FAVORITE, gameItem.id);
    }

    private void logEventWithObjectId(String event, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    private void logEventText(String event, String text) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VALUE, text);
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
