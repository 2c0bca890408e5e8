/*
 * Locked market tile for animals, built on MarketLockedItemView. After the base setup, it rewrites
 * the unlock label. It then shows either an unlock-cost block or nothing, and inside the cost
 * block it picks a maturity readout or a gem or coin price. It also loads the thumbnail and shows
 * a crossbreed icon when the BoardManager singleton reports the item as a crossbreed parent.
 * Layout choice comes from getLayout().
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.MarketLockedItemView;

import java.util.List;

public class AnimalLockedItemView extends MarketLockedItemView {
    protected ImageView crossbreedableImageView;
    
    public AnimalLockedItemView(Context context) {
        super(context);

        crossbreedableImageView = (ImageView) this.findViewById(R.id.crossbreedable_image_view);
    }

    public void setup(Object object) {
        super.setup(object);

        // Everything below depends on the item the base setup assigned; a null item leaves the
        // tile as the base left it.
        if (this.item != null) {
            if (this.item.isRewardAnimal())
                this.unlockLevelLabel.setText("Reward Animal");
            else if (this.item.minLevel == 1000)
                this.unlockLevelLabel.setText("Locked by " + this.getResources().getString(R.string.quest));
            else
                this.unlockLevelLabel.setText("Level " + this.item.minLevel);

            // An unlock price of zero hides all three optional blocks. A nonzero price shows only
            // the unlock block at first, and the branch below may then reveal one more.
            if (this.item.unlockFp() == 0) {
                if (this.unlockView != null) this.unlockView.setVisibility(View.INVISIBLE);
                if (this.costView != null) this.costView.setVisibility(View.INVISIBLE);
                if (this.maturityView != null) this.maturityView.setVisibility(View.INVISIBLE);
            } else {
                if (this.unlockView != null) this.unlockView.setVisibility(View.VISIBLE);
                if (this.costView != null) this.costView.setVisibility(View.INVISIBLE);
                if (this.maturityView != null) this.maturityView.setVisibility(View.INVISIBLE);

                this.unlockCost.setText(Integer.toString(this.item.unlockFp()));

                // Maturity takes precedence: the price block is shown only when there is no
                // maturity view or maturity is not positive. The first two strings from
                // maturityStrings() fill the value and period labels.
                if (this.maturityView != null && this.item.maturity > 0) {
                    this.maturityView.setVisibility(View.VISIBLE);

                    List<String> maturityString = this.item.maturityStrings();
                    this.maturityValueLabel.setText(maturityString.get(0));
                    this.maturityPeriodLabel.setText(maturityString.get(1));
                }
                else if (this.costView != null) {
                    this.costView.setVisibility(View.VISIBLE);

                    // A positive favorCost shows the gem icon with that amount, for example
                    // favorCost 5 gives "5". Otherwise the coin icon and the long cost are shown.
                    if (this.item.favorCost > 0) {
                        this.costImage.setImageResource(R.drawable.gem_xsmall);
                        this.costLabel.setText(Integer.toString(this.item.favorCost));
                    } else {
                        this.costImage.setImageResource(R.drawable.coins_xsmall);
                        this.costLabel.setText(Long.toString(this.item.cost));
                    }
                }
            }

            this.itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath));
            // 255 is full opacity, so the thumbnail is drawn undimmed.
            this.itemButton.setAlpha(255);

            // The icon is set on both branches, so a recycled tile never keeps the previous item's
            // state.
            if (BoardManager.instance().isCrossBreedParentAnimal(this.item.id)) {
                this.crossbreedableImageView.setVisibility(View.VISIBLE);
            }
            else {
                this.crossbreedableImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected int getLayout() {
        return R.layout.animal_locked_item_view;
    }    
}
