/*
 * Robolectric tests that drive the game activity through a GameSession: they tap board positions,
 * press buttons, then check the shown labels, the board's cells, the user's totals and the
 * recorded change events. Each test opens its session in try-with-resources so it is closed even
 * when an assertion fails, and some pass start a lambda that edits the server's player data before
 * log-in. The private helpers turn a cell into a tap point in board units, run Robolectric's main
 * looper after each tap so queued work happens, and search a window's view tree for the first
 * visible view of a class.
 */
package com.belratix.app.activity;

import static com.misavik.petshop32.GameSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.animal.activity.ProductionActivity;
import com.belratix.animal.view.ItemMoveView;
import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemModifyView;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.ConfirmSellDialogView;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.dolphin.view.FactoryActionsView;
import com.belratix.dolphin.view.FactoryItemView;
import com.misavik.petshop32.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The game screen's everyday actions (log-in, daily bonus, sync, moving, selling, storing, feeding, collecting, a contract), each acted out as a player would against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenJobsTest {

    @Test
    public void startAndLogInShowsTheShop() throws Exception {
        try (GameSession s = GameSession.start()) {
            assertEquals("5000", text(s, R.id.cash_button));
            assertEquals("25", text(s, R.id.favor_button));
            assertEquals("2", text(s, R.id.level_label));
            assertEquals(6, Board.currentBoard().getCells().size());
            assertEquals("Puppy", cellAt(240, 240).getItem().name);
        }
    }

    @Test
    public void logInSendsThePushToken() throws Exception {
        try (GameSession s = GameSession.start()) {
            assertTrue(GameSession.waitUntil(() -> s.server.deviceToken != null && s.server.deviceToken.length() > 0));
        }
    }

    @Test
    public void logInDialogShowsTheDailyBonusPaidIntoTheCoins() throws Exception {
        // Moving lastLoginTime back 86400 seconds, one day, is what brings up the bonus dialog
        // here; the 150 is already counted in the cash, 5000 + 150 = 5150, before okay is pressed.
        try (GameSession s = GameSession.start(server -> server.lastLoginTime -= 86400)) {
            assertTrue(GameSession.waitUntil(() -> find(s, DailyBonusView.class) != null));
            DailyBonusView bonus = find(s, DailyBonusView.class);
            assertEquals("150", ((TextView) bonus.findViewById(R.id.bonus_label)).getText().toString());
            assertEquals(5150, GameContext.instance().userInfo.cash);
            press(bonus.findViewById(R.id.okay_button));
            assertNull(find(s, DailyBonusView.class));
        }
    }

    @Test
    public void periodicSyncSendsTheEventsAndMergesTheServersTotals() throws Exception {
        // An interval of 0 lets a sync go out without the test waiting out a delay.
        try (GameSession s = GameSession.start(server -> server.player().with("appConstants").put("changeEventSyncInterval", 0))) {
            UserInfo user = GameContext.instance().userInfo;
            int neighbours = user.groupSize + 1;
            sell(s, cellAt(720, 240));
            // groupSize is changed only on the server side, so seeing it on the client proves the
            // client merged a server answer.
            s.server.player().with("userInfo").put("groupSize", neighbours);
            // Both conditions must hold together: the client picked up the new groupSize and the
            // server got the sell event.
            assertTrue(run(() -> user.groupSize == neighbours && !s.server.receivedChanges.isEmpty()));
            assertTrue(s.server.receivedChanges.get(0).startsWith("SellCell,"));
            // The server already holds the 5-coin refund while the client's 5 still lies on the
            // board; collecting it must reach 5005, not 5010.
            assertEquals("the coins lying on the board count once", 5000, user.cash);
            assertEquals(5005, s.server.player().get("userInfo").get("cash").asLong());
            collectRewards(s);
            assertEquals(5005, user.cash);
        }
    }

    @Test
    public void moveAnItem() throws Exception {
        try (GameSession s = GameSession.start()) {
            press(s.game.findViewById(R.id.move_button));
            assertEquals(10, s.game.mode);
            Cell plant = cellAt(720, 240);
            tap(s, plant);
            press(ItemModifyView.instance().findViewById(R.id.move_button));
            // 8.5 board units times 120 is 1020; after confirming, the test expects the plant's
            // corner at 960 on both axes.
            tapAt(s, Vertex.make(8.5f, 0, 8.5f));
            press(ItemMoveView.instance().findViewById(R.id.confirm_button));
            assertEquals(960, plant.x);
            assertEquals(960, plant.z);
            assertTrue(GameContext.instance().getChangeEvents().contains("MoveCell"));
        }
    }

    @Test
    public void sellAnItemForItsRefund() throws Exception {
        try (GameSession s = GameSession.start()) {
            UserInfo user = GameContext.instance().userInfo;
            sell(s, cellAt(720, 240));
            assertNull(cellAt(720, 240));
            // The refund is not paid on selling; it becomes a pile that collectRewards turns into
            // 5000 + 5 = 5005.
            assertEquals(5000, user.cash);
            collectRewards(s);
            assertEquals(5005, user.cash);
            assertTrue(GameContext.instance().getChangeEvents().contains("SellCell,"));
        }
    }

    @Test
    public void storeAnItem() throws Exception {
        try (GameSession s = GameSession.start()) {
            press(s.game.findViewById(R.id.move_button));
            tap(s, cellAt(720, 240));
            press(ItemModifyView.instance().findViewById(R.id.storage_button));
            assertNull(cellAt(720, 240));
            // The stored plant is counted under the key "201" in storedItems.
            assertEquals(1, GameContext.instance().storedItems().get("201").count);
            assertTrue(GameContext.instance().getChangeEvents().contains("StoreCell,"));
        }
    }

    @Test
    public void feedAnAnimal() throws Exception {
        try (GameSession s = GameSession.start()) {
            UserInfo user = GameContext.instance().userInfo;
            Cell puppy = cellAt(240, 240);
            tap(s, puppy);
            // Feeding sets the start time only after the game runs, so the test waits for it
            // rather than reading it at once.
            assertTrue(run(() -> puppy.getStartTime() != 0));
            // The start time must be within 2 of the game's now().
            assertEquals("its growth starts now", GameContext.instance().now(), puppy.getStartTime(), 2);
            assertEquals(32, user.experience);
            assertTrue(GameContext.instance().getChangeEvents().contains("FeedAnimal,"));
        }
    }

    @Test
    public void collectIncomeFromAHabitat() throws Exception {
        try (GameSession s = GameSession.start()) {
            UserInfo user = GameContext.instance().userInfo;
            Cell puppy = cellAt(240, 240);
            tap(s, puppy);
            assertTrue(run(() -> puppy.getStartTime() != 0));
            collectRewards(s);
            // The user's clientTime is shifted by 3600 so the second tap on the fed puppy harvests
            // it, which sets its start time back to 0.
            user.clientTime -= 3600;
            tap(s, puppy);
            assertTrue(run(() -> puppy.getStartTime() == 0));
            collectRewards(s);
            // 5000 + 2 × 20 = 5040.
            assertEquals("20 coins for each of the 2 puppies", 5040, user.cash);
            assertEquals(25, user.food);
            assertTrue(GameContext.instance().getChangeEvents().contains("HarvestCell,"));
        }
    }

    @Test
    public void speedUpAContractWithGems() throws Exception {
        try (GameSession s = GameSession.start()) {
            Cell factory = cellAt(240, 720);
            tap(s, factory);
            // The game is paused before the production page is built from the intent the game
            // started, then the production page is paused before the game resumes, matching the
            // order Android uses when one activity replaces another.
            s.controller.pause();
            ActivityController<ProductionActivity> production = Robolectric.buildActivity(ProductionActivity.class,
                    shadowOf(s.game).getNextStartedActivity()).setup();
            FactoryItemView kibble = find(production.get().getWindow().getDecorView(), FactoryItemView.class);
            assertEquals("Kibble", ((TextView) kibble.findViewById(R.id.name_label)).getText().toString());
            press(kibble.findViewById(R.id.item_button));
            production.pause();
            s.controller.resume();
            production.stop().destroy();
            // The chosen contract reaches the factory cell only after the game runs, so run waits
            // for secondaryItemId to become 311.
            assertTrue(run(() -> factory.secondaryItemId == 311));
            assertEquals(16, s.game.mode);
            press(s.game.findViewById(R.id.exit_market_mode_button));
            collectRewards(s); // the contract's experience pile lies on the factory
            tap(s, factory);
            FactoryActionsView actions = find(s, FactoryActionsView.class);
            assertEquals("1", ((TextView) actions.findViewById(R.id.fertilize_cost_label)).getText().toString());
            press(actions.findViewById(R.id.finish_dish_button));
            // Finishing at the shown cost of 1 takes favor from 25 to 24.
            assertEquals(24, GameContext.instance().userInfo.favorAmount);
            assertTrue(factory.canHarvestContract());
            assertTrue(GameContext.instance().getChangeEvents().contains("FertilizeCell,"));
        }
    }

    /** Lets the game run (its frames, the server's answers) until done holds. */
    private static boolean run(BooleanSupplier done) {
        // waitUntil calls the lambda repeatedly; each call first advances the main looper by 40 ms
        // of simulated time so frames and server answers are handled before done is checked.
        return GameSession.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            return done.getAsBoolean();
        });
    }

    private static String text(GameSession s, int id) {
        return ((TextView) s.game.findViewById(id)).getText().toString();
    }

    private static Cell cellAt(int x, int z) {
        // A linear scan that needs an exact match on both x and z; it returns null when no cell
        // sits there, which tests use to check that a sold or stored cell is gone.
        for (Cell cell : Board.currentBoard().getCells()) {
            if (cell.x == x && cell.z == z) {
                return cell;
            }
        }
        return null;
    }

    private static void sell(GameSession s, Cell cell) {
        // The order matters: move mode first, then sell mode, then the tap, which brings up the
        // confirm dialog pressed last.
        press(s.game.findViewById(R.id.move_button));
        press(s.game.findViewById(R.id.edit_sell_button));
        tap(s, cell);
        press(find(s, ConfirmSellDialogView.class).findViewById(R.id.yes_button));
    }

    /** Taps every coin, star and food pile lying on the board. */
    private static void collectRewards(GameSession s) {
        // Each pile is tapped at its billboard center through the same path a player's tap takes.
        for (BillboardPrimitive pile : InteractiveReward.instance().interactiveRewardDriveStar().billboardList()) {
            tapAt(s, pile.billboardCenter());
        }
        // Anything the taps missed is collected directly, so totals checked afterwards include
        // every pile.
        InteractiveReward.instance().collectAll(); // a pile a walking visitor covered
    }

    /** Taps the middle of the cell's item on the board. */
    private static void tap(GameSession s, Cell cell) {
        // The item's center in board coordinates is divided by 120 to get board units; for a cell
        // at x 240 with an item 120 wide, (240 + 60) / 120 = 2.5.
        tapAt(s, Vertex.make((cell.x + cell.getItem().width / 2f) / 120, 0, (cell.z + cell.getItem().height / 2f) / 120));
    }

    private static void tapAt(GameSession s, Vertex v) {
        s.tap(v);
        // The 100 ms of looper time lets the tap's results, such as opened views, appear before
        // the caller looks for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The shown view of that class in the game page's window, or null. */
    private static <T extends View> T find(GameSession s, Class<T> type) {
        return find(s.game.getWindow().getDecorView(), type);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order; a matching view that is not VISIBLE is not returned, but its
        // children are still searched.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            // The first match in child order wins, so with several visible views of the class the
            // earliest in the tree is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
