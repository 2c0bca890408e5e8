package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.OnBoardBlockExpansionDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;

/**
 * The expansion marker when the shop grows by blocks (USE_BLOCK_EXPANSION): it offers the next block that borders
 * the shop, and while a bought block is being built it shows the construction site and offers to finish it.
 */
public class OnBoardBlockExpansion extends OnBoardExpansion {

    /** The next block to buy, as {id, id} (coins or gems are chosen in its dialog), or null while one is built. */
    @Override
    public int[] nextExpansion() {
        GameContext gc = GameContext.instance();
        Board board = gc.currentBoard();
        // Only one block is built at a time, so nothing is offered while a bought block is still
        // incomplete.
        if (board == null || gc.expansions == null || board.incompleteUserExpansion() != null) {
            return null;
        }
        Expansion next = null;
        for (Object value : gc.expansions.values()) {
            Expansion expansion = (Expansion) value;
            // Picks the lowest id among the unbought blocks that border the shop; taking the
            // minimum makes the map's iteration order irrelevant.
            if (board.userExpansion(expansion.id) == null && (next == null || expansion.id < next.id) && bordersShop(board, expansion)) {
                next = expansion;
            }
        }
        return next == null ? null : new int[] {next.id, next.id};
    }

    private static boolean bordersShop(Board board, Expansion expansion) {
        // The original shop is the board rectangle at the origin; a block qualifies when it
        // touches that rectangle or any block already bought.
        if (BoardBase.rectAdjacentRect(new Rect(0, 0, board.width, board.height), expansion.rect())) {
            return true;
        }
        for (Object value : board.userExpansions.values()) {
            Expansion owned = ((UserExpansion) value).expansion();
            if (owned != null && BoardBase.rectAdjacentRect(owned.rect(), expansion.rect())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldShowConstruction() {
        GameContext gc = GameContext.instance();
        // The construction site is shown only on the player's home board.
        return gc.isCurrentBoardHome() && gc.board != null && gc.board.incompleteUserExpansion() != null;
    }

    @Override
    public boolean expand() {
        int[] next = nextExpansion();
        if (next == null) {
            return false;
        }
        BlockExpansionDialogView.getViewWithBlockExpansion(CallCenter.getGameActivity(), next[0]).show();
        return true;
    }

    /** Offers to finish the block under construction. */
    @Override
    public boolean complete() {
        // A null result means nothing is under construction, and no dialog is shown.
        UserExpansion building = GameContext.instance().board.incompleteUserExpansion();
        if (building == null) {
            return false;
        }
        FertilizeBlockExpansionDialogView.getViewWithId(CallCenter.getGameActivity(), building.expansionId, false).show();
        return true;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new OnBoardBlockExpansionDriveStar(this);
    }
}
