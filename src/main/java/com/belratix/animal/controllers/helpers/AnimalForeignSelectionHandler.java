/*
 * Decides what taps and mode suggestions do on another player's board by overriding three hooks of
 * the own-board handler. Only action 12 ever passes the validity test. A tap therefore either
 * queues a watering through the inherited queueIfValid or selects the cell, and
 * suggestedModeAtPoint uses the same test.
 */
package com.belratix.animal.controllers.helpers;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ProfileInfo;

/** Taps on a neighbour's board: a cell that may be watered (toured) is, while the neighbour allows waterings (action 12); else its details show. */
public class AnimalForeignSelectionHandler extends AnimalSelectionHandler {
    private static AnimalForeignSelectionHandler instance;

    public static AnimalForeignSelectionHandler instance() {
        if (instance == null) {
            instance = new AnimalForeignSelectionHandler();
        }
        return instance;
    }

    @Override
    public void tappedCell(Cell cell, Vertex point, Vertex placementPoint, boolean usedConfirmModel) {
        if (cell == null || cell.phantom) {
            SelectionHelper.instance().clearUserSelection();
        } else if (!queueIfValid(12, cell, cell.itemId)) {
            GameController.instance().setSelectedCell(cell);
        }
    }

    @Override
    public boolean isActionValidOnCell(int action, Cell cell) {
        ProfileInfo neighbour = GameContext.instance().foreignProfileInfo;
        // Every other action is refused, so harvesting or feeding on a neighbour's board never
        // queues.
        return action == 12 && neighbour != null && neighbour.water > 0 && cell.isWaterable();
    }

    @Override
    public int suggestedModeAtPoint(Vertex point, int fallbackMode) {
        Cell cell = Board.currentBoard().getCell(point);
        return cell != null && isActionValidOnCell(12, cell) ? 12 : fallbackMode;
    }
}
