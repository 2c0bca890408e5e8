/*
 * Tests MarketActivity and StorageActivity logic without launching either one. The activities are
 * built with new, so their list and purchase methods run on plain objects against the GameContext
 * singleton. setUp resets that singleton before each test. The item helper builds catalogue
 * entries and registers them in gc.items, which the listing and page lookup read. Each test sets
 * up items and stored stacks, calls one method, and asserts what it accepts, lists or selects.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The market's purchase checks and listings, on detached pages (no window), as the dialogs and the board use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketRulesTest {
    private GameContext gc;

    /**
     * Builds an item named "item" plus its id, with the given id, category, subcategory and
     * display order. It registers the item in gc.items under that id, so a repeated id replaces
     * the earlier entry.
     */
    private Item item(int id, int category, int subcategory, int displayOrder) {
        Item item = new Item();
        item.id = id;
        item.name = "item" + id;
        item.category = category;
        item.subcategory = subcategory;
        item.displayOrder = displayOrder;
        gc.items.put(id, item);
        return item;
    }

    @Before
    public void setUp() {
        // GameContext is a process-wide singleton, so every field these tests read is replaced
        // here. Otherwise items or stored stacks from one test would still be present in the next.
        gc = GameContext.instance();
        gc.items = new HashMap<>();
        gc.storedItems = null;
        gc.userAnimals = null;
        gc.levelSchedule = null;
        gc.appConstants = new AppConstants();
        gc.userInfo = new UserInfo();
        // The baseline player that the purchase checks measure against: 100 cash, 5 favor and a
        // group size of 2.
        gc.userInfo.cash = 100;
        gc.userInfo.favorAmount = 5;
        gc.userInfo.groupSize = 2;
    }

    @Test
    public void purchaseNeedsLevelNeighboursGemsAndCoins() {
        // Only methods that need no window or onCreate are called on this instance.
        MarketActivity market = new MarketActivity();
        Item item = item(10, 6, 0, 0);
        item.cost = 50;
        item.favorCost = 2;
        // The second argument acts as a quantity. Two items at 50 cash and 2 favor each cost 100
        // cash and 4 favor, which fit within 100 and 5.
        assertTrue(market.checkIfUserCanBuyItem(item, 2, false));
        // Three items would cost 150 cash and 6 favor, and both exceed what the player has.
        assertFalse(market.checkIfUserCanBuyItem(item, 3, false));
        item.favorCost = 0;
        // With no favor cost, 3 × 50 = 150 cash still exceeds 100.
        assertFalse(market.checkIfUserCanBuyItem(item, 3, false));
        item.cost = 0;
        // The item is now free, but it needs a group of 3 and the player's group is 2.
        item.minGroupSize = 3;
        assertFalse(market.checkIfUserCanBuyItem(item, 1, false));
        item.minGroupSize = 0;
        // The freshly created UserInfo does not meet minLevel 2.
        item.minLevel = 2;
        assertFalse(market.checkIfUserCanBuyItem(item, 1, false));
        // Once a stack of item 10 is in storage (keyed by the id as a string), the same
        // level-locked item is accepted.
        gc.storedItems().put("10", new UserItem());
        assertTrue(market.checkIfUserCanBuyItem(item, 1, false));
    }

    @Test
    public void marketListsOneTilePerItemOnSaleInOrderAndFindsItsPage() {
        MarketActivity market = new MarketActivity();
        Item second = item(11, 6, 1, 2);
        Item first = item(12, 6, 2, 1);
        // Item 13 has unrotatedItemId set, so it does not appear in the listings below.
        item(13, 6, 1, 2).unrotatedItemId = 11;
        // Item 14 has flags 4 and is also left out.
        item(14, 6, 1, 3).flags = 4;
        Item red = item(15, 6, 1, 4);
        // Items 15 and 16 share group 7, and only 15 appears in the listing.
        red.group = 7;
        item(16, 6, 1, 4).group = 7;
        Item factory = item(20, 3, 1, 0);
        item(21, 3, 2, 0);
        // Subcategory 0 of category 6 lists items in displayOrder: 12 at 1, then 11 at 2, then 15
        // at 4.
        market.populateCurrentItemList(6, 0);
        assertEquals(Arrays.asList(first, second, red), market.currentItemList);
        // The list is cleared between calls, so each assertion sees only one listing.
        market.currentItemList.clear();
        market.populateCurrentItemList(6, 1);
        // Subcategory 1 drops item 12, which is in subcategory 2.
        assertEquals(Arrays.asList(second, red), market.currentItemList);
        market.currentItemList.clear();
        // Category 3 lists only item 20; item 21, in subcategory 2, is not in this listing.
        market.populateCurrentItemList(3, 0);
        assertEquals(Arrays.asList(factory), market.currentItemList);

        // Six more category-6 items at displayOrder 10 come after the three listed before. Item 35
        // is therefore ninth in the order.
        for (int id = 30; id < 36; id++) {
            item(id, 6, 0, 10);
        }
        // goToPageForItemId sets both currentCategory and currentPage from where the item falls.
        // Item 35 is on page 1 of category 6, and pages count from 0, as item 20 on page 0 shows.
        market.goToPageForItemId(35);
        assertEquals(6, market.currentCategory);
        assertEquals(1, market.currentPage);
        market.goToPageForItemId(20);
        assertEquals(3, market.currentCategory);
        assertEquals(0, market.currentPage);
    }

    @Test
    public void storageListsStacksThatAreLeftByItemId() {
        StorageActivity storage = new StorageActivity();
        // The catalogue has items 40, 41 and 43 but no item 42.
        for (int id : new int[] {40, 41, 43}) {
            item(id, 6, 0, 0);
        }
        // Stacks are added out of order and include item 42, which has no catalogue entry.
        for (int id : new int[] {43, 41, 40, 42}) {
            UserItem stack = new UserItem();
            stack.itemId = id;
            stack.count = 1;
            gc.storedItems().put(String.valueOf(id), stack);
        }
        // Item 40 now has a count of 0.
        gc.storedItems().get("40").count = 0;
        storage.populateCurrentItemList(0, 0);
        // Only 41 and 43 remain: 40 has no count left and 42 has no item. They come out in
        // ascending item id even though they were added as 43, 41, 40, 42.
        assertEquals(2, storage.currentItemList.size());
        assertEquals(41, ((UserItem) storage.currentItemList.get(0)).itemId);
        assertEquals(43, ((UserItem) storage.currentItemList.get(1)).itemId);
    }
}
