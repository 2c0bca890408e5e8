/*
 * Floating info panel for one board cell: it decides whether to appear, places itself above the
 * cell's item on screen, and fills its labels with a name, an animal count and a status or
 * countdown string. refreshData first sets label visibility through hideTimer from onlyDetails. It
 * then may hide those labels again when the item has no maturity, so the later step overrides the
 * earlier one. updatePosition turns the cell's world point into screen coordinates through the
 * current scene and shifts the margins by the density-scaled layout size.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ItemDetailsViewBase;

public class AnimalItemDetailsView extends ItemDetailsViewBase {
    public View collectView;
    
    public AnimalItemDetailsView(Context context) {
        super(context);
        
        this.collectView = this.findViewById(R.id.collect_view);
    }

    @Override
    public boolean detailsShouldShow() {
        // On the player's own board the panel shows while work is still in progress: a factory
        // with a secondary item set, an animal with a start time, a tree or service building, or a
        // decoration. A decoration with maturity of zero or less shows even when complete. Foreign
        // boards fall back to the base class rule.
        if (!GameContext.instance().isCurrentBoardForeign()) {
            Item item = this.cell.getItem();
            
            return (item.isFactory() && this.cell.secondaryItemId != 0 && this.cell.percentCompleted() < 1)
                    || (item.isAnimal() && this.cell.getStartTime() > 0 && this.cell.percentCompleted() < 1)
                    || ((item.isTree() || item.isServiceBuilding()) && this.cell.percentCompleted() < 1)
                    || (item.isDecoration() && (item.maturity <= 0 || this.cell.percentCompleted() < 1));
        }

        return super.detailsShouldShow();
    }

    @Override
    public void updatePosition() {
        float scale = getResources().getDisplayMetrics().density;
        // The anchor is the cell point plus the item's own offset, then 0.5 more on the second
        // axis, before projection to the screen.
        Vertex result = this.cell.getPoint();

        result = result.add(this.cell.getItem().getOffset());
        result = result.add(Vertex.make(0, 0.5f, 0));

        CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(result);

        // Layout width and height are multiplied by display density. For example, width 100 at
        // density 2 gives x = 100, which moves the left margin back by half of the 200-pixel width
        // to centre the panel on the anchor. y lifts the panel by its full height so its bottom
        // edge meets the anchor.
        float x = (scale * this.getLayoutWidth()) / 2;
        float y = (scale * this.getLayoutHeight());

        screenPoint.x -= x;
        screenPoint.y -= y;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Screen coordinates are truncated to int for the margins, and the other margins stay
        // zero.
        params.setMargins((int) screenPoint.x, (int) screenPoint.y, 0, 0);

        this.setLayoutParams(params);
    }

    @Override
    public void refreshData() {
        String pct = "";
        // Status text in priority order: complete, then withered, then any construction state.
        // Otherwise a countdown appears only for the progressing kinds listed, and anything else
        // leaves the label empty. Because && binds tighter than ||, the factory test needs a
        // secondary item with positive maturity.
        if (this.cell.percentCompleted() == 1)
            pct = "Ready to Harvest";
        else if (this.cell.isDead())
            pct = "Withered";
        else if (this.cell.isInPreparation() || this.cell.isUnderConstruction() || this.cell.isBeingAdded())
            pct = "Under Construction";
        else if (this.cell.getItem().isFactory() && this.cell.getSecondaryItem().maturity > 0
                || this.cell.getItem().isTree() || this.cell.getItem().isServiceBuilding()
                || (this.cell.getItem().isDecoration() && this.cell.getItem().maturity > 0)
                || (this.cell.getItem().isAnimal() && this.cell.getStartTime() > 0)) {
            pct = StringUtil.shortTimeRemainingString(this.cell.secondsToMaturity());
        }

        // In onlyDetails mode the percent, name and collect views are hidden and only the visitor
        // name shows.
        this.hideTimer(this.onlyDetails);
        if (this.onlyDetails) {
            this.visitorNameLabel.setVisibility(View.VISIBLE);
        }
        else {
            this.visitorNameLabel.setVisibility(View.INVISIBLE);
            this.nameLabel.setVisibility(View.VISIBLE);
        }
        
        // A factory with a secondary item shows the product's name. Animals show their count with
        // the plural name above one, e.g. 3 animals give "3 " followed by namePlural.
        if (this.cell.getItem().isFactory() && this.cell.secondaryItemId > 0) {
            this.nameLabel.setText(this.cell.getSecondaryItem().name);
        }
        else {
            this.nameLabel.setText(this.cell.getItem().name);

            if (this.cell.getItem().isAnimal()) {
                int numOfAnimal = this.cell.numberOfAnimals();
                this.nameLabel.setText(numOfAnimal + " " + (numOfAnimal > 1 ? this.cell.getItem().namePlural : this.cell.getItem().name));
            }            
        }
        
        this.visitorNameLabel.setText(this.cell.getItem().name);

        if (this.percentLabel != null) {
            this.percentLabel.setText(pct);
        }

        // Items with zero maturity have no countdown, so the timer views are hidden here and the
        // visitor name is shown even when onlyDetails was false.
        if (this.cell.getItem() != null && this.cell.getItem().maturity != 0) {
            TextView timeLeftLabel = (TextView) this.collectView.findViewById(R.id.time_left_label);
            timeLeftLabel.setText(StringUtil.shortFriendlyStringForTimeInterval(this.cell.secondsToMaturity()));
        }
        else {
            this.hideTimer(true);
            this.visitorNameLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the percent label (when present), the name label and the collect view
     * together. Hiding uses INVISIBLE, so the views keep their layout space.
     */
    private void hideTimer(boolean value) {
        if (value) {
            if (this.percentLabel != null)
                this.percentLabel.setVisibility(View.INVISIBLE);
            
            this.nameLabel.setVisibility(View.INVISIBLE);
            this.collectView.setVisibility(View.INVISIBLE);            
        }
        else {
            if (this.percentLabel != null)
                this.percentLabel.setVisibility(View.VISIBLE);

            this.nameLabel.setVisibility(View.VISIBLE);
            this.collectView.setVisibility(View.VISIBLE);
        }
    }
}
