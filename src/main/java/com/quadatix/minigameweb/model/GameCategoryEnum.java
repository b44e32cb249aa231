/*
 * Lists the game categories; getType maps an exact, case-sensitive name to its constant and
 * returns null for any other string.
 */
package com.quadatix.minigameweb.model;

/**
 * GameCategoryEnum enum class
 */
public enum GameCategoryEnum {
    MIND,
    ACTION;

    public static GameCategoryEnum getType(String name) {
        if (name.equals(MIND.name())) {
            return MIND;
        }
        if (name.equals(ACTION.name())) {
            return ACTION;
        }
        return null;
    }
}
