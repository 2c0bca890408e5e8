/*
 * Fills the contract's name, time left and gem cost from the cell once, when the dialog is built;
 * the labels are not refreshed while it stays open. Finish runs finishNow, cancel hands the cell
 * to BoardManager.cancelContract and closes, and close only dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.utilities.DialogManager;

/** A contract still running on a factory: finish it now for gems (BoardManager.fertilizeCell) or cancel it. */
public class FactoryActionsView extends DialogView {
    private final Cell cell;

    public FactoryActionsView(Context context, Cell cell) {
        super(context);
        this.cell = cell;
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.factory_actions_view, this, true);
        ((TextView) findViewById(R.id.name_label)).setText(cell.getSecondaryItem().name);
        ((TextView) findViewById(R.id.time_left_label)).setText(StringUtil.shortTimeRemainingString(cell.secondsToMaturity()));
        ((TextView) findViewById(R.id.fertilize_cost_label)).setText(String.valueOf(cell.getFertilizeCost()));
        findViewById(R.id.finish_dish_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finishNow();
            }
        });
        findViewById(R.id.cancel_dish_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                BoardManager.instance().cancelContract(FactoryActionsView.this.cell);
                dismiss();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void finishNow() {
        // Dismisses in every case, so the insufficient-gems dialog opens in place of this one.
        dismiss();
        // The cost is read from the cell again at tap time, not from the label. Example: with 5
        // gems and a cost of 8 the insufficient-FP dialog shows and fertilizeCell is not called,
        // while exactly 8 gems is enough.
        if (GameContext.instance().userInfo.favorAmount < cell.getFertilizeCost()) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        } else {
            BoardManager.instance().fertilizeCell(cell);
        }
    }
}
