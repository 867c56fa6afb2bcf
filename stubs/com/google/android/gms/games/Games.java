// Stand-in for the Play Games entry point, which can't be had here: its APIs run on an in-process server.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final Players Players = new Players();
    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }
}
