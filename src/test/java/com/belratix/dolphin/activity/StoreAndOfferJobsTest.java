/*
 * Drives the game's store and promotion screens end to end under Robolectric, each test starting a
 * GameSession whose server is set up by the lambda passed to start and closed by
 * try-with-resources. Small helpers find the topmost overlay on an activity, read a message
 * dialog's text, tap a model's sign on the board and walk the market into the gem store's earn
 * button. The tests check purchases from a sale dialog, the gem store and its refusal message, the
 * offer wall and its empty case, the licensing SDK's earn page and licence query, and promotion
 * ads on a billboard, a walking promoter and the neighbour list.
 */
package com.belratix.dolphin.activity;

import static com.misavik.petshop32.GameSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.promotion.view.PromotionAdSocialRowViewBase;
import com.belratix.base.util.StoreManager;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.SaleDialogView;
import com.beltetor.sdk.GetjarLicense;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.internal.Licensing;
import com.belratix.server.GameServerStandIn;
import com.misavik.petshop32.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Gems bought for money, the gem store, the offer wall, GetJar licences and promotions, through the game's screens. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndOfferJobsTest {
    /** The topmost overlay of the type over the page, or null. */
    private static <T extends View> T shown(Activity page, Class<T> type) {
        // Overlays are children of the content frame, and later children draw on top, so scanning
        // from the last child backwards returns the topmost one when several of the same type are
        // stacked.
        ViewGroup content = page.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        // A null result lets callers assert that an overlay has closed, as the tests do after
        // pressing a close or main button.
        return null;
    }

    /**
     * A MessageDialogView must be showing: if none is, shown returns null and this throws
     * NullPointerException instead of failing an assertion.
     */
    private static String message(Activity page) {
        return ((TextView) shown(page, MessageDialogView.class).findViewById(R.id.description_label)).getText().toString();
    }

    /** A finger tap on the board where the model's first sign is drawn. */
    private static void tap(GameSession s, DriveModel model) {
        // Only the first billboard of the model's view is used, so a view with no billboards fails
        // here with ArrayIndexOutOfBoundsException.
        BillboardPrimitive sign = (BillboardPrimitive) model.associatedView().billboardList()[0];
        s.tap(sign.billboardCenter());
    }

    @Test
    public void buyGemsFromSaleDialog() throws Exception {
        // The player gets one mandatory SaleNotice with a discount of 20, displayPts "10,50" and
        // an expiry one hour past now in epoch seconds; the test later expects the second buy
        // button to add 50 gems.
        try (GameSession s = GameSession.start(server -> server.player().putArray("mandatoryNotices").addObject().put("_class", "SaleNotice")
                .put("discount", 20).put("displayPts", "10,50").put("expiredTime", System.currentTimeMillis() / 1000 + 3600))) {
            // The sale dialog appears asynchronously after login, so the test polls for it instead
            // of checking once.
            assertTrue(GameSession.waitUntil(() -> shown(s.game, SaleDialogView.class) != null)); // the server's sale, at login
            SaleDialogView sale = shown(s.game, SaleDialogView.class);
            // Gem count before any purchase; the failed purchase below must leave it unchanged.
            int gems = GameContext.instance().userInfo.favorAmount;
            // StoreManager is not yet set to paid, so this purchase must fail with the failure
            // message.
            press(sale.findViewById(R.id.buy_button_1));
            assertEquals("Purchase failed. Please try again.", message(s.game));
            assertEquals(gems, GameContext.instance().userInfo.favorAmount);

            // With paid set, the second button's purchase succeeds; the finally block resets the
            // flag even if the wait times out, so later tests start unpaid.
            StoreManager.setPaid(true);
            try {
                press(sale.findViewById(R.id.buy_button_2));
                // The gems are credited asynchronously, so the test waits for the starting count
                // plus 50.
                assertTrue(GameSession.waitUntil(() -> GameContext.instance().userInfo.favorAmount == gems + 50));
            } finally {
                StoreManager.setPaid(false);
            }
            // The success dialog is read after the flag is reset, which the dialog does not depend
            // on.
            assertEquals("You got 50 gems!", message(s.game));
        }
    }

    @Test
    public void openGemStoreFromMarketAndShowOffersAction() throws Exception {
        // The player starts with zero gems, so any market item the test tries to buy is
        // unaffordable.
        try (GameSession s = GameSession.start(server -> server.player().with("userInfo").put("favorAmount", 0))) {
            press(s.game.findViewById(R.id.market_button));
            // The market button only starts an intent, so the test builds MarketActivity from that
            // intent itself and runs its setup.
            Activity market = Robolectric.buildActivity(MarketActivity.class, shadowOf(s.game).getNextStartedActivity()).setup().get();
            press(market.findViewById(R.id.favor_button));
            BuyGemsView store = shown(market, BuyGemsView.class);
            // The store's offers are laid out over two columns, whose child counts together must
            // be two.
            assertEquals(2, ((ViewGroup) store.findViewById(R.id.column01)).getChildCount() + ((ViewGroup) store.findViewById(R.id.column02)).getChildCount());
            press(store.findViewById(R.id.close_button));
            assertNull(shown(market, BuyGemsView.class));
            press(market.findViewById(R.id.category_97_button)); // the mistake: no gems for an Energy Treat
            // The item is found by its visible name, then its parent tile gives the buy button
            // that belongs to that item.
            ArrayList<View> tile = new ArrayList<View>();
            market.getWindow().getDecorView().findViewsWithText(tile, "Energy Treat", View.FIND_VIEWS_WITH_TEXT);
            press(((View) tile.get(0).getParent()).findViewById(R.id.item_button));
            // With zero gems the purchase is refused with this message.
            assertEquals("You need more gems.", message(market));
            // The refusal dialog's main button must leave the gem store open on the market.
            press(shown(market, MessageDialogView.class).findViewById(R.id.main_button));
            assertNotNull(shown(market, BuyGemsView.class));
        }
    }

    /** Market, its gem store, and "Earn free gems": the market, in front. */
    private static Activity pressEarnGems(GameSession s) {
        // Each call builds a new MarketActivity from the game's next started intent, so the caller
        // must not have taken that intent already.
        press(s.game.findViewById(R.id.market_button));
        Activity market = Robolectric.buildActivity(MarketActivity.class, shadowOf(s.game).getNextStartedActivity()).setup().get();
        press(market.findViewById(R.id.favor_button));
        // The market is returned so callers can check dialogs raised on it; a page this button
        // starts is read with nextPage.
        press(shown(market, BuyGemsView.class).findViewById(R.id.earn_favor_points_image_view));
        return market;
    }

    /** The page the game opens next. */
    private static Intent nextPage(GameSession s) {
        // One-element array so the lambda can store the intent; getNextStartedActivity removes an
        // intent from the queue, so once one is found it is kept and not read again.
        Intent[] page = new Intent[1];
        // The short-circuit skips the second read once page[0] is set; the assertion fails the
        // test if no page starts before waitUntil gives up.
        assertTrue(GameSession.waitUntil(() -> page[0] != null || (page[0] = shadowOf(s.game).getNextStartedActivity()) != null));
        return page[0];
    }

    @Test
    public void openOfferWall() throws Exception {
        try (GameSession s = GameSession.start()) {
            pressEarnGems(s);
            Intent page = nextPage(s);
            assertEquals(OfferActivity.class.getName(), page.getComponent().getClassName());
            // The offers URL comes from GameContext and must point at the session server's /offers
            // path.
            String url = GameContext.instance().offersHtml;
            assertTrue(url, url.startsWith("http://" + s.server.host() + "/offers"));
            // The controller is kept so the activity can be paused, stopped and destroyed at the
            // end.
            ActivityController<OfferActivity> offers = Robolectric.buildActivity(OfferActivity.class, page).setup();
            assertEquals(url, shadowOf((WebView) offers.get().findViewById(R.id.offer_view)).getLastLoadedUrl());
            // The page is fetched from the session's server directly to check that it carries the
            // expected offer text.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Try Puppy Park"));
            }
            press(offers.get().findViewById(R.id.close_button));
            // Closing the offer wall must start GameActivity again.
            assertEquals(GameActivity.class.getName(), shadowOf(offers.get()).getNextStartedActivity().getComponent().getClassName());
            // Runs the lifecycle down so the activity does not outlive the test.
            offers.pause().stop().destroy();
        }
    }

    @Test
    public void noOffersSaidOnTheMarket() throws Exception {
        // withdrawOffers leaves the server with no offers to report.
        try (GameSession s = GameSession.start(GameServerStandIn::withdrawOffers)) {
            Activity market = pressEarnGems(s);
            // The message must appear on the market, and the next check confirms the game activity
            // shows none.
            assertTrue(GameSession.waitUntil(() -> shown(market, MessageDialogView.class) != null));
            assertEquals("There are no current offers.  Please check back later!", message(market));
            assertNull(shown(s.game, MessageDialogView.class));
        }
    }

    @Test
    public void getJarEarnPageOpensOnFirstTap() throws Exception {
        // With an empty getJarInfo object in appConstants, the first tap on the earn button must
        // start an intent whose action is the SDK's EARN action.
        try (GameSession s = GameSession.start(server -> server.player().with("appConstants").putObject("getJarInfo"))) {
            pressEarnGems(s);
            assertEquals("com.beltetor.sdk.EARN", nextPage(s).getAction());
        }
    }

    @Test
    public void licensingGivesNoLicencesAndRefusesAnEmptyProductId() throws Exception {
        // Licensing is exercised directly, with no game session.
        Licensing licensing = new Licensing(new CommContext());
        CompletableFuture<List<GetjarLicense>> received = new CompletableFuture<List<GetjarLicense>>();
        // The callback receives a code and a list; completing the future hands the list to the
        // test thread, which waits at most five seconds.
        licensing.getLicense("com.misavik.petshop32.full", (code, licenses) -> received.complete(licenses));
        assertTrue(received.get(5, TimeUnit.SECONDS).isEmpty());
        try {
            // An empty product id must be refused synchronously with IllegalArgumentException: the
            // callback must never run and the line after the call must not be reached.
            licensing.getLicense("", (code, licenses) -> fail());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tapPromotionBillboardAndPromoter() throws Exception {
        // promote sets up the server with the promotion ads this test taps.
        try (GameSession s = GameSession.start(GameServerStandIn::promote)) {
            // Intents started by the promotion dialogs and menus are read from the application's
            // shadow rather than from the game activity's.
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // Tapping the billboard model's sign opens the promotion dialog.
            tap(s, PromotionAdBillboardModel.instance());
            press(shown(s.game, PromotionAdDialogView.class).findViewById(R.id.main_button));
            // Before the promoted app is installed, the dialog opens the server's install link for
            // ad 1.
            assertEquals("http://" + s.server.host() + "/install?ad=1", app.getNextStartedActivity().getDataString());
            assertNull(shown(s.game, PromotionAdDialogView.class));

            // A launcher activity registered for the promoted package makes the package manager
            // resolve it, so the next dialog must launch that activity instead of the install
            // link.
            ResolveInfo promoted = new ResolveInfo();
            promoted.activityInfo = new ActivityInfo();
            promoted.activityInfo.packageName = "com.example.puppypark";
            promoted.activityInfo.name = "com.example.puppypark.Main";
            shadowOf(s.game.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.puppypark"), promoted);
            PromoterAvatar[] promoter = new PromoterAvatar[1]; // it walks in with the data's avatar ad while the game runs
            assertTrue(GameSession.waitUntil(() -> {
                // Each poll advances the main looper by 100 ms so the scene's timers run and the
                // promoter can walk in; the scan keeps a shown PromoterAvatar found among the
                // scene's stars.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (DriveStar star : DriveEngine.currentScene.stars()) {
                    DriveModel m = star.getModel();
                    // A star that is not a shown promoter keeps the previous value, so later stars
                    // in the scan never clear a promoter already found.
                    promoter[0] = m instanceof PromoterAvatar && !((PromoterAvatar) m).hide() ? (PromoterAvatar) m : promoter[0];
                }
                return promoter[0] != null;
            }));
            tap(s, promoter[0]);
            assertEquals("Play Puppy Park!", ((TextView) shown(s.game, PromotionAdDialogView.class).findViewById(R.id.label_view)).getText().toString());
            press(shown(s.game, PromotionAdDialogView.class).findViewById(R.id.main_button));
            assertEquals("com.example.puppypark.Main", app.getNextStartedActivity().getComponent().getClassName());
            // Engagement reports reach the server asynchronously; the first must name ad 1 and the
            // dialog location.
            assertTrue(GameSession.waitUntil(() -> !s.server.engagements.isEmpty()));
            assertEquals("ad=1&location=dialog", s.server.engagements.get(0));

            press(s.game.findViewById(R.id.main_menu_button)); // the neighbour list's ad launches the app too
            // Each screen only starts an intent, so the test builds MainMenuActivity and then
            // SocialActivity from the application's next started intents, in that order.
            press(Robolectric.buildActivity(MainMenuActivity.class, app.getNextStartedActivity()).setup().get().findViewById(R.id.neighbors_button));
            ViewGroup list = Robolectric.buildActivity(SocialActivity.class, app.getNextStartedActivity()).setup().get().findViewById(R.id.friends_list_table);
            // The ad row is the last child of the friends list table.
            PromotionAdSocialRowViewBase ad = (PromotionAdSocialRowViewBase) list.getChildAt(list.getChildCount() - 1);
            assertEquals("Puppy Park: walk your pets with friends!", ad.description.getText().toString());
            press(ad.actionButton);
            assertEquals("com.example.puppypark.Main", app.getNextStartedActivity().getComponent().getClassName());
            // The second report, from the neighbour list, names ad 2 and carries no location.
            assertTrue(GameSession.waitUntil(() -> s.server.engagements.size() == 2));
            assertEquals("ad=2", s.server.engagements.get(1));
        }
    }
}
