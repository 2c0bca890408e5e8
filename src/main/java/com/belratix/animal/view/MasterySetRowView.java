/*
 * Draws one quest row: its title and description, up to three task tiles, and the reward it grants
 * or a completion mark. setQuest stores the quest, fills the task tiles and then calls refresh.
 * refresh works from the stored quest, so it must not run before a quest has been set. Each task
 * tile is a MasterySetItemView child that is created once per slot and reused on later calls.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class MasterySetRowView extends RelativeLayout {

    protected FrameLayout item1View;
    protected FrameLayout item2View;
    protected FrameLayout item3View;
    protected TextView currencyLabel;
    protected ImageView currencyImageView;
    protected TextView experienceLabel;
    protected ImageView experienceImageView;
    protected S8ImageView itemImageView;
    protected RelativeLayout rewardView;
    protected ImageView completeImageView;
    protected S8AutoResizeTextView masterySetNameLabel;
    protected S8AutoResizeTextView masterySetDescriptionLabel;

    protected Quest quest;

    public MasterySetRowView(Context context) {
        super(context);
        this.init();
    }

    public MasterySetRowView(Context context, AttributeSet as) {
        super(context, as);
        this.init();
    }

    protected void init() {
        LayoutInflater li = S8LayoutInflater.getInflater(getContext());
        li.inflate(ResourceHelper.getLayout("mastery_set_row_view"), this, true);

        this.item1View = (FrameLayout) this.findViewById(R.id.item_1_view);
        this.item2View = (FrameLayout) this.findViewById(R.id.item_2_view);
        this.item3View = (FrameLayout) this.findViewById(R.id.item_3_view);
        this.currencyLabel = (TextView) this.findViewById(R.id.currency_label);
        this.currencyImageView = (ImageView) this.findViewById(R.id.currency_image_view);
        this.experienceLabel = (TextView) this.findViewById(R.id.experience_label);
        this.experienceImageView = (ImageView) this.findViewById(R.id.experience_image_view);
        this.itemImageView = (S8ImageView) this.findViewById(R.id.item_image_view);
        this.rewardView = (RelativeLayout) this.findViewById(R.id.reward_view);
        this.completeImageView = (ImageView) this.findViewById(R.id.complete_image_view);
        this.masterySetNameLabel = (S8AutoResizeTextView) this.findViewById(R.id.mastery_set_name_label);
        this.masterySetDescriptionLabel = (S8AutoResizeTextView) this.findViewById(R.id.mastery_set_description_label);
    }

    public void playTapSound() {
        AppBase.instance().playTapSound();
    }

    public void setQuest(Quest newQuest) {
        if (this.quest != newQuest) {
            this.quest = newQuest;
        }

        int i = 0;
        // Slots are filled in the order item1View, item3View, item2View. With two tasks, the first
        // goes to item1View and the second to item3View, and item2View is hidden.
        FrameLayout[] masterySetItemViews = {this.item1View, this.item3View, this.item2View};

        // Only the first three tasks, in the order tasks.values() yields them, get a slot; the
        // break drops any further tasks.
        for (Object object : this.quest.tasks.values()) {
            QuestTask task = (QuestTask) object;
            if (i >= masterySetItemViews.length) {
                break;
            }
            // A slot's tile is built on first use and later only set up again, so repeated
            // setQuest calls do not stack extra children in the frame.
            if (masterySetItemViews[i].getChildCount() == 0) {
                MasterySetItemView msiv = new MasterySetItemView(this.getContext());
                msiv.setVisibility(View.VISIBLE);
                msiv.setupWithObject(task);
                masterySetItemViews[i].addView(msiv);
            } else {
                ((MasterySetItemView) masterySetItemViews[i].getChildAt(0)).setupWithObject(task);
            }
            masterySetItemViews[i].setVisibility(View.VISIBLE);
            i++;
        }

        // Slots left without a task are made INVISIBLE, which keeps their space in the layout,
        // instead of still showing a tile from an earlier quest.
        for (; i < masterySetItemViews.length; i++) {
            masterySetItemViews[i].setVisibility(View.INVISIBLE);
        }

        this.refresh();

    }

    public void refresh() {

        this.masterySetNameLabel.setText(this.quest.title);
        this.masterySetDescriptionLabel.setText(this.quest.detailsView.getString("text"));

        // This placeholder is shown for every amount while rewardHidden is set. The same variable
        // is reused by the currency and experience blocks. When rewards are visible, each block
        // formats its own value into it before use.
        String effectStr = "???";

        boolean isCompleted = QuestManager.instance().isCompletedQuest(this.quest);
        // A completed quest shows the complete image and hides the whole reward area. The reward
        // views below are still updated either way.
        if(isCompleted) {
            this.completeImageView.setVisibility(VISIBLE);
            this.rewardView.setVisibility(INVISIBLE);
        } else {
            this.completeImageView.setVisibility(INVISIBLE);
            this.rewardView.setVisibility(VISIBLE);
        }

        // An item reward shows its thumbnail and hides the currency and experience views. The
        // blocks after this show them again when the quest also grants favor points, cash or
        // experience.
        if (this.quest.rewardItemId > 0) {
            this.itemImageView.setVisibility(View.VISIBLE);
            this.currencyLabel.setVisibility(View.INVISIBLE);
            this.currencyImageView.setVisibility(View.INVISIBLE);
            this.experienceLabel.setVisibility(View.INVISIBLE);
            this.experienceImageView.setVisibility(View.INVISIBLE);
            // A hidden reward shows the mystery reward image instead of loading the item.
            if (!this.quest.rewardHidden) {
                Item rewardItem = Item.loadById(this.quest.rewardItemId);
                this.itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(rewardItem.imagePath));
            } else {
                this.itemImageView.setImageResource(ImageUtil.getResourceIdByName("mastery_set_mystery_reward.png"));
            }
        } else {
            this.itemImageView.setVisibility(View.INVISIBLE);
        }

        // Favor points are checked before cash, so a quest granting both shows only the gem
        // amount.
        if (this.quest.rewardFavorPoints > 0) {
            this.currencyLabel.setVisibility(View.VISIBLE);
            this.currencyImageView.setVisibility(View.VISIBLE);
            if (!this.quest.rewardHidden) {
                // Formats with English digit grouping; for example, 1500 becomes "+1,500".
                effectStr = String.format(Locale.ENGLISH, "+%,d", this.quest.rewardFavorPoints);
            }
            this.currencyLabel.setText(effectStr);
            this.currencyImageView.setImageResource(R.drawable.gem_small);
        } else if (this.quest.rewardCash > 0) {
            this.currencyLabel.setVisibility(View.VISIBLE);
            this.currencyImageView.setVisibility(View.VISIBLE);
            if (!this.quest.rewardHidden) {
                effectStr = String.format(Locale.ENGLISH, "+%,d", this.quest.rewardCash);
            }
            this.currencyLabel.setText(effectStr);
            this.currencyImageView.setImageResource(R.drawable.coins_small);
        } else {
            this.currencyLabel.setVisibility(View.INVISIBLE);
            this.currencyImageView.setVisibility(View.INVISIBLE);
        }

        if (this.quest.rewardExperience > 0) {
            this.experienceLabel.setVisibility(View.VISIBLE);
            this.experienceImageView.setVisibility(View.VISIBLE);
            if (!this.quest.rewardHidden) {
                // For example, 2500 becomes "2,500" and then "+2,500 XP". With rewardHidden, the
                // label reads "+??? XP".
                effectStr = String.format(Locale.ENGLISH, "%,d", this.quest.rewardExperience);
            }
            this.experienceLabel.setText(String.format(Locale.ENGLISH, "+%s XP", effectStr));
            this.experienceImageView.setImageResource(R.drawable.exp_small);
        } else {
            this.experienceLabel.setVisibility(View.INVISIBLE);
            this.experienceImageView.setVisibility(View.INVISIBLE);
        }
    }
}
