/*
 * Shows a nursery animal entry in the market, with its breeding maturity split into a time text
 * and a label. Its breeding button feeds into the inherited item button handling after the
 * tutorial is notified.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Item;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.MarketItemView;

import java.util.List;

public class NurseryAnimalItemView extends MarketItemView {

    protected TextView breedingTime;
    protected TextView breedingTimeLabel;

    protected Button breedingButton;

    public NurseryAnimalItemView(Context context) {
        super(context);
        this.breedingTime = (TextView) this.findViewById(R.id.breeding_time);
        this.breedingTimeLabel = (TextView) this.findViewById(R.id.breeding_time_label);

        this.breedingButton = (Button) this.findViewById(R.id.imageButton2);
        this.breedingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the breeding button as the sender, so a press takes the same path as the
                // inherited item button.
                itemButtonPressed(breedingButton);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.nursery_animal_item_view;
    }

    @Override
    public void setup(Object object) {
        super.setup(object);

        // The object must be an Item with a habitat. maturityStrings must return at least two
        // entries: the first fills breedingTime and the second fills breedingTimeLabel.
        Item item = (Item) object;
        List<String> texts = Item.maturityStrings(item.habitat.breedingMaturity);
        this.breedingTime.setText(texts.get(0));
        this.breedingTimeLabel.setText(texts.get(1));

        if (!AppBase.PETSHOP_STORY()) {
            this.itemButton.setBackgroundResource(R.drawable.dialog_backgr_nursery_animal);
        }
    }

    @Override
    public void itemButtonPressed(View sender) {
        // The tutorial is told of the tap before the inherited handling runs.
        TutorialParser.instance().tappedOnAcceptButton();
        super.itemButtonPressed(sender);
    }

}
