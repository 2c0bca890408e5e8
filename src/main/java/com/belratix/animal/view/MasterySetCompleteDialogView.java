/*
 * Shows a dialog announcing a finished mastery set, filling in the quest title, the reward item,
 * cash and experience, and playing a level-up sound. The quest constructor goes through
 * initWithQuest, which inflates and binds the views via init before writing any text. The claim
 * button only dismisses the dialog.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class MasterySetCompleteDialogView extends DialogView {

	protected Button claimRewardsButton;
	protected TextView coinsLabel;
	protected TextView dialogLabel;
	protected S8ImageView itemImageView;
	protected TextView itemLabel;
	protected TextView experienceLabel;

	public MasterySetCompleteDialogView(Context context) {
		super(context);
		init(context);
	}

	public MasterySetCompleteDialogView(Context context, Quest quest)
    {
		super(context);
		this.initWithQuest(context, quest);
	}

	/**
	 * Inflates the layout into this view and wires the claim button. Each constructor reaches this
	 * method exactly once.
	 */
	protected void init(Context context) {
        LayoutInflater li = S8LayoutInflater.getInflater(getContext());
        li.inflate(ResourceHelper.getLayout("mastery_set_complete_dialog_view"), this, true);

        this.dialogLabel = (TextView) this.findViewById(R.id.dialog_label);
        this.coinsLabel = (TextView) this.findViewById(R.id.coins_label);
        this.experienceLabel = (TextView) this.findViewById(R.id.experience_label);
        this.itemLabel = (TextView) this.findViewById(R.id.item_label);
        this.itemImageView = (S8ImageView) this.findViewById(R.id.item_image_view);
        this.claimRewardsButton = (Button) this.findViewById(R.id.claim_rewards_button);

        this.claimRewardsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                claimRewardButtonClicked();
            }
        });
	}

	public void initWithQuest(Context context, Quest quest) {
		this.init(context);

        // Formats the quest title into the string resource with Locale.ENGLISH, so the formatting
        // does not vary with the device locale.
        this.dialogLabel.setText(String.format(Locale.ENGLISH, this.getResources().getString(R.string.s_mastery_set_completed), quest.title));

        Item item = Item.loadById(quest.rewardItemId);
        // When no item loads for rewardItemId, the image and item label keep whatever the layout
        // sets.
        if(item != null)  {
            this.itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
            this.itemLabel.setText(item.name);
        }

        // Prefixes a plus sign to the raw amounts, so a rewardCash of 250 shows as "+250".
        this.coinsLabel.setText("+" + quest.rewardCash);
        this.experienceLabel.setText("+" + quest.rewardExperience);

        // The sound plays while the dialog is being constructed, before any call to show or
        // dismiss.
        SoundEffect.play("level_up");
	}

	public void claimRewardButtonClicked() {
        this.dismiss();
	}
}
