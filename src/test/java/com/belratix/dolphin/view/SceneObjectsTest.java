/*
 * Tests the board's scene objects on the shared GameContext singleton, which setUp resets before
 * each test. Covered are the InteractiveReward bookkeeping with its drive star, micro-tappable
 * bonuses, the confirm button, the frame an item's drive star picks from its cell's clock,
 * particle cycles, attraction counts, land foliage and billboard animation timing. Tests that need
 * views or the current scene create a GameActivity first. Positions of billboards are read in
 * cells, board units divided by 120.
 */
package com.belratix.dolphin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belratix.animal.model.Land;
import com.belratix.animal.model.UserAnimal;
import com.belratix.animal.view.AttractionDriveStar;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.LandDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward.RewardType;
import com.belratix.dolphin.controllers.InputHandling.MicroTappable;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;
import com.belratix.dolphin.particleSys.ParticleScheme;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The board's scene objects: reward bookkeeping, micro-tappables, the frame an item shows, animation timing. */
@RunWith(RobolectricTestRunner.class)
public class SceneObjectsTest {
    private GameContext gc;

    @Before
    public void setUp() {
        gc = GameContext.instance();
        gc.userInfo = new UserInfo();
        gc.userInfo.serverTime = 1000000;
        gc.userInfo.clientTime = System.currentTimeMillis() / 1000;
        gc.appConstants = new AppConstants();
        gc.appConstants.rewardEnableFlags = 63;
        // With piles of at most 2000, the 5000 cash reward below splits into three piles.
        gc.appConstants.cashRewardPileAmount = 2000;
        gc.driveStarData = new StormHashMap();
        gc.items = new HashMap<Integer, Item>();
    }

    @Test
    public void collectedRewardsAreCreditedOnceAndSentCashIsNotCountedTwice() {
        InteractiveReward reward = InteractiveReward.instance();
        InteractiveRewardDriveStar star = reward.interactiveRewardDriveStar();
        reward.delegate = star;
        gc.userInfo.cash = 100;
        // Cash is held in piles and not credited yet, so it stays at 100. Experience is credited
        // at once, while displayExperience waits for collection.
        reward.addReward(RewardType.Cash, 5000, new Rect(2, 3, 1, 1));
        reward.addReward(RewardType.Experience, 30, new Rect(2, 3, 1, 1));
        assertEquals(3, star.rewardBillboards.getArray(RewardType.Cash.toString()).size());
        assertEquals(100, gc.userInfo.cash);
        assertEquals(30, gc.userInfo.experience);
        assertEquals(0, gc.userInfo.displayExperience);

        // a sync reports the harvest: the server's cash includes the piles, the client takes them back (AppBase)
        star.markAsSentToServer();
        // This reproduces how the client treats the server's figure. The server's 5100 already
        // counts the 5000 in piles, so subtracting each pile marked as sent leaves 100.
        long serverCash = 5100;
        for (Object pile : star.rewardBillboards.getArray(RewardType.Cash.toString())) {
            RewardBillboardPrimitive b = (RewardBillboardPrimitive) pile;
            assertTrue(b.sentToServer);
            serverCash -= b.value;
        }
        gc.userInfo.cash = serverCash;

        // Collecting adds the piles back, giving 5100 rather than 10100, so the cash is counted
        // once. Displayed experience catches up to 30, and no billboard is left.
        reward.instantlyCollectAll();
        reward.collectAll();
        assertEquals(5100, gc.userInfo.cash);
        assertEquals(30, gc.userInfo.displayExperience);
        assertEquals(0, star.billboardList().length);

        reward.addReward(RewardType.Cash, 10, new Rect(0, 0, 1, 1));
        // A cancelled reward is dropped without credit, so cash stays at 5100.
        reward.cancelAll();
        reward.collectAll();
        assertEquals(5100, gc.userInfo.cash);
    }

    @Test
    public void microTappablePaysItsReward() {
        Robolectric.buildActivity(GameActivity.class).create().get();
        StormHashMap info = new StormHashMap();
        info.put("id", 7);
        info.put("cash", 25);
        info.put("experience", 3);
        // Entry 0 of this list is what addMicroTappableBillboard(0, ...) pays, namely 25 cash and
        // 3 experience.
        gc.microTappableRewardInfo = new ArrayList<Object>(Arrays.asList(info));
        MicroTappableDriveStar star = MicroTappable.instance().microTappableDriveStar();
        int shown = star.billboardList().length;
        star.addMicroTappableBillboard(0, 4, 5);
        BillboardPrimitive[] bonuses = star.billboardList();
        assertEquals(shown + 1, bonuses.length);
        BillboardPrimitive bonus = bonuses[shown];
        // The bonus for cell (4, 5) is drawn at x 4.5, the middle of that cell.
        assertEquals(4.5f, bonus.getPosition().x + bonus.getOffset().x, 0.001f);

        // Collecting credits the entry's cash and experience to the fresh user, whose cash starts
        // at 0, and removes the bonus billboard.
        MicroTappable.instance().collect((MicroTappableBillboardPrimitive) bonus);
        assertEquals(25, gc.userInfo.cash);
        assertEquals(3, gc.userInfo.experience);
        assertEquals(shown, star.billboardList().length);
    }

    @Test
    public void confirmButtonStandsOverACellWithNoItem() {
        Robolectric.buildActivity(GameActivity.class).create().get();
        // Item 99 is not in gc.items, yet the button still shows, over z 360 / 120 = 3.
        ConfirmModel.instance().setAttachedCell(new Cell(240, 360, 99, 0));
        BillboardPrimitive button = ConfirmModel.instance().associatedView().billboardList()[0];
        assertFalse(button.isHidden());
        assertEquals(3f, button.getPosition().z, 0);
        ConfirmModel.instance().removeSuggestion();
    }

    @Test
    public void billboardAdModelWithNoAdIsDeallocated() {
        // Passes as long as dealloc completes without throwing when no ad is set.
        new PromotionAdBillboardModel().dealloc();
    }

    @Test
    public void itemStarShowsTheFrameOfItsCellsState() {
        Item item = new Item();
        item.id = 50;
        item.width = 120;
        item.height = 120;
        item.maturity = 100;
        item.itemView = new StormHashMap();
        item.itemView.put("textures", new ArrayList<Object>(Arrays.asList("seed.s8i", "half.s8i", "ripe.s8i")));
        StormHashMap build = new StormHashMap();
        build.put("texture", "scaffold.s8i");
        item.itemView.put("buildStage", build);
        gc.items.put(50, item);
        int now = gc.now();
        // The start time is 60 s ahead, so the cell is still being built and shows the buildStage
        // texture.
        Cell cell = new Cell(240, 360, 50, now + 60);
        BuildingDriveStar star = new BuildingDriveStar(cell);

        star.refresh();
        assertEquals("scaffold.s8i", star.billboard().getTextureFile());
        // 50 s into a 100 s maturity selects the middle texture, and a full 100 s selects the
        // last. The billboard sits at x 240 / 120 = 2.
        cell.setStartTime(now - 50);
        star.refresh();
        assertEquals("half.s8i", star.billboard().getTextureFile());
        cell.setStartTime(now - 100);
        star.refresh();
        assertEquals("ripe.s8i", star.billboard().getTextureFile());
        assertEquals(2f, star.billboard().getPosition().x, 0);
    }

    @Test
    public void particleEffectWaitingForItsNextCycleKeepsIt() throws InterruptedException {
        ParticleScheme spark = new ParticleScheme();
        spark.texturePath = "spark.s8i";
        spark.totalParticles = 1;
        spark.creationRate = 1000; // born on the first frame
        spark.lifeSpan = 0.001f;   // gone by the next one, which ends the cycle
        // The spark is the only particle, so the first cycle ends once it is born and has died.
        gc.isHighEndDevice = 1;
        gc.particleSystemSchemes = new HashMap<String, ArrayList<ParticleScheme>>();
        gc.particleSystemSchemes.put("spark.par", new ArrayList<ParticleScheme>(Arrays.asList(spark)));
        ParticleEmittersBillboardPrimitive effect = new ParticleEmittersBillboardPrimitive(null);
        // Calls for two cycles at least 60 s apart. About 20 frames of 5 ms end only the first, so
        // the effect must not report itself ended.
        effect.setSchemeFile("spark.par", 2, 60); // two cycles, a minute or more apart
        for (int frame = 0; frame < 20; frame++) {
            Thread.sleep(5);
            effect.draw();
        }
        assertFalse("the second cycle is still to come", effect.isEnded());
    }

    @Test
    public void attractionShowsItsCountAndBabyOnlyWhileTheyHold() {
        Robolectric.buildActivity(GameActivity.class).create().get();
        gc.setBoardType(CurrentBoardType.Home);
        gc.board = new Board();
        Item item = new Item();
        item.id = 60;
        item.category = 1;
        item.width = 240;
        item.height = 240;
        item.itemView = new StormHashMap();
        item.itemView.put("textures", new ArrayList<Object>(Arrays.asList("habitat.s8i")));
        item.itemView.put("animalAnimationTextures", new ArrayList<Object>(Arrays.asList("adult.s8i")));
        item.itemView.put("babyAnimalAnimationTextures", new ArrayList<Object>(Arrays.asList("baby.s8i")));
        gc.items.put(60, item);
        // Twelve animals in the habitat, and flag 0x400 on the cell makes the star show the baby
        // in place of the adult.
        UserAnimal animals = new UserAnimal(60, 12, 1);
        gc.userAnimals = new StormHashMap();
        gc.userAnimals.put("60", animals);
        Cell cell = new Cell(240, 360, 60, gc.now());
        cell.flags |= 0x400; // a baby to show
        AttractionDriveStar star = new AttractionDriveStar(cell);
        star.refresh();
        // The count is shown digit by digit, tens first: 12 gives digit_2 then digit_1.
        assertEquals(Arrays.asList("habitat.s8i", "baby.s8i", "digit_2.s8i", "digit_1.s8i"), textures(star));

        // down to three, the baby grown: one digit and the adult
        animals.count = 3;
        cell.flags &= ~0x400;
        // Passing true makes the cell reread the count from userAnimals before the star is
        // refreshed.
        cell.numberOfAnimals(true);
        star.refresh();
        assertEquals(Arrays.asList("habitat.s8i", "adult.s8i", "digit_3.s8i"), textures(star));
        // down to one: no number
        animals.count = 1;
        cell.numberOfAnimals(true);
        star.refresh();
        assertEquals(Arrays.asList("habitat.s8i", "adult.s8i"), textures(star));
    }

    /** The textures of a frame of the star's shown billboards. */
    private static List<String> textures(DriveStar star) {
        // Draws each shown billboard before reading its texture, so the file read is the one set
        // by that draw.
        List<String> shown = new ArrayList<String>();
        for (BillboardPrimitive b : star.billboardList()) {
            if (b != null && !b.isHidden()) {
                b.draw();
                shown.add(b.getTextureFile());
            }
        }
        return shown;
    }

    @Test
    public void landPutsItsFoliageBesideTheBoard() {
        gc.setBoardType(CurrentBoardType.Home);
        gc.board = new Board();
        gc.board.width = 1440;
        gc.board.height = 1440;
        List<BillboardPrimitive> decorations = new ArrayList<BillboardPrimitive>();
        // The instance initializer runs after LandDriveStar's constructor, so it copies the
        // billboards the constructor has just built.
        new LandDriveStar(new Land()) {
            {
                decorations.addAll(billboards);
            }
        };
        for (BillboardPrimitive b : decorations) {
            // Every foliage billboard must sit within 50 cells of the board's origin on both axes,
            // so none is placed far off the 12 by 12 board.
            assertTrue(b.getTextureFile() + " at " + b.getPosition().x, Math.abs(b.getPosition().x) < 50 && Math.abs(b.getPosition().z) < 50);
        }
    }

    @Test
    public void animationInterpolatesOverItsDuration() {
        AnimatedBillboardPrimitive billboard = new AnimatedBillboardPrimitive(null);
        BillboardAnimation grow = new BillboardAnimation();
        grow.duration = 1000;
        grow.targetWidth = 3;
        billboard.animate(grow);
        // Halfway through 1000 ms, interpolate is 0.5. The expected width of 2 lies halfway to 3,
        // which puts the starting width at 1.
        grow.startTime = System.currentTimeMillis() - 500;
        billboard.draw();
        assertEquals(0.5, grow.interpolate, 0.05);
        assertEquals(2f, billboard.width, 0.1f);

        // Past its duration, the width snaps to the target of 3 and the billboard drops the
        // animation.
        grow.startTime = System.currentTimeMillis() - 1500;
        billboard.draw();
        assertEquals(3f, billboard.width, 0);
        assertNull(billboard.getAnimation());

        BillboardAnimation loop = new BillboardAnimation();
        loop.repeat = true;
        loop.duration = 1000;
        // 2250 ms into a repeating 1000 ms cycle is 250 ms into the third cycle, so interpolate is
        // 0.25. After stop, update reports 0.
        loop.startTime = System.currentTimeMillis() - 2250;
        loop.update();
        assertEquals(0.25, loop.interpolate, 0.05);
        loop.stop();
        loop.update();
        assertEquals(0, loop.interpolate, 0);
    }
}
