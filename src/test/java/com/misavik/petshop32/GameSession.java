package com.misavik.petshop32;

import static com.misavik.petshop32.GameSession.press;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.AppConfigBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.server.GameServerStandIn;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** For the start and the tests: the stand-in server, and the game screen launched as Android would, logged in and loaded. */
public final class GameSession implements AutoCloseable {
    public final GameServerStandIn server;
    public final ActivityController<GameActivity> controller;
    public final GameActivity game;

    private GameSession(GameServerStandIn server) {
        this.server = server;
        // Set before setup(), which runs create, start and resume, so any request the game makes
        // during them goes to this server's port.
        AppConfigBase.serverHost = server.host();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // setup() can return before the server's answers are handled, so the main looper is pumped
        // here for up to 10 s.
        if (!waitUntil(() -> AppBase.instance().hasLoaded)) {
            throw new IllegalStateException("the game did not load");
        }
    }

    public static GameSession start() throws IOException {
        return start(server -> { });
    }

    /**
     * As start(), with the server's data prepared first (e.g. a player who last came yesterday). Random bonuses and
     * collection finds are off unless prepare turns them on: a bonus dropped under a finger would take the tap meant for
     * the board, and a find's dialog would cover the page a test reads.
     */
    public static GameSession start(Consumer<GameServerStandIn> prepare) throws IOException {
        GameServerStandIn server = GameServerStandIn.start();
        server.player().with("appConstants").put("maxNumberMicroTappable", 0);
        server.player().putObject("ensemblePartFrequencies");
        // prepare runs after the defaults above, so it can override them, and before the game is
        // built, so the first login carries its data.
        prepare.accept(server);
        return new GameSession(server);
    }

    /** The server's player has a kitten habitat with that many kittens, at (8, 8) or in storage. */
    public static void kittens(GameServerStandIn server, int count, boolean stored) {
        // Only the next login sends this data, so call it from start's prepare for the kittens to
        // be there when the game loads.
        ObjectNode board = (ObjectNode) server.player().get("board");
        if (stored) {
            server.player().with("storedItems").putObject("102").put("_class", "UserItem").put("itemId", 102).put("count", 1);
        } else {
            // 960 is 8 cells of 120 units, the cell size the server uses for floor tiles. The
            // leading ';' separates this cell from the ones already there.
            board.put("serializedCells", board.get("serializedCells").asText() + ";960,960,102,0,0,0,0");
        }
        server.player().with("userAnimals").putObject("102").put("_class", "UserAnimal").put("itemId", 102).put("count", count).put("habitatLevel", 1);
    }

    /** Runs the main thread's work (and lets the server's answers arrive) until done holds, 10 s at most. */
    public static boolean waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // With the flag set, each later sleep throws at once, so the loop keeps idling
                // without a pause until done holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    /** A player's press on a view: only a view that is shown and enabled can be pressed. */
    public static void press(View view) {
        // performClick calls the listener even on a hidden or disabled view, so this check limits
        // tests to presses a player could make.
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("not pressable: " + view);
        }
        view.performClick();
    }

    /** A finger's tap (down, then up) on the board at that board point (in cells), through the camera. */
    public void tap(Vertex point) {
        // This needs DriveEngine.currentScene, which is only there once the game has loaded.
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(point);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up use the same point and time 0, so the handler sees a tap with no
            // movement and no duration.
            game.getGLView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
        }
    }

    @Override
    public void close() {
        // stop(0) closes the server at once, without waiting for exchanges still in progress.
        server.stop();
    }
}
