/*
 * Tests Board lookups, placement limits and Cell timing against the GameContext singleton, whose
 * fields setUp resets before each test. Cells are loaded from the serialized form, which begins
 * with x, z and item id. Positions are in board units of 120 per cell, on a 1200 by 1200 board.
 * Expansions extend the area where items may go once their purchase has matured.
 */
package com.belratix.dolphin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Vertex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The board model: finding cells by board point, where items may go, and when cells are ready by the clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BoardTest {
    private GameContext gc;
    private Board board;

    @Before
    public void setUp() {
        gc = GameContext.instance();
        gc.userInfo = new UserInfo();
        gc.userInfo.serverTime = 1000000;
        gc.userInfo.clientTime = System.currentTimeMillis() / 1000;
        gc.items = new HashMap<Integer, Item>();
        gc.expansions = new StormHashMap();
        item(101, 360, 0, 0);     // a 3x3 habitat
        // Lifespan is counted after maturity: this contract is ripe from 600 s and dead after 900
        // s.
        item(102, 120, 600, 300); // a contract: ready after 600 s, withers 300 s later
        item(103, 120, 0, 0);     // farm land running contracts
        board = new Board();
        board.width = 1200;
        board.height = 1200;
        // The habitat's origin is cell (1, 2), so its 3 by 3 footprint covers x 1 to 3 and z 2 to
        // 4. The farm is the single cell (5, 5).
        board.setSerializedCells("120,240,101,0,0,0,0;600,600,103,0,0,0,0");
    }

    private void item(int id, int size, int maturity, int lifespan) {
        Item item = new Item();
        item.id = id;
        item.width = size;
        item.height = size;
        item.maturity = maturity;
        item.lifespan = lifespan;
        gc.items.put(id, item);
    }

    @Test
    public void cellsAreFoundFromAnyPointOfTheirFootprint() {
        // (3, 4) is the habitat's far corner, while (4, 2) and (1, 5) lie one cell past it.
        // getExactCell matches only the origin cell, not an inner point like (2, 3).
        Cell habitat = board.getCell(Vertex.make(3, 0, 4));
        assertEquals(101, habitat.itemId);
        assertSame(habitat, board.getCell(Vertex.make(1, 0, 2)));
        assertNull(board.getCell(Vertex.make(4, 0, 2)));
        assertNull(board.getCell(Vertex.make(1, 0, 5)));
        assertSame(habitat, board.getExactCell(Vertex.make(1, 0, 2)));
        assertNull(board.getExactCell(Vertex.make(2, 0, 3)));
        assertEquals(600, board.firstCellWithItemId(103).x);
    }

    @Test
    public void placementIsBlockedOffTheBoardOnLandNotYetBuiltAndOnOccupiedCells() {
        Item habitat = Item.loadById(101);
        // A 3-wide item at x 7 ends at cell 10, which is 1200 units and just fits. At x 8 it would
        // end at 1320.
        assertTrue(board.isOnBoard(Vertex.make(7, 0, 0), habitat));
        assertFalse(board.isOnBoard(Vertex.make(8, 0, 0), habitat));
        assertFalse(board.isOnBoard(Vertex.make(-1, 0, 0), habitat));
        // Returns the cell a 3 by 3 item placed there would collide with. At (0, 1) it overlaps
        // the habitat. At (4, 0) it covers x 4 to 6 and z 0 to 2, which touches neither cell.
        assertEquals(101, board.targetCellAtPoint(Vertex.make(0, 0, 1), 101).itemId);
        assertNull(board.targetCellAtPoint(Vertex.make(4, 0, 0), 101));

        // Expansion 8 covers rows 8 and 9 and is not bought. A habitat at (4, 6) reaches row 8 and
        // is refused, while one at (4, 5) is accepted even though it covers the farm, so isOnBoard
        // does not check occupancy.
        expansion(8, 0, 960, 1200, 240);
        // Expansion 7 lies past the board's right edge, x 1200 to 1560, so (10, 0) is refused
        // until it is bought and finished.
        Expansion beside = expansion(7, 1200, 0, 360, 1200);
        assertFalse(board.isOnBoard(Vertex.make(4, 0, 6), habitat));
        assertTrue(board.isOnBoard(Vertex.make(4, 0, 5), habitat));
        assertFalse(board.isOnBoard(Vertex.make(10, 0, 0), habitat));

        UserExpansion bought = new UserExpansion();
        bought.expansionId = beside.id;
        bought.startTime = gc.now();
        board.userExpansions.put("7", bought);
        assertSame(bought, board.incompleteUserExpansion());
        assertFalse(board.isOnBoard(Vertex.make(10, 0, 0), habitat));
        // Backdating the start by the expansion's full maturity completes it. A habitat at x 10
        // then ends at 1560 and fits, while one at x 11 would end at 1680.
        bought.startTime = gc.now() - beside.maturity;
        assertNull(board.incompleteUserExpansion());
        assertTrue(board.isOnBoard(Vertex.make(10, 0, 0), habitat));
        assertFalse(board.isOnBoard(Vertex.make(11, 0, 0), habitat));
    }

    @Test
    public void roadsAreListedOnceHoweverOftenThePathsAreWorkedOut() {
        item(205, 120, 0, 0); // a walkway
        Item.loadById(205).category = 6;
        Item.loadById(205).subcategory = 2;
        String cells = "120,240,101,0,0,0,0;720,720,205,0,0,0,0";
        board.setSerializedCells(cells);
        board.pathFinder();
        board.setSerializedCells(cells); // the cells come again (a sync): the paths are worked out anew on next use
        // allRoads holds the walkway only once, although the cells were set twice and paths worked
        // out after each.
        board.pathFinder();
        assertEquals(1, board.allRoads.size());
    }

    private Expansion expansion(int id, int x, int z, int width, int height) {
        Expansion expansion = new Expansion();
        expansion.id = id;
        expansion.x = x;
        expansion.z = z;
        expansion.width = width;
        expansion.height = height;
        expansion.maturity = 3600;
        gc.expansions.put(String.valueOf(id), expansion);
        return expansion;
    }

    @Test
    public void contractsRipenWitherAndFinishEarlyByTheClock() {
        Cell farm = board.firstCellWithItemId(103);
        farm.secondaryItemId = 102;
        // 300 s into a 600 s contract gives 50 percent complete and about 300 s left. At 700 s it
        // is ripe. At 1000 s it is past 900 s, so it is dead and can only be cleared.
        farm.setStartTime(gc.now() - 300);
        assertFalse(farm.canHarvestContract());
        assertEquals(0.5f, farm.percentCompleted(), 0.01f);
        assertEquals(300, farm.secondsToMaturity(), 2);

        farm.setStartTime(gc.now() - 700);
        assertTrue(farm.canHarvestContract());
        assertEquals(0, farm.secondsToMaturity());

        farm.setStartTime(gc.now() - 1000);
        assertTrue(farm.isDead());
        assertFalse(farm.canHarvestContract());
        assertTrue(farm.canClearContract());

        farm.setStartTime(gc.now() - 10);
        // With flag bit 2 set, the contract can be harvested only 10 s in.
        farm.flags |= 2;
        assertTrue(farm.canHarvestContract());

        // A start time 5400 s ahead marks the cell as still being built, and the expected
        // fertilize cost for that wait is 2.
        Cell building = new Cell(0, 0, 101, gc.now() + 5400);
        assertTrue(building.isBeingBuilt());
        assertEquals(2, building.getFertilizeCost());
    }
}
