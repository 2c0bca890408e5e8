/*
 * Plain unit tests, without Robolectric, for the value types and helpers the board and screens
 * rely on: server-coordinate conversion, grid snapping, vertex equality and arithmetic, rectangle
 * edge cases, StormHashMap's defaults and conversions, the image cache's lock, and amount and time
 * formats. Each test builds its own objects and shares nothing with the others.
 */
package com.belratix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belratix.base.util.LRUCache;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import org.junit.Test;

import java.util.ArrayList;

/** The rules the board and the screens rest on: server points, snapping, rectangles, server data, formats. */
public class BaseTypesTest {

    @Test
    public void serverPointsAreCellsOf120() {
        // Server points are divided by the cell size 120: 560 / 120 = 4.6666665 and 120 / 120 = 1.
        assertEquals(Vertex.make(4.6666665f, 0, 1), Vertex.serverPointToVertex(560, 120));
        Vertex water = Vertex.make();
        // The same rule applies per axis: 240 → 2, 0 → 0, 360 → 3.
        water.setWithServerPoint(240, 0, 360);
        assertEquals(Vertex.make(2, 0, 3), water);
    }

    @Test
    public void snappingFloorsToTheCellOrItsPart() {
        Vertex v = Vertex.make(2.7f, 0.5f, -0.2f);
        // Floors x and z but leaves y: 2.7 → 2, and -0.2 → -1 (floor, not truncation toward 0),
        // with 0.5 kept.
        v.snapToGrid();
        assertEquals(Vertex.make(2, 0.5f, -1), v);
        Vertex half = Vertex.make(2.7f, 0, 1.2f);
        // With 2 divisions per cell the grid step is 0.5: 2.7 → 2.5, 1.2 → 1.0.
        half.snapToGrid(2, 0);
        assertEquals(Vertex.make(2.5f, 0, 1), half);
    }

    @Test
    public void verticesAreEqualByValueAndArithmeticLeavesTheReceiver() {
        Vertex a = Vertex.make(1, 2, 3);
        ArrayList<Vertex> queued = new ArrayList<Vertex>();
        queued.add(a);
        // contains() uses equals, so a separate vertex with the same coordinates is found. Queued
        // vertices are compared by value.
        assertTrue(queued.contains(Vertex.make(a)));
        assertFalse(queued.contains(Vertex.make(1, 2, 4)));
        assertEquals(Vertex.make(2, 4, 6), a.add(a));
        // add returns a new vertex (2,4,6) and a keeps (1,2,3).
        assertEquals(Vertex.make(1, 2, 3), a);
        Vertex zero = Vertex.make();
        // Normalizing the zero vector leaves it zero rather than producing NaN from a division by
        // length 0.
        zero.normalize();
        assertEquals(Vertex.make(), zero);
    }

    @Test
    public void rectanglesThatTouchDoNotIntersect() {
        Rect board = new Rect(0, 0, 1200, 1200);
        Rect cell = new Rect(1080, 0, 120, 120);
        Rect next = new Rect(1200, 0, 120, 120);
        // The cell spans 1080 to 1200 and ends exactly on the board's edge, so it is contained.
        // The next cell starts at 1200 and lies outside.
        assertTrue(board.contains(cell));
        assertFalse(board.contains(next));
        assertTrue(board.intersects(cell));
        // Sharing only the edge x = 1200 is not an intersection; overlap must have positive area.
        assertFalse(board.intersects(next));
        assertTrue(cell.adjacent(next));
        // Rectangles meeting only at the corner (1200,120) are not adjacent; a shared side is
        // needed.
        assertFalse(cell.adjacent(new Rect(1200, 120, 120, 120)));
    }

    @Test
    public void absentKeysGiveDefaultsAndNumbersConvert() {
        StormHashMap map = new StormHashMap();
        // Absent keys give 0, false and "", while absent maps and arrays give null.
        assertEquals(0, map.getInt("level"));
        assertFalse(map.getBoolean("success"));
        assertEquals("", map.getString("name"));
        assertNull(map.getDictionary("userInfo"));
        assertNull(map.getArray("items"));
        map.put("level", "12");
        map.put("cash", 3.9);
        map.put("success", "true");
        map.put("unlockedMode", 1);
        map.put("userInfo", "not a map");
        assertEquals(12, map.getInt("level"));
        // A stored string "12" parses to 12. The double 3.9 truncates to 3 as an int and stays 3.9
        // as a float.
        assertEquals(3, map.getInt("cash"));
        assertEquals(3.9f, map.getFloat("cash"), 0);
        assertTrue(map.getBoolean("success"));
        // The string "true" and the number 1 both read as true.
        assertTrue(map.getBoolean("unlockedMode"));
        // A value of the wrong type for a map reads as null rather than throwing.
        assertNull(map.getDictionary("userInfo"));
    }

    @Test
    public void theImageCacheIsReadOnlyWhenNoImageIsBeingAdded() throws Exception {
        LRUCache cache = new LRUCache(1024);
        Thread reader = new Thread(() -> cache.get("header_success.png"));
        // Holding the cache's monitor shows that get() needs the same lock: the reader must go
        // BLOCKED.
        synchronized (cache) { // as an image being added holds it while the cache's lists change
            reader.start();
            // Polls up to about 5 seconds for the reader to reach BLOCKED. The loop also stops
            // early if the thread dies, which then fails the assertion.
            for (int i = 0; i < 5000 && reader.isAlive() && reader.getState() != Thread.State.BLOCKED; i++) {
                Thread.sleep(1);
            }
            assertEquals(Thread.State.BLOCKED, reader.getState());
        }
        // Leaving the synchronized block releases the lock so the reader can finish and be joined.
        reader.join();
    }

    @Test
    public void amountsAndTimesAreFormattedForTheScreens() {
        // 3665 s = 1 h 1 min 5 s, printed as 1:01:05. 125 s has no hours, so it is printed as
        // 2:05.
        assertEquals("1,234,567", StringUtil.stringWithAmount(1234567));
        assertEquals("1:01:05", StringUtil.stringWithTimeFormat(3665));
        assertEquals("2:05", StringUtil.stringWithTimeFormat(125));
        // Only the largest unit is shown: two days and 5 seconds give 2d, and 900 s gives 15m.
        assertEquals("2d", StringUtil.shortFriendlyStringForTimeInterval(2 * 86400 + 5));
        assertEquals("15m", StringUtil.shortFriendlyStringForTimeInterval(900));
        // 7500 s = 2 h 5 min. 29.5 s rounds up to 30 s, and minutes are shown even at 0.
        assertEquals("2h 5m left", StringUtil.shortTimeRemainingString(7500));
        assertEquals("0m 30s left", StringUtil.shortTimeRemainingString(29.5));
    }
}
