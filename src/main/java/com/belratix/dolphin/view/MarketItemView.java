/*
 * Shows one market item as a tile and passes taps to the surrounding market page. The constructor
 * inflates whatever layout getLayout returns, and subclasses override it, so some views may be
 * missing. Each optional view is checked for null, and grouped views are checked through one
 * member: the cost image covers the cost label, and harvestTime covers the time unit and clock.
 * setup takes an Item, fills the labels, and dims the picture when the player cannot pay.
 * itemButtonPressed and constructableInfoButtonPressed handle the two buttons.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.List;

/**
 * A market tile: the item's picture (the buy button), name, price in coins or gems, experience, income and growing
 * time. Tapping it buys the item through the market page it sits in.
 */
public class MarketItemView extends RelativeLayout implements Setupable {
    protected Item item;
    protected S8ImageButton itemButton;
    protected TextView nameLabel, experienceLabel, incomeLabel, costLabel, harvestTime, harvestTimeLabel;
    protected ImageView costImage, harvestTimeClock;
    protected View constructableInfoButton;

    public MarketItemView(Context context) {
        super(context);
        // getLayout is overridable and is called during construction, so an override must not
        // depend on the subclass's own fields, which are not yet assigned.
        S8LayoutInflater.getInflater(context).inflate(getLayout(), this, true);
        itemButton = (S8ImageButton) findViewById(R.id.item_button);
        nameLabel = (TextView) findViewById(R.id.name_label);
        experienceLabel = (TextView) findViewById(R.id.experience_label);
        incomeLabel = (TextView) findViewById(R.id.income_label);
        costImage = (ImageView) findViewById(R.id.cost_image);
        costLabel = (TextView) findViewById(R.id.cost_label);
        harvestTime = (TextView) findViewById(R.id.harvest_time);
        harvestTimeLabel = (TextView) findViewById(R.id.harvest_time_label);
        harvestTimeClock = (ImageView) findViewById(R.id.harvest_time_clock);
        constructableInfoButton = findViewById(R.id.constructable_info_button);
        itemButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                itemButtonPressed(v);
            }
        });
        // Layouts without the info button skip its listener.
        if (constructableInfoButton != null) {
            constructableInfoButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    constructableInfoButtonPressed();
                }
            });
        }
    }

    protected int getLayout() {
        return R.layout.market_item_view;
    }

    public void setup(Object object) {
        item = (Item) object;
        if (nameLabel != null) {
            nameLabel.setText(item.name);
        }
        itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        // 255 is fully opaque and 128 about half. An item the player cannot afford is drawn dimmed
        // but can still be tapped.
        itemButton.setAlpha(canAffordItem() ? 255 : 128);
        if (costImage != null) {
            // Gem-priced items (favorCost above 0) show the gem icon and the gem price; all others
            // show coins. For example, favorCost 5 with cost 200 shows 5 next to a gem.
            costImage.setImageResource(item.favorCost > 0 ? R.drawable.gem_xsmall : R.drawable.coins_xsmall);
            costLabel.setText(StringUtil.stringWithAmount(item.favorCost > 0 ? item.favorCost : item.cost));
        }
        if (experienceLabel != null) {
            experienceLabel.setText("+" + item.experience);
        }
        if (incomeLabel != null) {
            incomeLabel.setText("+" + StringUtil.stringWithAmount(item.income));
            // INVISIBLE rather than GONE: an item with no income hides the label but keeps its
            // space, so the tiles stay aligned.
            incomeLabel.setVisibility(item.income > 0 ? VISIBLE : INVISIBLE);
        }
        showTime(item.maturity);
        if (constructableInfoButton != null) {
            constructableInfoButton.setVisibility(item.isConstructable() ? VISIBLE : INVISIBLE);
        }
    }

    /** The growing time as value and unit ("2", "hours"), hidden when there is none. */
    protected void showTime(int seconds) {
        // harvestTime stands for all three time views; a layout without it skips the growing time
        // altogether.
        if (harvestTime == null) {
            return;
        }
        int visibility = seconds > 0 ? VISIBLE : INVISIBLE;
        harvestTime.setVisibility(visibility);
        harvestTimeLabel.setVisibility(visibility);
        harvestTimeClock.setVisibility(visibility);
        if (seconds > 0) {
            // Index 0 is read as the value and index 1 as the unit, for example "2" and "hours".
            List<String> time = Item.maturityStrings(seconds);
            harvestTime.setText(time.get(0));
            harvestTimeLabel.setText(time.get(1));
        }
    }

    public boolean canAffordItem() {
        UserInfo userInfo = GameContext.instance().userInfo;
        // Both prices must be covered: favorCost against favorAmount, and cost against cash. For
        // example, cost 150 with 100 cash gives false even when favorCost is 0.
        return item.favorCost <= userInfo.favorAmount && item.cost <= userInfo.cash;
    }

    protected void playTapSound() {
        AppBase.instance().playTapSound();
    }

    /** Picks the item on the market page (its checks explain an item out of reach; tiles dim what is). */
    public void itemButtonPressed(View sender) {
        playTapSound();
        // The market page handles the selection; in any other context the tap only plays the
        // sound.
        if (getContext() instanceof MarketActivityBase) {
            ((MarketActivityBase) getContext()).itemSelected(item.id);
        }
    }

    public void constructableInfoButtonPressed() {
        // The description string takes the item name as its format argument.
        ViewUtil.showOverlay(MessageDialogView.getViewWithSuccessMessage(getContext(),
                getResources().getString(R.string.constructable_description, item.name)));
    }
}
