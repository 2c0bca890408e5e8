/*
 * Builds the dialog shown when a habitat family is completed: it fills in the item's name and
 * thumbnail, the reward as favor points or cash, and the experience gained, plays the level-up
 * sound, and closes on the okay button.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.animal.model.Habitat;
import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class HabitatMasteryDialogView extends DialogView {
  protected TextView dialogLabel;

  protected View coinsView;
  protected View gemsView;

  protected TextView coinsLabel;
  protected TextView gemsLabel;
  protected TextView experienceLabel;
  protected S8ImageView hostImage;
  protected View itemView;
  protected S8ImageView itemImageView;

  public HabitatMasteryDialogView(Context context, Item item) {
    super(context);
    this.init(context, item);
  }

  public static HabitatMasteryDialogView viewWithItem(Context context, Item item) {
    return new HabitatMasteryDialogView(context, item);
  }

  /**
   * The item must carry a non-null habitat, which is read without a check.
   */
  protected void init(Context context, Item host) {
    LayoutInflater layoutInflater = S8LayoutInflater.getInflater(this.getContext());
    layoutInflater.inflate(R.layout.habitat_mastery_dialog_view, this, true);

    this.dialogLabel = (TextView) this.findViewById(R.id.dialog_label);
    this.coinsView = findViewById(R.id.coins_view);
    this.gemsView = findViewById(R.id.gems_view);
    this.coinsLabel = (TextView) this.findViewById(R.id.coins_label);
    this.gemsLabel = (TextView) this.findViewById(R.id.gems_label);
    this.experienceLabel = (TextView) this.findViewById(R.id.experience_label);
    this.hostImage = (S8ImageView) this.findViewById(R.id.host_image);
    this.itemView = this.findViewById(R.id.item_view);
    this.itemImageView = (S8ImageView) this.findViewById(R.id.item_image_view);

    View okayButton = this.findViewById(R.id.okay_button);
    okayButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View x) {
        HabitatMasteryDialogView.this.dismiss();
      }
    });

    Habitat habitat = host.habitat;

    // The item name is placed into the localized family_completed format string.
    String message = context.getResources().getString(R.string.family_completed, host.name);
    this.dialogLabel.setText(message);
    this.hostImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(host.imagePath));

    // Favor points take priority: when they are positive the cash reward is not shown, and
    // INVISIBLE keeps the hidden view's layout space.
    if (habitat.completeRewardFavorPoints > 0) {
      coinsView.setVisibility(View.INVISIBLE);
      gemsView.setVisibility(View.VISIBLE);

      int favorPoints = habitat.completeRewardFavorPoints;
      StringBuilder rewardTextBuilder =
          new StringBuilder("+").append(habitat.completeRewardFavorPoints).append(" ")
              .append(context.getResources().getString(favorPoints <= 1 ? R.string.favor_point : R.string.favor_points));
      String rewardText = rewardTextBuilder.toString();
      this.gemsLabel.setText(rewardText);
    } else {
      coinsView.setVisibility(View.VISIBLE);
      gemsView.setVisibility(View.INVISIBLE);

      // Cash amount is formatted by StringUtil.stringWithAmount and prefixed with a plus sign.
      this.coinsLabel.setText("+" + StringUtil.stringWithAmount(habitat.completeRewardCash));
    }

    this.experienceLabel.setText(String.valueOf(habitat.completeRewardExperience));

    // sound
    SoundEffect.play("level_up");
  }
}
