/*
 * Drives the game through its real screens under Robolectric, one GameSession per test, to check
 * buying and placing: market and storage pages, a production page, floor expansion, colour choice,
 * crates, a coin offer, the category picker and a gem boost. Each test acts through the private
 * helpers at the bottom and then asserts on the shared GameContext (cash, gems, stored items, the
 * change-event queue) and on the board's cells. Page jumps are followed through the application's
 * queue of started intents. open() and backToGame() each take the next intent, so every jump must
 * be consumed in the order it happened. Cash checks start from 5000 and gem checks from 25 unless
 * a test edits the player's data before login.
 */
package com.belratix.app.activity;

import static com.misavik.petshop32.GameSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.animal.view.ItemMoveView;
import com.belratix.animal.view.MasterySetCompleteDialogView;
import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.Setupable;
import com.belratix.base.view.ViewHolder;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.CrateResultView;
import com.belratix.dolphin.view.CustomizeDialogView;
import com.belratix.dolphin.view.RedeemDialogView;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.misavik.petshop32.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Buying and placing through the real pages: market, storage, food production, floor expansion, colours, crates, coin offers. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

    @Test
    public void buyDecorationAndPlaceIt() throws Exception {
        // The session is try-with-resources so it is closed even when an assertion fails, and the
        // next test starts clean.
        try (GameSession s = GameSession.start()) {
            UserInfo user = GameContext.instance().userInfo;
            MarketActivity market = openMarket(s, R.id.category_6_button);
            // the category's tabs and the tiles show their pictures, loaded from the stand-in
            List<ViewHolder> pictures = new ArrayList<ViewHolder>();
            // Walks the whole window tree and keeps only buttons that are on screen and have a
            // non-empty picture URL. Hidden tabs and tiles are excluded, so the final wait covers
            // only pictures that must actually load.
            for (S8ImageButton button : views(market.getWindow().getDecorView(), S8ImageButton.class, new ArrayList<S8ImageButton>())) {
                if (button.isShown() && button.getHolder().fullUrl != null && !button.getHolder().fullUrl.isEmpty()) {
                    pictures.add(button.getHolder());
                }
            }
            // startsWith rather than equals, so the check still passes if the button's URL carries
            // anything after the file name.
            assertTrue(pictures.stream().anyMatch(p -> p.fullUrl.startsWith("http://" + s.server.host() + "/images/categories/category6-2_button.png")));
            assertTrue(pictures.stream().anyMatch(p -> p.fullUrl.startsWith("http://" + s.server.host() + "/images/thumbs/plant.png")));
            // A picture counts as loaded only when the holder records the same URL it asked for
            // and the image view has a drawable. A stale load of another URL does not satisfy the
            // wait.
            assertTrue(GameSession.waitUntil(() -> pictures.stream().allMatch(p -> p.fullUrl.equals(p.loadedImageFullUrl) && p.view.getDrawable() != null)));
            tap(market, "Walkway");
            backToGame(s);
            // 6 is the mode a market buy leaves the game in. shortOfCoinsBuysCoinsWithGems and
            // itemAboveLevelIsLocked assert it is not reached to show that nothing was bought.
            assertEquals(6, s.game.mode);
            View confirm = ItemMoveView.instance().findViewById(R.id.confirm_button);
            // Tile coordinates are board cells. tapBoard adds 0.5 so the tap lands in the cell's
            // middle rather than on a border.
            tapBoard(s, 2, 2); // onto the puppies' habitat
            // run() keeps idling the looper until the check holds, because the button's state is
            // updated by the game loop and not at once.
            assertTrue("a blocked spot cannot be confirmed", run(() -> !confirm.isEnabled()));
            tapBoard(s, 4, 4);
            assertTrue(run(confirm::isEnabled));
            confirmPlacement();
            // 4,4 is the cell the last tap chose. The placed walkway must be there with item id
            // 205.
            assertEquals(205, Board.currentBoard().getCell(Vertex.make(4, 0, 4)).itemId);
            // The walkway costs 10, so 5000 becomes 4990. Cash is taken only when the placement is
            // confirmed, and it is checked after that point.
            assertEquals(5000 - 10, user.cash);
            assertTrue(lastEvent() instanceof ChangeEvent.AddCell);
        }
    }

    @Test
    public void buyMateForHabitat() throws Exception {
        // The server's player data is changed before login to add one kitten, which the mastery
        // set needs.
        try (GameSession s = GameSession.start(server -> GameSession.kittens(server, 1, false))) { // a kitten on the board since login
            Cell puppies = Board.currentBoard().firstCellWithItemId(101);
            int animals = puppies.numberOfAnimals();
            tap(openMarket(s, R.id.category_1_button), "Puppy");
            backToGame(s);
            // The puppy is added by a queued action timed by the wall clock, so two real seconds
            // pass before the count is read.
            frames(2);
            assertEquals(animals + 1, puppies.numberOfAnimals());
            assertTrue(lastEvent() instanceof ChangeEvent.BuyAnimal);
            // the third puppy completes "Cats and dogs" (a kitten and three puppies) at once, and it pays
            assertTrue(run(() -> shown(s.game, MasterySetCompleteDialogView.class) != null));
            // 5000 - 500 for the puppy + 500 paid by the completed set: the balance is back to
            // 5000 only if both happened.
            assertEquals(5000 - 500 + 500, GameContext.instance().userInfo.cash);
        }
    }

    @Test
    public void storeItemThenPlaceItFromStorage() throws Exception {
        try (GameSession s = GameSession.start()) {
            GameContext gc = GameContext.instance();
            // The move button arms item selection, and the board tap at 6,2 then picks the potted
            // plant (id 201) that the storage button stores.
            press(s.game.findViewById(R.id.move_button));
            tapBoard(s, 6, 2);
            press(ItemModifyView.instance().findViewById(R.id.storage_button));
            // The stored item must be gone from the board and counted once in storage. A duplicate
            // store would show as count 2.
            assertNull(Board.currentBoard().firstCellWithItemId(201));
            assertEquals(1, gc.storedItems().get("201").count);
            assertTrue(lastEvent() instanceof ChangeEvent.StoreCell);

            // The game's own storage button now opens the storage page. open() checks that this
            // jump is to StorageActivity.
            press(s.game.findViewById(R.id.storage_button));
            tap(open(StorageActivity.class), "Potted Plant");
            backToGame(s);
            // Mode 9 is the mode the game enters for an item taken from storage, distinct from the
            // market's 6.
            assertEquals(9, s.game.mode);
            confirmPlacement();
            assertEquals(201, Board.currentBoard().getCell(Vertex.make(4, 0, 4)).itemId);
            // Once the last stored copy is placed, the entry is removed entirely rather than left
            // at count 0.
            assertNull(gc.storedItems().get("201"));
            assertTrue(lastEvent() instanceof ChangeEvent.UnstoreCell);
        }
    }

    @Test
    public void startFoodContractThenCollectFood() throws Exception {
        try (GameSession s = GameSession.start()) {
            UserInfo user = GameContext.instance().userInfo;
            Cell factory = Board.currentBoard().firstCellWithItemId(301);
            // Tapping the food maker at 3,7 opens its production page, which open() checks.
            tapBoard(s, 3, 7);
            tap(open(com.belratix.animal.activity.ProductionActivity.class), "Kibble");
            backToGame(s);
            frames(2);
            // 311 is the contract that the Kibble tile starts; it is held in the factory's
            // secondaryItemId until harvest.
            assertEquals(311, factory.secondaryItemId);
            assertTrue(lastEvent() instanceof ChangeEvent.StartContract);
            // After a contract starts the game stays in mode 16. The back press below leaves it
            // before the harvest tap.
            assertEquals("armed for more factories", 16, s.game.mode);
            s.game.onBackPressed();

            // The contract's pile would catch the next tap as a collection. Collecting it first
            // makes the tap below a harvest.
            InteractiveReward.instance().collectAll(); // the contract's pile lies on the factory
            // Moving the start 300 seconds earlier ages the contract so it is ready, without the
            // test waiting.
            factory.setStartTime(factory.getStartTime() - 300);
            long food = user.totalCollectedFood;
            tapBoard(s, 3, 7);
            // The harvest adds 10 food and clears secondaryItemId back to 0, which frees the
            // factory for a new contract.
            assertEquals(food + 10, user.totalCollectedFood);
            assertTrue(lastEvent() instanceof ChangeEvent.HarvestCell);
            assertEquals(0, factory.secondaryItemId);
        }
    }

    @Test
    public void expandFloorOnceNeighboursAllow() throws Exception {
        try (GameSession s = GameSession.start()) {
            GameContext gc = GameContext.instance();
            Expansion block = (Expansion) gc.expansions.get("901");
            // One more than the player's group size makes the block unaffordable by that rule,
            // whatever the cash.
            block.groupSize = gc.userInfo.groupSize + 1;
            tapExpansionArrow(s);
            press(shown(s.game, BlockExpansionDialogView.class).findViewById(R.id.buy_button));
            // The refusal is a message dialog and no expansion 901 is recorded.
            assertNotNull(shown(s.game, com.belratix.base.view.MessageDialogView.class));
            assertNull(gc.board.userExpansion(901));

            // Equal sizes meet the rule. The refusal dialog is dismissed first so that the later
            // shown() lookups find the expansion dialog rather than the old message.
            block.groupSize = gc.userInfo.groupSize;
            shown(s.game, com.belratix.base.view.MessageDialogView.class).dismiss();
            tapExpansionArrow(s);
            press(shown(s.game, BlockExpansionDialogView.class).findViewById(R.id.buy_button));
            assertNotNull(gc.board.userExpansion(901));
            // The block costs all 5000 starting coins, so cash ends at exactly 0.
            assertEquals(0, gc.userInfo.cash);
            assertTrue(lastEvent() instanceof ChangeEvent.AddExpansion);
        }
    }

    @Test
    public void pickColourThenBuy() throws Exception {
        try (GameSession s = GameSession.start()) {
            MarketActivity market = openMarket(s, R.id.category_6_button);
            tap(market, "Red Rug");
            CustomizeDialogView colours = shown(market, CustomizeDialogView.class);
            // The second colour swatch is chosen before buying; the placed item id 203 below
            // reflects that choice.
            press(colours.findViewById(R.id.color_button_2));
            press(colours.findViewById(R.id.buy_button));
            backToGame(s);
            confirmPlacement();
            assertEquals(203, Board.currentBoard().getCell(Vertex.make(4, 0, 4)).itemId);
            assertEquals(5000 - 100, GameContext.instance().userInfo.cash);
        }
    }

    /** A player's mistake: an item the player cannot pay; the offer buys the coins missing with gems, then the item. */
    @Test
    public void shortOfCoinsBuysCoinsWithGems() throws Exception {
        // The player logs in with 1000 coins, too few for the park, so the tap shows the coin
        // offer instead of buying.
        try (GameSession s = GameSession.start(server -> ((ObjectNode) server.player().get("userInfo")).put("cash", 1000))) {
            UserInfo user = GameContext.instance().userInfo;
            MarketActivity market = openMarket(s, R.id.category_5_button);
            tap(market, "Play Park");
            RedeemDialogView offer = shown(market, RedeemDialogView.class);
            // The offer's title names the coins it adds, 1,000, formatted with a thousands
            // separator.
            assertEquals("1,000 Coins", ((TextView) offer.findViewById(R.id.offer_title_label)).getText().toString());
            assertTrue(s.game.mode != 6);
            assertEquals(1000, user.cash);

            // The offer is bought only after the game clock has passed the login second. The final
            // assertion then shows the server's answer did not move the clock back to or before
            // it.
            int loggedIn = user.serverTime;
            assertTrue(GameSession.waitUntil(() -> GameContext.instance().now() > loggedIn)); // a second after the login
            press(offer.findViewById(R.id.main_button));
            // The answer arrives asynchronously: 1000 coins + the 1,000 offered = 2000, paid with
            // 1 gem (25 becomes 24).
            assertTrue(GameSession.waitUntil(() -> GameContext.instance().userInfo.cash == 2000));
            assertEquals(25 - 1, GameContext.instance().userInfo.favorAmount);
            assertTrue("the clock does not go back", GameContext.instance().now() > loggedIn);
            // With the coins in hand the same tile now buys the park and enters mode 6. The cancel
            // press drops the item without placing it.
            tap(market, "Play Park");
            backToGame(s);
            assertEquals(6, s.game.mode);
            press(ItemMoveView.instance().findViewById(R.id.cancel_button));
        }
    }

    /** A player's mistake: an item above the player's level is shown locked and explains why instead of being bought. */
    @Test
    public void itemAboveLevelIsLocked() throws Exception {
        // Experience 0 puts the player below the kitten's level.
        try (GameSession s = GameSession.start(server -> ((ObjectNode) server.player().get("userInfo")).put("experience", 0))) {
            MarketActivity market = openMarket(s, R.id.category_1_button);
            tap(market, "Kitten");
            // The lock explains itself: the message names the level required, Level 2.
            assertTrue(((TextView) shown(market, MessageDialogView.class).findViewById(R.id.description_label)).getText().toString()
                    .contains("Level 2"));
            assertTrue(s.game.mode != 6);
            assertEquals(5000, GameContext.instance().userInfo.cash);
        }
    }

    @Test
    public void buyCrateAndSeeItemWon() throws Exception {
        try (GameSession s = GameSession.start()) {
            MarketActivity market = openMarket(s, R.id.category_97_button);
            tap(market, "Discovery Chest");
            // The crate is bought from its information view's main button, and the result view
            // appears only after the server answers.
            press(shown(market, com.belratix.dolphin.view.CrateInfoView.class).findViewById(R.id.main_button));
            assertTrue(GameSession.waitUntil(() -> shown(market, CrateResultView.class) != null));
            String won = ((TextView) shown(market, CrateResultView.class).findViewById(R.id.name_label)).getText().toString();
            // The prize is random, so the assertion accepts any of the three possible items and
            // prints the name it got on failure.
            assertTrue(won, Arrays.asList("Potted Plant", "Red Rug", "Play Park").contains(won));
            // The crate costs 5 gems: 25 becomes 20.
            assertEquals(25 - 5, GameContext.instance().userInfo.favorAmount);
            // Maps the shown name to its item id. Any name other than the first two is Play Park,
            // 701, which the previous assertion already limits to.
            int id = won.equals("Potted Plant") ? 201 : won.equals("Red Rug") ? 202 : 701;
            // A prize goes to storage, one copy, rather than onto the board.
            assertEquals(1, GameContext.instance().storedItems().get(String.valueOf(id)).count);
        }
    }

    /** A tap on the starting board's empty lot opens the category picker; the food maker bought there is built on the lot, and that ends the buying. */
    @Test
    public void emptyLotOpensCategoryPicker() throws Exception {
        try (GameSession s = GameSession.start()) {
            tapBoard(s, 8, 2);
            CategoryActivity picker = open(CategoryActivity.class);
            press(picker.findViewById(R.id.category_3_button));
            MarketActivity market = open(MarketActivity.class);
            // The picker passes the chosen category on. The market opens already on category 3
            // without a category button press.
            assertEquals(3, market.currentCategory);
            tap(market, "Pet Food Maker");
            backToGame(s);
            frames(2);
            // No confirmation is needed here: the maker is built on the tapped lot 8,2 itself.
            // Then 400 coins are charged, an AddCell is queued, and the game returns to mode 0.
            assertEquals(301, Board.currentBoard().getCell(Vertex.make(8, 0, 2)).itemId);
            assertEquals(5000 - 400, GameContext.instance().userInfo.cash);
            assertTrue(lastEvent() instanceof ChangeEvent.AddCell);
            assertEquals(0, s.game.mode);
        }
    }

    /** The gem boost from the specials arms fertilize mode: a tapped food maker finishes its contract for a gem. */
    @Test
    public void gemBoostSpeedsUpAContract() throws Exception {
        // The player's saved board is edited before login: the food maker's entry gets contract
        // 311 and the current time in seconds as its start. The contract is then freshly started
        // and not ready on its own.
        try (GameSession s = GameSession.start(server -> {
            ObjectNode board = (ObjectNode) server.player().get("board");
            board.put("serializedCells", board.get("serializedCells").asText()
                    .replace("240,720,301,0,0,0,0", "240,720,301,311,0," + System.currentTimeMillis() / 1000 + ",0"));
        })) {
            Cell factory = Board.currentBoard().firstCellWithItemId(301);
            tap(openMarket(s, R.id.category_97_button), "Gem Boost");
            backToGame(s);
            // The gem boost arms mode 11. The next board tap spends it on the factory at 3,7 and
            // finishes the contract, for 1 gem.
            assertEquals(11, s.game.mode);
            tapBoard(s, 3, 7);
            assertTrue(run(factory::canHarvestContract));
            assertEquals(25 - 1, GameContext.instance().userInfo.favorAmount);
            assertTrue(lastEvent() instanceof ChangeEvent.FertilizeCell);
            // The mode is left through its own exit button, which returns the game to mode 0.
            press(s.game.findViewById(R.id.exit_market_mode_button));
            assertEquals(0, s.game.mode);
        }
    }

    // ---- acting as the player

    private static MarketActivity openMarket(GameSession s, int categoryButton) {
        // Presses the game's market button, opens the market page that jump started, and presses
        // the category button in it. Returns the page so a test can tap its tiles.
        press(s.game.findViewById(R.id.market_button));
        MarketActivity market = open(MarketActivity.class);
        press(market.findViewById(categoryButton));
        return market;
    }

    /** The page the last jump started, launched as Android would. */
    private static <T extends Activity> T open(Class<T> page) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started page
        // can be opened only once. A call with nothing queued fails on the null intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The page is built from the very intent the game sent, so its extras reach it as they
        // would on a device.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** The page closed to the game screen: the game comes to the front again. */
    private static void backToGame(GameSession s) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and resuming the game's controller gives the game the lifecycle it would get on
        // coming back to the front. Idling the looper then runs what resuming posted.
        s.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the buy button of the page's tile that shows that item name. */
    private static void tap(Activity page, String name) {
        // Searches the window depth-first and acts on the first label whose id is one of the two
        // name ids and whose text matches exactly. A missing name ends in the AssertionError
        // below.
        for (TextView label : views(page.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if ((label.getId() == R.id.name_label || label.getId() == R.id.item_name_label) && name.contentEquals(label.getText())) {
                View tile = label;
                // Climbs from the label to the nearest Setupable ancestor, the tile, because the
                // buy button is a sibling branch of the label rather than its child.
                while (!(tile instanceof Setupable)) {
                    tile = (View) tile.getParent();
                }
                press(tile.findViewById(R.id.item_button));
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** A finger tap on the board at that tile. */
    private static void tapBoard(GameSession s, float x, float z) {
        // x and z are cell indices; +0.5 targets the cell's centre, for example 4,4 becomes 4.5,
        // 0, 4.5. y is 0, the floor.
        s.tap(Vertex.make(x + 0.5f, 0, z + 0.5f));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player scrolls to the arrow beside the shop that offers the next floor block, and taps it. */
    private static void tapExpansionArrow(GameSession s) {
        // Takes the first billboard of the on-board expansion view as the arrow's position.
        Vertex arrow = OnBoardExpansion.instance().associatedView().billboardList()[0].billboardCenter();
        Vertex focus = Vertex.make(DriveEngine.currentScene.getCamera().focus);
        // The camera is moved onto the arrow before the tap and back to the saved focus after it.
        // The camera is then where the rest of the test left it.
        DriveEngine.currentScene.focusCameraOnPoint(arrow);
        s.tap(arrow);
        DriveEngine.currentScene.focusCameraOnPoint(focus);
    }

    /** Confirms the item riding the cursor (placed at the screen's centre) and lets the queued action run. */
    private static void confirmPlacement() throws InterruptedException {
        // The item on the cursor is confirmed, and one real second lets the queued placement
        // action run before assertions.
        press(ItemMoveView.instance().findViewById(R.id.confirm_button));
        frames(1);
    }

    /** Lets the game loop run until done holds. */
    private static boolean run(BooleanSupplier done) {
        // Each check first advances the main looper's clock by 40 ms and runs what is due, so the
        // game loop moves between checks. The result is false if waitUntil gives up.
        return GameSession.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            return done.getAsBoolean();
        });
    }

    /** Lets the game loop run that long (the action queue times its actions by the wall clock). */
    private static void frames(int seconds) throws InterruptedException {
        // Ten steps per second, each advancing the looper 100 ms and sleeping 100 ms of real time.
        // Both clocks must move because the action queue times by the wall clock.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static ChangeEvent lastEvent() {
        // The newest change event is the last in the list. An empty queue throws
        // IndexOutOfBoundsException rather than returning null.
        List<ChangeEvent> events = GameContext.instance().changeEvents;
        return events.get(events.size() - 1);
    }

    /** The dialog of that type shown over the page, or null. */
    private static <T extends View> T shown(Activity page, Class<T> type) {
        List<T> found = views(page.getWindow().getDecorView(), type, new ArrayList<T>());
        // When several views of the type exist, the last one in depth-first order is returned.
        // Among children of the same parent, that is the one added last.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Depth-first, pre-order search that adds every view of the type, root included, to found. It
     * returns the same list so callers can pass a new one inline.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }
}
