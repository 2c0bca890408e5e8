package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.controllers.helpers.ActionWrapper;

/** The game's side of tap handling: the handler for the board on show, and the queued actions' sounds and effects. */
public interface SelectionManagerDelegate {
    SelectionHandlerDelegate selectionHandler();

    void playActionSound(ActionWrapper wrapper);

    void performAction(ActionWrapper wrapper);
}
