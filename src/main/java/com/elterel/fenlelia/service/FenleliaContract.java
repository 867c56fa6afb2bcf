/*
 * Shared constants: a store details URI and the folder names used for saving the single game.
 */
package com.elterel.fenlelia.service;

public final class FenleliaContract {
    public static final String GOOGLE_PLAY_LINK = "market://details?id=com.elterel.fenlelia";
    public static final String SINGLE_GAME_FOLDER = "single_game";
    public static final String GAME_SAVE_FOLDER = "save";
}
