/*
 * Shows a locked nursery entry whose label, and the failure dialog a tap opens, both come from
 * message(), built from the board's current animal count.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.view.MarketLockedItemView;

/** A nursery tile for an animal that cannot breed yet: its habitat has fewer animals than breeding needs. */
public class NurseryAnimalLockedItemView extends MarketLockedItemView implements Setupable {

    public NurseryAnimalLockedItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.nursery_animal_locked_item_view;
    }

    @Override
    public void setup(Object object) {
        super.setup(object);
        // Runs after super.setup, so this text replaces whatever was on the label before.
        unlockLevelLabel.setText(message());
    }

    /** How many more animals the habitat needs. */
    private String message() {
        Cell cell = Board.currentBoard().firstCellWithItemId(item.id);
        // Only the first cell with this item is counted, and no such cell means the whole
        // threshold is missing. Example: threshold 2 with one animal gives missing 1, so the
        // singular name is used.
        int missing = GameContext.instance().appConstants.breedingThreshold - (cell == null ? 0 : cell.numberOfAnimals());
        return "Need " + missing + " more " + (missing == 1 || item.namePlural == null ? item.name : item.namePlural) + " to breed";
    }

    @Override
    public void itemButtonPressed(View sender) {
        playTapSound();
        MessageDialogView.getViewWithFailureMessage(getContext(), message() + ".").show();
    }
}
