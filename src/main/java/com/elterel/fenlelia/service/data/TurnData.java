/*
 * Immutable payload of the MAKE_TURN command, holding a card, a reflect flag and an int code.
 */
package com.elterel.fenlelia.service.data;

import fenlelia.cards.Card;

public final class TurnData {
  public final Card card;
  public final boolean reflect;
  public final int code;

  /**
   * Shorthand for a turn that is not a reflection, so reflect is always false here.
   */
  public TurnData(Card card, int code) {
    this.card = card;
    this.reflect = false;
    this.code = code;
  }

  public TurnData(Card card, boolean reflect, int code) {
    this.card = card;
    this.reflect = reflect;
    this.code = code;
  }
}
