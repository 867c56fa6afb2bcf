/*
 * Reflect-variant command type with no codes or checks of its own; its protected constructor
 * limits creation to this package and subclasses.
 */
package com.elterel.fenlelia.screens.multiplayer.reflect;

import com.elterel.fenlelia.screens.multiplayer.FenleliaCommand;
import com.elterel.multiplayer.api.Player;

import fenlelia.cards.Card;

public class ReflectFenleliaCommand extends FenleliaCommand {

    protected ReflectFenleliaCommand(int command, Player executor, Card card) {
        super(command, executor, card);
    }
}
