package com.belratix.dolphin.controllers.helpers;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial: the steps of GameContext.tutorialData, one after the other. A step holds "message" (shown by the
 * game; "duration" < 0: full screen, closable after -duration s), "action" (what ends it: an action name below,
 * e.g. "tapOnCell", "openMarket", "selectItem", "action7" for a queued action 7; optional "itemId" it must concern),
 * "arrows" (the cells, as {x, z}, that may be tapped and are highlighted), "dialog" (an app-resource dialog shown
 * with it) and "allowed" (what may be used meanwhile: booleans such as "homeButton", "navigation", "questButton",
 * "tools", "avatars", "minimizeMarket", "cancelButton", "watchOnly", "harvest", "board" (any board tap), and
 * "market": {categoryId, itemId, onlyCategory}). Outside the tutorial everything is allowed.
 */
public class TutorialParserBase {
    protected List<StormHashMap> tutorialFlow;
    protected int currentState;
    protected StormHashMap allowed;
    protected List<Vertex> arrows;
    protected float duration;
    protected String messageCached;
    /**
     * -1: no step has had its dialog shown yet.
     */
    private int dialogShownForState = -1;

    /** Takes up the tutorial the server sent (from its first step) when it is a new one. */
    public void loadTutorial() {
        List<StormHashMap> flow = GameContext.instance().tutorialData;
        // Compared by identity: only a different list object restarts the tutorial at step 0, even
        // with equal contents.
        if (flow != tutorialFlow) {
            tutorialFlow = flow;
            currentState = 0;
            dialogShownForState = -1;
            enterStep();
        }
    }

    public boolean isUserInTutorial() {
        // After complete() the flow is null, so this stays false until new tutorial data is
        // loaded.
        return tutorialFlow != null && currentState >= 0 && currentState < tutorialFlow.size();
    }

    /** Goes to the next step; after the last one the tutorial is complete. Each step reached is reported. */
    public void advanceTutorial() {
        if (tutorialFlow == null) {
            return;
        }
        // Step 0 is never reported. With 3 steps, advancing from step 2 makes 3, which completes.
        currentState++;
        if (currentState >= tutorialFlow.size()) {
            complete();
        } else {
            report("tutorialStep:" + currentState);
            enterStep();
        }
    }

    /** Ends the tutorial for good. */
    public void complete() {
        if (tutorialFlow != null) {
            // The completion is reported only when a tutorial was running, so a second call
            // reports nothing.
            report("tutorialComplete");
        }
        tutorialFlow = null;
        // Clearing the shared data too means the next loadTutorial sees null on both sides and
        // does not restart.
        GameContext.instance().tutorialData = null;
        // With no step, this clears allowed, the arrows and the message.
        enterStep();
    }

    private static void report(String action) {
        ChangeEvent.PerformAction event = new ChangeEvent.PerformAction();
        event.time = GameContext.instance().now();
        event.action = action;
        GameContext.instance().addChangeEvent(event);
    }

    /** Reads the current step (none outside the tutorial) and shows it. */
    protected void enterStep() {
        StormHashMap step = isUserInTutorial() ? tutorialFlow.get(currentState) : null;
        allowed = step == null ? null : step.getDictionary("allowed");
        duration = step == null ? 0 : step.getFloat("duration");
        // arrows is never null after a step is entered, so the checks below can use it.
        arrows = new ArrayList<Vertex>();
        List<?> points = step == null ? null : step.getArray("arrows");
        if (points != null) {
            for (Object point : points) {
                // Entries that are not maps are skipped; x and z are cells.
                if (point instanceof StormHashMap) {
                    arrows.add(Vertex.make(((StormHashMap) point).getInt("x"), 0, ((StormHashMap) point).getInt("z")));
                }
            }
        }
        refreshViews();
        showMessage(step == null ? null : step.getString("message"), true);
    }

    protected void actionPerformed(String name) {
        actionPerformed(name, 0, null);
    }

    /** The player did the named action (with the item, on the cell); it ends the step that waits for it. */
    protected void actionPerformed(String name, int itemId, Cell cell) {
        if (isUserInTutorial()) {
            StormHashMap step = tutorialFlow.get(currentState);
            // itemId 0 means the step takes the action on any item.
            int stepItemId = step.getInt("itemId");
            // One action advances at most one step.
            if (name.equals(step.getString("action")) && (stepItemId == 0 || stepItemId == itemId)) {
                advanceTutorial();
            }
        }
    }

    /** Shows the views as the step wants them; the game does it. */
    public void refreshViews() {
    }

    /** Shows the step's message (null or empty: none); the game does it. */
    protected void showMessage(String message, boolean storeMessage) {
    }

    public void clearMessage() {
        showMessage(null, false);
    }

    /** Puts the tutorial's message away for now. */
    public void suspendTutorial() {
        clearMessage();
    }

    public void updateTutorialUI() {
        refreshViews();
    }

    private boolean allows(String key) {
        // Inside the tutorial, a step without "allowed" forbids everything asked here.
        return !isUserInTutorial() || (allowed != null && allowed.getBoolean(key));
    }

    private StormHashMap market() {
        return allowed == null ? null : allowed.getDictionary("market");
    }

    protected boolean homeButtonAllowed() {
        return allows("homeButton");
    }

    protected boolean navigationAllowed() {
        return allows("navigation");
    }

    protected boolean questButtonAllowed() {
        return allows("questButton");
    }

    protected boolean toolsAllowed() {
        return allows("tools");
    }

    protected boolean watchOnlyStep() {
        // Unlike allows(), this is false outside the tutorial.
        return isUserInTutorial() && allowed != null && allowed.getBoolean("watchOnly");
    }

    public boolean avatarsAllowed() {
        return allows("avatars");
    }

    public boolean canMinimizeMarket() {
        return allows("minimizeMarket");
    }

    public boolean cancelButtonAllowed() {
        return allows("cancelButton");
    }

    /** A category (or item) may be picked in the market. */
    public boolean categoryAllowed(int id) {
        StormHashMap market = market();
        // The id may match either the category or the item, e.g. id 12 passes when categoryId or
        // itemId is 12.
        return !isUserInTutorial() || (market != null && (id == market.getInt("categoryId") || id == market.getInt("itemId")));
    }

    public boolean isMarketInSingleItemMode() {
        return isUserInTutorial() && market() != null && market().getInt("itemId") != 0;
    }

    public boolean onlyCategory() {
        return isUserInTutorial() && market() != null && market().getBoolean("onlyCategory");
    }

    /** A board tap at the cell point is allowed: on an arrow (or anywhere when the step allows "board"). */
    public boolean clickAllowedForPoint(Vertex point) {
        if (!isUserInTutorial()) {
            return true;
        }
        if (watchOnlyStep()) {
            return false;
        }
        // With no arrows, a tap passes only if the step allows "board".
        if (arrows.isEmpty()) {
            return allowed != null && allowed.getBoolean("board");
        }
        for (Vertex arrow : arrows) {
            // The tap is floored to its cell, so (3.7, 5.2) matches the arrow {3, 5}; -0.5 floors
            // to -1.
            if ((int) Math.floor(point.x) == (int) arrow.x && (int) Math.floor(point.z) == (int) arrow.z) {
                return true;
            }
        }
        return false;
    }

    public boolean clickAllowedForScreenPoint(CGPoint point) {
        return clickAllowedForPoint(DriveEngine.currentScene.worldPointFromScreenPoint(point));
    }

    public boolean selectCellAllowed(Cell cell) {
        // A null cell, i.e. a deselection, is always allowed.
        return cell == null || clickAllowedForPoint(cell.getPoint());
    }

    public boolean shouldBeHighlighted(Cell cell) {
        // A step with no arrows highlights nothing, even when "board" allows every tap.
        return isUserInTutorial() && !arrows.isEmpty() && clickAllowedForPoint(cell.getPoint());
    }

    public boolean harvestAllowedForCell(Cell cell) {
        // A highlighted cell may be harvested even without "harvest".
        return allows("harvest") || shouldBeHighlighted(cell);
    }

    public void wrapperEnqueued(ActionWrapper wrapper) {
        // Action 7 gives "action7", the name a step's "action" must use.
        actionPerformed("action" + wrapper.action, wrapper.itemId, null);
    }

    public void tapThatDidNotConfirm(Vertex point) {
        actionPerformed("tap");
    }

    public void tappedOnCell(Cell cell) {
        actionPerformed("tapOnCell", cell.itemId, cell);
    }

    public void tappedOnEmptyLand(Vertex point) {
        actionPerformed("tapOnLand");
    }

    public void tappedOnAcceptButton() {
        actionPerformed("tapOnAcceptButton");
    }

    public void prepareCell(Cell cell) {
        actionPerformed("prepareCell", cell.itemId, cell);
    }

    public void marketOpenedFromPlow() {
        actionPerformed("openMarket");
    }

    public void marketSelectedItem(int itemId) {
        actionPerformed("selectItem", itemId, null);
    }

    /** The market closed without a pick: the step is shown again. */
    public void marketClosedNoSelection() {
        if (isUserInTutorial()) {
            // Entering the step again brings back its arrows and message.
            enterStep();
        }
    }

    public void questOpened(Quest quest) {
        actionPerformed("openQuest");
    }

    public void questViewed(Quest quest) {
        actionPerformed("viewQuest");
    }

    protected void refreshQuestButton() {
        if (!questButtonAllowed()) {
            CallCenter.getGameActivity().showQuestView(false);
        }
    }

    /** Shows the step's dialog, once. */
    protected void showDialogIfNeeded() {
        // Once per step; loadTutorial resets it for a new tutorial.
        if (isUserInTutorial() && dialogShownForState != currentState) {
            dialogShownForState = currentState;
            String dialog = tutorialFlow.get(currentState).getString("dialog");
            // An empty dialog name shows nothing.
            if (dialog.length() > 0) {
                DialogManager.instance().showDialog(CallCenter.getGameActivity(), dialog);
            }
        }
    }

    /** Makes an arrow blink the given number of times. */
    public static void flashArrow(ImageView arrow, float times) {
        AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(400);
        blink.setRepeatMode(Animation.REVERSE);
        // Each blink is a fade out and back, 400 ms each. times 3 gives 5 repeats, 6 halves, 3
        // blinks; the fraction is dropped, and 0 or less still blinks once.
        blink.setRepeatCount(Math.max(1, (int) times * 2 - 1));
        arrow.startAnimation(blink);
    }
}
