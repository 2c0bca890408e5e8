/*
 * Plays the social pages through GameSession and follows each page change as the Intent recorded
 * by RootAppBase's shadow. A jump can be recorded some time after a press, so jumpedTo first waits
 * for an Intent and then checks and consumes it. follow, backToGame and fromMenu are built on
 * jumpedTo. Rows are found among a list's laid-out children by view class and name label. Results
 * are read from GameContext (group members, invites, change events, user info) and from the
 * message of the dialog on top of a page. Each test starts its own session, and some edit the
 * server's player data first.
 */
package com.belratix.dolphin.activity;

import static com.misavik.petshop32.GameSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.KarmaRowView;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.animal.view.ChangeZooKeeperDialogView;
import com.belratix.dolphin.view.ChangeUserNameDialogView;
import com.belratix.dolphin.view.NeighborVisitBonusView;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.misavik.petshop32.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The social pages used as a player would, with the stand-in server's neighbours Alice and Bob and the requests of
 * Carol and Dave: visit a neighbour and tour a habitat, answer requests and remove a neighbour, gifts sent and
 * received, asking for a part, the wall and the shop keeper's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /** The page the last jump started, created and shown as Android would. */
    private static <T extends Activity> T follow(Class<T> page) {
        // The page is built from the same Intent that started it, so its extras, such as a
        // recipient or item id, reach onCreate.
        return Robolectric.buildActivity(page, jumpedTo(page)).setup().get();
    }

    private static Intent jumpedTo(Class<?> page) {
        // peekNextStartedActivity does not consume the Intent, so polling with it leaves the
        // Intent for the pop below. The wait's result is ignored, and assertNotNull reports a
        // timeout.
        GameSession.waitUntil(() -> shadowOf(RootAppBase.instance()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RootAppBase.instance()).getNextStartedActivity();
        assertNotNull("no page was opened", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Back to the game screen, which Android resumes. */
    private static void backToGame(GameSession s) {
        // The jump back is consumed, and the held controller is paused and resumed, because the
        // same GameActivity instance carries on rather than a new one.
        jumpedTo(GameActivity.class);
        s.controller.pause().resume();
    }

    /** Opens a page of the main menu from the game screen. */
    private static <T extends Activity> T fromMenu(GameSession s, int button, Class<T> page) {
        // Two jumps, game screen to main menu and main menu to the page; each follow consumes one
        // Intent.
        press(s.game.findViewById(R.id.main_menu_button));
        press(follow(MainMenuActivity.class).findViewById(button));
        return follow(page);
    }

    private static View top(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private static String topText(Activity page) {
        // Reads the description_label of the top overlay, where the message dialogs checked by
        // these tests show their text.
        return ((TextView) top(page).findViewById(R.id.description_label)).getText().toString();
    }

    /** The rows of the page's list of that class whose name label reads name. */
    private static <T extends View> T row(Activity page, int list, Class<T> type, String name) {
        // Only rows already laid out as children are searched. The search returns null when no row
        // matches, and tests use that to check that a row is gone.
        ViewGroup rows = page.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The class check comes first, so a row of another kind with the same name, such as a
            // request row next to a neighbour row, is skipped.
            if (type.isInstance(row) && name.equals(((TextView) row.findViewById(R.id.name_label)).getText().toString())) {
                return type.cast(row);
            }
        }
        return null;
    }

    private static List<String> names(List<?> entries) {
        List<String> names = new ArrayList<String>();
        for (Object e : entries) {
            // Group members and invites are StormHashMaps, and their "name" values are gathered
            // for contains checks.
            names.add(((StormHashMap) e).getString("name"));
        }
        return names;
    }

    private static ChangeEvent lastEvent() {
        List<ChangeEvent> events = GameContext.instance().changeEvents;
        // The newest change event is the one the last action logged.
        return events.get(events.size() - 1);
    }

    /** Lets the game's frames run (50 ms of the main looper's clock); the action queue waits for real time between them. */
    private static boolean frame() {
        // It returns true so it can lead a && inside a waitUntil condition, which advances the
        // looper before every check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    private static void tapCell(GameSession s, Cell cell) {
        s.tap(Vertex.make(cell.x / Vertex.SERVER_POINTS_PER_CELL + 1, 0, cell.z / Vertex.SERVER_POINTS_PER_CELL + 1));
    }

    @Test
    public void visitsNeighbourToursHabitatAndGoesHome() throws Exception {
        try (GameSession s = GameSession.start()) {
            GameContext gc = GameContext.instance();
            UserInfo user = gc.userInfo;
            // Cash, experience and karma are recorded first, so the visit bonus and karma gain can
            // be checked as changes.
            long cash = user.cash;
            int experience = user.experience, karma = user.karmaAmount;
            SocialActivity social = fromMenu(s, R.id.neighbors_button, SocialActivity.class);
            // Visiting Alice leads back to the game screen, which then switches to her board.
            press(row(social, R.id.friends_list_table, NeighborRowView.class, "Alice").findViewById(R.id.visit_button));
            backToGame(s);
            // Her board becomes current only some time after the resume, so the test waits for
            // isCurrentBoardForeign.
            assertTrue(GameSession.waitUntil(() -> gc.isCurrentBoardForeign()));
            assertEquals(gc.foreignBoard, Board.currentBoard());
            // The visit credits 50 cash and 5 experience.
            assertEquals(cash + 50, user.cash);
            assertEquals(experience + 5, user.experience);
            assertEquals("Alice", ((TextView) s.game.findViewById(R.id.visitor_header).findViewById(R.id.visitor_name_label)).getText().toString());
            // watering_label reads 2 before the habitat is watered and 1 after, matching
            // foreignProfileInfo.water.
            assertEquals("2", ((TextView) s.game.findViewById(R.id.watering_label)).getText().toString());
            // The visit bonus view covers the game screen until its okay button is pressed.
            assertTrue(top(s.game) instanceof NeighborVisitBonusView);
            press(top(s.game).findViewById(R.id.okay_button));

            // The cell at board position (2.5, 0, 2.5) holds item 101.
            Cell habitat = Board.currentBoard().getCell(Vertex.make(2.5f, 0, 2.5f));
            assertEquals(101, habitat.itemId);
            tapCell(s, habitat);
            // The water count drops to 1 only after game frames run, so frame() advances the
            // looper on each poll.
            assertTrue(GameSession.waitUntil(() -> frame() && gc.foreignProfileInfo.water == 1));
            assertTrue(habitat.isWatered());
            assertTrue(lastEvent() instanceof ChangeEvent.WaterCell);
            // Collecting every karma reward at once, instead of tapping it, raises karmaAmount by
            // 1.
            InteractiveReward.instance().instantlyCollectAll(InteractiveReward.RewardType.Karma);
            assertTrue(GameSession.waitUntil(() -> user.karmaAmount == karma + 1));
            assertEquals("1", ((TextView) s.game.findViewById(R.id.watering_label)).getText().toString());

            press(s.game.findViewById(R.id.avatar_image_view)); // the neighbour's page, where a comment goes on their wall
            VisitingActivity page = follow(VisitingActivity.class);
            assertEquals("Alice", ((TextView) page.findViewById(R.id.visitor_name_label)).getText().toString());
            ViewGroup wall = page.findViewById(R.id.newsfeed_table);
            // The wall starts with one entry. The comment posted next becomes child 0, ahead of
            // the older entry.
            assertTrue(GameSession.waitUntil(() -> wall.getChildCount() == 1));
            ((EditText) page.findViewById(R.id.wall_header_view).findViewById(R.id.message_label)).setText("Sweet puppies!");
            press(page.findViewById(R.id.wall_header_view).findViewById(R.id.post_comment_button));
            assertTrue(GameSession.waitUntil(() -> wall.getChildCount() == 2));
            assertEquals("Sweet puppies!", ((TextView) wall.getChildAt(0).findViewById(R.id.message_label)).getText().toString());
            press(page.findViewById(R.id.close_button));
            backToGame(s);

            // The home button switches back to the player's own board and hides the friend menu,
            // with no page jump.
            press(s.game.findViewById(R.id.visitor_home_button));
            assertFalse(gc.isCurrentBoardForeign());
            assertEquals(gc.board, Board.currentBoard());
            assertEquals(View.GONE, s.game.findViewById(R.id.friend_menu_view).getVisibility());
        }
    }

    @Test
    public void acceptsAndRejectsRequestsAndRemovesNeighbour() throws Exception {
        try (GameSession s = GameSession.start()) {
            GameContext gc = GameContext.instance();
            SocialActivity social = fromMenu(s, R.id.neighbors_button, SocialActivity.class);
            // Accepting Carol adds her to the two existing members, making 3. groupSize becomes 4,
            // one more than the member count.
            press(row(social, R.id.friends_list_table, NeighborRequestRowView.class, "Carol").findViewById(R.id.accept_button));
            assertTrue(GameSession.waitUntil(() -> gc.groupMembers.size() == 3));
            assertTrue(names(gc.groupMembers).contains("Carol"));
            assertEquals(4, gc.userInfo.groupSize);
            // Carol's row is now a NeighborRowView, so the list was rebuilt after accepting her.
            assertNotNull(row(social, R.id.friends_list_table, NeighborRowView.class, "Carol"));
            // Declining Dave empties groupInvites and moves him to suggested invites; the members
            // stay at 3.
            press(row(social, R.id.friends_list_table, NeighborRequestRowView.class, "Dave").findViewById(R.id.decline_button));
            assertTrue(GameSession.waitUntil(() -> gc.groupInvites.isEmpty()));
            assertEquals(3, gc.groupMembers.size());
            assertTrue(names(gc.suggestedGroupInvites).contains("Dave"));

            // Edit mode is entered before the delete button on Bob's row is pressed.
            press(social.findViewById(R.id.edit_button));
            press(row(social, R.id.friends_list_table, NeighborRowView.class, "Bob").findViewById(R.id.delete_button));
            // Once Bob is removed, 2 members remain and groupSize drops to 3.
            assertTrue(GameSession.waitUntil(() -> !names(gc.groupMembers).contains("Bob")));
            assertEquals(3, gc.userInfo.groupSize);
            assertEquals(null, row(social, R.id.friends_list_table, NeighborRowView.class, "Bob"));
        }
    }

    @Test
    public void sendsGiftOncePerDay() throws Exception {
        try (GameSession s = GameSession.start()) {
            SocialActivity social = fromMenu(s, R.id.neighbors_button, SocialActivity.class);
            press(row(social, R.id.friends_list_table, NeighborRowView.class, "Alice").findViewById(R.id.gift_button));
            GiftActivity gifts = follow(GiftActivity.class);
            // The gift page receives Alice's account id, 1001, through the Intent.
            assertEquals(1001, gifts.recipientAccountId);
            ViewGroup list = gifts.findViewById(R.id.table_view);
            assertEquals("Potted Plant", ((TextView) list.getChildAt(0).findViewById(R.id.itemLabel)).getText().toString());
            press(list.getChildAt(0).findViewById(R.id.send_button));
            // Sending a gift jumps to a new SocialActivity, whose top dialog shows the gift_sent
            // text.
            SocialActivity back = follow(SocialActivity.class);
            assertEquals(gifts.getString(R.string.gift_sent), topText(back));
            // Alice is first in groupMembers, and her canSendGift flag is false after one gift.
            StormHashMap alice = GameContext.instance().groupMembers.get(0);
            assertEquals("Alice", alice.getString("name"));
            assertFalse(alice.getBoolean("canSendGift"));

            press(row(back, R.id.friends_list_table, NeighborRowView.class, "Alice").findViewById(R.id.gift_button));
            // A second gift is refused with a message naming Alice, and no page is started.
            assertTrue(topText(back).contains("already sent a gift to Alice today"));
            assertEquals(null, shadowOf(RootAppBase.instance()).getNextStartedActivity());
        }
    }

    @Test
    public void acceptsReceivedGiftIntoStorage() throws Exception {
        // Bob's gift is of an item this shop's catalogue lacks: it cannot be stored
        try (GameSession s = GameSession.start(server -> server.player().with("news").withArray("receivedGifts").addObject()
                .put("_class", "ReceivedGiftItem").put("giftId", "g2").put("itemId", 999).put("itemQuantity", 1)
                .put("senderName", "Bob").put("senderAccountId", "1002"))) {
            // The count of item 202 in storage before Alice's gift, g1, is accepted.
            int stored = BoardManager.instance().numberOfItemsInStorage(202);
            MessageCenterActivity messages = fromMenu(s, R.id.messages_button, MessageCenterActivity.class);
            ViewGroup list = messages.findViewById(R.id.table_view);
            View gift = list.getChildAt(0);
            assertTrue(((TextView) gift.findViewById(R.id.gift_send_label)).getText().toString().contains("Alice"));
            press(gift.findViewById(R.id.accept_gift_button));
            assertEquals(stored + 1, BoardManager.instance().numberOfItemsInStorage(202));
            // Accepting logs an AcceptGift for g1. The row then swaps its accept button for a
            // gift-back button.
            assertEquals("g1", ((ChangeEvent.AcceptGift) lastEvent()).giftId);
            View row = list.getChildAt(0);
            assertEquals(View.GONE, row.findViewById(R.id.accept_gift_button).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.gift_back_button).getVisibility());

            // the gift that could not be stored is not taken as accepted: it may still be ignored
            press(list.getChildAt(1).findViewById(R.id.accept_gift_button));
            // No new AcceptGift is logged, and the newest event still names g1.
            assertEquals("g1", ((ChangeEvent.AcceptGift) lastEvent()).giftId);
            press(list.getChildAt(1).findViewById(R.id.ignore_gift_button));
            // Ignoring logs an IgnoreGift for g2 and removes its row, leaving one.
            assertEquals("g2", ((ChangeEvent.IgnoreGift) lastEvent()).giftId);
            assertEquals(1, list.getChildCount());
        }
    }

    @Test
    public void giftOrRequestWithoutNeighboursOpensOnlyTheInvitePage() throws Exception {
        // a player without neighbours is asked by server dialogs to send a gift and to ask for the salon's scissors
        try (GameSession s = GameSession.start(server -> {
            // All neighbours are dropped, and two notices are queued, with the actions "sendGift:"
            // and "requestItem:511".
            server.dropNeighbours();
            ArrayNode notices = server.player().putArray("mandatoryNotices");
            for (String action : new String[] {"sendGift:", "requestItem:511"}) {
                notices.addObject().put("_class", "MandatoryNotice").put("text", "Share with your neighbours!").put("hasButton", true)
                        .put("buttonText", "Go").put("action", action);
            }
        })) {
            assertTrue(GameContext.instance().groupMembers.isEmpty());
            // The two notices appear one after the other. Each button leads only to SocialActivity
            // on the inviteFriend section.
            for (int i = 0; i < 2; i++) {
                assertTrue(GameSession.waitUntil(() -> top(s.game) instanceof MessageDialogView));
                press(top(s.game).findViewById(R.id.main_button));
                SocialActivity social = follow(SocialActivity.class);
                assertEquals("inviteFriend", social.currentSection);
                // A second pop returns null, so no gift or request page was queued on top.
                assertEquals("no gift or request page over the invite page", null, shadowOf(RootAppBase.instance()).getNextStartedActivity());
                press(social.findViewById(R.id.close_button));
                backToGame(s);
            }
        }
    }

    @Test
    public void asksNeighboursForPart() throws Exception {
        try (GameSession s = GameSession.start(QuestAndMenuJobsTest::salon)) {
            tapCell(s, Board.currentBoard().firstCellWithItemId(501));
            ConstructableActivity page = follow(ConstructableActivity.class);
            // The ask button on part 0 opens a request page for item 511.
            press(page.partViews[0].askFriendsButton);
            PartRequestActivity request = follow(PartRequestActivity.class);
            assertEquals(511, request.itemId);
            ViewGroup list = request.findViewById(R.id.table_view);
            // Sending with no neighbour selected shows a message instead of sending.
            press(request.findViewById(R.id.send_button));
            assertTrue(topText(request).length() > 0);
            press(list.getChildAt(1));
            // Row 1 is a CheckBox whose own text is the neighbour's name, Bob.
            assertEquals("Bob", ((CheckBox) list.getChildAt(1)).getText().toString());
            press(request.findViewById(R.id.send_button));
            backToGame(s); // the request went out: its message shows on the page returned to
            assertTrue(topText(s.game).contains("Scissors"));
        }
    }

    @Test
    public void postsWallCommentOnlyWithName() throws Exception {
        try (GameSession s = GameSession.start()) {
            UserInfo user = GameContext.instance().userInfo;
            ProfileActivity profile = fromMenu(s, R.id.profile_button, ProfileActivity.class);
            ViewGroup wall = profile.findViewById(R.id.newsfeed_table);
            assertTrue(GameSession.waitUntil(() -> wall.getChildCount() == 1));
            ((EditText) profile.findViewById(R.id.wall_header_view).findViewById(R.id.message_label)).setText("Come and see my puppies");
            press(profile.findViewById(R.id.wall_header_view).findViewById(R.id.post_comment_button));
            assertTrue(GameSession.waitUntil(() -> wall.getChildCount() == 2));
            assertEquals("Come and see my puppies", ((TextView) wall.getChildAt(0).findViewById(R.id.message_label)).getText().toString());
            // The comment is posted under the player's name, "Player".
            assertEquals("Player", ((TextView) wall.getChildAt(0).findViewById(R.id.name_label)).getText().toString());

            // The name is saved first and restored in finally, so the emptied name cannot outlast
            // this test.
            String name = user.name;
            try {
                user.name = "";
                ((EditText) profile.findViewById(R.id.wall_header_view).findViewById(R.id.message_label)).setText("Hello?");
                press(profile.findViewById(R.id.wall_header_view).findViewById(R.id.post_comment_button));
                // With an empty name, posting first asks for a name.
                assertTrue(top(profile) instanceof ChangeUserNameDialogView);
                press(top(profile).findViewById(R.id.cancel_button));
                assertTrue(topText(profile).length() > 0);
                // Cancelling the name dialog leaves the wall_need_name message, and the wall still
                // has 2 entries.
                assertEquals(profile.getString(R.string.wall_need_name), topText(profile));
                assertEquals(2, wall.getChildCount());
            } finally {
                user.name = name;
            }
        }
    }

    @Test
    public void karmaBoardAndProfileShowKarmaLevels() throws Exception {
        // The player's karma is set to 20 in the server data before login.
        try (GameSession s = GameSession.start(server -> server.player().with("userInfo").put("karmaAmount", 20))) {
            SocialActivity social = fromMenu(s, R.id.neighbors_button, SocialActivity.class);
            // The karma board fills the list with KarmaRowViews.
            press(social.findViewById(R.id.karma_board_button));
            assertEquals(3, hearts(row(social, R.id.friends_list_table, KarmaRowView.class, "Alice"))); // karma 12
            assertEquals(1, hearts(row(social, R.id.friends_list_table, KarmaRowView.class, "Bob"))); // karma 3
            press(social.findViewById(R.id.close_button));
            backToGame(s);
            ProfileActivity profile = fromMenu(s, R.id.profile_button, ProfileActivity.class);
            press(profile.findViewById(R.id.social_rating_button));
            // The player's karma of 20 is shown as karma level 4 in the rating overlay.
            assertEquals("Karma level 4", ((TextView) top(profile).findViewById(R.id.karma_label)).getText().toString());
        }
    }

    /** The full hearts of a row's karma rating. */
    private static int hearts(View row) {
        ViewGroup rating = row.findViewById(R.id.karma_rating_view);
        int full = 0;
        for (int i = 0; i < rating.getChildCount(); i++) {
            // A heart counts as full when its drawable was created from rating_heart_full, which
            // the drawable's shadow records.
            full += shadowOf(((ImageView) rating.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.rating_heart_full ? 1 : 0;
        }
        return full;
    }

    @Test
    public void changesShopKeeperAvatar() throws Exception {
        try (GameSession s = GameSession.start()) {
            ProfileActivity profile = fromMenu(s, R.id.profile_button, ProfileActivity.class);
            press(profile.findViewById(R.id.avatar_button));
            assertTrue(top(profile) instanceof ChangeZooKeeperDialogView);
            // The third button sets the avatar JSON to female, index 3. The same JSON is logged in
            // a setAvatar: action, and the dialog closes.
            press(top(profile).findViewById(R.id.third_animal_button));
            assertEquals("{\"gender\":\"female\",\"index\":3}", GameContext.instance().userInfo.avatar);
            assertEquals("setAvatar:{\"gender\":\"female\",\"index\":3}", ((ChangeEvent.PerformAction) lastEvent()).action);
            assertFalse(top(profile) instanceof ChangeZooKeeperDialogView);
        }
    }
}
