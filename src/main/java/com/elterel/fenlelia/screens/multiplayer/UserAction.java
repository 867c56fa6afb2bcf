/*
 * Actions a player can trigger, reported through UserInteractionListener.handleUserTriggered.
 */
package com.elterel.fenlelia.screens.multiplayer;

public enum UserAction {
	PASS, TAKE, MOVE,
	REFLECT; 
}
