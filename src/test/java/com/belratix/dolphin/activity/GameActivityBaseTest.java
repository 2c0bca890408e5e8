/*
 * Drives a GameActivity through Robolectric against a server started by GameServerStandIn. The
 * activity is created with the title screen on top of rootViewGroup, then started, resumed and
 * made visible. The main looper is then idled until AppBase reports hasLoaded. After login the
 * test checks that the HUD shows the player's cash. It then calls the mode setters one after
 * another and asserts game.mode, the display state and the menus' visibility after each call.
 * Last, it shows an animated label and checks that the label leaves the root once looper time
 * passes. The server is stopped in a finally block, so a failed assertion still shuts it down.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.AppConfigBase;
import com.belratix.dolphin.activity.GameActivityBase.GameDisplayState;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.TitleScreenView;
import com.belratix.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** The game screen: it logs in behind its title screen, fills the HUD, and switches the board's modes and menus. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityBaseTest {
    @Test
    public void logsInThenSwitchesModes() throws Exception {
        GameServerStandIn server = GameServerStandIn.start();
        try {
            // Points the app's static server host at the server just started; it is set before the
            // activity is built, so everything the activity does after create() sees it.
            AppConfigBase.serverHost = server.host();
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
            GameActivity game = controller.get();
            ViewGroup root = game.rootViewGroup;
            // Right after create(), before start(), the last child of the root, the one drawn on
            // top, must be the title screen.
            assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof TitleScreenView);
            controller.start().resume().visible();
            // Polls for at most 10 seconds of wall-clock time: each pass runs the main looper's
            // queued work, then sleeps 5 ms. The loop ends as soon as hasLoaded is true, and the
            // assertion below turns a timeout into a failure.
            for (long end = System.currentTimeMillis() + 10000; !AppBase.instance().hasLoaded && System.currentTimeMillis() < end; Thread.sleep(5)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(AppBase.instance().hasLoaded);
            assertTrue(!(root.getChildAt(root.getChildCount() - 1) instanceof TitleScreenView));
            // The cash button shows the cash as plain decimal text, so cash of 1500 would read
            // "1500".
            assertEquals(String.valueOf(GameContext.instance().userInfo.cash), ((TextView) game.findViewById(R.id.cash_button)).getText().toString());

            // The mode setters take a View argument and are passed null here. Move mode sets mode
            // 10, switches to the Design state and shows the edit menu.
            game.setMoveMode(null);
            assertEquals(10, game.mode);
            assertEquals(GameDisplayState.Design, game.displayState());
            assertEquals(View.VISIBLE, game.findViewById(R.id.edit_menu_view).getVisibility());
            assertTrue(game.inMovingEditingMode());
            // Sell mode sets mode 8 and marks the sell button as selected.
            game.setSellMode(null);
            assertEquals(8, game.mode);
            assertTrue(game.findViewById(R.id.edit_sell_button).isSelected());
            // Leaving edit mode sets mode 0 and the Home state, and swaps the edit menu for the
            // tool menu.
            game.exitEditMode(null);
            assertEquals(0, game.mode);
            assertEquals(GameDisplayState.Home, game.displayState());
            assertEquals(View.GONE, game.findViewById(R.id.edit_menu_view).getVisibility());
            assertEquals(View.VISIBLE, game.findViewById(R.id.tool_menu_view).getVisibility());

            // Market mode is 6, and its tabs start out visible.
            game.setMarketMode();
            assertEquals(6, game.mode);
            assertTrue(game.isMarketTabMode() && game.marketTabVisible());
            // Minimizing only hides the tabs; leaving market-tab mode is checked after setMode(0).
            game.minimizeMarketTabs();
            assertTrue(!game.marketTabVisible());
            game.setMode(0);
            assertTrue(!game.isMarketTabMode());

            // The child count before the label, so the test can check that the label adds exactly
            // one container.
            int children = root.getChildCount();
            game.showAnimatedLabel(Arrays.asList(5L, 2130837581L, 0L, 2130837708L), Vertex.make(1, 0, 1));
            assertEquals(children + 1, root.getChildCount());
            // The container added for this four-value list holds two child views.
            assertEquals(2, ((ViewGroup) root.getChildAt(children)).getChildCount());
            // Two seconds of main-looper clock lets the label run out, after which its container
            // is removed and the child count returns to the earlier value.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(children, root.getChildCount());
        } finally {
            server.stop();
        }
    }
}
