package com.belratix.animal.activity;

import static com.misavik.petshop32.GameSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.animal.model.UserPen;
import com.belratix.animal.model.UserSlot;
import com.belratix.animal.view.AnimalActionConfirmationView;
import com.belratix.animal.view.BreedingActionsView;
import com.belratix.animal.view.BreedingSlotView;
import com.belratix.animal.view.CrossBreedingPenView;
import com.belratix.animal.view.HabitatMasteryDialogView;
import com.belratix.animal.view.ItemMoveView;
import com.belratix.animal.view.LabAnimalItemView;
import com.belratix.animal.view.MasterySetCompleteDialogView;
import com.belratix.animal.view.MasterySetPartialDialogView;
import com.belratix.animal.view.MasterySetRowView;
import com.belratix.animal.view.NurseryAnimalItemView;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.server.GameServerStandIn;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.misavik.petshop32.GameSession;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/** The breeding jobs through the real pages, against the stand-in server: nursery, lab, habitat upgrades, mastery sets. */
@RunWith(RobolectricTestRunner.class)
public class BreedingJobsTest {
    private final HashMap<Class<?>, ActivityController<? extends Activity>> pages = new HashMap<>();
    private GameSession s;
    private GameContext gc;

    private void start(Consumer<GameServerStandIn> prepare) throws Exception {
        // The quest manager's singleton is cleared before the session starts, so that the
        // session's login, not an earlier test, decides quest progress.
        Field questManager = QuestManager.class.getDeclaredField("instance");
        questManager.setAccessible(true);
        questManager.set(null, null); // a fresh game: no quest progress from earlier tests
        s = GameSession.start(prepare);
        // The game page is registered so that follow can pause it when a jump starts from it.
        pages.put(GameActivity.class, s.controller);
        gc = GameContext.instance();
    }

    @After
    public void close() {
        // The game page belongs to the session and is left to s.close(); only the pages that
        // follow built are torn down here.
        pages.remove(GameActivity.class);
        for (ActivityController<? extends Activity> c : pages.values()) {
            c.pause().stop().destroy();
        }
        if (s != null) {
            // GameController is a singleton, so a selection left here would carry into the next
            // test.
            GameController.instance().setSelectedCell(null);
            s.close();
        }
    }

    /** Follows the page jump the activity just made, as Android would: the page is created or brought to the front. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Activity from, Class<T> page) {
        // The jump must have started exactly the expected page, or the test fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The source must be a page this test tracks; an untracked one has no controller and fails
        // here.
        pages.get(from.getClass()).pause();
        ActivityController<T> c = (ActivityController<T>) pages.get(page);
        // The first visit builds the page and runs it through setup. Later visits give the same
        // instance the new intent, so a page variable held earlier stays valid after a later
        // follow to that page.
        if (c == null) {
            pages.put(page, c = Robolectric.buildActivity(page, intent).setup());
        } else {
            c.newIntent(intent).resume();
        }
        return c.get();
    }

    /** Runs the game's frames until done holds (10 s at most). */
    private static boolean waitFor(BooleanSupplier done) {
        // Each round moves the main looper's clock by 40 ms and lets 20 ms of real time pass for
        // work off the main looper. 400 rounds are 16 s of looper time and 8 s of real time.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The flag is restored, so every later sleep throws at once and the remaining
                // rounds run without real delay.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more after the loop, so a condition met in the last round still counts.
        return done.getAsBoolean();
    }

    private static View root(Object o) {
        // Takes an Activity, whose decor view is the root, or a View; anything else fails the
        // cast.
        return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
    }

    /**
     * A depth-first walk with parents before children, so later entries are drawn over earlier
     * ones. Hidden views count too.
     */
    private static <T extends View> List<T> views(Object o, Class<T> cls) {
        List<T> found = new ArrayList<T>();
        View root = root(o);
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        }
        return found;
    }

    private static <T extends View> T last(Activity a, Class<T> cls) {
        List<T> found = views(a, cls);
        // Fails with the class's name when no such view exists.
        assertFalse(cls.getSimpleName(), found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** Whether a view of that kind shows on one of the pages. */
    private boolean shown(Class<? extends View> cls) {
        for (ActivityController<? extends Activity> c : pages.values()) {
            if (!views(c.get(), cls).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static void tap(Object o, int id) {
        press(root(o).findViewById(id));
    }

    private static String text(Object o, int id) {
        return ((TextView) root(o).findViewById(id)).getText().toString();
    }

    private <T extends ChangeEvent> T lastEvent(Class<T> type) {
        // Throws when there are no events, or when the latest event is of another type, so it also
        // checks the type.
        return type.cast(gc.changeEvents.get(gc.changeEvents.size() - 1));
    }

    /** The server's player has that many puppies. */
    private static void puppies(GameServerStandIn server, int count) {
        ((ObjectNode) server.player().get("userAnimals").get("101")).put("count", count);
    }

    /** Taps the habitat on the board (a hungry one is fed by the first tap, so that the next shows its details) and presses the details' button. */
    private void tapHabitatButton(Cell cell, String expectedLabel) {
        // The cell's position in server points, converted to cells, plus one cell in x and z.
        Vertex centre = Vertex.make(cell.x / Vertex.SERVER_POINTS_PER_CELL + 1, 0, cell.z / Vertex.SERVER_POINTS_PER_CELL + 1);
        // A start time of 0 marks a hungry habitat. The wait makes sure the feeding has taken hold
        // before the tap that is meant to show the details.
        if (cell.getStartTime() == 0) {
            s.tap(centre);
            assertTrue(waitFor(() -> cell.getStartTime() != 0));
        }
        InteractiveReward.instance().instantlyCollectAll(); // a pile (of a feeding, an upgrade) may lie under the finger
        s.tap(centre);
        // The tap's work on the main looper runs first, so the details view is up before its label
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View details = s.game.getHabitatDetailsView();
        assertEquals(expectedLabel, text(details, R.id.button));
        tap(details, R.id.button);
    }

    private BreedingActivity openNursery() {
        tap(s.game, R.id.nursery_button);
        return follow(s.game, BreedingActivity.class);
    }

    private static void tapSlot(Activity page, Class<? extends View> cls, int slot) {
        // Slots are 1-based and counted in view-tree order.
        tap(views(page, cls).get(slot - 1), R.id.slot_button);
    }

    /** Presses the button of the market's or storage's tile that shows that name. */
    private static void tapTile(Activity page, String name) {
        for (TextView label : views(page, TextView.class)) {
            // Either label id counts, so one search serves both the market's tiles and the
            // storage's tiles.
            if ((label.getId() == R.id.name_label || label.getId() == R.id.item_name_label) && name.contentEquals(label.getText())) {
                View tile = label;
                // The walk climbs to the nearest Setupable ancestor and has no other stop, so a
                // label outside any Setupable fails at the root.
                while (!(tile instanceof Setupable)) {
                    tile = (View) tile.getParent();
                }
                tap(tile, R.id.item_button);
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Breeds the chooser's first animal in that nursery slot. */
    private void breed(BreedingActivity nursery, int slot) {
        tapSlot(nursery, BreedingSlotView.class, slot);
        ChooseAnimalActivity chooser = follow(nursery, ChooseAnimalActivity.class);
        tap(views(chooser, NurseryAnimalItemView.class).get(0), R.id.imageButton2);
        follow(chooser, BreedingActivity.class);
    }

    /** Crosses a puppy with the kitten in the lab's first pen. */
    private void crossBreed(CrossBreedingActivity lab) {
        tapSlot(lab, CrossBreedingPenView.class, 1);
        CrossBreedingMatchActivity match = follow(lab, CrossBreedingMatchActivity.class);
        tap(match, R.id.choose_first);
        ChooseAnimalActivity chooser = follow(match, ChooseAnimalActivity.class);
        List<LabAnimalItemView> parents = views(chooser, LabAnimalItemView.class);
        assertEquals(2, parents.size()); // puppy and kitten: both have a recipe
        // The two parents come in no fixed order, so the puppy is picked by its name.
        tap(text(parents.get(0), R.id.name_label).equals("Puppy") ? parents.get(0) : parents.get(1), R.id.select_button);
        follow(chooser, CrossBreedingMatchActivity.class);
        tap(match, R.id.choose_second);
        // The result is not needed: the chooser instance is reused, and its views are read again
        // below.
        follow(match, ChooseAnimalActivity.class);
        parents = views(chooser, LabAnimalItemView.class);
        assertEquals(1, parents.size()); // only the kitten matches a puppy
        tap(parents.get(0), R.id.select_button);
        follow(chooser, CrossBreedingMatchActivity.class);
        // The cross-breeding costs 1000 coins, the same amount checked against the cash in
        // crossBreedAndPlaceBaby.
        assertEquals("1000", text(match, R.id.cost_label));
        tap(match, R.id.breed_button);
        follow(match, CrossBreedingActivity.class);
    }

    @Test
    public void breedInNurserySlot() throws Exception {
        start(server -> {
            puppies(server, 3);
            GameSession.kittens(server, 3, true);
        });
        long cash = gc.userInfo.cash;
        BreedingActivity nursery = openNursery();
        assertEquals(3, views(nursery, BreedingSlotView.class).size()); // 1 free + 1 bought + 1 to unlock
        tapSlot(nursery, BreedingSlotView.class, 1);
        ChooseAnimalActivity chooser = follow(nursery, ChooseAnimalActivity.class);
        List<NurseryAnimalItemView> animals = views(chooser, NurseryAnimalItemView.class);
        assertEquals(1, animals.size());
        tap(animals.get(0), R.id.imageButton2);
        follow(chooser, BreedingActivity.class);
        // Breeding a puppy costs 300 coins.
        assertEquals(cash - 300, gc.userInfo.cash);
        ChangeEvent.BreedAnimal event = lastEvent(ChangeEvent.BreedAnimal.class);
        assertEquals(101, event.itemId);
        assertEquals(1, event.slot);
        // The slot records are keyed by the slot number as a string.
        assertEquals(101, ((UserSlot) gc.userSlots.get("1")).itemId);
        // the slot is busy: tapping it shows the breeding's countdown
        tapSlot(nursery, BreedingSlotView.class, 1);
        assertTrue(text(last(nursery, BreedingActionsView.class), R.id.complete_label).contains("Puppy"));
        // the mistake: the only animal that can breed is breeding already, so the next slot's chooser is empty
        tapSlot(nursery, BreedingSlotView.class, 2);
        chooser = follow(nursery, ChooseAnimalActivity.class);
        assertTrue(views(chooser, NurseryAnimalItemView.class).isEmpty());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.no_animals_to_breed_overlay).getVisibility());
        // with three kittens placed from storage too, a kitten breeds in that slot and is not sick at once
        tap(chooser, R.id.back_button);
        follow(chooser, BreedingActivity.class);
        tap(nursery, R.id.close_button);
        follow(nursery, GameActivity.class);
        tap(s.game, R.id.move_button); // the edit menu has the storage
        tap(s.game, R.id.storage_button);
        StorageActivity storage = follow(s.game, StorageActivity.class);
        tapTile(storage, "Kitten");
        follow(storage, GameActivity.class);
        ShadowSoundPool sounds = shadowOf(RootAppBase.instance().soundPool);
        // Cleared just before the confirmation, so only the placement's sounds are checked.
        sounds.clearPlayed();
        tap(ItemMoveView.instance(), R.id.confirm_button);
        assertTrue(waitFor(() -> Board.currentBoard().firstCellWithItemId(102) != null));
        assertTrue(sounds.wasResourcePlayed(R.raw.plant_decoration)); // the habitat placed from storage is the one shown
        tap(s.game, R.id.exit_edit_mode_button);
        // Returns the same nursery instance that is held above, so nursery is used on.
        openNursery();
        breed(nursery, 2);
        tapSlot(nursery, BreedingSlotView.class, 2);
        BreedingActionsView kitten = last(nursery, BreedingActionsView.class);
        assertTrue(text(kitten, R.id.complete_label).contains("Kitten"));
        assertEquals("Speed up", text(kitten, R.id.finish_breeding_button2));
    }

    @Test
    public void unlockNurserySlotAndLabPen() throws Exception {
        start(server -> server.player().with("userInfo").put("slotsUnlocked", 0)); // a new player: only the free slot
        long coins = gc.userInfo.cash;
        int gems = gc.userInfo.favorAmount;
        BreedingActivity nursery = openNursery();
        // Index 1 is the second slot (the list is 0-based, tapSlot is 1-based).
        assertEquals("2000", text(views(nursery, BreedingSlotView.class).get(1), R.id.cost_label));
        tapSlot(nursery, BreedingSlotView.class, 2); // the second slot costs the 2000 coins shown
        assertEquals(coins - 2000, gc.userInfo.cash);
        assertEquals(2, lastEvent(ChangeEvent.UnlockSlot.class).slot);
        tapSlot(nursery, BreedingSlotView.class, 3); // no price in the cost array for a third slot: the default gems
        assertEquals(gems - 5, gc.userInfo.favorAmount);
        assertEquals(2, gc.userInfo.slotsUnlocked);
        assertEquals(3, lastEvent(ChangeEvent.UnlockSlot.class).slot);
        // Four slots: the free one, the two just unlocked, and the next one to unlock.
        assertEquals(4, views(nursery, BreedingSlotView.class).size());
        tap(nursery, R.id.close_button);
        follow(nursery, GameActivity.class);

        // the mistake: the lab needs level 3
        tap(s.game, R.id.lab_button);
        // No page was started, which means the lab button refused.
        assertNull(shadowOf(s.game).getNextStartedActivity());
        assertTrue(text(last(s.game, MessageDialogView.class), R.id.description_label).contains("3"));

        // 60 XP reaches level 3 (58 is two points short of it in GameScreenEventsTest).
        gc.userInfo.setExperience(60);
        long cash = gc.userInfo.cash;
        tap(s.game, R.id.lab_button);
        CrossBreedingActivity lab = follow(s.game, CrossBreedingActivity.class);
        // The first pen plus the one to unlock; after the unlock there are three.
        assertEquals(2, views(lab, CrossBreedingPenView.class).size());
        tapSlot(lab, CrossBreedingPenView.class, 2); // the second pen costs 3000 coins
        assertEquals(cash - 3000, gc.userInfo.cash);
        assertEquals(2, lastEvent(ChangeEvent.UnlockPen.class).pen);
        assertTrue(((UserPen) gc.userPens.get("2")).isForUnlockPens());
        assertEquals(3, views(lab, CrossBreedingPenView.class).size());
    }

    @Test
    public void speedUpHealOrCancelBreeding() throws Exception {
        start(server -> puppies(server, 3));
        Cell cell = Board.currentBoard().firstCellWithItemId(101);
        int gems = gc.userInfo.favorAmount;
        // breed from the habitat's details: its confirmation opens the nursery ("BreedingViewController")
        tapHabitatButton(cell, "Breed");
        tap(last(s.game, AnimalActionConfirmationView.class), R.id.accepted_button);
        BreedingActivity nursery = follow(s.game, BreedingActivity.class);
        // This is the live record from the game's map, so the edits to startTime below reach the
        // game.
        UserSlot slot = (UserSlot) gc.userSlots.get("1");

        // cancelling a running breeding opens the chooser for that slot
        tapSlot(nursery, BreedingSlotView.class, 1);
        tap(last(nursery, BreedingActionsView.class), R.id.cancel_breed_button);
        ChooseAnimalActivity chooser = follow(nursery, ChooseAnimalActivity.class);
        assertEquals(1, chooser.slotSelected);
        tap(chooser, R.id.back_button);
        follow(chooser, BreedingActivity.class);

        // a baby left too long runs away: cancelling clears the slot
        slot.startTime -= 86400;
        tapSlot(nursery, BreedingSlotView.class, 1);
        BreedingActionsView actions = last(nursery, BreedingActionsView.class);
        assertEquals("Heal", text(actions, R.id.finish_breeding_button2));
        tap(actions, R.id.cancel_breed_button);
        assertEquals(1, lastEvent(ChangeEvent.ClearAnimal.class).slot);
        assertNull(gc.userSlots.get("1"));

        // or is healed for gems
        breed(nursery, 1);
        // Read again, because the old record was removed from the map when the slot was cleared.
        slot = (UserSlot) gc.userSlots.get("1");
        slot.startTime -= 86400;
        tapSlot(nursery, BreedingSlotView.class, 1);
        tap(last(nursery, BreedingActionsView.class), R.id.finish_breeding_button2);
        // Healing costs 2 gems.
        assertEquals(gems - 2, gc.userInfo.favorAmount);
        assertEquals(1, lastEvent(ChangeEvent.FertilizeAnimal.class).slot);
        assertTrue(slot.readyToCollect());
    }

    @Test
    public void collectBornBaby() throws Exception {
        start(server -> { // three puppies, one of them breeding in the first slot
            puppies(server, 3);
            // A start time of now, in seconds: the breeding has only just begun.
            server.player().with("userSlots").putObject("1").put("_class", "UserSlot").put("itemId", 101).put("slot", 1)
                    .put("startTime", System.currentTimeMillis() / 1000);
        });
        Cell cell = Board.currentBoard().firstCellWithItemId(101);
        int gems = gc.userInfo.favorAmount;
        BreedingActivity nursery = openNursery();
        tapSlot(nursery, BreedingSlotView.class, 1);
        tap(last(nursery, BreedingActionsView.class), R.id.finish_breeding_button2); // speed up
        // Speeding up a fresh breeding costs 3 gems.
        assertEquals(gems - 3, gc.userInfo.favorAmount);
        assertEquals(1, lastEvent(ChangeEvent.FertilizeAnimal.class).slot);

        Thread.sleep(2000); // the game screen shows its notices from two seconds after the login
        tapSlot(nursery, BreedingSlotView.class, 1); // the baby is ready: onto the board
        // Three puppies plus the collected baby.
        assertTrue(waitFor(() -> cell.numberOfAnimals(true) == 4));
        // the fourth puppy completes "Puppy love": its dialog, asked for on the game screen, waits for the baby's
        // effect while the player opens the nursery again, and then shows on the game screen, not over the nursery
        tap(nursery, R.id.close_button);
        follow(nursery, GameActivity.class);
        openNursery();
        assertTrue(waitFor(() -> !views(s.game, QuestCompleteDialogView.class).isEmpty()));
        assertTrue(views(nursery, QuestCompleteDialogView.class).isEmpty());
        tap(nursery, R.id.close_button);
        follow(nursery, GameActivity.class);
        assertTrue(last(s.game, QuestCompleteDialogView.class).isShown());
        // the game loop's frames show the habitat's four with a baby on each side
        BillboardPrimitive[] shown = new BillboardPrimitive[16];
        assertTrue(waitFor(() -> {
            int babies = 0;
            for (int i = cell.associatedView().billboardList(shown) - 1; i >= 0; i--) {
                // String.valueOf turns a null texture file into "null", which does not match.
                babies += String.valueOf(shown[i].getTextureFile()).startsWith("puppy_baby_") ? 1 : 0;
            }
            return babies == 2;
        }));
        assertEquals(1, lastEvent(ChangeEvent.CollectAnimal.class).slot);
        assertNull(gc.userSlots.get("1"));
    }

    @Test
    public void crossBreedAndPlaceBaby() throws Exception {
        start(server -> { // a level 3 player with a kitten, bought earlier
            // 60 XP is level 3; the shown XP is set equal, so no experience is waiting to be
            // shown.
            server.player().with("userInfo").put("experience", 60).put("displayExperience", 60);
            GameSession.kittens(server, 1, false);
        });
        long cash = gc.userInfo.cash;
        int gems = gc.userInfo.favorAmount;
        tap(s.game, R.id.lab_button);
        CrossBreedingActivity lab = follow(s.game, CrossBreedingActivity.class);
        crossBreed(lab);
        assertEquals(cash - 1000, gc.userInfo.cash);
        ChangeEvent.CrossBreedAnimal event = lastEvent(ChangeEvent.CrossBreedAnimal.class);
        assertEquals(103, event.childId);
        assertEquals(1, event.pen);

        // cancelling empties the pen
        tapSlot(lab, CrossBreedingPenView.class, 1);
        tap(last(lab, BreedingActionsView.class), R.id.cancel_breed_button);
        follow(lab, CrossBreedingActivity.class);
        assertEquals(1, lastEvent(ChangeEvent.ClearCrossBreedAnimal.class).pen);
        assertNull(gc.userPens.get("1"));
        // a baby left too long is healed for gems
        crossBreed(lab);
        ((UserPen) gc.userPens.get("1")).startTime -= 86400;
        tapSlot(lab, CrossBreedingPenView.class, 1);
        BreedingActionsView actions = last(lab, BreedingActionsView.class);
        assertEquals("Heal", text(actions, R.id.finish_breeding_button));
        tap(actions, R.id.finish_breeding_button);
        assertEquals(gems - 2, gc.userInfo.favorAmount);
        assertEquals(1, lastEvent(ChangeEvent.FertilizeCrossBreedAnimal.class).pen);

        tapSlot(lab, CrossBreedingPenView.class, 1); // ready: no Puppycat habitat yet, so it is placed
        assertEquals(23, s.game.mode);
        tap(ItemMoveView.instance(), R.id.confirm_button);
        assertTrue(waitFor(() -> Board.currentBoard().firstCellWithItemId(103) != null));
        Cell baby = Board.currentBoard().firstCellWithItemId(103);
        ChangeEvent.CollectCrossBreedAnimal collected = lastEvent(ChangeEvent.CollectCrossBreedAnimal.class);
        // The event carries the cell where the baby was placed.
        assertEquals(baby.x, collected.x);
        assertEquals(1, collected.pen);
        assertNull(gc.userPens.get("1"));
    }

    @Test
    public void crossBreedFromTheHabitatBeforeAnyPen() throws Exception {
        start(server -> { // a level 3 player with a kitten and a Puppycat who has never used the lab: no pen records at all
            server.player().with("userInfo").put("experience", 60).put("displayExperience", 60);
            GameSession.kittens(server, 1, false);
            ObjectNode board = (ObjectNode) server.player().get("board");
            // One more ';'-separated cell record, for item 103.
            board.put("serializedCells", board.get("serializedCells").asText() + ";480,960,103,0,0,0,0");
            server.player().with("userAnimals").putObject("103").put("_class", "UserAnimal").put("itemId", 103).put("count", 1).put("habitatLevel", 1);
            // With no pen records at all, gc.userPens is null (checked below), and the habitat's
            // route must still find pen 1.
            server.player().putNull("userPens");
        });
        assertNull(gc.userPens);
        tapHabitatButton(Board.currentBoard().firstCellWithItemId(103), "Crossbreed");
        CrossBreedingMatchActivity match = follow(s.game, CrossBreedingMatchActivity.class);
        assertEquals(1, match.slotSelected); // the first free pen
        tap(match, R.id.breed_button);
        follow(match, CrossBreedingActivity.class);
        ChangeEvent.CrossBreedAnimal event = lastEvent(ChangeEvent.CrossBreedAnimal.class);
        assertEquals(103, event.childId);
        assertEquals(1, event.pen);
        assertEquals(103, ((UserPen) gc.userPens.get("1")).childId);
    }

    @Test
    public void breedingRecordsWithoutARecipeStillShow() throws Exception {
        start(server -> { // a nursery slot holding the play park (no habitat), and a lab pen whose pair has no recipe
            server.player().with("userInfo").put("experience", 60).put("displayExperience", 60);
            server.player().with("userSlots").putObject("1").put("_class", "UserSlot").put("itemId", 701).put("slot", 1)
                    .put("startTime", System.currentTimeMillis() / 1000);
            server.player().with("userPens").putObject("1").put("_class", "UserPen").put("parent1Id", 101).put("parent2Id", 201)
                    .put("childId", 103).put("pen", 1).put("startTime", System.currentTimeMillis() / 1000);
        });
        BreedingActivity nursery = openNursery();
        assertEquals("Ready in ", text(views(nursery, BreedingSlotView.class).get(0), R.id.description_label));
        tap(nursery, R.id.close_button);
        follow(nursery, GameActivity.class);
        tap(s.game, R.id.lab_button);
        CrossBreedingActivity lab = follow(s.game, CrossBreedingActivity.class);
        assertEquals("Ready in ", text(views(lab, CrossBreedingPenView.class).get(0), R.id.description_label));
    }

    @Test
    public void upgradeFullHabitat() throws Exception {
        start(server -> puppies(server, 6));
        Cell cell = Board.currentBoard().firstCellWithItemId(101);
        long cash = gc.userInfo.cash;
        int gems = gc.userInfo.favorAmount;
        // the mistake: too few coins; the page returns to the game screen, and the refusal shows there
        gc.userInfo.cash = 999;
        tapHabitatButton(cell, "Upgrade");
        HabitatUpgradeActivity refused = follow(s.game, HabitatUpgradeActivity.class);
        tap(refused, R.id.upgrade_button);
        follow(refused, GameActivity.class);
        assertEquals("You need more coins.", text(last(s.game, MessageDialogView.class), R.id.description_label));
        assertEquals(1, cell.currentHabitatLevel());
        gc.userInfo.cash = cash;
        for (int level = 2; level <= 3; level++) {
            tapHabitatButton(cell, "Upgrade");
            HabitatUpgradeActivity upgrade = follow(s.game, HabitatUpgradeActivity.class);
            assertEquals("Rank " + level, text(upgrade, R.id.next_level_label));
            tap(upgrade, R.id.upgrade_button);
            follow(upgrade, GameActivity.class);
            // A final copy for the lambda.
            final int next = level;
            assertTrue(waitFor(() -> cell.currentHabitatLevel() == next));
        }
        // 1000 coins for rank 2, then 3000 coins for rank 3.
        assertEquals(cash - 1000 - 3000, gc.userInfo.cash);
        assertEquals(101, lastEvent(ChangeEvent.UpgradeHabitat.class).itemId);
        // the last level masters the habitat: a dialog and its reward
        assertTrue(waitFor(() -> shown(HabitatMasteryDialogView.class)));
        // Mastering the habitat pays 2 gems.
        assertEquals(gems + 2, gc.userInfo.favorAmount);
    }

    @Test
    public void seeMasterySets() throws Exception {
        start(server -> { });
        ((Quest) gc.quests.get("92")).rewardItemId = 201; // as the server may send it: "Full house" also gives a potted plant
        long cash = gc.userInfo.cash;
        // the third puppy, a mate bought from the habitat's details, reaches one of the two targets of "Cats and dogs"
        tapHabitatButton(Board.currentBoard().firstCellWithItemId(101), "Buy Mate");
        tap(last(s.game, AnimalActionConfirmationView.class), R.id.accepted_button);
        assertTrue(waitFor(() -> shown(MasterySetPartialDialogView.class)));
        assertEquals("1 / 2", text(last(s.game, MasterySetPartialDialogView.class), R.id.completion_percent_label));
        // placing a kitten bought in the market reaches the other: the set is complete and pays
        tap(s.game, R.id.market_button);
        MarketActivity market = follow(s.game, MarketActivity.class);
        tap(market, R.id.category_1_button);
        tapTile(market, "Kitten");
        follow(market, GameActivity.class);
        tap(ItemMoveView.instance(), R.id.confirm_button);
        assertTrue(waitFor(() -> shown(MasterySetCompleteDialogView.class)));
        // The mate costs 500, the kitten 800, and the completed set pays 500 back.
        assertEquals(cash - 500 - 800 + 500, gc.userInfo.cash);
        MasterySetPartialDialogView partial = last(s.game, MasterySetPartialDialogView.class);
        assertEquals("2 / 2", text(partial, R.id.completion_percent_label));
        tap(partial, R.id.go_to_collection_button);
        MasterySetActivity sets = follow(s.game, MasterySetActivity.class);
        // "Cats and dogs" is complete; "Full house" is in progress
        assertEquals("1 / 2", text(sets, R.id.progress_label));
        assertEquals(2, sets.getAdapter().getCount());
        tap(sets, R.id.in_progress_button);
        assertEquals(1, sets.getAdapter().getCount());
        assertEquals("Full house", sets.masterySets.get(0).title);
        // Lets the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        MasterySetRowView row = views(sets, MasterySetRowView.class).get(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_image_view).getVisibility()); // its reward item
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_3_view).getVisibility()); // one task
        tap(sets, R.id.complete_button);
        assertEquals("Cats and dogs", sets.masterySets.get(0).title);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter reuses the row, so each bind must set both visibilities again; the checks
        // below depend on that.
        assertSame(row, views(sets, MasterySetRowView.class).get(0)); // the row is used again
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_image_view).getVisibility()); // no reward item
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_3_view).getVisibility()); // two tasks
    }
}
