// Stand-in for Play Games' leaderboards, which can't be had here: it keeps the best score of each
// player per leaderboard for this application. The leaderboard screen is Play Games' own: its
// intent is plain and carries the scores (a Bundle of player id to score).
package com.google.android.gms.games.leaderboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public class Leaderboards {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_SCORES = "scores";

    private static final Map<Context, Bundle> sBoards = new WeakHashMap<>();

    private static synchronized Bundle scores(GoogleApiClient client, String leaderboardId) {
        Bundle boards = sBoards.get(client.getContext());
        if (boards == null) {
            boards = new Bundle();
            sBoards.put(client.getContext(), boards);
        }
        Bundle scores = boards.getBundle(leaderboardId);
        if (scores == null) {
            scores = new Bundle();
            boards.putBundle(leaderboardId, scores);
        }
        return scores;
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_SCORES, new Bundle(scores(client, leaderboardId)));
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Bundle scores = scores(client, leaderboardId);
        if (score > scores.getLong(client.getPlayerId(), Long.MIN_VALUE)) {
            scores.putLong(client.getPlayerId(), score);
        }
    }
}
