package com.belratix.dolphin.controllers;

import com.belratix.animal.model.AnimalAvatar;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The game's controller: the board shown in the world (home or a neighbour's), the selected cell, the visitors and
 * the per-frame work: the action queue, walking visitors, the level-up check, the periodic sync with the server,
 * the floating detail views and the engine's frame.
 */
public class GameControllerBase extends RootGameController {
    /** Visitors walk this many cells a second. */
    private static final float AVATAR_SPEED = 1.5f;

    public Cell selectedCell;
    protected ArrayList<Avatar> knownAvatars = new ArrayList<Avatar>();
    private final HashMap<String, ArrayList<PostGameDataUpdateDelegate>> postUpdateDelegates = new HashMap<String, ArrayList<PostGameDataUpdateDelegate>>();
    private Board worldBoard;
    private Vertex savedFocus;
    private int lastLevel;

    /**
     * The loop timer starts with the controller; loadGame and gameResumed call setupGameLoopTimer
     * again.
     */
    protected GameControllerBase() {
        setupGameLoopTimer();
    }

    /** Selects the cell (null: none) if the tutorial allows it, and shows its details over it (not in move or sell mode). */
    public void setSelectedCell(Cell cell) {
        // A cell the tutorial forbids turns the call into a deselection; the old selection is not
        // kept.
        if (cell != null && !TutorialParser.instance().selectCellAllowed(cell)) {
            cell = null;
        }
        Cell old = selectedCell;
        selectedCell = cell;
        // The old cell is redrawn without its selection; when the same cell is picked again it is
        // redrawn below anyway.
        if (old != null && old != cell) {
            old.refreshView();
        }
        ItemDetailsView details = ItemDetailsView.instance();
        // Phantom cells can be selected but never show details.
        if (cell == null || cell.phantom) {
            details.hide();
            return;
        }
        cell.refreshView();
        int mode = CallCenter.getGameActivity().mode;
        details.updateWithCell(cell, GameContext.instance().isCurrentBoardForeign());
        // In modes 10 and 8 the details stay hidden even when they have something to show.
        if (mode != 10 && mode != 8 && details.detailsShouldShow()) {
            details.show();
        } else {
            details.hide();
        }
    }

    /** Puts the board's cells, features, land and the expansion arrow in the scene. */
    public void addBoardToWorld(Board board) {
        for (Cell cell : board.getCells()) {
            cell.refreshView();
        }
        // Every feature type is tried, and a board may lack any of them.
        for (BoardFeature.FeatureType type : BoardFeature.FeatureType.values()) {
            BoardFeature feature = board.boardFeatureForType(type);
            if (feature != null) {
                feature.refreshView();
            }
        }
        // expansionUpdated calls this again for the board already shown, so each step refreshes
        // the existing views.
        board.getLand().refreshView();
        OnBoardExpansion.instance().refreshView();
    }

    public void removeBoardFromWorld(Board board) {
        for (Cell cell : board.getCells()) {
            cell.clearAssociatedView();
        }
        for (BoardFeature.FeatureType type : BoardFeature.FeatureType.values()) {
            BoardFeature feature = board.boardFeatureForType(type);
            if (feature != null) {
                feature.clearAssociatedView();
            }
        }
    }

    /**
     * Shows another board: the visitors, the selection and the old board leave the world. With saveCameraPosition the
     * camera position is kept for the way back home; else the camera goes to that kept position (home) or the middle.
     */
    public void switchToNewBoard(Board newBoard, boolean saveCameraPosition) {
        // The focus object is moved in place below; shown holds the position from before the
        // switch.
        Vertex focus = DriveEngine.currentScene.getCamera().focus;
        Vertex shown = Vertex.make(focus);
        // Visitors are sent out before the list is emptied, so none stays behind on the old board.
        resetAvatars();
        knownAvatars.clear();
        ConfirmModel.instance().removeSuggestion();
        // Deselect while the old board is still in the world, so the details view is hidden.
        setSelectedCell(null);
        if (worldBoard != null) {
            removeBoardFromWorld(worldBoard);
        }
        worldBoard = newBoard;
        // A null board leaves the world empty and the camera where it was.
        if (newBoard == null) {
            return;
        }
        addBoardToWorld(newBoard);
        if (saveCameraPosition) {
            savedFocus = shown;
            // Sizes are in server points (120 a cell), so dividing by 240 gives the middle in
            // cells: width 1200 is 10 cells, focus x 5.
            focus.set(newBoard.width / 240f, 0, newBoard.height / 240f);
        } else if (savedFocus != null && newBoard == GameContext.instance().board) {
            focus.set(savedFocus);
            savedFocus = null;
        } else {
            focus.set(newBoard.width / 240f, 0, newBoard.height / 240f);
        }
    }

    /** Called by the loop while visitors may come in (the animal games bring them): a promoter walks into the home shop with the first avatar ad. */
    public void addAvatarToWorld() {
        // Without an "avatar" dictionary or an "ads" array no promoter comes.
        StormHashMap ads = GameContext.instance().ads == null ? null : GameContext.instance().ads.getDictionary("avatar");
        List<?> list = ads == null ? null : ads.getArray("ads");
        // Promoters that have left are dropped first, so a new one can come; at most one promoter
        // is in the list.
        knownAvatars.removeIf(a -> a.isPromoter() && !a.isActive());
        for (Avatar avatar : knownAvatars) {
            if (avatar.isPromoter()) {
                return;
            }
        }
        if (list != null && !list.isEmpty() && GameContext.instance().isCurrentBoardHome()) {
            // Only the first ad is used, and its entries must be PromotionAdAvatar.
            PromoterAvatar promoter = new PromoterAvatar((PromotionAdAvatar) list.get(0));
            promoter.state = AnimalAvatar.AvatarState.Fresh;
            // A promoter that cannot enter is not kept, so the next frame tries again.
            if (promoter.enter()) {
                knownAvatars.add(promoter);
            }
        }
    }

    /** Sends every visitor out of the shop. */
    public void resetAvatars() {
        for (Avatar avatar : knownAvatars) {
            if (avatar.isActive()) {
                avatar.reset();
            }
        }
    }

    /** True (once) when the player has reached a new level: plays the fanfare and says so. */
    public boolean checkIfUserLeveledUp() {
        int level = GameContext.instance().userInfo.getLevel();
        // lastLevel 0 means no level read yet, so the first reading never counts. From 4 to 5 it
        // is true once; the next frame compares 5 with 5.
        boolean up = lastLevel > 0 && level > lastLevel;
        lastLevel = level;
        if (up) {
            AppBase.instance().playSound("level_up");
            CallCenter.getGameActivity().refreshHeader();
            S8ActivityBase activity = AppBase.instance().currentActivity();
            if (activity != null) {
                MessageDialogView.getViewWithSuccessMessage(activity, activity.getString(R.string.level_up_message, level)).show();
            }
        }
        return up;
    }

    /** Server data was merged: tells the delegates registered for the names it brought. */
    public void postUpdateGameData(StormHashMap result) {
        // Copies are walked so delegates can register or unregister while being told. A null
        // result tells nobody.
        for (String name : new ArrayList<String>(postUpdateDelegates.keySet())) {
            if (result != null && result.containsKey(name)) {
                for (PostGameDataUpdateDelegate delegate : new ArrayList<PostGameDataUpdateDelegate>(postUpdateDelegates.get(name))) {
                    delegate.gameDataDidUpdate(name);
                }
            }
        }
    }

    /** The shop floor grew: its walls, ground, land, paths and the expansion arrow are redone. */
    public void expansionUpdated() {
        if (worldBoard != null) {
            addBoardToWorld(worldBoard);
            // Path finding is redone after the views, because the floor has new walkable area.
            worldBoard.refreshPathFindingInfo();
        }
    }

    /** After the first login: the home board goes into the world and the tutorial (if any) starts. */
    public void loadGame() {
        showHomeBoard();
        InteractiveReward.instance().refreshView();
        TutorialParser.instance().loadTutorial();
        // The level is taken at load time, so levels held before login play no fanfare.
        lastLevel = GameContext.instance().userInfo.getLevel();
        setupGameLoopTimer();
    }

    public void gameResumed() {
        setupGameLoopTimer();
    }

    /** Finishes queued actions and collects floating rewards, so that their change events are queued now. */
    public void flushPendingStateChanges() {
        ActionQueue.instance().instantlyCompleteQueue();
        InteractiveReward.instance().instantlyCollectAll();
    }

    /** Every login answer: the (new) home board is shown and the data's listeners are told. */
    public void processLoginResponse(StormHashMap result) {
        showHomeBoard();
        TutorialParser.instance().loadTutorial();
        postUpdateGameData(result);
    }

    /** The server took the changes: items just added are now on the board for good. */
    public void handleSaveFarmStateResponse(StormHashMap result) {
        // This walks the home board's cells even while another board is shown. Only bit 8 is
        // cleared; the other flags stay.
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.isBeingAdded()) {
                cell.flags &= ~8;
                cell.refreshView();
            }
        }
        postUpdateGameData(result);
    }

    public void registerPostGameDataUpdateDelegate(String dataName, PostGameDataUpdateDelegate delegate) {
        ArrayList<PostGameDataUpdateDelegate> list = postUpdateDelegates.get(dataName);
        if (list == null) {
            list = new ArrayList<PostGameDataUpdateDelegate>();
            postUpdateDelegates.put(dataName, list);
        }
        // A delegate is kept once per name, so registering it twice still calls it once.
        if (!list.contains(delegate)) {
            list.add(delegate);
        }
    }

    public void unregisterPostGameDataUpdateDelegate(String dataName, PostGameDataUpdateDelegate delegate) {
        ArrayList<PostGameDataUpdateDelegate> list = postUpdateDelegates.get(dataName);
        if (list != null) {
            list.remove(delegate);
        }
    }

    private void showHomeBoard() {
        GameContext gc = GameContext.instance();
        // Nothing happens when home is already shown, so a repeated login keeps the camera and the
        // visitors.
        if (!gc.isCurrentBoardHome() || worldBoard != gc.board) {
            gc.setBoardType(CurrentBoardType.Home);
            // false: the camera goes back to a kept focus, else to the middle.
            switchToNewBoard(gc.board, false);
        }
    }

    @Override
    protected void gameLoop(float seconds) {
        // Without a board the frame does nothing, not even drawing.
        if (worldBoard != null) {
            ActionQueue.instance().handleFrame();
            // A copy is walked so that knownAvatars can change while visitors act.
            for (Avatar avatar : new ArrayList<Avatar>(knownAvatars)) {
                if (avatar.isActive()) {
                    if (avatar.walking()) {
                        // Distance in cells: 1.5 × seconds, e.g. a 1/30 s frame moves 0.05 cells.
                        avatar.advance(AVATAR_SPEED * seconds);
                    }
                    avatar.act();
                }
            }
            addAvatarToWorld();
            checkIfUserLeveledUp();
            AppBase.instance().saveFarmStateToServer();
            GameActivity activity = CallCenter.getGameActivity();
            if (activity != null) {
                activity.updateDetailsView();
            }
            // Drawing comes last, so the frame shows this frame's moves and details.
            DriveEngine.drawFrame();
        }
    }
}
