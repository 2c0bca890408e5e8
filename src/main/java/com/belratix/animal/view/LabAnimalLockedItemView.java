/*
 * Renders a market entry for an item as either a lock panel showing the level it needs or a market
 * button reading Place or Buy. setup picks what is visible from the item's unlocked flag and the
 * user's level. Clicks on the market button go to itemButtonPressed, which applies the same level
 * test and then either opens an action confirmation in the game screen or takes the item back out
 * of storage.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.view.MarketLockedItemView;

public class LabAnimalLockedItemView extends MarketLockedItemView implements Setupable {

    protected View lockedView;
    protected Button marketButton;
    protected View needToBuyView;

    public LabAnimalLockedItemView(Context context) {
        super(context);

        this.lockedView = this.findViewById(R.id.locked_view);
        this.needToBuyView = this.findViewById(R.id.need_to_buy_view);
        this.marketButton = (Button) this.findViewById(R.id.market_button);

        // Routes the market button to the same handler as the inherited item button, with the
        // market button as the sender.
        this.marketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemButtonPressed(view);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.lab_animal_locked_item_view;
    }

    @Override
    public void setup(Object object) {
        super.setup(object);

        if (this.item != null) {
            // The entry is locked only when the item is not unlocked and its minLevel exceeds the
            // user's level. For example, minLevel 5 with user level 3 shows the lock panel
            // labelled "Level 5", while user level 5 or above shows the market button.
            if (!this.item.isUnlocked() && this.item.minLevel > GameContext.instance().userInfo.getLevel()) {
                this.marketButton.setVisibility(View.INVISIBLE);
                this.needToBuyView.setVisibility(View.INVISIBLE);
                this.lockedView.setVisibility(View.VISIBLE);
                // A minLevel of exactly 1000 replaces the level text with "Locked by" plus the
                // quest string.
                if (this.item.minLevel == 1000) {
                    this.unlockLevelLabel.setText("Locked by " + this.getResources().getString(R.string.quest));
                } else {
                    this.unlockLevelLabel.setText("Level " + this.item.minLevel);
                }
            } else {
                this.needToBuyView.setVisibility(View.VISIBLE);
                this.marketButton.setVisibility(View.VISIBLE);
                this.lockedView.setVisibility(View.INVISIBLE);

                // The button reads Place when board storage already holds this item id and Buy
                // otherwise, which matches the branch itemButtonPressed takes.
                if(BoardManager.instance().hasStoredItemId(this.item.id))
                {
                    this.marketButton.setText("Place");
                }
                else
                {
                    this.marketButton.setText("Buy");
                }
            }

            if (!AppBase.PETSHOP_STORY()) {
                this.itemButton.setBackgroundResource(R.drawable.dialog_crossbreeding_backgr);
            }
        }
    }

    @Override
    public void itemButtonPressed(View sender)
    {
        // Reads this.item without a null check, so setup must already have supplied an item. A
        // locked item does nothing here.
        if(this.item.isUnlocked() || this.item.minLevel <= GameContext.instance().userInfo.getLevel())
        {
            if(!BoardManager.instance().hasStoredItemId(this.item.id))
            {
                AnimalActionConfirmationView.viewWithItemId(CallCenter.getGameActivity().getContext(), this.item.id).show();
                AppBase.jumpToPage("GameActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            }
            else
            {
                // Gets the storage activity instance, unstores the item, then releases the
                // instance, in that order.
                StorageActivity storageActivity = S8Activity.instance(StorageActivity.class);
                storageActivity.unstoreItem(this.item);
                S8Activity.releaseInstance(storageActivity);
            }
        }
    }
}
