package com.belratix.dolphin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The game context's rules: levels from the schedule, the change events' stamping and text, the server clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameContextTest {
    private GameContext gc;

    @Before
    public void setUp() {
        gc = GameContext.instance();
        gc.userInfo = new UserInfo();
        gc.appConstants = new AppConstants();
        // XP thresholds: 50 for level 2, 150 for level 3.
        gc.levelSchedule = new ArrayList<Object>(Arrays.asList(50, 150, 300));
        gc.resetChangeEvents();
    }

    @Test
    public void levelFollowsTheScheduleUpToItsEnd() {
        UserInfo user = gc.userInfo;
        // For this three-entry schedule the level never passes 3, even far beyond its last entry.
        int[][] levelAt = { { 0, 1 }, { 49, 1 }, { 50, 2 }, { 149, 2 }, { 150, 3 }, { 5000, 3 } };
        for (int[] pair : levelAt) {
            user.setExperience(pair[0]);
            assertEquals("level at " + pair[0] + " XP", pair[1], user.getLevel());
        }
        // Passing false changes experience but leaves displayExperience at the loop's last value,
        // 5000.
        user.setExperience(170, false);
        assertEquals(170, user.experience);
        assertEquals(5000, user.displayExperience);
    }

    @Test
    public void changeEventsAreStampedInOrderAndSentAsTextOnce() {
        gc.userInfo.changeEventVersion = 7;
        ChangeEvent.BuyAnimal buy = new ChangeEvent.BuyAnimal();
        buy.time = 1000;
        buy.itemId = 101;
        buy.withFavor = true;
        ChangeEvent.PerformAction action = new ChangeEvent.PerformAction();
        action.time = 1001;
        action.action = "getJarTap:view=a,b;c";
        ChangeEvent.MoveCell move = new ChangeEvent.MoveCell();
        move.time = 1002;
        move.x = 240;
        move.newZ = 360;
        move.itemId = 5;
        move.collectionItemId = 9;
        gc.addChangeEvent(buy);
        gc.addChangeEvent(action);
        gc.addChangeEvent(move);

        // Each added event takes the next version after the user's: 8, 9, 10. The user's version
        // ends at the last one.
        assertEquals(8, buy.version);
        assertEquals(10, gc.userInfo.changeEventVersion);
        // Each event is its name, version, time, then its fields, with true sent as 1. The action
        // text is URL-encoded, so its commas and semicolons cannot split fields or events.
        assertEquals("BuyAnimal,8,1000,101,1,0;PerformAction,9,1001,getJarTap%3Aview%3Da%2Cb%3Bc,0;MoveCell,10,1002,240,0,0,360,5,9",
                gc.getChangeEvents());
        // Reading the text drains the queue, so the events are sent only once.
        assertFalse(gc.hasChangeEvents());
        assertEquals("", gc.getChangeEvents());
    }

    @Test
    public void theEventsStayLockedWhileTheyAreValidated() throws Exception {
        ChangeEvent.BuyAnimal buy = new ChangeEvent.BuyAnimal();
        Thread game = new Thread(() -> gc.addChangeEvent(buy));
        // Holding the list's monitor stands in for a sync. The game thread's addChangeEvent must
        // block until the monitor is released.
        synchronized (gc.changeEvents) { // a sync holds the events while the login's answer validates them
            gc.validateChangeEvents();
            game.start();
            // Waits until the thread is blocked, or has ended if nothing held it back.
            while (game.getState() != Thread.State.BLOCKED && game.isAlive()) {
                Thread.sleep(1);
            }
            assertTrue("a new event waits for the events held", game.isAlive());
        }
        game.join();
        // Once released, the waiting event is added, not lost.
        assertEquals(1, gc.getNumberOfChangeEvents());
    }

    @Test
    public void serverDataWithNullItemsStillMergesTheRest() {
        StormHashMap data = new StormHashMap();
        // A null items entry must not stop the other keys from merging.
        data.put("items", null);
        data.put("systemDataVersion", "7");
        gc.mergeChanges(data);
        assertEquals("7", gc.systemDataVersion);
    }

    @Test
    public void nowRunsOnTheServerClockFromTheLogin() {
        gc.userInfo.serverTime = 1700000000;
        // now() is the login's serverTime plus the seconds since clientTime. Moving clientTime
        // back 60 s moves now() forward 60. The 1 s tolerance covers a second ticking over.
        gc.updateLoginTime();
        assertTrue(Math.abs(gc.now() - 1700000000) <= 1);
        gc.userInfo.clientTime -= 60;
        assertTrue(Math.abs(gc.now() - 1700000060) <= 1);
    }
}
