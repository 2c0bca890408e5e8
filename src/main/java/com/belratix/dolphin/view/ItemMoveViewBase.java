package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;

/**
 * The confirm / cancel buttons that follow an item being placed or moved on the board (the item rides the cursor). Confirm runs
 * {@link #confirmAction()}, and can be pressed only while the item may stand where it is; cancel gives the move up (GameActivity.cancelMove).
 */
public class ItemMoveViewBase extends TutorialDialogView {
    protected Cell cell;
    private long lastUpdated;

    public ItemMoveViewBase(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.item_move_view, this, true);
        findViewById(R.id.confirm_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                confirmAction();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hide();
                CallCenter.getGameActivity().cancelMove();
            }
        });
        setVisibility(View.GONE);
    }

    public void update(Cell cell) {
        this.cell = cell;
        Cursor.instance().setAttachedCell(cell);
        refresh();
    }

    public void confirmAction() {
        hide();
    }

    public void refresh() {
        if (cell == null) {
            hide();
            return;
        }
        lastUpdated = System.currentTimeMillis();
        findViewById(R.id.confirm_button).setEnabled(Cursor.instance().cursorValidAtCurrentPoint());
        placeAbove(cell.getPoint().add(cell.getItem().getOffset()), 120, 60);
    }

    public void show() {
        if (cell != null) {
            showFloating();
            refresh();
        }
    }

    /** Seconds since the last refresh. */
    public double timeSinceLastUpdate() {
        return (System.currentTimeMillis() - lastUpdated) / 1000.0;
    }
}
