/*
 * Keeps one shared confirm suggestion: the cell it is attached to and the game mode to run there.
 * Every setter refreshes its ConfirmDriveStar, so the button follows each change at once.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.app.view.ConfirmDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

/** The confirm button over a cell: the action (as a game mode) suggested for it, done when the cell is tapped again. */
public class ConfirmModel extends DriveModel {
    private static ConfirmModel instance;
    public int suggestedMode;
    private Cell attachedCell;

    /**
     * Created on the first call and reused afterwards, so all callers share one suggestion.
     */
    public static ConfirmModel instance() {
        if (instance == null) {
            instance = new ConfirmModel();
        }
        return instance;
    }

    public Cell getAttachedCell() {
        return attachedCell;
    }

    public void setAttachedCell(Cell cell) {
        attachedCell = cell;
        refreshView();
    }

    public int getSuggestedMode() {
        return suggestedMode;
    }

    public void setSuggestedMode(int mode) {
        suggestedMode = mode;
        refreshView();
    }

    /**
     * Clears the cell and sets the mode back to 0 in one step, then refreshes the view a single
     * time.
     */
    public void removeSuggestion() {
        attachedCell = null;
        suggestedMode = 0;
        refreshView();
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        // DriveModel.associatedView calls this the first time the view is needed, and adds the
        // star to the scene.
        return new ConfirmDriveStar(this);
    }
}
