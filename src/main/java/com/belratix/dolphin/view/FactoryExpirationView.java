/*
 * Shows the withered contract's name and price. Trash clears the contract off the cell, plays the
 * clean sound only when that succeeds, and closes. Recover checks both currencies and, if clearing
 * succeeds, starts the same contract id on the cell again. Close only dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

/**
 * A contract that withered on its factory: trash it (clearContractCell) or recover it, which buys the same
 * contract again at its price and starts it anew.
 */
public class FactoryExpirationView extends DialogView {
    private final Cell cell;

    public FactoryExpirationView(Context context, Cell cell) {
        super(context);
        this.cell = cell;
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.factory_expiration_view, this, true);
        Item contract = cell.getSecondaryItem();
        ((TextView) findViewById(R.id.name_label)).setText(contract.name);
        ((TextView) findViewById(R.id.cost_label)).setText(StringUtil.stringWithAmount(contract.favorCost > 0 ? contract.favorCost : contract.cost));
        findViewById(R.id.recover_dish_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                recover();
            }
        });
        findViewById(R.id.trash_dish_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (BoardManager.instance().clearContractCell(FactoryExpirationView.this.cell)) {
                    AppBase.instance().playSound("stove_clean");
                }
                dismiss();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void recover() {
        dismiss();
        // The contract is read before clearing, so its id is at hand for startContractCell. Coins
        // are checked before gems, so a player short of both sees only the insufficient-cash
        // dialog.
        Item contract = cell.getSecondaryItem();
        if (GameContext.instance().userInfo.cash < contract.cost) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientCash");
        } else if (GameContext.instance().userInfo.favorAmount < contract.favorCost) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        } else if (BoardManager.instance().clearContractCell(cell)) {
            BoardManager.instance().startContractCell(cell, contract.id);
        }
    }
}
