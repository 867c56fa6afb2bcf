/*
 * Mutable payload of the SHOW_END_ROUND event, with round counters and a replay flag.
 */
package com.elterel.fenlelia.service.data;

import fenlelia.cards.CardState;

public final class EndRoundData {
  public CardState winner;
  public int player1Wins;
  public int player2Wins;
  public int totalGames;
  public boolean canReplayGame;
}
