/*
 * Builds a quest dialog from the layout that getLayout names, so subclasses can swap the layout
 * while reusing the constructor's filling of title, text, guide image and rewards. OK stores the
 * quest in CallCenter under the QuestPartActivity key and then jumps to that page, so it can read
 * the quest there; close only dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;

/** A new quest, shown after login: its title, text and rewards (hidden ones as "?"); OK opens the quest's page. */
public class QuestAlertDialogView extends DialogView {
    public QuestAlertDialogView(Context context, final Quest quest) {
        super(context);
        // getLayout runs inside the constructor, so an override cannot use fields of its own
        // class, which are not yet assigned at this point.
        S8LayoutInflater.getInflater(getContext()).inflate(getLayout(), this, true);
        ((TextView) findViewById(R.id.quest_header_label)).setText(quest.title);
        ((TextView) findViewById(R.id.quest_dialog_label)).setText(quest.detailsView == null ? "" : quest.detailsView.getString("text"));
        ((ImageView) findViewById(R.id.quest_guide_image_view)).setImageResource(GameContext.instance().getGuideImagePath());
        // Amounts show as "?" only when the quest marks its rewards hidden.
        showRewards(quest, quest.rewardHidden);
        View okButton = findViewById(R.id.quest_new_ok_button);
        // The OK button is optional per layout, but close_button is looked up without a check, so
        // every layout used here must contain it.
        if (okButton != null) {
            okButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    // The quest is stored before the jump, so the QuestPartActivity page can find
                    // it under "quest".
                    CallCenter.set("QuestPartActivity", "quest", quest);
                    AppBase.jumpToPage("QuestPartActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
                }
            });
        }
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected int getLayout() {
        return R.layout.quest_alert_dialog_view;
    }

    /** The quest's rewards: gems, else coins, else food, and experience; amounts shown as "?" when hidden. */
    protected void showRewards(Quest quest, boolean hidden) {
        TextView currencyLabel = (TextView) findViewById(R.id.quest_normal_cash_label);
        ImageView currencyImage = (ImageView) findViewById(R.id.quest_normal_cash_image_view);
        // Only one currency is shown, chosen as gems, then coins, then food: favor 0, cash 250,
        // food 40 gives amount 250 with the coins icon.
        int amount = quest.rewardFavorPoints > 0 ? quest.rewardFavorPoints : quest.rewardCash > 0 ? quest.rewardCash : quest.rewardFood;
        currencyImage.setImageResource(quest.rewardFavorPoints > 0 ? R.drawable.gem_small : quest.rewardCash > 0 ? R.drawable.coins_small : R.drawable.food_small);
        currencyLabel.setText(hidden ? "?" : "+" + StringUtil.stringWithAmount(amount));
        // When all three are 0, amount is 0 and both currency views are GONE, even if the label
        // reads "?"; the XP label below is always filled.
        currencyLabel.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
        currencyImage.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.quest_normal_xp_label)).setText(hidden ? "?" : "+" + StringUtil.stringWithAmount(quest.rewardExperience));
    }
}
