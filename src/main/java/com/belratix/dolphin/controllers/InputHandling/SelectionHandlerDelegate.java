package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

/**
 * What taps on a board do (one handler for the home board, one for a neighbour's). An implementation may also have
 * a public tappedOutsideBoardAtPoint(Vertex), found by SelectionHelper by reflection.
 */
public interface SelectionHandlerDelegate {
    /** The cell carrying the confirm button was tapped; true to go on with the suggested action. */
    boolean confirmTappedCell(Cell cell, Vertex point, Vertex placementPoint);

    void tappedCell(Cell cell, Vertex point, Vertex placementPoint, boolean usedConfirmModel);

    void tappedAvatar(AvatarBase avatar);

    boolean isActionValidOnCell(int action, Cell cell);

    /** The mode a tap at the point would act in, fallbackMode when nothing there suggests one. */
    int suggestedModeAtPoint(Vertex point, int fallbackMode);
}
