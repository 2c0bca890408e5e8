package com.belratix.dolphin.view;

import com.belratix.base.view.DialogView;

/** Told when the player confirms an undo in a ConfirmUndoDialogView. */
public interface UndoActionDelegate extends DialogView.Delegate {
    /**
     * Gets the confirming dialog itself, so one delegate can serve more than one dialog.
     */
    void undoWasConfirmed(ConfirmUndoDialogView dialog);
}
