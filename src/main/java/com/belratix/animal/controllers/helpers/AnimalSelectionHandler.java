package com.belratix.animal.controllers.helpers;

import com.belratix.animal.view.ItemMoveView;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

/**
 * Taps on the player's own board. Normal mode: an empty lot opens the market from it (the tap is replayed when the
 * market closes), a ready item is collected (action 3), a hungry animal fed (16), an
 * item in preparation gets a confirm button for its next stage (mode 5, action 6 when tapped again), a
 * constructable opens its parts page, a factory its production page (idle), its actions (working) or pays its
 * finished contract; anything else is selected (its details show). Design mode (10) offers move/sell/store, sell
 * mode (8) sells, fertilize (11), contract (16) and feed (17) modes queue their action on valid cells. While an
 * item is being placed (modes 6, 9, 23) the input handler moves it instead; the replayed tap in mode 6 builds the
 * item bought on the lot when it can stand there (action 2).
 */
public class AnimalSelectionHandler implements SelectionHandlerDelegate {
    private static AnimalSelectionHandler instance;
    /** The suggestion of the confirm button when it was tapped (SelectionHelper clears it before tappedCell). */
    private int confirmedMode;

    public static AnimalSelectionHandler instance() {
        if (instance == null) {
            instance = new AnimalSelectionHandler();
        }
        return instance;
    }

    public boolean confirmTappedCell(Cell cell, Vertex point, Vertex placementPoint) {
        confirmedMode = ConfirmModel.instance().suggestedMode;
        return confirmedMode != 0;
    }

    public void tappedCell(Cell cell, Vertex point, Vertex placementPoint, boolean usedConfirmModel) {
        GameActivity gvc = CallCenter.getGameActivity();
        GameController controller = GameController.instance();
        if (cell == null || cell.phantom) {
            SelectionHelper.instance().clearUserSelection();
            return;
        }
        int mode = gvc.mode;
        if (usedConfirmModel) {
            queueIfValid(ActionTransitions.getActionForMode(confirmedMode), cell, cell.itemId);
            return;
        }
        switch (mode) {
        case 0:
            break;
        case 10:
            controller.setSelectedCell(cell);
            ItemModifyView.instance().updateWithCell(cell);
            ItemModifyView.instance().show();
            return;
        case 8:
            ItemModifyView.instance().updateWithCell(cell);
            ItemModifyView.instance().sellCell();
            return;
        case 16:
            queueIfValid(5, cell, gvc.getCurrentItemId());
            return;
        case 6:
            if (queueIfValid(2, cell, gvc.getCurrentItemId())) {
                Cursor.instance().cancelMovingCell();
                ItemMoveView.instance().hide();
            }
            return;
        case 9:
        case 23:
            return;
        default:
            queueIfValid(ActionTransitions.getActionForMode(mode), cell, cell.itemId);
            return;
        }
        Item item = cell.getItem();
        if (cell.itemId == 2) {
            SelectionHelper.instance().cachedCellForMarket = cell;
            SelectionHelper.instance().setCachedPointForMarket(point);
            controller.setSelectedCell(cell);
            gvc.showMarketFromPlowed();
        } else if (cell.isInPreparation()) {
            controller.setSelectedCell(cell);
            ConfirmModel.instance().setAttachedCell(cell);
            ConfirmModel.instance().setSuggestedMode(5);
        } else if (cell.isUnderConstruction()) {
            CallCenter.set("ConstructableActivity", "cell", cell);
            AppBase.jumpToPage("ConstructableActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
        } else if (item.isFactory()) {
            if (cell.canHarvestContract()) {
                if (BoardManager.instance().harvestContractCell(cell)) {
                    AppBase.instance().playSound("cash");
                }
            } else if (cell.secondaryItemId == 0) {
                controller.setSelectedCell(cell);
                gvc.showMarketFromPlowed();
            } else {
                gvc.showContractActions(cell);
            }
        } else if (!queueIfValid(3, cell, cell.itemId) && !queueIfValid(16, cell, cell.itemId)) {
            controller.setSelectedCell(cell);
        }
    }

    /** Queues the action on the cell when it can be done there. */
    protected boolean queueIfValid(int action, Cell cell, int itemId) {
        if (action == 0 || !isActionValidOnCell(action, cell)) {
            return false;
        }
        SelectionHelper.instance().addToQueueAction(action, cell.getPoint(), itemId);
        return true;
    }

    public void tappedAvatar(AvatarBase avatar) {
        if (avatar.isTappable()) {
            avatar.tapped();
        }
    }

    public boolean isActionValidOnCell(int action, Cell cell) {
        BoardManager boardManager = BoardManager.instance();
        switch (action) {
        case 2:
        case 7:
        case 23:
            return boardManager.canUpdateCell(cell, CallCenter.getGameActivity().getCurrentItemId());
        case 3:
            return boardManager.canHarvestCell(cell);
        case 5:
            return cell.getItem().isFactory() && cell.secondaryItemId == 0 && !cell.isBeingBuilt()
                    && !cell.isUnderConstruction() && !cell.isInPreparation();
        case 6:
            return cell.isInPreparation();
        case 8:
            return cell.canClearContract();
        case 11:
            return !cell.isUnderConstruction() && !cell.isInPreparation() && (cell.isBeingBuilt() || cell.canFertilize()
                    || (cell.secondaryItemId != 0 && !cell.canHarvestContract() && !cell.isDead()));
        case 16:
            return cell.canFeed();
        case 17:
            return boardManager.canBuyAnimal(cell.itemId) != null;
        case 18:
            return cell.getItem().isAnimal();
        case 24:
            return boardManager.canUpgradeHabitat(cell.itemId) != null;
        default:
            return false;
        }
    }

    public int suggestedModeAtPoint(Vertex point, int fallbackMode) {
        Cell cell = Board.currentBoard().getCell(point);
        if (cell == null) {
            return fallbackMode;
        } else if (cell.isInPreparation()) {
            return 5;
        } else if (isActionValidOnCell(3, cell)) {
            return 3;
        } else if (isActionValidOnCell(16, cell)) {
            return 17;
        } else if (isActionValidOnCell(5, cell)) {
            return 16;
        }
        return fallbackMode;
    }
}
