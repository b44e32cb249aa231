/*
 * Lists the screen orientations a game can use; getType matches a name exactly and
 * case-sensitively, returning null otherwise.
 */
package com.quadatix.minigameweb.model;

/**
 * GameOrientationEnum enum class
 */
public enum GameOrientationEnum {
    PORTRAIT,
    LANDSCAPE;

    public static GameOrientationEnum getType(String name) {
        if (name.equals(PORTRAIT.name())) {
            return PORTRAIT;
        }
        if (name.equals(LANDSCAPE.name())) {
            return LANDSCAPE;
        }
        return null;
    }
}
