/*
 * Callback receiving a user action and the card it concerns.
 */
package com.elterel.fenlelia.screens.multiplayer;

import fenlelia.cards.Card;

public interface UserInteractionListener {

	void handleUserTriggered(UserAction action, Card card);

}
