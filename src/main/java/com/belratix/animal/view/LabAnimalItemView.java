/*
 * A market item row for lab animals that uses its own layout, adds a select button, and reports
 * every item as affordable.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.MarketItemView;

public class LabAnimalItemView extends MarketItemView implements Setupable {

    protected Button selectButton;

    public LabAnimalItemView(Context context) {
        super(context);

        this.selectButton = (Button) this.findViewById(R.id.select_button);
        // Clicks on the select button are passed to the inherited itemButtonPressed with the
        // clicked view.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemButtonPressed(view);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.lab_animal_item_view;
    }

    @Override
    public void setup(Object object) {
        super.setup(object);

        // Outside the pet shop story, the item button gets the crossbreeding background. This runs
        // after super.setup, so it comes after anything setup itself does to itemButton.
        if (!AppBase.PETSHOP_STORY()) {
            this.itemButton.setBackgroundResource(R.drawable.dialog_crossbreeding_backgr);
        }
    }

    @Override
    public boolean canAffordItem() {
        // Always true, so this view never treats an item as too expensive.
        return true;
    }

}
