/*
 * The constructor calls init, which inflates the row and keeps references to its labels and
 * buttons. setup fills them from one user map and remembers the profile id. The invite and visit
 * buttons share one listener that acts only when the row's context is a SocialActivity. It passes
 * the stored profile id to sendGroupInvite or to visit. A pending user sees the pending label in
 * place of the invite button.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** Row of a player suggested as a neighbour (SocialActivity's invite section): invite them (once: then "pending"), or visit. */
public class FriendRequestRowViewBase extends FrameLayout {
    protected String profileId;
    protected S8ImageView avatarImageView;
    protected TextView nameLabel;
    protected TextView levelLabel;
    protected TextView karmaLabel;
    protected View pendingLabel;
    protected View inviteButton;

    public FriendRequestRowViewBase(Context context) {
        super(context);
        init();
    }

    /**
     * init is protected and runs inside the constructor, so a subclass override runs before that
     * subclass's own field initialisers.
     */
    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.friend_request_row_view, this, true);
        avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
        nameLabel = (TextView) findViewById(R.id.name_label);
        levelLabel = (TextView) findViewById(R.id.level_label);
        karmaLabel = (TextView) findViewById(R.id.karma_label);
        pendingLabel = findViewById(R.id.pending_label);
        inviteButton = findViewById(R.id.invite_button);
        // The listener tells the buttons apart by identity: the invite button invites and any
        // other view visits. It reads profileId at tap time, so a tap before setup passes null.
        View.OnClickListener tap = new View.OnClickListener() {
            public void onClick(View v) {
                if (getContext() instanceof SocialActivity) {
                    SocialActivity activity = (SocialActivity) getContext();
                    if (v == inviteButton) {
                        activity.sendGroupInvite(profileId);
                    } else {
                        activity.visit(profileId);
                    }
                }
            }
        };
        inviteButton.setOnClickListener(tap);
        findViewById(R.id.visit_button).setOnClickListener(tap);
    }

    /** Keys: profileId, name, level, avatar, karmaAmount, pending (already invited). */
    public void setup(StormHashMap userInfo) {
        profileId = userInfo.getString("profileId");
        nameLabel.setText(userInfo.getName("name"));
        levelLabel.setText("Level " + userInfo.getInt("level"));
        avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(userInfo.getString("avatar")));
        // If the layout has no karma label, findViewById returned null and this step is skipped.
        // The karma amount is turned into a level by KarmaHelper before it is shown.
        if (karmaLabel != null) {
            karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(userInfo.getInt("karmaAmount"))));
        }
        boolean pending = userInfo.getBoolean("pending");
        // The two visibilities are set opposite to each other, so exactly one of them shows. GONE
        // also frees the hidden view's space.
        pendingLabel.setVisibility(pending ? View.VISIBLE : View.GONE);
        inviteButton.setVisibility(pending ? View.GONE : View.VISIBLE);
    }
}
