package com.elterel.fenlelia.service.data;

import fenlelia.cards.Card;
import fenlelia.cards.CardState;

/**
 * Immutable payload of the SHOW_TURN event, pairing a CardState with one card, both fixed at
 * construction.
 */
public class PlayerTurnData {
  public final CardState player;
  public final Card card;

  public PlayerTurnData(final CardState player, final Card card) {
    this.player = player;
    this.card = card;
  }
}
