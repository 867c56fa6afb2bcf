/*
 * Callback run once an animation or step has finished.
 */
package com.elterel.fenlelia.screens.multiplayer;

public interface GameAnimationListener {
    public void handleAnimationFinished();
}
