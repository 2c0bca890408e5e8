/*
 * Shows the player's own profile ("me"): a details view placed in xib_container, plus the wall
 * that setUpPage builds. setUpPage and wallLoader are static and take any S8Activity, so another
 * profile page can reuse the close button, comment header and wall loading. Posting a comment
 * hands the answer to the same loader. setAvatar stores the avatar locally before the server call
 * and refreshes the page through SocialActivity's refresher.
 */
package com.belratix.dolphin.activity;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.animal.view.AnimalProfileDetailsView;
import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.view.WallCommentHeader;

/** The player's profile: ProfileDetailsView (name, avatar, level, ratings) and the player's wall. */
public class ProfileActivity extends S8Activity {
    protected ProfileDetailsView detailsView;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.profile_activity);
        // A details view from an earlier creation is released before a new one replaces it.
        if (detailsView != null) {
            detailsView.dealloc();
        }
        detailsView = (ProfileDetailsView) AnimalProfileDetailsView.viewWithProfileId("me");
        ((ViewGroup) findViewById(R.id.xib_container)).addView(detailsView);
        setUpPage(this, "me");
        // Refreshing right after creation loads the details at once.
        refresh();
    }

    @Override
    public void refresh() {
        // Guards against refresh being called before onCreate has built the view.
        if (detailsView != null) {
            detailsView.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
        }
    }

    public void postComment(String comment, String profileId) {
        // The wall loader handles the answer, so the list is rebuilt from the comments array in
        // it, if the answer succeeds.
        StormApi.instance().postComment(profileId, comment, wallLoader(this));
    }

    /** Saves the player's avatar (JSON) and sends it to the server; the page is refreshed once it is saved. */
    public static void setAvatar(S8Activity activity, String avatarJson) {
        // Stored locally first, so the new avatar is in the user info whether or not the request
        // succeeds.
        GameContext.instance().userInfo.avatar = avatarJson;
        StormApi.instance().setAvatar(avatarJson, SocialActivity.refresher(activity));
    }

    /** A profile page's close button and wall (profile_comments_view): the comment header, then the comments. */
    static void setUpPage(final S8Activity page, String profileId) {
        // Close goes through onBackPressed, so each page keeps its own Back handling.
        page.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                page.onBackPressed();
            }
        });
        ViewGroup header = (ViewGroup) page.findViewById(R.id.wall_header_view);
        // Each call adds another header view, so it should run once per created page.
        header.addView(new WallCommentHeader(page, profileId));
        StormApi.instance().getWall(profileId, wallLoader(page));
    }

    /** Shows the answer's wall comments ({name, comment, time}), newest first as the server sends them. */
    static StormApiRequestDelegate wallLoader(final S8Activity page) {
        return new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                LinearLayout list = (LinearLayout) page.findViewById(R.id.newsfeed_table);
                // A failed answer, or a page without newsfeed_table, leaves the current list as it
                // is.
                if (!SocialActivity.succeeded(result) || list == null) {
                    return;
                }
                // Old rows are removed so that a reload after posting does not duplicate comments.
                list.removeAllViews();
                // now() and each comment time are taken as seconds and turned into milliseconds; a
                // time 120 seconds before now shows as "2 minutes ago".
                long now = GameContext.instance().now() * 1000L;
                for (Object item : SocialActivity.list(result.getArray("comments"))) {
                    // Each entry must be a StormHashMap, or this cast throws.
                    StormHashMap comment = (StormHashMap) item;
                    View row = S8LayoutInflater.getInflater(page).inflate(R.layout.wall_row_view, list, false);
                    ((TextView) row.findViewById(R.id.name_label)).setText(comment.getName("name"));
                    ((TextView) row.findViewById(R.id.message_label)).setText(comment.getString("comment"));
                    ((TextView) row.findViewById(R.id.date_label)).setText(
                            DateUtils.getRelativeTimeSpanString(comment.getInt("time") * 1000L, now, DateUtils.MINUTE_IN_MILLIS));
                    list.addView(row);
                }
            }
        };
    }
}
