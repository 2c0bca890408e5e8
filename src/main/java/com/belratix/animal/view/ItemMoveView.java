/*
 * Keeps one lazily created move-confirmation view that remembers a cell and an info string, and on
 * confirmation passes both to the game activity's confirmMove before hiding itself.
 */
package com.belratix.animal.view;

import android.content.Context;

import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.view.ItemMoveViewBase;

public class ItemMoveView extends ItemMoveViewBase {
    private static ItemMoveView instance = null;

    public static ItemMoveView instance() {
        if (ItemMoveView.instance == null) {
            ItemMoveView.instance = new ItemMoveView(
                    CallCenter.getGameActivity().getContext());
        }
        return ItemMoveView.instance;
    }

    protected String info;

    public ItemMoveView(Context context) {
        super(context);
    }

    /**
     * Sets the cell through the base update first and then stores info, so confirmAction sends the
     * pair from the latest call.
     */
    public void update(Cell cell, String info) {
        update(cell);
        this.info = info;
    }

    @Override
    public void confirmAction() {
        CallCenter.getGameActivity().confirmMove(this.cell, this.info);
        this.hide();
    }

}
