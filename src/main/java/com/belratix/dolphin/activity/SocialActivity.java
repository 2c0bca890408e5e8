/*
 * Shows the social page as one vertical list that is cleared and refilled from GameContext
 * whenever the section, the edit mode or server data changes. Every button goes through
 * buttonTapped, which updates the page state and then calls refresh. Server calls that change the
 * neighbours reply through refresher, which updates the group size and refreshes a page once
 * succeeded confirms the call. Visiting a neighbour leaves the page first and switches the board
 * only when the server's reply arrives.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.FriendRequestRowView;
import com.belratix.app.view.KarmaRowView;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.app.view.NeighborRowView;
import com.belratix.app.view.PromotionAdSocialRowView;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.CurrentBoardType;

import java.util.Collections;
import java.util.List;

/**
 * The social page, by currentSection: "neighborList" (neighbour requests, then the neighbours: visit, gift, remove in
 * edit mode; then the social-row ads of GameContext.ads["socialRow"]), "karmaBoard" (the community board) or "inviteFriend" (invite by name, or one of the suggested players).
 */
public class SocialActivity extends S8Activity {
    /**
     * refresh compares this with exactly "karmaBoard" and "inviteFriend"; any other value shows
     * the neighbour list.
     */
    public String currentSection = "neighborList";
    protected LinearLayout listView;
    protected View inviteView;
    protected EditText inviteField;
    /**
     * Switched by the edit button and passed to every neighbour row on the next refresh, so
     * removal controls appear or disappear for all rows together.
     */
    protected boolean editing;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.social_activity);
        listView = (LinearLayout) findViewById(R.id.friends_list_table);
        inviteView = findViewById(R.id.invite_view);
        inviteField = (EditText) findViewById(R.id.invite_field);
        View.OnClickListener tap = new View.OnClickListener() {
            public void onClick(View v) {
                buttonTapped(v.getId());
            }
        };
        // All of these buttons share one listener, and buttonTapped tells them apart by view id.
        for (int id : new int[] {R.id.my_neighbors_button, R.id.karma_board_button, R.id.invite_friends_button, R.id.edit_button,
                R.id.invite_friend_button, R.id.invite_with_text_button, R.id.close_button}) {
            findViewById(id).setOnClickListener(tap);
        }
        // Fills the page from the data GameContext already holds, so something is on screen before
        // the neighbour request returns and refreshes it again.
        refresh();
        StormApi.instance().getNeighbors(refresher(this));
    }

    protected void buttonTapped(int id) {
        if (id == R.id.my_neighbors_button) {
            currentSection = "neighborList";
        } else if (id == R.id.karma_board_button) {
            currentSection = "karmaBoard";
        } else if (id == R.id.invite_friends_button) {
            currentSection = "inviteFriend";
        } else if (id == R.id.edit_button) {
            editing = !editing;
        } else if (id == R.id.invite_friend_button) {
            String invitee = inviteField.getText().toString().trim();
            // A name that is empty once trimmed sends nothing. Otherwise the field is cleared
            // straight away, whether or not the invite later succeeds.
            if (invitee.length() > 0) {
                sendGroupInvite(invitee);
                inviteField.setText("");
            }
        } else if (id == R.id.invite_with_text_button) {
            transitToActivity(CallCenter.getActivityIntent(this, "InviteActivity"), R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
        } else if (id == R.id.close_button) {
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
        }
        // Runs after every button, including the ones that leave the page, so the list always
        // matches the new section or edit mode.
        refresh();
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            buttonTapped(R.id.close_button);
        }
    }

    /** Shows the current section's rows from GameContext. */
    @Override
    public void refresh() {
        // refresh can be reached before onCreate has found the views, and returning here avoids
        // touching a null list.
        if (listView == null) {
            return;
        }
        // The list is rebuilt from scratch each time, so repeated refreshes never duplicate rows.
        listView.removeAllViews();
        GameContext gc = GameContext.instance();
        inviteView.setVisibility("inviteFriend".equals(currentSection) ? View.VISIBLE : View.GONE);
        if ("karmaBoard".equals(currentSection)) {
            for (Object item : list(gc.karmaBoard)) {
                KarmaRowView row = new KarmaRowView(this);
                row.setWithKarmaItem((StormHashMap) item);
                listView.addView(row);
            }
        } else if ("inviteFriend".equals(currentSection)) {
            for (Object item : list(gc.suggestedGroupInvites)) {
                FriendRequestRowView row = new FriendRequestRowView(this);
                row.setup((StormHashMap) item);
                listView.addView(row);
            }
        } else {
            for (Object item : list(gc.groupInvites)) {
                NeighborRequestRowView row = new NeighborRequestRowView(this);
                row.setWithRequestItem((StormHashMap) item);
                listView.addView(row);
            }
            for (StormHashMap member : list(gc.groupMembers)) {
                NeighborRowView row = new NeighborRowView(this);
                row.setEditing(editing);
                row.setUp(member);
                listView.addView(row);
            }
            // A missing ads map, a missing "socialRow" entry or a missing "ads" array all lead,
            // through list(), to no ad rows.
            StormHashMap ads = gc.ads == null ? null : gc.ads.getDictionary("socialRow");
            for (Object ad : list(ads == null ? null : ads.getArray("ads"))) {
                PromotionAdSocialRowView row = new PromotionAdSocialRowView(this);
                row.setupWithObject((PromotionAdSocialRow) ad);
                listView.addView(row);
            }
        }
    }

    /** Goes to the game and shows the neighbour's board there once it is loaded, with the visit bonus the server grants. */
    public void visit(final String profileId) {
        // The page changes before the request is sent; the foreign board is shown only after a
        // successful reply.
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
        StormApi.instance().visitNeighbor(profileId, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                GameContext gc = GameContext.instance();
                // On failure succeeded has already shown the reason. A successful reply with no
                // foreign board loaded changes nothing.
                if (!succeeded(result) || gc.foreignBoard == null) {
                    return;
                }
                // VisitingActivity reads profileId when it builds its page, so the id is handed
                // over before the friend menu opens.
                CallCenter.set("VisitingActivity", "profileId", profileId);
                // The board type is set to Foreign before the switch, so the controller switches
                // with the foreign type already in place.
                gc.setBoardType(CurrentBoardType.Foreign);
                GameController.instance().switchToNewBoard(gc.foreignBoard, true);
                CallCenter.getGameActivity().showFriendMenu();
                // The bonus is optional in the reply and is applied only when the server sends
                // one.
                StormHashMap bonus = result.getDictionary("neighborVisitBonus");
                if (bonus != null) {
                    GameController.instance().applyNeighborVisitBonus(bonus);
                }
            }
        });
    }

    public void removeGroupMember(String profileId) {
        // The neighbour list is redrawn only once the server confirms the removal.
        StormApi.instance().removeGroupMember(profileId, refresher(this));
    }

    /** Asks a player (profile id, or the name typed in) to become a neighbour. */
    public void sendGroupInvite(String invitee) {
        StormApi.instance().sendGroupInvite(invitee, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                if (succeeded(result)) {
                    // Only a successful invite shows the confirmation; a failed one gets its
                    // dialog from succeeded.
                    MessageDialogView.getViewWithSuccessMessage(SocialActivity.this, getString(R.string.social_invite_sent)).show();
                    refresh();
                }
            }
        });
    }

    public void acceptInvite(String profileId) {
        acceptInvite(this, profileId);
    }

    public void rejectInvite(String profileId) {
        rejectInvite(this, profileId);
    }

    /** Accepts a neighbour request; the page (the current one if null) is refreshed with the new neighbours. */
    public static void acceptInvite(S8Activity page, String profileId) {
        // With a null page, refresher refreshes whatever activity is current when the reply
        // arrives.
        StormApi.instance().acceptGroupInvite(profileId, refresher(page));
    }

    public static void rejectInvite(S8Activity page, String profileId) {
        StormApi.instance().rejectGroupInvite(profileId, refresher(page));
    }

    /** Whether a server call succeeded; if not, tells the player why. */
    public static boolean succeeded(StormHashMap result) {
        // A null result counts as a failure.
        if (result != null && result.getBoolean("success")) {
            return true;
        }
        // The error is shown on whichever page is current when the reply arrives; with no current
        // page the failure is silent.
        S8ActivityBase page = AppBase.instance().currentActivity();
        if (page != null) {
            // The server's errorMessage is shown when present, otherwise the generic failure
            // string.
            String message = result == null || result.get("errorMessage") == null ? page.getString(R.string.social_call_failed) : result.getString("errorMessage");
            MessageDialogView.getViewWithFailureMessage(page, message).show();
        }
        return false;
    }

    /** On success: counts the neighbours into the group size (which includes the player) and refreshes the page. */
    static StormApiRequestDelegate refresher(final S8ActivityBase page) {
        return new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                GameContext gc = GameContext.instance();
                if (succeeded(result)) {
                    if (gc.groupMembers != null && gc.userInfo != null) {
                        // Updated only when both values exist; for example, three neighbours give
                        // a group size of 4.
                        gc.userInfo.groupSize = gc.groupMembers.size() + 1;
                    }
                    // The target is chosen when the reply arrives, not when the request is made.
                    S8ActivityBase target = page != null ? page : AppBase.instance().currentActivity();
                    if (target != null) {
                        target.refresh();
                    }
                }
            }
        };
    }

    static <T> List<T> list(List<T> items) {
        // Returning an empty list for null lets the loops in refresh skip null checks. Nothing
        // should be added to the result, since it may be that shared empty list.
        return items == null ? Collections.<T>emptyList() : items;
    }
}
