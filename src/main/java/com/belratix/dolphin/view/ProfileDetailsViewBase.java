/*
 * Shows a profile's avatar, name and level, and lets the player change the name or the avatar. The
 * constructor inflates the layout and wires two buttons. Change name opens
 * ChangeUserNameDialogView as an overlay and calls refresh when the dialog closes, so the new name
 * appears. The avatar button calls chooseAvatarButtonPressed, which is empty here for subclasses
 * to fill. refresh reads the current player's UserInfo, not profileId. dealloc clears the view
 * references, so it has to come last, because a refresh after it would hit the null labels.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * The details of a profile ("me": the player's own): avatar (tap to choose another), name (tap to change it), level;
 * the subclass fills the neighbour count, XP and ratings.
 */
public class ProfileDetailsViewBase extends RelativeLayout {
    /**
     * Stored for subclasses; the base refresh does not read it.
     */
    protected String profileId;
    protected S8ImageView avatarImageView;
    protected TextView nameLabel;
    protected TextView levelLabel;
    protected TextView neighborLabel;
    protected TextView experienceLabel;
    protected View scrollView;

    public ProfileDetailsViewBase(Context context, String profileId) {
        super(context);
        this.profileId = profileId;
        S8LayoutInflater.getInflater(context).inflate(R.layout.profile_details_view, this, true);
        avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
        nameLabel = (TextView) findViewById(R.id.farmer_name_label);
        levelLabel = (TextView) findViewById(R.id.level_label);
        neighborLabel = (TextView) findViewById(R.id.neighbor_label);
        experienceLabel = (TextView) findViewById(R.id.experience_label);
        findViewById(R.id.avatar_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseAvatarButtonPressed();
            }
        });
        findViewById(R.id.change_name_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChangeUserNameDialogView dialog = new ChangeUserNameDialogView(getContext());
                // The delegate is attached before the dialog is shown, so closing it always calls
                // refresh and the label picks up the new name.
                dialog.setDelegate(new DialogView.Delegate() {
                    public void dialogDidClose(View sender) {
                        refresh();
                    }
                });
                ViewUtil.showOverlay(dialog);
            }
        });
    }

    /** Shows the player's avatar, name and level. */
    public void refresh() {
        UserInfo userInfo = GameContext.instance().userInfo;
        // A null or empty name shows as "No Name".
        nameLabel.setText(userInfo.name == null || userInfo.name.length() == 0 ? "No Name" : userInfo.name);
        levelLabel.setText("Level " + userInfo.getLevel());
        avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(userInfo.avatar));
    }

    /** Opens the avatar chooser of the game. */
    public void chooseAvatarButtonPressed() {
    }

    public void dealloc() {
        avatarImageView = null;
        nameLabel = null;
        levelLabel = null;
        neighborLabel = null;
        experienceLabel = null;
        scrollView = null;
    }
}
