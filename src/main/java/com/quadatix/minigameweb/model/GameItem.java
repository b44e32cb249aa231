/*
 * Holds one game's data as public fields. The constructor derives two values from the id: iconFile
 * reuses it unchanged, and name replaces every underscore with a space, so an id "tile_match"
 * gives the name "tile match". Orientation is private and is read only through isLandscape, which
 * is false for PORTRAIT or a null orientation.
 */
package com.quadatix.minigameweb.model;

import org.apache.commons.lang3.StringUtils;

/**
 * GameItem model
 */
public class GameItem {

    public String id;
    public String name;
    public String vnName;
    public String iconFile;
    public String serverUrl;
    public GameCategoryEnum category;
    public boolean isNew;
    public boolean isFavorite;
    public boolean isRecommended;
    private GameOrientationEnum orientation;

    public GameItem(String id, String vnName, String serverUrl, GameCategoryEnum category, GameOrientationEnum orientation) {
        this.id = id;
        this.iconFile = id;
        this.name = StringUtils.replace(id, "_", " ");
        this.vnName = vnName;
        this.serverUrl = serverUrl;
        this.category = category;
        this.orientation = orientation;
    }

    public boolean isLandscape() {
        return orientation == GameOrientationEnum.LANDSCAPE;
    }
}
