/*
 * Plain JUnit tests of the recent-play list update and the enums' lookup by name.
 */
package com.quadatix.minigameweb.utils;

import static org.junit.Assert.assertEquals;

import com.quadatix.minigameweb.model.GameCategoryEnum;
import com.quadatix.minigameweb.model.GameItem;
import com.quadatix.minigameweb.model.GameOrientationEnum;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AppUtilsTest {

    private static GameItem game(String id) {
        return new GameItem(id, id, "http://localhost/games/" + id + "/index.html", GameCategoryEnum.MIND, GameOrientationEnum.PORTRAIT);
    }

    @Test
    public void recentPlayMovesAPlayedGameToTheFrontAndCapsOnlyOnANewId() {
        List<GameItem> recent = new ArrayList<>();
        // Adding g12 down to g1, each to the front, leaves g1 first and g12 last, twelve entries
        // in all.
        for (int i = 12; i >= 1; i--) {
            AppUtils.updateRecentPlayList(recent, game("g" + i));
        }
        assertEquals(12, recent.size());

        // Replaying an id already in the list moves it to the front without dropping anything, so
        // g12 stays last.
        AppUtils.updateRecentPlayList(recent, game("g5"));
        assertEquals(12, recent.size());
        assertEquals("g5", recent.get(0).id);
        assertEquals("g12", recent.get(11).id);

        // A new id goes to the front and the list is cut back to twelve, dropping g12 and leaving
        // g11 last.
        AppUtils.updateRecentPlayList(recent, game("g13"));
        assertEquals(12, recent.size());
        assertEquals("g13", recent.get(0).id);
        assertEquals("g11", recent.get(11).id);
    }

    @Test
    public void categoryAndOrientationNamesMatchExactly() {
        assertEquals(GameCategoryEnum.MIND, GameCategoryEnum.getType("MIND"));
        assertEquals(GameCategoryEnum.ACTION, GameCategoryEnum.getType("ACTION"));
        // Lookup is case-sensitive, and an unknown name gives null rather than an exception.
        assertEquals(null, GameCategoryEnum.getType("mind"));
        assertEquals(GameOrientationEnum.LANDSCAPE, GameOrientationEnum.getType("LANDSCAPE"));
        assertEquals(GameOrientationEnum.PORTRAIT, GameOrientationEnum.getType("PORTRAIT"));
        assertEquals(null, GameOrientationEnum.getType("SQUARE"));
    }
}
