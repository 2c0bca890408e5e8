/*
 * Runs the game through GameSession, which can edit the server's player data before login, and
 * presses real buttons to move between pages. Each page change is read as the next Intent recorded
 * by RootAppBase's shadow. follow then builds a fresh activity from that Intent through
 * Robolectric. Results are read from the GameContext, QuestManager and BoardManager singletons,
 * and from the views on top of each page. The methods run in name order, so quest progress made by
 * one test is in place before a later test depends on it.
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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.animal.activity.MasterySetActivity;
import com.belratix.animal.view.MasterySetCompleteDialogView;
import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.ConstructableItemView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.QuestPartRowView;
import com.belratix.dolphin.view.SaveScreenShotDialogView;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.belratix.server.GameServerStandIn;
import com.misavik.petshop32.GameSession;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * Quests and menus through the real pages: follow a quest and collect its reward, build a constructable from its
 * parts, the main menu with Help and Mastery Sets, the sound switch, and the shop photo.
 * Named in run order: the quest test gains the part its quest asks for before the constructable test buys parts.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestAndMenuJobsTest {
    /** The page the last jump started, created and shown as Android would; it must be of the class given. */
    private static <T extends Activity> T follow(Class<T> page) {
        // getNextStartedActivity removes the Intent it returns, so each jump can be followed only
        // once, and the next call sees the following Intent or null.
        Intent intent = shadowOf(RootAppBase.instance()).getNextStartedActivity();
        assertNotNull("no page was opened", intent);
        // The Intent names its target by class-name string, so the check compares names rather
        // than classes.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible, and
        // the Intent's extras reach it.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Like follow, but only checks and consumes the jump. It is used when returning to a page the
     * test already holds, such as the menu or the game screen.
     */
    private static void assertJumpedTo(Class<?> page) {
        Intent intent = shadowOf(RootAppBase.instance()).getNextStartedActivity();
        assertNotNull("no page was opened", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
    }

    /** The view on top of the page (the last overlay ViewUtil showed). */
    private static View top(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // Overlays are added as later children of the content frame, so the last child is the one
        // shown above the rest.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** A finger tap on the board at the cell's centre. */
    private static void tapCell(GameSession s, Cell cell) {
        s.tap(Vertex.make(cell.x / Vertex.SERVER_POINTS_PER_CELL + 1, 0, cell.z / Vertex.SERVER_POINTS_PER_CELL + 1));
    }

    /** The player has bought a Grooming Salon (parts: 2 scissors, 1 hair dryer) and placed it: it waits for its parts. */
    static void salon(GameServerStandIn server) {
        // The player's board is stored as one semicolon-separated string of cells, and one more
        // entry holding item 501 is appended to it before login.
        ObjectNode board = (ObjectNode) server.player().get("board");
        board.put("serializedCells", board.get("serializedCells").asText() + ";1080,1080,501,0,0,0,256");
    }

    /** Tapping the salon on the board opens its parts page. */
    private static ConstructableActivity openSalon(GameSession s) {
        Cell salon = Board.currentBoard().firstCellWithItemId(501);
        assertTrue(salon.isUnderConstruction());
        tapCell(s, salon);
        ConstructableActivity page = follow(ConstructableActivity.class);
        // The page must be bound to the same cell that was tapped.
        assertEquals(salon, page.cell);
        return page;
    }

    @Test
    public void collectsQuestReward() throws Exception {
        // try-with-resources closes the session even when an assertion fails partway through.
        try (GameSession s = GameSession.start(QuestAndMenuJobsTest::salon)) {
            press(s.game.findViewById(R.id.quest_manager_button));
            QuestMenuActivity menu = follow(QuestMenuActivity.class);
            ListView list = menu.findViewById(R.id.quest_table_view);
            // This player's quest list has three entries.
            assertEquals(3, list.getAdapter().getCount());
            // A ListView creates its row views only when it lays out on the main looper, so
            // getChildAt(0) would be null without this idle.
            shadowOf(Looper.getMainLooper()).idle(); // the list lays out its rows
            View row = list.getChildAt(0);
            assertEquals("Salon supplies", ((TextView) row.findViewById(R.id.quest_menu_row_botton)).getText().toString());
            // A quest that has not been opened shows the new label, and opening it clears the
            // flag, as the isNew check below shows.
            assertEquals(View.VISIBLE, row.findViewById(R.id.quest_new_label).getVisibility());
            press(row.findViewById(R.id.quest_menu_row_botton));

            QuestPartActivity part = follow(QuestPartActivity.class);
            assertEquals("Salon supplies", part.quest.title);
            assertFalse(part.quest.isNew());
            // The reward labels prefix a plus sign to the amounts that are credited when the quest
            // completes: 200 cash and 5 experience.
            assertEquals("+200", ((TextView) part.findViewById(R.id.quest_part_cash_label)).getText().toString());
            assertEquals("+5", ((TextView) part.findViewById(R.id.quest_part_xp_label)).getText().toString());
            ListView tasks = part.findViewById(R.id.quest_part_table_view);
            assertEquals(2, tasks.getAdapter().getCount());
            // getView(1, null, tasks) builds the second task's row straight from the adapter,
            // without layout. The scissors task starts at 0 of 1.
            QuestPartRowView task = (QuestPartRowView) tasks.getAdapter().getView(1, null, tasks);
            assertEquals("Collect 1 Scissors", ((TextView) task.findViewById(R.id.in_progress_name_label)).getText().toString());
            assertEquals("0/1", ((TextView) task.findViewById(R.id.in_progress_step_label)).getText().toString());
            press(part.findViewById(R.id.back_button));
            assertJumpedTo(QuestMenuActivity.class);

            ConstructableActivity salon = openSalon(s);
            UserInfo user = GameContext.instance().userInfo;
            // Cash and experience are recorded first, so the reward can be checked as a change.
            long cash = user.cash;
            int experience = user.experience;
            // Buying one scissors (part 0) completes the quest within the same press. Cash ends
            // exactly 200 higher, which is the reward, so this purchase moved no cash.
            press(salon.partViews[0].buyOneButton);
            assertTrue(QuestManager.instance().isCompletedQuest(part.quest));
            assertEquals(cash + 200, user.cash);
            assertEquals(experience + 5, user.experience);

            press(salon.closeButton);
            assertJumpedTo(s.game.getClass());
            // Pausing and resuming the held controller plays the return to the same game activity.
            // The completion dialog then appears on top of the game screen within the wait.
            s.controller.pause().resume();
            assertTrue(GameSession.waitUntil(() -> top(s.game) instanceof QuestCompleteDialogView));
            // The finish button takes the completion dialog off the top of the game screen.
            press(top(s.game).findViewById(R.id.finish_button));
            assertFalse(top(s.game) instanceof QuestCompleteDialogView);
        }
    }

    @Test
    public void constructableGetsPartsThenIsBuilt() throws Exception {
        try (GameSession s = GameSession.start(QuestAndMenuJobsTest::salon)) {
            UserInfo user = GameContext.instance().userInfo;
            ConstructableActivity page = openSalon(s);
            // partViews follow the salon's parts in order: scissors first, then the dryer.
            ConstructableItemView scissors = page.partViews[0], dryer = page.partViews[1];
            assertEquals("Scissors", scissors.partLabel.getText().toString());
            assertEquals("0 / 2", scissors.quantityLabel.getText().toString());
            // The buy-all button shows the favor price of every missing part, 4 here. After the
            // dryer is bought it drops to 2, so the dryer costs 2 and the two scissors together
            // cost 2.
            assertEquals("4", page.buyAllButton.getText().toString());
            // Build stays disabled while parts are still missing.
            assertFalse(page.buildButton.isEnabled());

            // Exactly enough favor for the dryer, so the scissors bought next fail.
            user.favorAmount = 2;
            press(dryer.buyOneButton);
            assertEquals(0, user.favorAmount);
            assertEquals(View.VISIBLE, dryer.completedImageView.getVisibility());
            // The purchase is logged as the newest ChangeEvent, a BuyPart for part 512 of
            // constructable 501.
            ChangeEvent.BuyPart bought = (ChangeEvent.BuyPart) GameContext.instance().changeEvents.get(GameContext.instance().changeEvents.size() - 1);
            assertEquals(512, bought.itemId);
            assertEquals(501, bought.constructableId);
            assertEquals("2", page.buyAllButton.getText().toString());

            // With 0 favor left, the scissors purchase is refused. The quantity stays at 0 / 2 and
            // a message dialog covers the page, which is dismissed before the next step.
            press(scissors.buyOneButton);
            assertEquals(0, user.favorAmount);
            assertEquals("0 / 2", scissors.quantityLabel.getText().toString());
            assertTrue(top(page) instanceof MessageDialogView);
            ((MessageDialogView) top(page)).dismiss();

            user.favorAmount = 10;
            press(page.buyAllButton);
            // Buying all the missing scissors spends 2 of the 10 favor and fills the part to 2 /
            // 2.
            assertEquals(8, user.favorAmount);
            assertEquals("2 / 2", scissors.quantityLabel.getText().toString());
            assertTrue(page.buildButton.isEnabled());
            // Building ends construction and leaves none of item 511 in storage. It logs a
            // BuildConstructable event and jumps back to the game screen.
            press(page.buildButton);
            assertFalse(page.cell.isUnderConstruction());
            assertEquals(0, BoardManager.instance().numberOfItemsInStorage(511));
            assertTrue(GameContext.instance().changeEvents.get(GameContext.instance().changeEvents.size() - 1) instanceof ChangeEvent.BuildConstructable);
            assertJumpedTo(s.game.getClass());
        }
    }

    /**
     * An "own N" task that names no item counts the items on the board when its quest is opened; an empty lot is none.
     * Named to run before the main menu test, whose three puppies complete Puppy love.
     */
    @Test
    public void emptyLotIsNoItemOfAnOwnTask() throws Exception {
        try (GameSession s = GameSession.start()) {
            // Quests and their tasks are keyed by string ids.
            Quest puppyLove = (Quest) GameContext.instance().quests.get("2");
            QuestTask own = (QuestTask) puppyLove.tasks.get("0");
            own.criteria = null; // as the server may send it: "own 6 items"; the board has 5 beside its empty lot
            own.value = 6;
            press(s.game.findViewById(R.id.quest_manager_button));
            ListView list = follow(QuestMenuActivity.class).findViewById(R.id.quest_table_view);
            shadowOf(Looper.getMainLooper()).idle();
            int row = 0;
            // Rows are matched by adapter item because the quest's position in the list is not
            // fixed by this test.
            while (!puppyLove.equals(list.getAdapter().getItem(row))) {
                row++;
            }
            press(list.getChildAt(row).findViewById(R.id.quest_menu_row_botton));
            follow(QuestPartActivity.class);
            // The board's 5 counted items fall short of the 6 required, so progress is 5 and the
            // quest stays open.
            assertEquals(5, QuestManager.instance().progressForTask(own));
            assertFalse(QuestManager.instance().isCompletedQuest(puppyLove));
        }
    }

    @Test
    public void mainMenuOpensHelpAndMasterySets() throws Exception {
        // a player who logs in with a kitten and three puppies: "Cats and dogs" completes when its page counts them
        try (GameSession s = GameSession.start(server -> {
            GameSession.kittens(server, 1, false);
            ((ObjectNode) server.player().get("userAnimals").get("101")).put("count", 3);
            // The player data gets a mandatory notice with a button, so a MessageDialogView greets
            // the player after login.
            server.player().putArray("mandatoryNotices").addObject().put("_class", "MandatoryNotice").put("text", "See your sets!")
                    .put("hasButton", true).put("buttonText", "Menu").put("action", "navigateToMainMenuController");
        })) {
            // waitUntil returns whether its condition came true; asserting on that turns a timeout
            // into a failure.
            assertTrue(GameSession.waitUntil(() -> top(s.game) instanceof MessageDialogView));
            press(top(s.game).findViewById(R.id.main_button)); // the server's notice opens the main menu
            MainMenuActivity menu = follow(MainMenuActivity.class);
            press(menu.findViewById(R.id.help_button));
            HelpActivity help = follow(HelpActivity.class);
            // The WebView shadow records the last URL passed to the WebView. Help loads /help from
            // the session's server host.
            String url = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertEquals("http://" + s.server.host() + "/help", url);
            // A real HTTP request to the same URL checks that the server answers 200 with the help
            // text.
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, page.getResponseCode());
            assertTrue(new String(page.getInputStream().readAllBytes()).contains("Pet Shop Story help"));
            // Going back from Help is itself a jump to a new MainMenuActivity.
            help.onBackPressed();
            assertJumpedTo(MainMenuActivity.class);

            press(menu.findViewById(R.id.mastery_set_button));
            press(follow(MasterySetActivity.class).findViewById(R.id.back_button));
            assertJumpedTo(MainMenuActivity.class);

            // the set's dialog was made for the game screen: it shows there when the player is back
            press(menu.findViewById(R.id.close_button));
            assertJumpedTo(s.game.getClass());
            // The game screen is brought back by pausing and resuming the held controller, as in
            // the other returns to it.
            s.controller.pause().resume();
            assertTrue(top(s.game) instanceof MasterySetCompleteDialogView);
        }
    }

    @Test
    public void settingsSwitchSoundEffectsOff() throws Exception {
        try (GameSession s = GameSession.start()) {
            UserInfo user = GameContext.instance().userInfo;
            // ShadowSoundPool records which resources were played, so sound effects can be checked
            // without audio.
            ShadowSoundPool sounds = shadowOf(RootAppBase.instance().soundPool);
            press(s.game.findViewById(R.id.main_menu_button));
            press(follow(MainMenuActivity.class).findViewById(R.id.settings_button));
            // Opening settings plays the menu flip while effects are on.
            assertTrue(sounds.wasResourcePlayed(R.raw.main_menu_flip));
            SettingsActivity settings = follow(SettingsActivity.class);
            CompoundButton effects = settings.findViewById(R.id.effects_switch);
            try {
                assertTrue(effects.isChecked());
                press(effects);
                assertFalse(user.isEffectsSoundEnabled());
                // The record is cleared, so the next check sees only sounds played after effects
                // were switched off.
                sounds.clearPlayed();
                press(settings.findViewById(R.id.back_button));
                assertJumpedTo(MainMenuActivity.class);
                // With effects off, going back no longer plays the flip.
                assertFalse(sounds.wasResourcePlayed(R.raw.main_menu_flip));
            } finally {
                // The finally block turns effects back on and calls cacheSettings, so the stored
                // settings match again even if an assertion failed.
                user.effectsSoundEnabled = true;
                user.cacheSettings();
            }
        }
    }

    @Test
    public void takesAndSavesShopPhoto() throws Exception {
        try (GameSession s = GameSession.start()) {
            press(s.game.findViewById(R.id.camera_button));
            ScreenShotActivity camera = follow(ScreenShotActivity.class);
            press(camera.findViewById(R.id.camera_button));
            // Each poll advances 100 ms of looper time, so the capture's delayed work can run
            // until the save dialog appears.
            assertTrue(GameSession.waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return top(camera) instanceof SaveScreenShotDialogView;
            }));
            // External storage is marked as mounted before saving, and the Pictures directory is
            // looked up so the saved file can be found.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            press(top(camera).findViewById(R.id.save_to_photos_button));
            File[] saved = pictures.listFiles();
            // Exactly one non-empty file, whose name starts with "pet_shop_story-", is written.
            // The game screen then shows the confirmation and is jumped back to.
            assertEquals(1, saved.length);
            assertTrue(saved[0].getName().startsWith("pet_shop_story-") && saved[0].length() > 0);
            assertEquals("Your photo has been saved!", ((TextView) s.game.findViewById(R.id.info_message_label)).getText().toString());
            assertJumpedTo(s.game.getClass());
        }
    }
}
