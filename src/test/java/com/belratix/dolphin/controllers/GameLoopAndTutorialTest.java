/*
 * Exercises RootGameController's named timers on the Robolectric main looper and
 * TutorialParserBase's step machine built from tutorialData in GameContext. The timer test adds
 * selectors by name, idles the looper for set spans and counts runs, then checks that an exception
 * from a timer or from an overridden gameLoop escapes the looper. The tutorial test builds two
 * steps, a tap on a cell holding item 101 and an opening of the market, and checks what taps,
 * categories and avatars each step allows until the last step ends the tutorial.
 */
package com.belratix.dolphin.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The game loop's timers and the tutorial's step machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameLoopAndTutorialTest {

    @Test
    public void timersRunByDelayAndIntervalAndAreKeptByName() {
        RootGameController loop = new RootGameController();
        // runs[0], runs[1] and runs[2] count calls of the three timers; an array lets the lambdas
        // update them.
        final int[] runs = new int[3];
        // The test expects this timer, given 0.5 and 0 as its numeric arguments, to run exactly
        // once in the 3.5 s idled below.
        loop.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("once", () -> runs[0]++, 0.5, 0, true));
        loop.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("tick", () -> runs[1]++, 0, 1, true));
        // A second selector under the same name, added with the extra true argument, replaces the
        // first, so the first one never runs.
        loop.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("tick", () -> runs[2]++, 0, 1, true), true);
        loop.setupGameLoopTimer();
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(1, runs[0]);
        assertEquals("replaced", 0, runs[1]);
        // The replacing timer has a one-second interval, so over 3.5 s it runs three or four
        // times; the range leaves open where its first run falls.
        assertTrue(runs[2] >= 3 && runs[2] <= 4);
        loop.removeGameLoopTimerSelector("tick");
        // Count at removal: two more seconds of idling must not change it, so removing by name
        // stops the timer.
        int ticks = runs[2];
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ticks, runs[2]);

        // a fault in a timer or in the frame's work is not swallowed: it fails the run
        loop.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelectorWithNoParams("broken", () -> {
            throw new IllegalStateException("timer");
        }, 0, true));
        // assertThrows returns the exception, and its message shows it came from this timer.
        assertEquals("timer", assertThrows(IllegalStateException.class, () -> ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)).getMessage());
        // Removed so the broken timer does not throw again during the frame check below.
        loop.removeGameLoopTimerSelector("broken");
        // This subclass makes every frame throw, checking that a fault in the frame's own work
        // escapes too.
        RootGameController failing = new RootGameController() {
            protected void gameLoop(float seconds) {
                throw new IllegalStateException("frame");
            }
        };
        failing.setupGameLoopTimer();
        assertEquals("frame", assertThrows(IllegalStateException.class, () -> ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)).getMessage());
    }

    @Test
    public void tutorialStepsLimitTapsAndAdvanceOnTheirAction() {
        // GameContext is a shared singleton, so userInfo and appConstants are reset here before
        // the tutorial reads them.
        GameContext gc = GameContext.instance();
        gc.userInfo = new UserInfo();
        gc.appConstants = new AppConstants();
        // The arrow marks cell (2, 3) of the first step.
        StormHashMap arrow = new StormHashMap();
        arrow.put("x", 2);
        arrow.put("z", 3);
        // Step one waits for a tap on a cell holding item 101 and allows the quest button.
        StormHashMap first = step("tapOnCell", "questButton", true);
        first.put("itemId", 101);
        first.put("arrows", new ArrayList<Object>(Arrays.asList(arrow)));
        StormHashMap market = new StormHashMap();
        market.put("categoryId", 1);
        market.put("itemId", 101);
        // Step two waits for the market to be opened and allows category 1 and item 101.
        StormHashMap second = step("openMarket", "market", market);
        gc.tutorialData = new ArrayList<StormHashMap>(Arrays.asList(first, second));
        TutorialParserBase tutorial = new TutorialParserBase();
        // loadTutorial reads gc.tutorialData, so that must be set first.
        tutorial.loadTutorial();

        assertTrue(tutorial.isUserInTutorial());
        // (2.5, 3.2) lies within the cell of the arrow at (2, 3) and is allowed; (4, 4) lies away
        // from it and is refused.
        assertTrue(tutorial.clickAllowedForPoint(Vertex.make(2.5f, 0, 3.2f)));
        assertFalse(tutorial.clickAllowedForPoint(Vertex.make(4, 0, 4)));
        assertFalse(tutorial.avatarsAllowed());
        // The cell holds item 999, not the step's item 101, so the tutorial stays on step one.
        tutorial.tappedOnCell(new Cell(240, 360, 999, 0));
        assertFalse("another item does not end the step", tutorial.categoryAllowed(1));
        // Item 101 completes step one; step two then allows ids 1 and 101 and puts the market in
        // single-item mode, while 3 stays refused.
        tutorial.tappedOnCell(new Cell(240, 360, 101, 0));
        assertTrue(tutorial.categoryAllowed(1) && tutorial.categoryAllowed(101) && tutorial.isMarketInSingleItemMode());
        assertFalse(tutorial.categoryAllowed(3));

        // Opening the market completes the last step: the tutorial ends, its data is cleared,
        // earlier restrictions lift and a tutorialComplete change event is raised.
        tutorial.marketOpenedFromPlow();
        assertFalse(tutorial.isUserInTutorial());
        assertNull(gc.tutorialData);
        assertTrue(tutorial.categoryAllowed(3) && tutorial.clickAllowedForPoint(Vertex.make(4, 0, 4)));
        assertTrue(gc.getChangeEvents().contains("tutorialComplete"));
    }

    /**
     * Builds a step map holding its action and an allowed map with one entry.
     */
    private static StormHashMap step(String action, String allowedKey, Object allowedValue) {
        StormHashMap allowed = new StormHashMap();
        allowed.put(allowedKey, allowedValue);
        StormHashMap step = new StormHashMap();
        step.put("action", action);
        step.put("allowed", allowed);
        return step;
    }
}
