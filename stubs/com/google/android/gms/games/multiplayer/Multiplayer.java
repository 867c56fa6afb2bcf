// Stand-in for Play Games' multiplayer constants, which can't be had here.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
    /** Connection hint key: the id of an invitation waiting for the signed-in player. */
    public static final String EXTRA_INVITATION = "invitation";

    private Multiplayer() {
    }
}
