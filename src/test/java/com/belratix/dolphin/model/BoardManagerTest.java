/*
 * Tests BoardManagerBase against the shared GameContext singleton on a 1200 by 1200 home board,
 * where one board cell is 120 units. setUp replaces every GameContext field the tests read,
 * because the singleton keeps its state between tests. It also registers four items and sends
 * InteractiveReward payouts into the local rewards map. Each test drives the manager, then checks
 * balances, board cells and the last queued ChangeEvent.
 */
package com.belratix.dolphin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The board rules of BoardManagerBase on a small home board: charges, refunds, storage and harvests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoardManagerTest {
    private final BoardManagerBase manager = new BoardManagerBase();
    /**
     * Reward amounts per type, summed by the delegate that setUp installs, so two Cash payouts add
     * up (30 + 25 = 55 in the harvest test). JUnit 4 builds a new test instance for each test, so
     * the map starts empty every time.
     */
    private final HashMap<InteractiveReward.RewardType, Integer> rewards = new HashMap<>();
    private GameContext gc;

    /**
     * Builds an item with a 240 by 240 footprint (2 by 2 cells) and two textures, and registers it
     * in gc.items. It must run only after setUp has replaced gc.items, or it would write into the
     * previous test's map.
     */
    private Item item(int id, int category, int subcategory, long cost, int favorCost) {
        Item item = new Item();
        item.id = id;
        item.category = category;
        item.subcategory = subcategory;
        item.cost = cost;
        item.favorCost = favorCost;
        item.width = 240;
        item.height = 240;
        item.itemView = new StormHashMap();
        item.itemView.put("textures", new ArrayList<>(Arrays.asList("a.png", "b.png")));
        gc.items.put(id, item);
        return item;
    }

    @Before
    public void setUp() {
        gc = GameContext.instance();
        gc.userInfo = new UserInfo();
        gc.userInfo.serverTime = 1000000;
        gc.userInfo.cash = 1000;
        gc.userInfo.favorAmount = 10;
        gc.appConstants = new AppConstants();
        gc.items = new HashMap<>();
        // Storage starts empty, so numberOfItemsInStorage counts only what a test stores.
        gc.storedItems = null;
        gc.resetChangeEvents();
        // Item 10 costs 100 coins, sells for 40, grants 5 experience and pays 30 income after 60
        // s. Item 11 costs 3 gems and no coins. Item 20 serves as the contract factory. Contract
        // 21 costs 5 coins, is ready after 60 s, and pays 25 income and 2 experience.
        Item deco = item(10, 6, 0, 100, 0);
        deco.sellingPrice = 40;
        deco.experience = 5;
        deco.income = 30;
        deco.maturity = 60;
        item(11, 6, 0, 0, 3);
        item(20, 3, 1, 10, 0);
        Item contract = item(21, 3, 0, 5, 0);
        contract.maturity = 60;
        contract.income = 25;
        contract.harvestExperience = 2;
        gc.board = new Board();
        gc.board.width = 1200;
        gc.board.height = 1200;
        gc.setBoardType(CurrentBoardType.Home);
        // Payouts are routed through this delegate instead of going straight to userInfo, which is
        // why the sell and harvest tests read rewards rather than cash.
        InteractiveReward.instance().delegate = (type, amount) -> rewards.merge(type, amount, Integer::sum);
    }

    /**
     * Throws on an empty event list, so call it only after an action that queued an event.
     */
    private ChangeEvent lastEvent() {
        return gc.changeEvents.get(gc.changeEvents.size() - 1);
    }

    @Test
    public void placingChargesCoinsOrGemsAndQueuesTheEvent() {
        // Vertex (1, 0, 2) lands at x 120, z 240, one cell being 120 units. Coins drop from 1000
        // to 900, and the 100 is recorded as spent along with 5 experience.
        Cell cell = manager.addCell(Vertex.make(1, 0, 2), 10);
        assertNotNull(cell);
        assertEquals(120, cell.x);
        assertEquals(240, cell.z);
        assertTrue(gc.board.getCells().contains(cell));
        assertEquals(900, gc.userInfo.cash);
        assertEquals(100, gc.userInfo.totalSpentCash);
        assertEquals(5, gc.userInfo.experience);
        ChangeEvent.AddCell event = (ChangeEvent.AddCell) lastEvent();
        assertEquals(10, event.itemId);
        assertEquals(120, event.x);

        // The gem item takes 3 of the 10 gems, leaves coins at 900 and queues a second event.
        assertNotNull(manager.addCell(Vertex.make(5, 0, 5), 11));
        assertEquals(7, gc.userInfo.favorAmount);
        assertEquals(900, gc.userInfo.cash);
        assertEquals(2, gc.changeEvents.size());
    }

    @Test
    public void placingFailsWithoutMoneyOrRoom() {
        // 99 coins is below the cost of 100 and 2 gems below the cost of 3, so both placements
        // fail with nothing charged and no event queued.
        gc.userInfo.cash = 99;
        gc.userInfo.favorAmount = 2;
        assertNull(manager.addCell(Vertex.make(1, 0, 1), 10));
        assertNull(manager.addCell(Vertex.make(1, 0, 1), 11));
        assertEquals(99, gc.userInfo.cash);
        assertEquals(2, gc.userInfo.favorAmount);
        assertTrue(gc.changeEvents.isEmpty());

        gc.userInfo.cash = 1000;
        manager.addCell(Vertex.make(1, 0, 1), 10);
        // The first item at (1, 1) covers cells 1 to 2, so (2, 2) overlaps it. At (9, 9) the
        // footprint would end at 9 × 120 + 240 = 1320, beyond the 1200 board.
        assertNull(manager.addCell(Vertex.make(2, 0, 2), 10));
        assertNull(manager.addCell(Vertex.make(9, 0, 9), 10));
        assertEquals(1, gc.board.getCells().size());
    }

    @Test
    public void sellingRefundsTheSellingPrice() {
        Cell cell = manager.addCell(Vertex.make(1, 0, 1), 10);
        // The refund of 40 arrives as a Cash reward. Selling the same cell again fails because it
        // is no longer on the board.
        assertTrue(manager.sellCell(cell));
        assertFalse(gc.board.getCells().contains(cell));
        assertEquals(40, (int) rewards.get(InteractiveReward.RewardType.Cash));
        assertTrue(lastEvent() instanceof ChangeEvent.SellCell);
        assertFalse(manager.sellCell(cell));
    }

    @Test
    public void storeThenUnstoreIsFree() {
        Cell cell = manager.addCell(Vertex.make(1, 0, 1), 10);
        assertTrue(manager.storeCell(cell));
        assertTrue(gc.board.getCells().isEmpty());
        assertEquals(1, manager.numberOfItemsInStorage(10));
        assertTrue(lastEvent() instanceof ChangeEvent.StoreCell);

        // Storage drops back to 0 and cash stays at 900, so only the original placement was
        // charged. With storage empty, the next unstore returns null.
        Cell back = manager.unstore(Vertex.make(4, 0, 4), 10);
        assertNotNull(back);
        assertEquals(480, back.x);
        assertTrue(gc.board.getCells().contains(back));
        assertEquals(0, manager.numberOfItemsInStorage(10));
        assertEquals(900, gc.userInfo.cash);
        assertTrue(lastEvent() instanceof ChangeEvent.UnstoreCell);
        assertNull(manager.unstore(Vertex.make(7, 0, 7), 10));
    }

    @Test
    public void aNewWallDecorationStoresOnlyTheDecorationsItCovers() {
        // The new decoration is one tile wide (120). Its serialized tiles hold decoration 30 on
        // tiles 2 and 4. The call is expected to move only tile 2's decoration to storage, leaving
        // a count of 1.
        item(30, 6, 0, 100, 0).width = 120;
        WallFeature walls = new WallFeature();
        gc.board.addBoardFeature(walls, BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        walls.setSerializedWallx("1,0;1,0;1,30;1,0;1,30");
        WallFeatureManager.instance().storeOverlappingDecorations(walls.wallx().tiles(), 240, 30); // one going on tile 2
        assertEquals(0, walls.wallx().getDecorationItemId(2));
        assertEquals("two tiles on, not covered", 30, walls.wallx().getDecorationItemId(4));
        assertEquals(1, manager.numberOfItemsInStorage(30));
    }

    @Test
    public void undoingAvatarChangesPutsBackTheItemsNotBought() {
        // The saved avatar wears top 11, and item 20 is stored, which makes it owned. Undoing the
        // new avatar puts top 11 back, keeps bottom 20 and drops the shoes, since the saved avatar
        // had none.
        gc.userInfo.avatar = "{\"gender\":\"male\",\"top\":\"11\"}";
        manager.storeItem(20);
        ProfileAvatar avatar = ProfileAvatar.profileAvatarFromJson("{\"gender\":\"male\",\"top\":\"10\",\"bottom\":\"20\",\"shoes\":\"10\"}");
        avatar.undoUnpurchasedItems();
        assertEquals(11, avatar.itemForKey("top").id);
        assertEquals("owned, so kept", 20, avatar.itemForKey("bottom").id);
        assertNull(avatar.itemForKey("shoes"));
    }

    @Test
    public void harvestingAReadyCellPaysItsIncomeAndExperience() {
        // A cell started now is not ready for its 60 s maturity. Backdating it by 61 s makes it
        // ready, and harvesting pays its income of 30 as Cash.
        int now = gc.now();
        Cell cell = new Cell(0, 0, 10, now);
        gc.board.getCells().add(cell);
        assertFalse(manager.harvestCell(cell));
        cell.setStartTime(now - 61);
        assertTrue(manager.harvestCell(cell));
        assertEquals(30, (int) rewards.get(InteractiveReward.RewardType.Cash));
        assertTrue(lastEvent() instanceof ChangeEvent.HarvestCell);
        assertFalse(manager.canHarvestCell(cell));

        // The factory's footprint at cell (4, 4) stays clear of the first cell's cells 0 to 1.
        // Starting contract 21 costs 5 coins, taking 1000 to 995.
        Cell factory = new Cell(480, 480, 20, now);
        gc.board.getCells().add(factory);
        assertTrue(manager.startContractCell(factory, 21));
        assertEquals(995, gc.userInfo.cash);
        assertFalse(manager.harvestContractCell(factory));
        factory.setStartTime(now - 61);
        // The contract's 25 adds to the earlier 30 for 55. Experience reaches 2, the contract's
        // harvestExperience, and the contract slot is cleared to 0.
        assertTrue(manager.harvestContractCell(factory));
        assertEquals(55, (int) rewards.get(InteractiveReward.RewardType.Cash));
        assertEquals(2, gc.userInfo.experience);
        assertEquals(0, factory.secondaryItemId);
    }
}
