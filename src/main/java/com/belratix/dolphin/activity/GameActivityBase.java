/*
 * Runs the game screen, layering the board's GL view, the inflated HUD layout and any subclass
 * overlays in one RelativeLayout. Until the app reports it has loaded, a title screen covers them;
 * initialize() then removes it and starts a repeating header refresh on the game loop. onResume
 * logs in once per application instance and otherwise resumes the game. The int mode set by the
 * mode setters decides what board taps do, and setMode(0) returns the menus to the Home display
 * state. Quest notifications, purchase results and the periodic timer all end in refreshHeader,
 * which reads coins, gems and experience from GameContext's user info.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltetor.sdk.GetjarClient;
import com.beltetor.sdk.GetjarConnectionCallbacks;
import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.FpsTracker;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.TitleScreenView;

import java.util.List;

/**
 * The game screen: the board's GL view under the HUD (header with coins, gems, level, XP and rating, the tool and
 * edit menus, the visitor header), the title screen while logging in, and the game mode the board's taps act in
 * (0 normal, 1 plow, 2 plant, 3 harvest, 6 place a market item, 8 sell, 9 unstore, 10 move, 11 fertilize,
 * 16 start contracts, 23 place a cross-bred baby).
 */
public class GameActivityBase extends S8Activity implements QuestManager.NotificationObserver {
    /**
     * Home shows the tool menu. Design and Unstore only hide the tool menu and the storage
     * thumbnail in setDisplayState, so any view they need must be shown by an override or by the
     * caller.
     */
    public enum GameDisplayState { Home, Design, Unstore }

    /** The application that was asked to log in (once per application, by its game screen). */
    private static RootAppBase loggedInApp;

    /**
     * The editing and placing checks below test specific values, so a new mode counts as neither
     * until it is added to their lists.
     */
    public int mode;
    public Cell selectedCell;
    /**
     * Also published as AppBase's eaglView in onCreate.
     */
    public GLView glview;
    /**
     * True from onResume until onPause; isActive returns it.
     */
    public boolean active;
    public View topHeaderView, utilityMenuView, visitorHomeButton;
    protected View contentView;
    protected ViewGroup rootViewGroup;
    protected Button exitMarketModeButton, modeActionButton, favorButton;
    protected View editSellButton, editMoveButton, toolMenuView, modeActionMenuView, cameraButton, levelButton;
    protected S8ImageView marketMenuItemImageView;
    /**
     * Changed only by showToolMenu and hideToolMenu. setDisplayState changes the tool menu's
     * visibility without updating this flag.
     */
    protected boolean toolMenuOpen;
    /**
     * The gem count last written to the favor button by refreshHeader.
     */
    protected int oldFavorValue;
    /**
     * The item chosen for placing or unstoring. placingItem loads it in modes 6, 9 and 23, and the
     * storage thumbnail shows it.
     */
    protected int currentItemId;
    protected String currentHint;
    protected GetjarClient getjar;
    protected Intent _pendingResolutionIntent;
    /** GetJar's callbacks: once the client has connected, the earn page asked for opens. */
    protected Object backgroundListener;
    /**
     * Opens the earn page only if showingEarn was set before the connection completed; a
     * connection without that request does nothing.
     */
    protected GetjarConnectionCallbacks onConnectionListener = new GetjarConnectionCallbacks() {
        public void onConnected() {
            if (showingEarn) {
                showGetJar();
            }
        }
    };
    private View editMenuView, friendMenuView, visitorHeader, topHeaderMainView, navigationView, infoMessageView;
    private S8ImageView storageItemImageView;
    private TitleScreenView titleScreen;
    private GameDisplayState displayState = GameDisplayState.Home;
    /**
     * movingItem makes inMovingEditingMode true whatever the mode. showingEarn gates the earn page
     * both in the connection callback and in onActivityResult.
     */
    private boolean movingItem, showingEarn;
    /**
     * Kept as a single instance so that showInfoMessage can cancel a pending hide before posting a
     * new one.
     */
    private final Runnable hideInfoMessage = new Runnable() {
        public void run() {
            infoMessageView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate() {
        super.onCreate();
        // The GL view is added first, so the HUD, the overlays and the title screen added after it
        // draw over the board.
        rootViewGroup = new RelativeLayout(this);
        glview = new GLView(this);
        glview.orientation = getResources().getConfiguration().orientation;
        glview.inputHandler = GameInputHandler.instance();
        AppBase.instance().eaglView = glview;
        // -1 is MATCH_PARENT for both width and height.
        rootViewGroup.addView(glview, new ViewGroup.LayoutParams(-1, -1));
        // Inflated against the root but not attached, so the layout's own root params become
        // RelativeLayout params when it is added on the next line.
        contentView = S8LayoutInflater.getInflater(this).inflate(R.layout.main_activity, rootViewGroup, false);
        rootViewGroup.addView(contentView);
        // Must run before addOtherViews and initialize, because they use the view fields it fills
        // (setMode(0), for example, hides modeActionMenuView).
        initializeContentView();
        addOtherViews(rootViewGroup);
        setContentView(rootViewGroup);
        // Registers this screen as a quest observer; onDestroy removes it again.
        setUpDelegate();
        // If the app has already loaded, for instance when the activity is recreated, the HUD is
        // set up at once. Otherwise the full-screen title view stays on top until initialize runs.
        if (RootAppBase.instance().hasLoaded) {
            initialize();
        } else {
            titleScreen = new TitleScreenView(this);
            rootViewGroup.addView(titleScreen, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /** Finds the HUD's views and wires the buttons the layout does not. */
    protected void initializeContentView() {
        topHeaderView = contentView.findViewById(R.id.top_header_view);
        topHeaderMainView = contentView.findViewById(R.id.top_header_main_view);
        visitorHeader = contentView.findViewById(R.id.visitor_header);
        visitorHomeButton = contentView.findViewById(R.id.visitor_home_button);
        friendMenuView = contentView.findViewById(R.id.friend_menu_view);
        navigationView = contentView.findViewById(R.id.navigation_view);
        toolMenuView = contentView.findViewById(R.id.tool_menu_view);
        modeActionMenuView = contentView.findViewById(R.id.mode_action_menu_view);
        modeActionButton = (Button) contentView.findViewById(R.id.mode_action_button);
        marketMenuItemImageView = (S8ImageView) contentView.findViewById(R.id.market_menu_item_image_view);
        exitMarketModeButton = (Button) contentView.findViewById(R.id.exit_market_mode_button);
        editMenuView = contentView.findViewById(R.id.edit_menu_view);
        editMoveButton = contentView.findViewById(R.id.edit_move_button);
        editSellButton = contentView.findViewById(R.id.edit_sell_button);
        storageItemImageView = (S8ImageView) contentView.findViewById(R.id.storage_item_image_view);
        favorButton = (Button) contentView.findViewById(R.id.favor_button);
        cameraButton = contentView.findViewById(R.id.camera_button);
        infoMessageView = contentView.findViewById(R.id.info_message_view);
        onClick(R.id.market_button, new Runnable() { public void run() { showMarket(); } });
        // The mode action button opens the market just as the market button does.
        onClick(R.id.mode_action_button, new Runnable() { public void run() { showMarket(); } });
        onClick(R.id.quest_manager_button, new Runnable() { public void run() { questManagerButtonTapped(); } });
        onClick(R.id.main_menu_button, new Runnable() { public void run() {
            AppBase.jumpToPage("MainMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound); } });
        onClick(R.id.camera_button, new Runnable() { public void run() {
            startActivity(CallCenter.getActivityIntent(GameActivityBase.this, "ScreenShotActivity"), 0, 0); } });
        // Toggles the game list: if it is visible now, it is hidden, and otherwise it is shown.
        onClick(R.id.misavik_button, new Runnable() { public void run() {
            showMisaVikView(contentView.findViewById(R.id.game_app_list).getVisibility() != View.VISIBLE); } });
        onClick(R.id.avatar_image_view, new Runnable() { public void run() {
            startActivity(CallCenter.getActivityIntent(GameActivityBase.this, "VisitingActivity"), R.anim.slide_up, AppBase.menuSlideOutSound); } });
    }

    /**
     * Looks the id up in contentView, so every id passed here has to exist in the main_activity
     * layout for the listener to be set.
     */
    private void onClick(int id, final Runnable action) {
        contentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action.run();
            }
        });
    }

    /** Hook: the game adds its own overlays (detail bubbles) to the screen's root. */
    public void addOtherViews(ViewGroup view) {
    }

    /**
     * Protected so that subclasses can register more observers; the matching removal happens in
     * onDestroy.
     */
    protected void setUpDelegate() {
        QuestManager.instance().addObserver(this);
    }

    /** Once the login is processed: the title screen goes, the HUD shows the player and keeps itself current. */
    public void initialize() {
        // titleScreen is null when the app had already loaded at creation, and then only the
        // removal is skipped.
        if (titleScreen != null) {
            rootViewGroup.removeView(titleScreen);
            titleScreen = null;
        }
        // Mode 0 hides the market item button and restores the Home display state before the
        // header is filled.
        setMode(0);
        showAvatar(GameContext.instance().userInfo.avatar);
        refreshHeader();
        updateKarmaBar();
        GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivity.refreshHeader", new Runnable() {
            public void run() {
                refreshHeader();
            }
        }, 0, 0.5, true), true);
        AppBase.instance().showDialogOnLogin();
    }

    /** The game logs in when its screen first shows. */
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        RootAppBase app = RootAppBase.instance();
        // loggedInApp is static, so login runs only on the first resume with a given application
        // instance. A recreated screen with the same app resumes the game instead, and a resume
        // before loading has finished does nothing more.
        if (loggedInApp != app) {
            loggedInApp = app;
            app.login();
        } else if (app.hasLoaded) {
            GameController.instance().gameResumed();
            refreshHeader();
            AppBase.instance().showDialogOnLogin();
        }
    }

    /** Leaving the game (not for one of its pages) reports the frame rates seen, if any. */
    @Override
    protected void onPause() {
        // Cleared before the base pause, so isActive is already false while the frame data is
        // being sent.
        active = false;
        if (RootAppBase.instance().hasLoaded && !isInternalActivityTransition() && FpsTracker.instance.sampleCount() > 0) {
            sendDevicePerfDataToServer();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        QuestManager.instance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Open popups that ViewUtil tracks take the back press first. After that, any mode other
        // than 0 is left, and only in mode 0 does the task move to the background (the activity is
        // not finished).
        if (ViewUtil.handleBackPressed()) {
            return;
        }
        if (mode != 0) {
            exitEditMode(null);
        } else {
            moveTaskToBack(true);
        }
    }

    /** GetJar pages: 2 resolved a connection problem (then the earn page, if wanted), 3 was the earn page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resolution that returns without RESULT_OK, or that arrives when the earn page is no
        // longer wanted, is ignored.
        if (requestCode == 2 && resultCode == RESULT_OK && showingEarn) {
            showGetJar();
        } else if (requestCode == 3) {
            // The earn page's result refreshes the header whatever its result code is.
            refreshHeader();
        }
    }

    public boolean isActive() {
        return active;
    }

    public GLView getGLView() {
        return glview;
    }

    // modes

    public void setMode(int aMode) {
        // Only mode 0 changes the HUD here. Other modes just store the value and leave their menus
        // to the caller.
        mode = aMode;
        if (mode == 0) {
            hideMarketItemButton();
            setDisplayState(GameDisplayState.Home);
        }
    }

    public void setCurrentItemId(int itemId) {
        currentItemId = itemId;
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    public void setMovingItem(boolean moving) {
        movingItem = moving;
    }

    /** Whether the board is being edited (an item placed, moved or sold): visitors stay away meanwhile. */
    public boolean inMovingEditingMode() {
        // Modes 6, 8, 9, 10 and 23 are placing, selling, unstoring, moving and placing a
        // cross-bred baby; movingItem covers a move started by placeItemInWorldWithGameMode in any
        // mode.
        return movingItem || mode == 6 || mode == 8 || mode == 9 || mode == 10 || mode == 23;
    }

    /** The item being placed or moved: the cursor's cell, else the item chosen for a placing mode. */
    private Item placingItem() {
        // A cell attached to the cursor (an item being moved) takes precedence over currentItemId.
        // Without one, only the placing modes 6, 9 and 23 return an item, and every other mode
        // returns null.
        Cell cell = Cursor.instance().getAttachedCell();
        if (cell != null) {
            return cell.getItem();
        }
        return mode == 6 || mode == 9 || mode == 23 ? Item.loadById(currentItemId) : null;
    }

    public boolean isPlacingWallItems() {
        Item item = placingItem();
        // False when nothing is being placed, so the wall rules apply only to a loaded wall tile
        // or wall decoration.
        return item != null && (item.isWallTile() || item.isWallDecoration());
    }

    public boolean isPlacingGroundTile() {
        Item item = placingItem();
        return item != null && item.isGroundTile();
    }

    public void placeItemInWorldWithGameMode(int withGameMode) {
        setMode(withGameMode);
        // Set after setMode, so inMovingEditingMode is true even for a mode missing from its list.
        setMovingItem(true);
    }

    public void cancelMove() {
        setMovingItem(false);
    }

    public void setMarketMode() {
        showMarketMenu();
    }

    public void setPlantMode() {
        setMode(2);
    }

    public void setPlowMode(View sender) {
        setMode(1);
    }

    public void showHarvestMode() {
        setMode(3);
    }

    public void setFertilizeMode() {
        setMode(11);
    }

    public void setMoveMode(View sender) {
        // Clears the board selection before entering move mode, as setSellMode does before sell
        // mode.
        GameController.instance().setSelectedCell(null);
        setMode(10);
    }

    public void setSellMode(View sender) {
        GameController.instance().setSelectedCell(null);
        setMode(8);
        // Sell mode also switches to the Design display state, which hides the tool menu and the
        // storage thumbnail.
        setDisplayState(GameDisplayState.Design);
    }

    /** Back to the normal mode: edit menus close, nothing stays selected. */
    public void exitEditMode(View sender) {
        // Both edit buttons are deselected here, since setMode(0) itself does not touch them. The
        // selection is cleared after the mode has been reset.
        editMoveButton.setSelected(false);
        editSellButton.setSelected(false);
        setMovingItem(false);
        setMode(0);
        GameController.instance().setSelectedCell(null);
    }

    /** With the market tab switch, placing market items keeps the market's menu over the board ("market tabs"). */
    public boolean isMarketTabMode() {
        // Depends on the MARKET_TAB_SWITCH config flag, so with the flag off, mode 6 does not
        // count as tab mode.
        return mode == 6 && ConfigManager.instance().boolValue("MARKET_TAB_SWITCH");
    }

    public boolean marketTabVisible() {
        return isMarketTabMode() && modeActionMenuView.getVisibility() == View.VISIBLE;
    }

    public void minimizeMarketTabs() {
        // INVISIBLE rather than GONE, so the menu keeps its place in the layout and
        // showAllMarketTabs brings it back in the same spot.
        modeActionMenuView.setVisibility(View.INVISIBLE);
    }

    public void showAllMarketTabs() {
        modeActionMenuView.setVisibility(View.VISIBLE);
    }

    // display states and menus

    public GameDisplayState displayState() {
        return displayState;
    }

    public void setDisplayState(GameDisplayState state) {
        displayState = state;
        // Always hides everything first, then shows the Home views only for Home; subclasses
        // override the two hooks to add their own views.
        displayStateHideAll();
        if (state == GameDisplayState.Home) {
            displayStateShowHome();
        }
    }

    protected void displayStateHideAll() {
        toolMenuView.setVisibility(View.INVISIBLE);
        // The thumbnail is GONE while the tool menu is only INVISIBLE, so the thumbnail gives up
        // its layout space and the tool menu does not.
        storageItemImageView.setVisibility(View.GONE);
    }

    public void displayStateShowHome() {
        toolMenuView.setVisibility(View.VISIBLE);
    }

    public void showEditMenu() {
        editMenuView.setVisibility(View.VISIBLE);
    }

    public void hideEditMenu() {
        editMenuView.setVisibility(View.GONE);
    }

    /** Shows the stored item being put back on the board. */
    public void displayStateShowStorageItemButton() {
        // The thumbnail is made visible even when the id loads no item, and in that case it keeps
        // whatever image it had before.
        Item item = Item.loadById(currentItemId);
        if (item != null) {
            storageItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
        storageItemImageView.setVisibility(View.VISIBLE);
    }

    public void showToolMenu() {
        toolMenuOpen = true;
        toolMenuView.setVisibility(View.VISIBLE);
    }

    public void hideToolMenu() {
        toolMenuOpen = false;
        toolMenuView.setVisibility(View.INVISIBLE);
    }

    public void showMarketMenu() {
        modeActionMenuView.setVisibility(View.VISIBLE);
        marketMenuItemImageView.setVisibility(View.GONE);
    }

    public void hideActionModeMenu() {
        modeActionMenuView.setVisibility(View.GONE);
    }

    public void hideMarketItemButton() {
        modeActionMenuView.setVisibility(View.GONE);
        marketMenuItemImageView.setVisibility(View.GONE);
    }

    /** The market closed: items bought for placing keep its menu on the board. */
    public void marketViewDidClose() {
        // Called from the market page's forceClose. In mode 6 the placing menu comes back, and any
        // other mode leaves the HUD as it is.
        if (mode == 6) {
            showMarketMenu();
        }
    }

    public void showMainMenuButton() {
        contentView.findViewById(R.id.main_menu_button).setVisibility(View.VISIBLE);
    }

    public void hideMainMenuButton() {
        contentView.findViewById(R.id.main_menu_button).setVisibility(View.INVISIBLE);
    }

    public void showMisaVikButton(boolean show) {
        contentView.findViewById(R.id.misavik_button).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /** The publisher's list of games. */
    public void showMisaVikView(boolean show) {
        contentView.findViewById(R.id.game_app_list).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showQuestView(boolean show) {
        contentView.findViewById(R.id.quest_view_container).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showNavigationView() {
        navigationView.setVisibility(View.VISIBLE);
    }

    public void hideNavigationView() {
        navigationView.setVisibility(View.INVISIBLE);
    }

    public void showTutorialQuestArrow() {
        ImageView arrow = (ImageView) contentView.findViewById(R.id.tutorial_quest_arrow);
        arrow.setVisibility(View.VISIBLE);
        TutorialParser.flashArrow(arrow, 11f);
    }

    public void hideTutorialQuestArrow() {
        View arrow = contentView.findViewById(R.id.tutorial_quest_arrow);
        arrow.clearAnimation();
        arrow.setVisibility(View.GONE);
    }

    public void setHappinessGlowHidden(boolean hidden) {
        contentView.findViewById(R.id.happiness_arrow).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setPopulationGlowHidden(boolean hidden) {
        contentView.findViewById(R.id.population_arrow).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setCurrentHint(String hint) {
        currentHint = hint;
    }

    // pages

    public void showMarket() {
        startActivity(CallCenter.getActivityIntent(this, "MarketActivity"), R.anim.slide_up, AppBase.menuSlideOutSound);
    }

    public void showMarketFromPlowed() {
        showMarket();
    }

    public void showStorage(View sender) {
        startActivity(CallCenter.getActivityIntent(this, "StorageActivity"), R.anim.slide_up, AppBase.menuSlideOutSound);
    }

    public void questManagerButtonTapped() {
        transitToActivity(CallCenter.getActivityIntent(this, "QuestMenuActivity"), R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    /** Quests completed: the header shows their rewards, and their completion dialogs (pending notices) show now. */
    public void questManagerNotification(QuestManager.Notification notification) {
        refreshHeader();
        // Only the "completedQuests" notification shows pending dialogs; every notification
        // refreshes the header.
        if (notification.name().equals("completedQuests")) {
            AppBase.instance().showDialogOnLogin();
        }
    }

    // home and neighbour boards

    /** A neighbour's board: the visitor header and the friend menu (the way home; the neighbour's avatar opens their page) replace the player's header and tools. */
    public void showFriendMenu() {
        // setMode(0) runs first because it shows the tool menu again through the Home state;
        // displayStateHideAll then hides it for the visit.
        setMode(0);
        displayStateHideAll();
        topHeaderMainView.setVisibility(View.GONE);
        navigationView.setVisibility(View.INVISIBLE);
        visitorHeader.setVisibility(View.VISIBLE);
        friendMenuView.setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.visitor_name_label)).setText(GameContext.instance().foreignProfileInfo.name);
        updateWateringLabel();
        updateKarmaBar();
    }

    /** Back from a neighbour's board to the player's own. */
    public void gotoMyFarm(View sender) {
        GameContext gc = GameContext.instance();
        // The board is switched only when the current one is foreign, but the HUD is restored in
        // either case.
        if (gc.isCurrentBoardForeign()) {
            gc.setBoardType(CurrentBoardType.Home);
            GameController.instance().switchToNewBoard(gc.board, false);
        }
        visitorHeader.setVisibility(View.GONE);
        friendMenuView.setVisibility(View.GONE);
        topHeaderMainView.setVisibility(View.VISIBLE);
        navigationView.setVisibility(View.VISIBLE);
        setMode(0);
        refreshHeader();
    }

    // header

    /** Coins, gems and the experience bar of the player. */
    public void refreshHeader() {
        UserInfo userInfo = GameContext.instance().userInfo;
        ((TextView) contentView.findViewById(R.id.cash_button)).setText(String.valueOf(userInfo.cash));
        // Stored before it is displayed, so oldFavorValue always matches the button text after a
        // refresh.
        oldFavorValue = userInfo.favorAmount;
        favorButton.setText(Integer.toString(oldFavorValue));
        ((TextView) contentView.findViewById(R.id.experience_button)).setText(Integer.toString(userInfo.displayExperience));
        // The experience bar measures displayExperience against the levelSchedule thresholds, from
        // the level reached to the next one.
        fillBar(R.id.experience_bar_view, R.id.experience_bar_backgr, GameContext.instance().levelSchedule, userInfo.displayExperience);
    }

    public void updateKarmaBar() {
        updateKarmaBar(GameContext.instance().userInfo.karmaAmount);
    }

    public void updateKarmaBar(int karma) {
        // The karma bar uses karmaList as its thresholds, in the same way.
        fillBar(R.id.karma_bar_view, R.id.karma_bar_backgr, GameContext.instance().karmaList, karma);
    }

    /** Waterings left on the neighbour's board. */
    public void updateWateringLabel() {
        // The label is left unchanged when no neighbour profile is loaded.
        if (GameContext.instance().foreignProfileInfo != null) {
            ((TextView) contentView.findViewById(R.id.watering_label)).setText(Integer.toString(GameContext.instance().foreignProfileInfo.water));
        }
    }

    /**
     * Fills the bar to the value's progress from the last threshold reached to the next one (ascending thresholds;
     * beyond the last one the bar is full).
     */
    private void fillBar(int barId, int backgroundId, List<Object> thresholds, int value) {
        // Example: with thresholds [0, 100, 250] and value 130, from becomes 0 and then 100, and
        // 250 is the first threshold above the value, so to is 250. The width is full × 30 / 150,
        // which is 40 px for a 200 px background. A null or empty list, or a value at or past the
        // last threshold, leaves to ≤ from, and the bar is full. Entries that are not numbers are
        // skipped.
        int from = 0, to = 0;
        if (thresholds != null) {
            for (Object t : thresholds) {
                if (!(t instanceof Number)) {
                    continue;
                }
                int threshold = ((Number) t).intValue();
                if (value < threshold) {
                    to = threshold;
                    break;
                }
                from = threshold;
            }
        }
        View bar = contentView.findViewById(barId);
        // Reads the background's layout width, so that width must be a fixed pixel value for the
        // proportion to make sense.
        int full = contentView.findViewById(backgroundId).getLayoutParams().width;
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        // Computed in long so that full × (value − from) cannot overflow int when experience
        // values are large.
        params.width = to > from ? (int) ((long) full * (value - from) / (to - from)) : full;
        bar.setLayoutParams(params);
    }

    /** The player's zoo keeper: saved on the server and shown in the header. */
    public void setUserAvatar(String avatarJson) {
        GameContext gc = GameContext.instance();
        gc.userInfo.avatar = avatarJson;
        ChangeEvent.PerformAction event = new ChangeEvent.PerformAction();
        event.time = gc.now();
        // The server action is the string "setAvatar:" followed by the avatar JSON, and it is
        // queued with the current game time.
        event.action = "setAvatar:" + avatarJson;
        gc.addChangeEvent(event);
        showAvatar(avatarJson);
    }

    private void showAvatar(String avatarJson) {
        ((ImageView) contentView.findViewById(R.id.header_avatar_image_view)).setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatarJson));
    }

    /** Moves the floating bubbles of the selected item along with the board. */
    public void updateDetailsView() {
        ItemDetailsView details = ItemDetailsView.instance();
        // Throttled: a details view that is showing refreshes only once timeSinceLastUpdate has
        // reached 1.
        if (details.showing() && details.timeSinceLastUpdate() >= 1) {
            details.refresh();
        }
    }

    /** A banner in the middle of the screen for that many seconds (type 1: a failure). */
    public void showInfoMessage(final String message, final int type, final int seconds) {
        // Posted to the UI thread, so the game loop or a network callback can call it.
        runOnUiThread(new Runnable() {
            public void run() {
                TextView label = (TextView) infoMessageView.findViewById(R.id.info_message_label);
                label.setText(message);
                // The ARGB colours are red-tinted for type 1 (failure) and white for any other
                // type.
                label.setTextColor(type == 1 ? 0xffff4040 : 0xffffffff);
                infoMessageView.setVisibility(View.VISIBLE);
                // The earlier hide is cancelled so that each message gets its full time. A
                // 3-second message at t = 0 followed by another at t = 2 hides at t = 5, not at t
                // = 3.
                infoMessageView.removeCallbacks(hideInfoMessage);
                infoMessageView.postDelayed(hideInfoMessage, seconds * 1000L);
            }
        });
    }

    // floating labels: "+amount icon" rising from a board point

    public void showAnimatedLabel(long cash, long favor, long experience, long karma, Vertex point) {
        // Zero amounts produce no text or icon, so passing 0 for unused currencies is enough to
        // leave them out.
        showLabel(new long[] {cash, favor, experience, karma},
                new int[] {R.drawable.coins_small, R.drawable.gem_small, R.drawable.exp_small, R.drawable.karma_small}, point);
    }

    /** The fifth amount is the waterings of the neighbour's board. */
    public void showAnimatedLabel(long cash, long favor, long experience, long karma, long water, Vertex point) {
        showLabel(new long[] {cash, favor, experience, karma, water},
                new int[] {R.drawable.coins_small, R.drawable.gem_small, R.drawable.exp_small, R.drawable.karma_small, R.drawable.water_small}, point);
    }

    /** Pairs of (amount, drawable id). */
    public void showAnimatedLabel(List<Long> pairs, Vertex point) {
        // Integer division drops an unpaired last element: a list of 5 values yields 2 labels.
        long[] amounts = new long[pairs.size() / 2];
        int[] icons = new int[amounts.length];
        for (int i = 0; i < amounts.length; i++) {
            amounts[i] = pairs.get(2 * i);
            icons[i] = labelIcon(pairs.get(2 * i + 1));
        }
        showLabel(amounts, icons, point);
    }

    /** Icons named by the ids the original build gave them (the game code passes them as numbers). */
    private static int labelIcon(long id) {
        // Maps the listed numeric ids to this build's drawables; any other number is passed on
        // unchanged as a resource id.
        switch ((int) id) {
            case 0x7f02004d: return R.drawable.coins_small;
            case 0x7f0200d3: return R.drawable.gem_small;
            case 0x7f0200cc: return R.drawable.exp_small;
            case 0x7f0202d0: return R.drawable.food_small;
            case 0x7f0202d8: return R.drawable.mastery_small;
            default: return (int) id;
        }
    }

    private void showLabel(final long[] amounts, final int[] icons, final Vertex point) {
        runOnUiThread(new Runnable() {
            public void run() {
                final LinearLayout label = new LinearLayout(GameActivityBase.this);
                for (int i = 0; i < amounts.length; i++) {
                    if (amounts[i] != 0) {
                        TextView text = new TextView(GameActivityBase.this);
                        // Positive amounts get an explicit "+" (for example "+5"), and negative
                        // ones show their own minus sign ("-3").
                        text.setText(amounts[i] > 0 ? "+" + amounts[i] : Long.toString(amounts[i]));
                        label.addView(text);
                        ImageView icon = new ImageView(GameActivityBase.this);
                        icon.setImageResource(icons[i]);
                        label.addView(icon);
                    }
                }
                // When every amount is zero, nothing is added to the screen.
                if (label.getChildCount() == 0) {
                    return;
                }
                // The board point is projected through the current scene, and the label's top-left
                // corner is placed at the resulting screen point by margins.
                CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(point);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                params.setMargins((int) p.x, (int) p.y, 0, 0);
                rootViewGroup.addView(label, params);
                AnimationSet rise = new AnimationSet(true);
                // Rises 60 dp (scaled by display density) while fading out over 1500 ms. The
                // animation does not remove the view, so a removal is posted after the same 1500
                // ms.
                rise.addAnimation(new TranslateAnimation(0, 0, 0, -60 * getResources().getDisplayMetrics().density));
                rise.addAnimation(new AlphaAnimation(1, 0));
                rise.setDuration(1500);
                label.startAnimation(rise);
                rootViewGroup.postDelayed(new Runnable() {
                    public void run() {
                        rootViewGroup.removeView(label);
                    }
                }, 1500);
            }
        });
    }

    public Size cashRewardSize() {
        return new Size(1, 1);
    }

    public Size expRewardSize() {
        return new Size(1, 1);
    }

    public Size foodRewardSize() {
        return new Size(1, 1);
    }

    public Size karmaRewardSize() {
        return new Size(1, 1);
    }

    // hooks of the game

    /** Hook: the game reports its frame rates. */
    public void sendDevicePerfDataToServer() {
    }

    // GetJar offer wall (the game builds the client and opens its pages)

    public void initGetJar() {
    }

    public void showGetJar() {
    }

    public void showOfferWallCallBack(StormHashMap response) {
    }

    /** Hands the launch intent to GetJar, which connects on its own; the earn page is wanted once it has (onConnectionListener). */
    public void enqueueGetjarIntent(Intent launchIntent) {
        setShowingEarn(true);
    }

    /**
     * Read by both the connection callback and onActivityResult; nothing in this class clears it.
     */
    public void setShowingEarn(boolean showing) {
        showingEarn = showing;
    }
}
