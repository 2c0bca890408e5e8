package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;

/**
 * The floating menu over an item picked in edit mode; here its store button (puts the item into storage;
 * dimmed for items that cannot be stored). Subclasses add move and sell. One per game page: {@link #instance()}.
 */
public class ItemModifyViewBase extends TutorialDialogView {
    private static ItemModifyView instance;
    protected Cell cell;
    protected View storeButton;

    public ItemModifyViewBase(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.item_modify_view, this, true);
        storeButton = findViewById(R.id.storage_button);
        storeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                storeCell();
            }
        });
        setVisibility(View.GONE);
    }

    /** The menu of the game page (made anew for a new page). */
    public static ItemModifyView instance() {
        GameActivity page = CallCenter.getGameActivity();
        if (instance == null || instance.getContext() != page) {
            instance = new ItemModifyView(page);
        }
        return instance;
    }

    public void updateWithCell(Cell cell) {
        this.cell = cell;
        refresh();
    }

    private void storeCell() {
        if (BoardManager.instance().storeCell(cell)) {
            GameController.instance().setSelectedCell(null);
        }
        hide();
    }

    protected int getLayoutWidth() {
        return 200;
    }

    protected int getLayoutHeight() {
        return 60;
    }

    public void refresh() {
        if (cell == null) {
            hide();
            return;
        }
        boolean storable = cell.getItem().isStorable();
        storeButton.setEnabled(storable);
        storeButton.getBackground().setAlpha(storable ? 255 : 127);
        placeAbove(cell.getPoint().add(cell.getItem().getOffset()), getLayoutWidth(), getLayoutHeight());
    }

    public void show() {
        if (cell != null) {
            showFloating();
            refresh();
        }
    }
}
