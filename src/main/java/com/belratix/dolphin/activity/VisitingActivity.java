/*
 * Shows the neighbour being visited: name, level and avatar thumbnail from GameContext's foreign
 * profile info. ProfileActivity then sets up the rest of the page, including the wall, for
 * profileId. The back key returns to the game, and a posted comment reloads the wall through
 * ProfileActivity's loader.
 */
package com.belratix.dolphin.activity;

import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** The visited neighbour's page (GameContext.foreignProfileInfo; profileId set by SocialActivity.visit): who it is and their wall. */
public class VisitingActivity extends S8Activity {
    /**
     * Must be set before onCreate, because setUpPage reads it there.
     */
    public String profileId;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.visiting_activity);
        ProfileInfo neighbor = GameContext.instance().foreignProfileInfo;
        // With no foreign profile loaded, the header labels keep their layout contents.
        if (neighbor != null) {
            ((TextView) findViewById(R.id.visitor_name_label)).setText(neighbor.name);
            ((TextView) findViewById(R.id.visitor_level_label)).setText("Level " + neighbor.level);
            ((S8ImageView) findViewById(R.id.visiting_snapshot_view)).setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(neighbor.avatar));
        }
        ProfileActivity.setUpPage(this, profileId);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
        }
    }

    public void postComment(String comment, String profileId) {
        // StormApi takes the profile id first, the reverse of this method's parameters.
        StormApi.instance().postComment(profileId, comment, ProfileActivity.wallLoader(this));
    }
}
