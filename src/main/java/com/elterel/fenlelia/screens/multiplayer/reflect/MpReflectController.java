/*
 * Binds the base controller to ReflectFenleliaCommand for the reflect variant. Every override here
 * either returns null or has an empty body. So no command is built, no next player is chosen, no
 * controls are shown, received commands change nothing, and writeCommand puts nothing on the
 * stream.
 */
package com.elterel.fenlelia.screens.multiplayer.reflect;

import com.elterel.fenlelia.screens.multiplayer.BaseFenleliaController;
import com.elterel.fenlelia.screens.multiplayer.FenleliaGame;
import com.elterel.fenlelia.screens.multiplayer.LayoutHelper;
import com.elterel.fenlelia.screens.multiplayer.UserAction;
import com.elterel.fenlelia.screens.multiplayer.UserInteractionListener;
import com.elterel.multiplayer.api.Player;

import fenlelia.cards.Card;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Controller for the reflect variant, typed on ReflectFenleliaCommand.
 */
public class MpReflectController extends BaseFenleliaController<ReflectFenleliaCommand> {

    public MpReflectController(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    protected ReflectFenleliaCommand createCommand(UserAction action, Card card, Player lastAttacker) {
        return null;
    }

    @Override
    protected Player nextPlayer(UserAction action, Card card, Player lastAttacker) {
        return null;
    }

    @Override
    protected void handleOurTurn(FenleliaGame game, Player lastAttacker, LayoutHelper layoutHelper, UserInteractionListener userInteractionListener) {

    }

    @Override
    protected ReflectFenleliaCommand createFillHandsCommand(Player startWith) {
        return null;
    }

    @Override
    protected void handleCommand(FenleliaGame game, ReflectFenleliaCommand command, Player currPlayer, LayoutHelper layoutHelper) {

    }

    @Override
    public void writeCommand(ReflectFenleliaCommand cmd, ObjectOutputStream out) throws IOException {

    }
}
