/*
 * Stores two ordered id lists, favorites and recent plays, each as one joined string under its own
 * key in private shared preferences. Saving keeps only each game's id, and loading splits the
 * string back into an array.
 */
package com.quadatix.minigameweb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadatix.minigameweb.model.GameItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * PrefsManager
 * <p>
 * Keeps the favorite and recent play game ids, joined with DevConstants.ID_SPLITTER.
 */
public class PrefsManager {
    private static final String PREFS_NAME = "minigameweb.prefs";
    private static final String KEY_FAVORITE_IDS = "favorite.ids";
    private static final String KEY_RECENT_PLAY_IDS = "recent.play.ids";

    /**
     * Both lists share this one preferences file and differ only by key.
     */
    private SharedPreferences prefs;

    public PrefsManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveFavoriteIdsString(List<GameItem> favoriteGames) {
        saveIds(KEY_FAVORITE_IDS, favoriteGames);
    }

    public void saveRecentPlayIdsString(List<GameItem> recentPlayGames) {
        saveIds(KEY_RECENT_PLAY_IDS, recentPlayGames);
    }

    /**
     * @return the saved ids in their saved order, or null when nothing was saved
     */
    public String[] loadFavoriteGameIds() {
        return loadIds(KEY_FAVORITE_IDS);
    }

    public String[] loadRecentPlayIds() {
        return loadIds(KEY_RECENT_PLAY_IDS);
    }

    /**
     * An empty list stores an empty string, which loads back as a one-element array holding ""
     * rather than as null.
     */
    private void saveIds(String key, List<GameItem> games) {
        List<String> ids = new ArrayList<>();
        for (GameItem game : games) {
            ids.add(game.id);
        }
        prefs.edit().putString(key, StringUtils.join(ids, DevConstants.ID_SPLITTER)).apply();
    }

    private String[] loadIds(String key) {
        String ids = prefs.getString(key, null);
        // split treats the splitter as a regular expression, and an id that contains it would load
        // back as two ids.
        return ids != null ? ids.split(DevConstants.ID_SPLITTER) : null;
    }
}
