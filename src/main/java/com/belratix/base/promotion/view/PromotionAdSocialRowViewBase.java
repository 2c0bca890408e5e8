/*
 * A promotion row view that inflates its own layout, binds its child views and wires the action
 * button to the bound row's touch action. setupWithObject stores a PromotionAdSocialRow and calls
 * refresh. refresh fills the views only when a row is bound and modelRow() returns an object. It
 * copies layout params from that object's template views, then sets text, icon and separator
 * state. As written here, modelRow returns null, so refresh leaves the views unchanged unless an
 * override supplies one.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;

public class PromotionAdSocialRowViewBase extends FrameLayout {
    
    

    
    /** Supplies the views whose layout this row copies. */
    public interface SocialModelRowProtocol {
        ImageView backgroundImage();
        S8ImageView avatarImageView();
        View visitButton();
    }
    
    
    private PromotionAdSocialRow promotionRow;
    public S8ImageView iconImageView;
    
    public ImageView backgroundImageView;
    public TextView description;
    public Button actionButton;
    public ImageView separatorImageView;

    /**
     * init must run before refresh because refresh uses the fields init binds. Here no row is set
     * yet, so refresh returns without changing anything.
     */
    public PromotionAdSocialRowViewBase(final Context context) {
        super(context);
        init(context);
        refresh();
    }
    
    protected void init(final Context context) {
    	// The layout is attached to this view, so the findViewById calls below search the inflated
    	// children.
    	S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.promotion_ad_social_row_view, this, true);
    	iconImageView = (S8ImageView) findViewById(R.id.icon_image_view);
    	description = (TextView) findViewById(R.id.description);
    	actionButton = (Button) findViewById(R.id.action_button);
    	backgroundImageView = (ImageView) findViewById(R.id.background_image_view);
        separatorImageView = (ImageView) findViewById(R.id.separator_image_view);
    	actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionButtonPressed();
			}
    	});
    }

    

    public void setupWithObject(final PromotionAdSocialRow row) {
    	promotionRow = row;
    	refresh();
    }
    

    /**
     * Returning null makes refresh skip all binding.
     */
    public SocialModelRowProtocol modelRow() {
        return null;

    }

    /** Update view content.*/
    public void refresh() {
    	if (promotionRow != null){
            SocialModelRowProtocol modelRow = modelRow();
            if (modelRow != null) {
            	ImageView modelImage = modelRow.backgroundImage();
            	if (modelImage != null){ // some game might not have this
            		backgroundImageView.setLayoutParams(modelImage.getLayoutParams());
            		backgroundImageView.setImageDrawable(modelImage.getDrawable());

            	}

        		// The button and icon take their sizes and margins from the model's visit button
        		// and avatar views.
        		actionButton.setLayoutParams(modelRow.visitButton().getLayoutParams());
        		iconImageView.setLayoutParams(modelRow.avatarImageView().getLayoutParams());
        		

        		
    	    	actionButton.setText(promotionRow.actionButtonText());
    	    	if (this.description!=null && promotionRow.description!=null) {
    	    		description.setText(promotionRow.description);
    	    	}
    			iconImageView.setImageUrl(promotionRow.iconImageUrl);

                // The separator stays INVISIBLE, keeping its space in the layout, and is shown
                // only when RootAppBase.FARM_STORY() is true.
                if (separatorImageView != null) {
                    separatorImageView.setVisibility(View.INVISIBLE);
                    if (RootAppBase.FARM_STORY()) {
                        separatorImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
    	}
    }



    /**
     * The row passed to setupWithObject decides what a button press does.
     */
    public void actionButtonPressed() {
    	promotionRow.executeTouchAction();
    }
}
