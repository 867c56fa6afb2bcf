/*
 * Keeps win, loss and total counts in private shared preferences. They are loaded on construction,
 * and all three are written after each result.
 */
package com.elterel.fenlelia.screens.multiplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class GameStats {
	private final SharedPreferences mPreferences;

	private static final String KEY_TOTAL = "total";

	private static final String KEY_LOSS = "loss";

	private static final String KEY_WIN = "win";
	
	public int total;
	public int win;
	public int loss;
	
	public GameStats(Context ctx) {
		mPreferences = ctx.getSharedPreferences("multiplater-stats",
				Context.MODE_PRIVATE);
		total = mPreferences.getInt(KEY_TOTAL, 0);
		win = mPreferences.getInt(KEY_WIN, 0);
		loss = mPreferences.getInt(KEY_LOSS, 0);
	}

	public void updateStats(EndGameStatus status) {
		total++;
		// A draw raises only the total.
		switch (status) {
		case LOSS:
			loss++;
			break;
		case VICTORY:
			win++;
			break;
		default:
		}
		mPreferences.edit().putInt(KEY_WIN, win).putInt(KEY_LOSS, loss)
				.putInt(KEY_TOTAL, total).apply();
	}
		
	/**
	 * Draws are total minus wins and losses. With 2 wins, 1 loss and 4 games, the score is 2*3 + 1
	 * = 7.
	 */
	public long calculateScore() {
		// victory 3, draw 1, loss 0
		return win * 3 + (total - win - loss) * 1;
	}

}
