/*
 * Drives a live game session through Robolectric as a player would, with taps on board points,
 * button presses and waiting, then checks the shared user info, the change events, the dialogs
 * shown and the billboards left on the board. Each test opens a GameSession, sometimes after
 * editing the server's player data, and closes it through try-with-resources. The until and frames
 * helpers advance the main looper's clock and real time together, so the game loop and the
 * server's answers can progress. shown finds dialogs by walking the activity's view tree. The
 * game's singletons outlive a test, so clearLeftovers collects pending reward piles and bonuses,
 * and reflection reads private fields such as energy and the particle lists.
 */
package com.belratix.app.activity;

import static com.misavik.petshop32.GameSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belratix.animal.model.AnimalAvatar;
import com.belratix.animal.view.AnimalActionConfirmationView;
import com.belratix.animal.view.CollectionFoundDialogView;
import com.belratix.animal.view.HabitatDetailsView;
import com.belratix.animal.view.MasterySetPartialDialogView;
import com.belratix.animal.view.ZooRatingDialogView;
import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.MicroTappable;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.PlayerData;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.particleSys.ParticleEmitter;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;
import com.belratix.dolphin.view.FullScreenGuideOverlayView;
import com.belratix.dolphin.view.GuideOverlayView;
import com.belratix.dolphin.view.MicroTappableBillboardPrimitive;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.RedeemDialogView;
import com.belratix.dolphin.view.RewardBillboardPrimitive;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.misavik.petshop32.GameSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game screen, acted out as a player would: a habitat's details and its "Buy Mate", the shop rating, the
 * tutorial's first steps, random bonuses, the level-up refill, a server dialog's action, visitors, particles, and
 * a mate bought without the coins for it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenEventsTest {

    @Test
    public void tapHabitatForDetailsAndBuyMateThenCollectItsXp() throws Exception {
        try (GameSession s = GameSession.start()) {
            // clearLeftovers collects any floating piles first, so the cash and experience read
            // later move only by this test's own actions.
            UserInfo user = clearLeftovers();
            // Item 101 is the puppies' habitat; the cell is looked up before the purchase so its
            // animal count can be polled afterwards.
            Cell puppies = Board.currentBoard().firstCellWithItemId(101);
            AnimalActionConfirmationView confirm = openBuyMate(s);
            // The snapshot is taken after openBuyMate, because the feeding inside it has already
            // changed experience and its pile has been collected.
            long cash = user.cash;
            int xp = user.experience;
            int shownXp = user.displayExperience;
            press(confirm.findViewById(R.id.accepted_button));
            // The purchase completes over later frames, so the habitat is polled until it holds a
            // third puppy; the refusal test shows it starts with two.
            assertTrue(until(() -> puppies.numberOfAnimals(true) == 3));
            // 500 coins is the mate's price, and the refusal test shows that 499 is not enough.
            assertEquals(cash - 500, user.cash);
            assertEquals(101, ((ChangeEvent.BuyAnimal) lastEvent()).itemId);
            assertEquals(xp + 10 + 10, user.experience); // the puppy's, and the quest "Puppy love"'s (own 3 puppies)
            assertEquals("the XP floats over the habitat until tapped", shownXp + 10, user.displayExperience);
            // Display experience trails real experience by 10 here, so a 10-point pile is expected
            // to float; the loop keeps the last billboard with that value.
            RewardBillboardPrimitive pile = null;
            for (BillboardPrimitive b : billboards(InteractiveReward.instance().interactiveRewardDriveStar())) {
                pile = ((RewardBillboardPrimitive) b).value == 10 ? (RewardBillboardPrimitive) b : pile;
            }
            // Tapping the pile's centre collects it, which brings display experience up to the
            // full 20 and removes the billboard from the reward star.
            tapAt(s, pile.billboardCenter());
            assertEquals(shownXp + 20, user.displayExperience);
            assertTrue(!billboards(InteractiveReward.instance().interactiveRewardDriveStar()).contains(pile));
            // the third puppy completed "Own 3 Puppies" at once: a step of the set "Cats and dogs", and the quest "Puppy love"
            MasterySetPartialDialogView step = shown(s, MasterySetPartialDialogView.class);
            // The set's label counts completed steps out of its total, so one step of two reads "1
            // / 2".
            assertEquals("1 / 2", ((TextView) step.findViewById(R.id.completion_percent_label)).getText().toString());
            press(step.findViewById(R.id.close_button));
            // The quest dialog appears only after the set's dialog closes, so it is polled for
            // rather than read at once.
            assertTrue(until(() -> shown(s, QuestCompleteDialogView.class) != null));
        }
    }

    @Test
    public void notEnoughCoinsForAMate() throws Exception {
        try (GameSession s = GameSession.start()) {
            UserInfo user = clearLeftovers();
            // One coin short of the 500 a mate costs.
            user.cash = 499;
            AnimalActionConfirmationView confirm = openBuyMate(s);
            // The events are counted before the press, so the final check shows the refused
            // purchase queued no change event.
            int events = GameContext.instance().changeEvents.size();
            press(confirm.findViewById(R.id.accepted_button));
            // One second of game time lets the refusal dialog appear.
            frames(1);
            MessageDialogView refused = shown(s, MessageDialogView.class);
            assertEquals("You need more coins.", ((TextView) refused.findViewById(R.id.description_label)).getText().toString());
            // The habitat keeps its two puppies and no coins are taken.
            assertEquals(2, Board.currentBoard().firstCellWithItemId(101).numberOfAnimals(true));
            assertEquals(499, user.cash);
            assertEquals(events, GameContext.instance().changeEvents.size());
        }
    }

    @Test
    public void shopRatingShowsTheWeakestOfItsStars() throws Exception {
        try (GameSession s = GameSession.start()) {
            // No setup is needed: the session's default board already holds the animals and the
            // plant that the rating is judged on.
            press(s.game.findViewById(R.id.rating_button));
            ZooRatingDialogView rating = shown(s, ZooRatingDialogView.class);
            // level 2 asks for 2 kinds of animal (1: 2 stars), 1 baby (none: 1 star), 1 attraction point (a plant: 5), 6 expansions (none: 1)
            assertEquals(s.game.getString(R.string.improve_nursery), ((TextView) rating.findViewById(R.id.description_label)).getText().toString());
            assertEquals(225, GameContext.instance().userInfo.happiness);
            press(rating.findViewById(R.id.close_button));
            // shown returns null once the dialog is closed, because views collects only views that
            // are shown.
            assertNull(shown(s, ZooRatingDialogView.class));
        }
    }

    @Test
    public void tutorialFirstStepsGuideThePlayer() throws Exception {
        // The first step waits for item 101 to be fed with an arrow on it, and the second step
        // closes the tutorial.
        String steps = "[{\"message\": \"Your puppies are hungry. Tap them!\", \"action\": \"feedAnimal\", \"itemId\": 101, \"arrows\": [{\"x\": 2, \"z\": 2}]},"
                + " {\"message\": \"Well done! Your shop is open.\", \"duration\": -1, \"action\": \"close\"}]";
        try (GameSession s = GameSession.start(server -> {
            // Written into the server's player data before the session loads it, so the game
            // starts inside the tutorial.
            server.player().set("tutorialData", json(steps));
        })) {
            clearLeftovers();
            assertNotNull(shown(s, GuideOverlayView.class));
            // The main menu stays hidden while the tutorial guides the player.
            assertEquals(View.INVISIBLE, s.game.findViewById(R.id.main_menu_button).getVisibility());
            press(s.game.findViewById(R.id.rating_button));
            assertNull("no rating during the tutorial", shown(s, ZooRatingDialogView.class));
            // This point lands on the plant, which is not under the step's arrow, so the board
            // selects nothing.
            tap(s, 6.5f, 2.5f);
            assertNull("the plant is off the arrow", GameController.instance().selectedCell);
            tap(s, 3, 3);
            // Completing a step is recorded as a PerformAction change event, which performed looks
            // for in the event list.
            assertTrue(until(() -> performed("tutorialStep:1")));
            FullScreenGuideOverlayView done = shown(s, FullScreenGuideOverlayView.class);
            // One second of game time passes before the closing overlay is pressed.
            frames(1);
            press(done);
            assertTrue(performed("tutorialComplete"));
            // Once the tutorial completes, its data is cleared from the game context and the menu
            // button returns.
            assertNull(GameContext.instance().tutorialData);
            assertEquals(View.VISIBLE, s.game.findViewById(R.id.main_menu_button).getVisibility());
        }
    }

    @Test
    public void randomBonusCollectedByATap() throws Exception {
        // The server's app constants allow at most two random bonuses at once.
        try (GameSession s = GameSession.start(server -> server.player().with("appConstants").put("maxNumberMicroTappable", 2))) {
            UserInfo user = clearLeftovers();
            // the loop's check (every 10 s), run here: its timer and last-bonus time are static and keep the clock of earlier tests
            Field last = MicroTappable.class.getDeclaredField("previousMicroTappableTime");
            last.setAccessible(true);
            // Zeroing the last-bonus time makes the interval look long past, so the single update
            // call below places bonuses.
            last.setInt(MicroTappable.instance(), 0);
            MicroTappable.instance().update();
            List<BillboardPrimitive> bonuses = billboards(MicroTappable.instance().microTappableDriveStar());
            assertTrue(!bonuses.isEmpty());
            long cash = user.cash;
            int xp = user.experience;
            // The camera is centred on the bonus so that its billboard centre falls on screen and
            // the tap reaches it.
            DriveEngine.currentScene.focusCameraOnPoint(bonuses.get(0).getPosition());
            tapAt(s, bonuses.get(0).billboardCenter());
            // One bonus pays 10 coins and 1 experience point and is recorded as a MicroTappable
            // change event for tappable 1.
            assertEquals(cash + 10, user.cash);
            assertEquals(xp + 1, user.experience);
            assertEquals(1, ((ChangeEvent.MicroTappable) lastEvent()).tappableId);
            // Only the tapped bonus leaves the star; any others stay.
            assertEquals(bonuses.size() - 1, billboards(MicroTappable.instance().microTappableDriveStar()).size());
        }
    }

    @Test
    public void levelUpRefillsEnergy() throws Exception {
        // two experience points short of level 3
        try (GameSession s = GameSession.start(server -> ((ObjectNode) server.player().get("userInfo")).put("experience", 58).put("displayExperience", 58))) {
            // Six energy is spent first, so the refill on levelling up can be seen.
            PlayerData.instance().addToEnergy(-6);
            assertEquals(PlayerData.instance().maxEnergy() - 6, energy());
            tap(s, 3, 3); // feeding the puppies earns the two, in a pile over them that the player taps
            frames(1);
            // The pile holds the two missing points; collecting it crosses into level 3, and the
            // next second lets the level-up take effect.
            tapAt(s, billboards(InteractiveReward.instance().interactiveRewardDriveStar()).get(0).billboardCenter());
            frames(1);
            assertEquals("3", ((TextView) s.game.findViewById(R.id.level_label)).getText().toString());
            // Levelling up restores energy to its maximum.
            assertEquals(PlayerData.instance().maxEnergy(), energy());
            MessageDialogView message = shown(s, MessageDialogView.class);
            assertEquals(s.game.getString(R.string.level_up_message, 3), ((TextView) message.findViewById(R.id.description_label)).getText().toString());
        }
    }

    @Test
    public void serverDialogActionOpensTheMarketOnItsItem() throws Exception {
        // The test checks two things from the action: the market opens on category 6, and it shows
        // the Potted Plant item.
        try (GameSession s = GameSession.start(server -> server.player().putArray("mandatoryNotices").addObject()
                .put("_class", "MandatoryNotice").put("text", "New plants in the market!").put("hasButton", true)
                .put("buttonText", "Shop").put("action", "showMarket:6,0,i,201"))) {
            assertTrue(until(() -> shown(s, MessageDialogView.class) != null));
            assertEquals("Shop", ((TextView) shown(s, MessageDialogView.class).findViewById(R.id.main_button)).getText().toString());
            press(shown(s, MessageDialogView.class).findViewById(R.id.main_button));
            // Robolectric does not launch started activities, so the recorded intent is read back
            // here and the market is built from it by hand on the next lines.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MarketActivity.class.getName(), intent.getComponent().getClassName());
            MarketActivity market = Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
            assertEquals(6, market.currentCategory);
            boolean plantShown = false;
            for (TextView label : views(market.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
                // contentEquals compares the label's CharSequence text without converting it to a
                // String first.
                plantShown |= label.getId() == R.id.name_label && "Potted Plant".contentEquals(label.getText());
            }
            assertTrue(plantShown);
        }
    }

    /** A server notice's page links back to the game with nothing asked of it: the notice takes the link and stays. */
    @Test
    public void serverNoticePageLinkWithoutAQueryIsTaken() throws Exception {
        // The notice shows an HTML link to a relative path and a page address on the test server's
        // host.
        try (GameSession s = GameSession.start(server -> server.player().putArray("mandatoryNotices").addObject()
                .put("_class", "MandatoryNotice").put("html", "<a href=\"/delegate\">Back to the shop</a>").put("hasButton", true)
                .put("url", "http://" + server.host() + "/"))) {
            assertTrue(until(() -> shown(s, MandatoryDialogView.class) != null));
            WebView page = (WebView) shown(s, MandatoryDialogView.class).findViewById(R.id.web_view);
            // the player taps the link: the page's web view asks the notice whether it takes the address
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://" + s.server.host() + "/delegate"));
            press(shown(s, MandatoryDialogView.class).findViewById(R.id.main_button));
            // The notice stays until its own button is pressed, and then it is gone.
            assertNull(shown(s, MandatoryDialogView.class));
        }
    }

    /** A server dialog pays coins into a quest's task: short of them the player is offered them and the task waits, else they are taken. */
    @Test
    public void serverDialogActionPaysCoinsIntoAQuestTask() throws Exception {
        try (GameSession s = GameSession.start(server -> {
            server.player().with("userInfo").put("cash", 100);
            ArrayNode notices = server.player().putArray("mandatoryNotices");
            // Two identical notices are queued, so that after the first is answered with too few
            // coins, the second can be answered again with enough.
            for (int i = 0; i < 2; i++) {
                notices.addObject().put("_class", "MandatoryNotice").put("text", "Pay the salon's supplies!").put("hasButton", true)
                        .put("buttonText", "Pay").put("action", "spendCash:150:3:1");
            }
        })) {
            UserInfo user = GameContext.instance().userInfo;
            Quest supplies = (Quest) GameContext.instance().quests.get("3");
            assertTrue(until(() -> shown(s, MessageDialogView.class) != null));
            press(shown(s, MessageDialogView.class).findViewById(R.id.main_button));
            // With 100 coins against the 150 asked, a coin offer is shown instead, and nothing is
            // taken or completed.
            RedeemDialogView offer = shown(s, RedeemDialogView.class);
            assertEquals("1,000 Coins", ((TextView) offer.findViewById(R.id.offer_title_label)).getText().toString());
            assertEquals(100, user.cash);
            assertFalse(QuestManager.instance().isCompletedQuest(supplies));

            // Cash is set directly, so the second notice finds enough coins.
            user.cash = 5000;
            // Closing the offer lets the second queued notice show.
            press(offer.closeButton);
            assertTrue(until(() -> shown(s, MessageDialogView.class) != null));
            press(shown(s, MessageDialogView.class).findViewById(R.id.main_button));
            assertTrue(QuestManager.instance().isCompletedQuest(supplies));
            assertEquals("the quest's 200 coins for the 150 paid", 5000 - 150 + 200, user.cash);
        }
    }

    @Test
    public void visitorsComeInByTheDoorAndWalkTheFloorToTheAnimals() throws Exception {
        // six walkway tiles: the shop draws 0.2 visitors a tile (the ad's promoter counts as one); no pause between visitors
        try (GameSession s = GameSession.start(server -> {
            ObjectNode board = (ObjectNode) server.player().get("board");
            // Four cells of item 205 are appended to the board's serialized cells; they are the
            // extra walkway tiles the comment above counts.
            board.put("serializedCells", board.get("serializedCells").asText() + ";1080,1080,205,0,0,0,0;1200,1080,205,0,0,0,0;1080,1200,205,0,0,0,0;1200,1200,205,0,0,0,0");
            server.player().with("appConstants").put("baseAvatarFrequency", 0);
        })) {
            List<AnimalAvatar> visitors = new ArrayList<AnimalAvatar>();
            // Every 50 ms poll adds each walking avatar that is not the promoter, for up to 8
            // seconds; only the first one added is followed.
            assertTrue(until(() -> {
                for (DriveStar star : DriveEngine.currentScene.stars()) {
                    if (star.getModel() instanceof Avatar && ((Avatar) star.getModel()).walking() && !((Avatar) star.getModel()).isPromoter()) {
                        visitors.add((Avatar) star.getModel());
                    }
                }
                return !visitors.isEmpty();
            }, 8000));
            AnimalAvatar visitor = visitors.get(0);
            assertEquals("in the first seconds after a board switch a visitor is neither boy nor girl", "mascot", visitor.avatarType);
            assertTrue("at the door in the left wall", visitor.x < 1 && visitor.z == 5);
            // While the visitor walks, its position is checked every 100 ms against the board: an
            // item cell under it would fail the test, because until with a false predicate only
            // waits.
            while (visitor.walking()) {
                assertNull("around the items", Board.currentBoard().getCell(Vertex.make(visitor.x, 0, visitor.z)));
                until(() -> false, 100);
            }
            // A walk ends with the visitor kneeling or pondering next to the puppies.
            assertTrue(visitor.state == AnimalAvatar.AvatarState.Kneel || visitor.state == AnimalAvatar.AvatarState.Ponder);
            assertTrue("beside the puppies", Math.abs(visitor.x - 3) <= 2 && Math.abs(visitor.z - 3) <= 2);
        }
    }

    @Test
    public void particleShownWhenAnAnimalIsFed() throws Exception {
        try (GameSession s = GameSession.start()) {
            clearLeftovers();
            Cell puppies = Board.currentBoard().firstCellWithItemId(101);
            // Before feeding, the last billboard of the cell's view is not a particle effect, so
            // particle returns null.
            assertNull(particle(puppies));
            tap(s, 3, 3);
            assertTrue(until(() -> particle(puppies) != null));
            assertTrue(lastEvent() instanceof ChangeEvent.FeedAnimal);
            // the engine's frames draw the effect: its emitter makes particles frame after frame, until its one cycle ends
            ParticleEmittersBillboardPrimitive effect = particle(puppies);
            List<Integer> counts = new ArrayList<Integer>();
            // add always returns true, so each poll records the current particle count and the
            // wait ends only when the effect ends or leaves the cell.
            assertTrue(until(() -> counts.add(particles(effect)) && (effect.isEnded() || particle(puppies) == null)));
            // More than five distinct counts and a peak of at least ten show that particles were
            // made and retired over many frames, not in a single burst.
            assertTrue(counts.toString(), effect.isEnded() && counts.stream().distinct().count() > 5 && counts.stream().mapToInt(n -> n).max().getAsInt() >= 10);
            assertEquals(0, particles(effect));
            // maxParticleDuration is waited out in seconds, plus one, before the effect leaves the
            // cell's billboards.
            frames(GameContext.instance().appConstants.maxParticleDuration + 1);
            assertNull(particle(puppies));
        }
    }

    @Test
    public void collectionPartFoundByAnActionIsShownAndStored() throws Exception {
        // a level 4 player whose every action finds a Red Collar of the "Pet Collars" collection
        try (GameSession s = GameSession.start(server -> {
            ((ObjectNode) server.player().get("userInfo")).put("experience", 150).put("displayExperience", 150);
            // A frequency of 1.0 for part 1001 makes every action find it.
            server.player().putObject("ensemblePartFrequencies").put("1001", 1.0);
        })) {
            clearLeftovers();
            tap(s, 3, 3); // feeds the puppies
            assertTrue(until(() -> shown(s, CollectionFoundDialogView.class) != null));
            assertEquals(1001, ((ChangeEvent.FeedAnimal) lastEvent()).collectionItemId);
            assertEquals("Pet Collars", ((TextView) shown(s, CollectionFoundDialogView.class).findViewById(R.id.name_label)).getText().toString());
            // The part reaches storage after the dialog, so storage is polled.
            assertTrue(until(() -> BoardManager.instance().numberOfItemsInStorage(1001) == 1));
        }
    }

    /** Nothing of these tests is left lying on the board for the next ones. */
    @After
    public void pickUpLeftovers() {
        clearLeftovers();
    }

    /** Rewards and bonuses left on the board by earlier tests (the game's singletons outlive a test) are picked up. */
    private static UserInfo clearLeftovers() {
        // Collecting the piles credits their rewards at once, so the next test does not find a
        // pile under its taps.
        InteractiveReward.instance().instantlyCollectAll();
        // billboards returns a fresh list, so collecting a bonus, which removes it from the star,
        // does not disturb this loop.
        for (BillboardPrimitive bonus : billboards(MicroTappable.instance().microTappableDriveStar())) {
            MicroTappable.instance().collect((MicroTappableBillboardPrimitive) bonus);
        }
        return GameContext.instance().userInfo;
    }

    private static JsonNode json(String text) {
        // Jackson's checked IOException is rethrown unchecked, so the JSON string can be built
        // inline inside a server setup lambda.
        try {
            return new ObjectMapper().readTree(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean performed(String action) {
        for (ChangeEvent event : GameContext.instance().changeEvents) {
            if (event instanceof ChangeEvent.PerformAction && action.equals(((ChangeEvent.PerformAction) event).action)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the hungry puppies (they are fed), taps them again for their details and asks for a mate. */
    private static AnimalActionConfirmationView openBuyMate(GameSession s) throws InterruptedException {
        // The first tap on the hungry puppies feeds them; only the second, after the pile is
        // cleared, opens their details.
        tap(s, 3, 3);
        frames(1);
        clearLeftovers(); // the feeding's experience pile may lie under the finger
        tap(s, 3, 3);
        HabitatDetailsView details = HabitatDetailsView.instance();
        assertTrue(details.showing());
        TextView button = details.findViewById(R.id.button);
        assertEquals("Buy Mate", button.getText().toString());
        press(button);
        AnimalActionConfirmationView confirm = shown(s, AnimalActionConfirmationView.class);
        assertEquals("Would you like to buy one Puppy?", ((TextView) confirm.findViewById(R.id.buy_label)).getText().toString());
        return confirm;
    }

    private static ParticleEmittersBillboardPrimitive particle(Cell cell) {
        BillboardPrimitive[] list = cell.associatedView().billboardList();
        // The particle effect is taken to be the cell view's last billboard; the cast fails if
        // that slot holds another kind.
        return (ParticleEmittersBillboardPrimitive) list[list.length - 1];
    }

    /** The particles the effect's emitters have alive (none once it is freed). */
    @SuppressWarnings("unchecked")
    private static int particles(ParticleEmittersBillboardPrimitive effect) {
        try {
            Field emitters = ParticleEmittersBillboardPrimitive.class.getDeclaredField("emitters");
            Field particles = ParticleEmitter.class.getDeclaredField("particles");
            emitters.setAccessible(true);
            particles.setAccessible(true);
            int alive = 0;
            // A freed effect has no emitter list, which this treats as zero particles alive.
            for (ParticleEmitter emitter : emitters.get(effect) == null ? new ArrayList<ParticleEmitter>() : (List<ParticleEmitter>) emitters.get(effect)) {
                alive += ((List<?>) particles.get(emitter)).size();
            }
            return alive;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int energy() throws Exception {
        // The energy field is private, so it is read by reflection rather than through
        // PlayerData's own methods.
        Field energy = PlayerData.class.getDeclaredField("energy");
        energy.setAccessible(true);
        return energy.getInt(PlayerData.instance());
    }

    /** Touches the board at a board point (in cells) as a finger would. */
    private static void tap(GameSession s, float x, float z) {
        // Board points lie on the ground plane, so the height is 0; the x and z values are in
        // cells, as in 3, 3 for the puppies.
        tapAt(s, Vertex.make(x, 0, z));
    }

    private static void tapAt(GameSession s, Vertex v) {
        s.tap(v);
        // Idling the main looper runs the work that the tap posted, so its effects are visible
        // when tapAt returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the game run for that long (its loop, its clock, the server's answers). */
    private static void frames(int seconds) throws InterruptedException {
        // The predicate never holds, so this waits the whole span, in the same 50 ms steps.
        until(() -> false, seconds * 1000);
    }

    /** Lets the game run until done holds, 15 s at most; whether it does. */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        return until(done, 15000);
    }

    private static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        // Each step advances the looper's clock by 50 ms and sleeps 50 ms of real time, so posted
        // work and the game's own threads progress together; the default 15000 ms allows 300 steps
        // at most.
        for (long t = 0; !done.getAsBoolean() && t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The predicate is checked once more after the loop, so a condition that comes true on the
        // last step still counts.
        return done.getAsBoolean();
    }

    private static List<BillboardPrimitive> billboards(DriveStar star) {
        return billboards(star, new ArrayList<BillboardPrimitive>());
    }

    private static List<BillboardPrimitive> billboards(DriveStar star, List<BillboardPrimitive> out) {
        // The list is cleared before filling, and empty slots in the star's billboard array are
        // skipped.
        out.clear();
        for (BillboardPrimitive b : star.billboardList()) {
            if (b != null) {
                out.add(b);
            }
        }
        return out;
    }

    private static ChangeEvent lastEvent() {
        List<ChangeEvent> events = GameContext.instance().changeEvents;
        // This assumes at least one event has been recorded; an empty list throws.
        return events.get(events.size() - 1);
    }

    /** The topmost view of that type over the page, or null. */
    private static <T extends View> T shown(GameSession s, Class<T> type) {
        List<T> found = views(s.game.getWindow().getDecorView(), type, new ArrayList<T>());
        // The tree is walked depth-first, with earlier children before later ones, and later
        // children are drawn over earlier ones, so the last match is treated as topmost.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        // isShown is true only when the view and all its ancestors are visible, so hidden or
        // closed dialogs are not collected.
        if (type.isInstance(root) && root.isShown()) {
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
