/*
 * Shows a dialog announcing a newly reached ensemble mastery rank. It inflates its layout, binds
 * the subviews, then fills them from the ensemble and the mastery record. The reward shown is
 * either an item thumbnail or, when no item id is set, favor points or coins plus experience.
 * Pressing OK closes the dialog and, when the mastery carries a reward item, opens a follow-up
 * item dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.EnsembleMastery;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class EnsembleMasteryDialogView extends DialogView {
	public TextView itemNameLabel;
	public S8ImageView itemImageView;
	public TextView firstMessageLabel;
	public TextView secondMessageLabel;
	public TextView thirdMessageLabel;
	public View coinsView;
	public TextView coinsLabel;
	public View gemsView;
	public TextView gemsLabel;
	public View experienceView;
	public TextView experienceLabel;
	public TextView rewardItemLabel;
	public S8ImageView ensembleImageView;
	public ImageView rankImageView;
	public S8ImageView item1ImageView;
	public S8ImageView item2ImageView;
	public S8ImageView item3ImageView;
	public S8ImageView item4ImageView;
	public ImageButton okButton;
	public ImageView gemsImageView;
	public ImageView coinsImageView;
	public ImageView experienceImageView;
	public ImageView level1MasteryImageView;
	public ImageView level2MasteryImageView;
	public ImageView level3MasteryImageView;
	public ImageView level4MasteryImageView;
	/**
	 * Stored by init because dismiss reads it later to decide whether to open the reward-item
	 * dialog.
	 */
	public EnsembleMastery ensembleMastery;
	
	/**
	 * All population happens here through init, so the view is complete once constructed.
	 */
	public EnsembleMasteryDialogView(Context context, EnsembleMastery ensembleMastery) {
		super(context);
		
		init(ensembleMastery);
	}

	public static EnsembleMasteryDialogView view(Context context, EnsembleMastery ensembleMastery) {
		return new EnsembleMasteryDialogView(context, ensembleMastery);
	}
	
	protected void init(EnsembleMastery ensembleMastery) {
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
		// Attaching to this view makes the layout's children findable through findViewById below,
		// so inflation must come before every lookup.
		li.inflate(ResourceHelper.getLayout("ensemble_mastery_dialog_view"), this, true);
		
		itemNameLabel = (TextView) findViewById(ResourceHelper.getId("item_name_label"));
		itemImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_image_view"));		
		firstMessageLabel = (TextView) findViewById(ResourceHelper.getId("first_message_label"));
		secondMessageLabel = (TextView) findViewById(ResourceHelper.getId("second_message_label"));
		thirdMessageLabel = (TextView) findViewById(ResourceHelper.getId("third_message_label"));
		coinsView = findViewById(R.id.coins_view);
		coinsLabel = (TextView) findViewById(R.id.coins_label);
		gemsView = findViewById(R.id.gems_view);
		gemsLabel = (TextView) findViewById(R.id.gems_label);
		experienceView = findViewById(R.id.experience_view);
		experienceLabel = (TextView) findViewById(R.id.experience_label);
		ensembleImageView = (S8ImageView) findViewById(ResourceHelper.getId("ensemble_image_view"));
		rankImageView = (ImageView) findViewById(ResourceHelper.getId("rank_image_view"));
		item1ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_1_image_view"));	
		item2ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_2_image_view"));
		item3ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_3_image_view"));
		item4ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_4_image_view"));
		
		okButton =(ImageButton) findViewById(ResourceHelper.getId("ok_button"));
		// Routes through the overridden dismiss, so the follow-up reward dialog is opened from
		// here too.
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		this.ensembleMastery = ensembleMastery;
		Ensemble ensemble = Ensemble.loadById(ensembleMastery.ensembleId);

		// If the ensemble cannot be loaded, every view keeps its layout defaults and no sound
		// plays.
		if (ensemble != null) {
			int masteryLevel = ensembleMastery.masteryLevel;
			
			itemNameLabel.setText(ensemble.name);
			
			// Levels are stored zero-based and shown one-based, so masteryLevel 2 with a max level
			// of 4 reads "Rank 3 of 5".
			firstMessageLabel.setText("Rank " + (masteryLevel + 1) + " of " + (ensemble.getMasteryAtMaxLevel().masteryLevel + 1));
			
			if (this.secondMessageLabel != null) {
				secondMessageLabel.setText("You've Earned");
			}
			
			if (this.thirdMessageLabel != null) {
				thirdMessageLabel.setVisibility(View.INVISIBLE);
			}
			
			// All reward views start hidden so the branches below can reveal only the one that
			// applies.
			this.coinsView.setVisibility(View.INVISIBLE);
			this.gemsView.setVisibility(View.INVISIBLE);
			this.experienceView.setVisibility(View.INVISIBLE);
			this.itemImageView.setVisibility(View.INVISIBLE);
			
			if (rewardItemLabel != null)
				this.rewardItemLabel.setVisibility(View.INVISIBLE);
			// A positive item id takes precedence: coins, favor points and experience stay hidden,
			// and if the item fails to load, no reward is shown at all.
			if (ensembleMastery.rewardItemId > 0) {
				Item reward = Item.loadById(ensembleMastery.rewardItemId);
				
				if (reward != null) {
					this.itemImageView.setUsePrivateDrawable(true);
					this.itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(reward.imagePath));
					this.itemImageView.setVisibility(View.VISIBLE);
				}
			} else {
				// Favor points replace coins when present; experience is revealed in both of these
				// cases.
				if (ensembleMastery.rewardFP > 0) {
					this.gemsView.setVisibility(View.VISIBLE);
					// The singular string is used for amounts of 1 or less, so 1 gives "+1" with
					// favor_point and 3 gives "+3" with favor_points.
					this.gemsLabel.setText(String.format(Locale.ENGLISH,"+%d %s", ensembleMastery.rewardFP, ensembleMastery.rewardFP <= 1 ? getResources().getString(R.string.favor_point) : getResources().getString(R.string.favor_points) ));
				} else {
					this.coinsView.setVisibility(View.VISIBLE);
					this.coinsLabel.setText("+" + StringUtil.stringWithAmount(ensembleMastery.rewardCash));
				}
				this.experienceView.setVisibility(View.VISIBLE);
				this.experienceLabel.setText("+" + StringUtil.stringWithAmount(ensembleMastery.rewardExperience) + " XP");
			}
			
			S8ImageView[] itemImageViews = { item1ImageView, item2ImageView, item3ImageView, item4ImageView };
			
			// Requires ensemble.items to hold at least four entries whose string forms parse as
			// integer ids; the first four fill the four thumbnail slots in order.
			for (int i = 0; i < 4; i++) {
				int itemId =Integer.parseInt(ensemble.items.get(i).toString());
				Item item = Item.loadById(itemId);
	
				itemImageViews[i].setUsePrivateDrawable(true);
				itemImageViews[i].setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
			}

			// The rank image is picked by name from the one-based level, so masteryLevel 0 loads
			// "collection_mastery_rank_1.png".
			rankImageView.setImageResource(ImageUtil.getResourceIdByName(String.format(Locale.ENGLISH, "collection_mastery_rank_%d.png", (masteryLevel + 1))));
			
			SoundEffect.play("level_up");
		}
	}
	
	@Override
	public void dismiss() {
		// Closes this dialog before opening the reward-item dialog, so the two are not shown
		// together.
		super.dismiss();
		// Any nonzero id opens the item dialog here, while init shows the reward thumbnail only
		// for positive ids.
		if(this.ensembleMastery.rewardItemId!=0)
		{
		final ItemMasteryItemDialogView itemMasteryItemDialogView = new ItemMasteryItemDialogView(this.getContext(), this.ensembleMastery.rewardItemId);
		ViewUtil.showOverlay(itemMasteryItemDialogView);
		}
	}
}
