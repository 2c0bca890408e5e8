/*
 * Exercises StormApi against a local test server started before each test and stopped after it,
 * with AppConfigBase.serverHost pointed at it. Every call goes through call(), which hands the API
 * a delegate that records the answer and pumps the main looper until the answer arrives. The tests
 * cover three cases. A login fills GameContext with typed objects, and a second login shows how
 * the offline cache and the system-data version work together. A login to a closed port reports a
 * connection error. applyChanges sends and empties the change queue.
 */
package com.belratix.dolphin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belratix.animal.model.Habitat;
import com.belratix.animal.model.UserAnimal;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.server.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.function.Consumer;

/** StormApi against the stand-in server: login into typed GameContext data, the offline cache, failures and syncs. */
@RunWith(RobolectricTestRunner.class)
public class StormApiTest {
    private GameServerStandIn server;
    private RootAppBase app;

    @Before
    public void startServer() throws Exception {
        server = GameServerStandIn.start();
        AppConfigBase.serverHost = server.host();
        app = (RootAppBase) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs an API call and waits (idling the UI thread) for its answer. */
    private static StormHashMap call(Consumer<StormApiRequestDelegate> api) throws InterruptedException {
        // A one-element array lets the lambda store the answer, since a captured local must be
        // effectively final.
        final StormHashMap[] result = new StormHashMap[1];
        api.accept(r -> result[0] = r);
        // Up to 10 seconds, idling the main looper every 5 ms so a delegate callback posted there
        // can run. No answer within that time fails "no answer".
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    @Test
    public void loginFillsGameContextWithTypedDataAndTheCacheKeepsTheSystemData() throws Exception {
        StormApi api = StormApi.instance();
        assertTrue(call(d -> api.login(app, d)).getBoolean("success"));
        GameContext gc = GameContext.instance();
        Item puppy = gc.items.get(101);
        assertEquals("Puppy", puppy.name);
        assertTrue(puppy.habitat instanceof Habitat);
        // Nested server data keeps its typed form: the habitat's upgrade table is still a
        // StormHashMap, read with getDictionary and getInt.
        assertEquals(1000, puppy.habitat.habitatUpgrades.getDictionary("1").getInt("upgradeCost"));
        assertEquals(5000, gc.userInfo.cash);
        assertEquals(0.8f, gc.appConstants.cameraSlope, 0f);
        assertEquals(Integer.valueOf(20), gc.levelSchedule.get(0));
        assertEquals(6, gc.board.getCells().size());
        assertTrue(gc.userAnimals.get("101") instanceof UserAnimal);

        // new system data: kept for the offline cache, which stores it
        assertEquals("1", api.cachedSystemDataVersion);
        assertTrue(GameContextOfflineCacheManager.instance().writeToDiskJackson(api.cachedJsonString));
        // Clearing the kept JSON lets the next assertions show that the second login did not set
        // it again.
        api.cachedJsonString = null;

        // same version: the server leaves the system data out, the cache has it
        app.preferences.edit().putString("systemDataVersion", "1").commit();
        StormHashMap again = call(d -> api.login(app, d));
        assertNull(again.get("items"));
        assertNull(api.cachedJsonString);
        // The disk cache still holds version "1" and the items as typed Item objects, but no
        // userInfo: it keeps system data, not the player's.
        StormHashMap cached = GameContextOfflineCacheManager.instance().readFromDiskJackson();
        assertEquals("1", cached.getString("systemDataVersion"));
        assertEquals("Puppy", ((Item) cached.getDictionary("items").get("101")).name);
        assertNull(cached.get("userInfo"));
    }

    @Test
    public void failedLoginShowsTheConnectionError() throws Exception {
        int closed;
        // Binding port 0 gets a free port from the OS, and closing the socket at once leaves a
        // port where connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        AppConfigBase.serverHost = "127.0.0.1:" + closed;
        Robolectric.buildActivity(S8Activity.class).setup();
        StormHashMap result = call(d -> StormApi.instance().login(app, d));
        // A refused connection still produces an answer the delegate receives. It is marked
        // success false and connectionError true rather than being dropped.
        assertTrue(StormApi.callSucceeded(result));
        assertFalse(result.getBoolean("success"));
        assertTrue(result.getBoolean("connectionError"));
        // Receiving the error shows nothing by itself; the connection overlay appears only once
        // processLoginResponse handles the result.
        assertFalse(ViewUtil.showingOverlay());
        ((AppBase) app).processLoginResponse(result);
        assertTrue(ViewUtil.showingOverlay());
    }

    @Test
    public void applyChangesSendsTheQueueAndEmptiesIt() throws Exception {
        call(d -> StormApi.instance().login(app, d));
        GameContext gc = GameContext.instance();
        ChangeEvent.FeedAnimal feed = new ChangeEvent.FeedAnimal();
        feed.itemId = 101;
        feed.time = gc.now();
        gc.addChangeEvent(feed);
        gc.userInfo.cash = 4200;
        // The check inside the lambda runs right after applyChanges returns, before any answer:
        // the queue is emptied when the request is sent.
        StormHashMap result = call(d -> {
            StormApi.instance().applyChanges(d);
            assertFalse(gc.hasChangeEvents());
        });
        assertTrue(result.getBoolean("success"));
        // The server's answer echoes the client's cash of 4200, set just before the call.
        assertEquals(4200, result.getInt("cash"));
        // The server's last received change is the event's CSV form followed by its
        // collectionItemId.
        assertEquals(feed.csv() + "," + feed.collectionItemId, server.receivedChanges.get(server.receivedChanges.size() - 1));
    }
}
