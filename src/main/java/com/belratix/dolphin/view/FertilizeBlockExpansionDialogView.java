/*
 * Looks up the user's expansion by id on the board and shows its remaining build time and gem
 * cost. The finish button runs finishNow, which looks the expansion up again. If the cost is more
 * than the player's gems, it shows the insufficient-gems dialog. Otherwise it asks BoardManager to
 * finish the expansion and closes only if that succeeds.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.List;

/** Offers to finish a bought block of land that is still being built, for gems (UserExpansion.getFertilizeCost()). */
public class FertilizeBlockExpansionDialogView extends DialogView {
    protected final int expansionId;

    public FertilizeBlockExpansionDialogView(Context context, int expansionId) {
        super(context);
        this.expansionId = expansionId;
        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(R.layout.fertilize_block_expansion_dialog_view, this, true);
        UserExpansion building = GameContext.instance().board.userExpansion(expansionId);
        // An unknown expansion, or one without a definition, shows a time left of 0 and a cost of
        // 0.
        Expansion expansion = building == null ? null : building.expansion();
        // Remaining time = start + maturity − now. Example: start 1000, maturity 600 and now 1300
        // give 300. An overdue build would give a negative value, which is clamped to 0 on the
        // next line.
        int left = expansion == null ? 0 : building.startTime + expansion.maturity - GameContext.instance().now();
        // The description uses the first two entries of the returned list.
        List<String> time = Item.maturityStrings(Math.max(0, left));
        ((TextView) findViewById(R.id.description_label)).setText("Your new space is being built: " + time.get(0) + " " + time.get(1) + " left.");
        ((TextView) findViewById(R.id.gems_label)).setText(String.valueOf(expansion == null ? 0 : building.getFertilizeCost()));
        findViewById(R.id.finish_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finishNow();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Both callers ask for the plain offer (isFromMarket false). */
    public static FertilizeBlockExpansionDialogView getViewWithId(Context context, int expansionId, boolean isFromMarket) {
        return new FertilizeBlockExpansionDialogView(context, expansionId);
    }

    private void finishNow() {
        UserExpansion building = GameContext.instance().board.userExpansion(expansionId);
        // If the expansion is missing, the gem check is skipped and fertilizeExpansion decides. A
        // cost equal to the player's gems passes the check. The dialog stays open when
        // fertilizeExpansion returns false.
        if (building != null && building.getFertilizeCost() > GameContext.instance().userInfo.favorAmount) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        } else if (BoardManager.instance().fertilizeExpansion(expansionId)) {
            dismiss();
        }
    }
}
