/*
 * A dialog listing the reward for visiting a neighbour: a greeting with the neighbour's name, an
 * avatar thumbnail, and one "+amount" label each for energy, coins and experience. The
 * five-argument constructor passes 0 for energy, so only coins and experience can appear.
 * setAmount hides any amount of 0 or less, and the OK button only dismisses the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** The bonus for visiting a neighbour (already paid by the game controller): energy, coins and experience; rewards of 0 are not shown. */
public class NeighborVisitBonusView extends DialogView {
    public NeighborVisitBonusView(Context context, String neighborName, int cash, int experience, String avatar) {
        this(context, neighborName, 0, cash, experience, avatar);
    }

    public NeighborVisitBonusView(Context context, String neighborName, int energy, int cash, int experience, String avatar) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.neighbor_visit_bonus_view, this, true);
        ((TextView) findViewById(R.id.name_label)).setText(getResources().getString(R.string.neighbor_visit_bonus, neighborName));
        ((ImageView) findViewById(R.id.avatar_image_view)).setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
        setAmount(R.id.energy_label, energy);
        setAmount(R.id.coins_label, cash);
        setAmount(R.id.experience_label, experience);
        findViewById(R.id.okay_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setAmount(int labelId, int amount) {
        TextView label = (TextView) findViewById(labelId);
        label.setText("+" + StringUtil.stringWithAmount(amount));
        // GONE rather than INVISIBLE, so a hidden label takes no space. For example, energy 0,
        // cash 50 and experience 10 show only "+50" and "+10".
        label.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
    }
}
