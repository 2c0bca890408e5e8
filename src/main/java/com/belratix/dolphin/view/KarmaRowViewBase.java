/*
 * Builds one row of a karma list from a key-value map. setWithKarmaItem stores the profile id and
 * fills the avatar, name and level; the go button reads the stored id later, when it is tapped.
 * The button does nothing unless the row's context is a SocialActivity. init is protected and runs
 * from the constructor, so a subclass that overrides it runs before its own fields are
 * initialized.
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
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** Row of the karma (community) board: a player's avatar, name and level; "go" visits their shop. */
public class KarmaRowViewBase extends FrameLayout {
    /**
     * Null until setWithKarmaItem runs; the click handler reads it at tap time, so a refilled row
     * visits the latest profile.
     */
    protected String profileId;
    protected S8ImageView avatarImageView;
    protected TextView nameLabel;
    protected TextView levelLabel;

    public KarmaRowViewBase(Context context) {
        super(context);
        init();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.karma_row_view, this, true);
        avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
        nameLabel = (TextView) findViewById(R.id.name_label);
        levelLabel = (TextView) findViewById(R.id.level_label);
        findViewById(R.id.go_to_farm_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getContext() instanceof SocialActivity) {
                    ((SocialActivity) getContext()).visit(profileId);
                }
            }
        });
    }

    /** Keys: profileId, name, level, avatar (karma and happiness: the subclass's ratings). */
    public void setWithKarmaItem(StormHashMap karmaItem) {
        profileId = karmaItem.getString("profileId");
        nameLabel.setText(karmaItem.getName("name"));
        // A level of 12 shows as "Level 12".
        levelLabel.setText("Level " + karmaItem.getInt("level"));
        avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(karmaItem.getString("avatar")));
    }
}
