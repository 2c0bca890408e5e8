package com.belratix.dolphin.model;

import android.os.Handler;
import android.os.Looper;

import com.belratix.animal.model.UserAnimal;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Quest progress: the game calls a hook per action; matching tasks of the open quests (GameContext.quests and the
 * tutorial quest) advance, a quest whose tasks are all done completes and pays its rewards. Observers hear
 * "progressedQuestTasks" and "completedQuests" on the UI thread; while notifications are blocked (until the login is
 * processed) they are held back.
 */
public class QuestManager {
    public interface NotificationObserver {
        void questManagerNotification(Notification notification);
    }

    /** name() is also the key of info() holding the list of tasks or quests. */
    public static class Notification {
        private final String name;
        private final StormHashMap info = new StormHashMap();

        Notification(String name, ArrayList<?> list) {
            this.name = name;
            info.put(name, list);
        }

        public String name() {
            return name;
        }

        public StormHashMap info() {
            return info;
        }
    }

    private static QuestManager instance;

    public final HashSet<Quest> completedQuests = new HashSet<Quest>();
    /** The guided quest the game points the player through. */
    public Quest activeGuidedQuest;

    /** Progress by "questId/task index". */
    private final HashMap<String, Integer> progress = new HashMap<String, Integer>();
    private final ArrayList<NotificationObserver> observers = new ArrayList<NotificationObserver>();
    private final ArrayList<Notification> heldBack = new ArrayList<Notification>();
    /**
     * Starts blocked, so everything reported before the login is processed is held back.
     */
    private boolean blockNotifications = true;

    /**
     * Lazily created; synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized QuestManager instance() {
        if (instance == null) {
            instance = new QuestManager();
        }
        return instance;
    }

    public void gainItem(Item item, int count) {
        advance("gainItem", item, count);
    }

    public void spendCash(int cash, Item item) {
        advance("spendCash", item, cash);
    }

    /**
     * Coins paid straight into one task (a dialog's "spendCash:cash:questId:taskIndex" action): taken from the player,
     * who is offered the coins missing instead when short of them (the task waits).
     */
    public void spendCash(int cash, int questId, int taskIndex) {
        UserInfo userInfo = GameContext.instance().userInfo;
        for (Quest quest : openQuests()) {
            // Every open quest carrying this questId whose task at taskIndex is still unfinished
            // gets charged.
            QuestTask task = quest.questId == questId ? quest.taskAtIndex(taskIndex) : null;
            if (task != null && !isCompleteTask(task)) {
                // When the player is short, only the difference is offered, nothing is taken, the
                // task keeps its progress, and the method returns at once.
                if (cash > userInfo.cash) {
                    DialogManager.instance().showInsufficientCashDialogWithCashNeeded(AppBase.instance().currentActivity(), (int) (cash - userInfo.cash));
                    return;
                }
                userInfo.cash -= cash;
                ArrayList<QuestTask> progressed = new ArrayList<QuestTask>();
                // The coins count as progress; any excess over the target is cut off when the
                // progress is read.
                setProgress(task, progressForTask(task) + cash, progressed);
                report(progressed);
            }
        }
    }

    public void placeItem(Item item) {
        advance("placeItem", item, 1);
    }

    public void upgradeItem(Item item) {
        advance("upgradeItem", item, 1);
    }

    public void changeAvatarItem(Item item) {
        advance("changeAvatarItem", item, 1);
    }

    public void startContract(Item item) {
        advance("startContract", item, 1);
    }

    public void startBreeding(Item item) {
        advance("startBreeding", item, 1);
    }

    public void finishBreeding(Item item) {
        advance("finishBreeding", item, 1);
    }

    public void startCrossbreeding(Item item) {
        advance("startCrossbreeding", item, 1);
    }

    public void finishCrossbreeding(Item item) {
        advance("finishCrossbreeding", item, 1);
    }

    public void fertilizeItem(Item item) {
        advance("fertilizeItem", item, 1);
    }

    /** An item joined the home board: every "haveItem" task takes the count owned now (also of what was owned before). */
    public void haveItem(Item item) {
        updateHaveItem();
    }

    /** Every "haveItem" task takes the count owned now. */
    public void updateHaveItem() {
        ArrayList<QuestTask> progressed = new ArrayList<QuestTask>();
        for (QuestTask task : openTasks("haveItem")) {
            setProgress(task, ownedCount(task), progressed);
        }
        report(progressed);
    }

    /** Re-evaluates the tasks that follow the game state. */
    public void refreshTasks() {
        updateHaveItem();
        updateDailyBonusCount();
    }

    /** "dailyBonus" tasks take the consecutive days of play. */
    public void updateDailyBonusCount() {
        LoginInfo loginInfo = GameContext.instance().loginInfo;
        ArrayList<QuestTask> progressed = new ArrayList<QuestTask>();
        for (QuestTask task : openTasks("dailyBonus")) {
            // Without login info, the tasks keep the progress they already had.
            if (loginInfo != null) {
                setProgress(task, loginInfo.dailyBonusCount, progressed);
            }
        }
        report(progressed);
    }

    /** The player opened the quest: it is no longer new; refresh = count what the player owns at once. */
    public void startQuest(Quest quest, boolean refresh) {
        quest.started = true;
        if (refresh) {
            updateHaveItem();
        }
    }

    public void setActiveGuidedQuest(Quest quest) {
        activeGuidedQuest = quest;
    }

    public boolean isCompletedQuest(Quest quest) {
        return completedQuests.contains(quest);
    }

    public boolean isCompleteTask(QuestTask task) {
        // The target is at least 1, so a task with value 0 or a negative value still needs one
        // step.
        return progressForTask(task) >= Math.max(1, task.value);
    }

    /** Progress of the task, at most its target. */
    public int progressForTask(QuestTask task) {
        Integer count = progress.get(key(task));
        // The stored count may go beyond the target, e.g. a stored 7 with a value of 5 reads as 5.
        return count == null ? 0 : Math.min(count, Math.max(1, task.value));
    }

    public HashSet<Quest> currentQuestsWithCustomType(Quest.CustomType type) {
        return withType(openQuests(), type);
    }

    public HashSet<Quest> completedQuestsWithCustomType(Quest.CustomType type) {
        return withType(completedQuests, type);
    }

    public synchronized void addObserver(NotificationObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationObserver observer) {
        observers.remove(observer);
    }

    /** Blocked notifications are held back and sent when unblocked. */
    public void setBlockNotifications(boolean block) {
        ArrayList<Notification> pending;
        synchronized (this) {
            blockNotifications = block;
            if (block) {
                return;
            }
            // The held-back notifications are copied and cleared under the lock, then sent in
            // their original order outside it.
            pending = new ArrayList<Notification>(heldBack);
            heldBack.clear();
        }
        for (Notification notification : pending) {
            post(notification);
        }
    }

    private static HashSet<Quest> withType(Iterable<Quest> quests, Quest.CustomType type) {
        HashSet<Quest> found = new HashSet<Quest>();
        for (Quest quest : quests) {
            if (quest.customType == type) {
                found.add(quest);
            }
        }
        return found;
    }

    /** The quests not yet completed: GameContext.quests and the tutorial quest. */
    private LinkedHashSet<Quest> openQuests() {
        GameContext gc = GameContext.instance();
        LinkedHashSet<Quest> open = new LinkedHashSet<Quest>();
        if (gc.quests != null) {
            for (Object quest : gc.quests.values()) {
                ((Quest) quest).taskList();
                open.add((Quest) quest);
            }
        }
        // A tutorial quest with questId 0 is not counted as open.
        if (gc.tutorialQuest != null && gc.tutorialQuest.questId != 0) {
            open.add(gc.tutorialQuest);
        }
        // The linked set keeps insertion order and holds the tutorial quest only once, even if it
        // also appears in quests.
        open.removeAll(completedQuests);
        return open;
    }

    private ArrayList<QuestTask> openTasks(String type) {
        ArrayList<QuestTask> found = new ArrayList<QuestTask>();
        for (Quest quest : openQuests()) {
            for (QuestTask task : quest.taskList()) {
                if (type.equals(task.type) && !isCompleteTask(task)) {
                    found.add(task);
                }
            }
        }
        return found;
    }

    private void advance(String type, Item item, int amount) {
        ArrayList<QuestTask> progressed = new ArrayList<QuestTask>();
        for (QuestTask task : openTasks(type)) {
            // An amount of zero or less never advances a task.
            if (amount > 0 && task.matches(item)) {
                setProgress(task, progressForTask(task) + amount, progressed);
            }
        }
        report(progressed);
    }

    /** How many of the task's items the player owns: animals by their count, other items by cells on the home board. */
    private static int ownedCount(QuestTask task) {
        GameContext gc = GameContext.instance();
        if (task.criteria == null || task.criteria.isEmpty()) {
            // With no criteria, every cell holding an item counts, except an empty lot.
            return cellCount(0);
        }
        int owned = 0;
        for (StormHashMap criterion : task.criteria) {
            Object animal = gc.userAnimals == null ? null : gc.userAnimals.get(criterion.getString("itemId"));
            // Counts are summed over all criteria; a criterion that names an owned animal counts
            // that animal's count instead of cells.
            owned += animal != null ? ((UserAnimal) animal).count : cellCount(criterion.getInt("itemId"));
        }
        return owned;
    }

    /** Cells of the home board holding the item (any rotation); 0 = any item, but not an empty lot (item 2). */
    private static int cellCount(int itemId) {
        GameContext gc = GameContext.instance();
        int count = 0;
        if (gc.board != null) {
            for (Cell cell : gc.board.getCells()) {
                Item item = cell.getItem();
                // && binds tighter than ||, so the empty-lot exclusion applies only when itemId is
                // 0.
                if (item != null && (itemId == 0 && cell.itemId != 2 || item.id == itemId || item.getUnrotatedItemId() == itemId)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static String key(QuestTask task) {
        // Progress is keyed by quest id and task key; tasks without a quest all share the "0/"
        // prefix.
        return (task.quest() == null ? 0 : task.quest().questId) + "/" + task.key;
    }

    private void setProgress(QuestTask task, int count, ArrayList<QuestTask> progressed) {
        int before = progressForTask(task);
        progress.put(key(task), count);
        // A task counts as progressed only when its capped progress changes, so increments beyond
        // the target do not notify again.
        if (progressForTask(task) != before) {
            progressed.add(task);
        }
    }

    /** Tells the observers about progressed tasks, then completes the quests whose tasks are all done. */
    private void report(ArrayList<QuestTask> progressed) {
        if (progressed.isEmpty()) {
            return;
        }
        // Progress is posted before completion, so observers hear "progressedQuestTasks" ahead of
        // "completedQuests".
        post(new Notification("progressedQuestTasks", progressed));
        ArrayList<Quest> completed = new ArrayList<Quest>();
        for (QuestTask task : progressed) {
            Quest quest = task.quest();
            // Several progressed tasks can belong to one quest; the completed list makes sure each
            // quest is completed and paid only once.
            if (quest != null && !completed.contains(quest) && !isCompletedQuest(quest) && allTasksDone(quest)) {
                complete(quest);
                completed.add(quest);
            }
        }
        if (!completed.isEmpty()) {
            post(new Notification("completedQuests", completed));
        }
    }

    private boolean allTasksDone(Quest quest) {
        for (QuestTask task : quest.taskList()) {
            if (!isCompleteTask(task)) {
                return false;
            }
        }
        return true;
    }

    /** Pays the rewards; an ordinary quest is also announced after login-style (QuestCompletionNotice). */
    private void complete(Quest quest) {
        // The quest is marked complete before the rewards are paid, so it already counts as
        // completed and drops out of openQuests().
        completedQuests.add(quest);
        GameContext gc = GameContext.instance();
        UserInfo userInfo = gc.userInfo;
        userInfo.cash += quest.rewardCash;
        userInfo.favorAmount += quest.rewardFavorPoints;
        userInfo.food += quest.rewardFood;
        userInfo.setExperience(userInfo.experience + quest.rewardExperience);
        if (quest.rewardItemId > 0) {
            BoardManager.instance().storeItem(quest.rewardItemId);
        }
        // MasterySet quests pay their rewards but get no completion notice.
        if (quest.customType != Quest.CustomType.MasterySet) {
            QuestCompletionNotice notice = new QuestCompletionNotice();
            notice.quest = quest;
            if (gc.mandatoryNotices == null) {
                gc.mandatoryNotices = new ArrayList<Object>();
            }
            gc.mandatoryNotices.add(notice);
        }
        if (quest.equals(activeGuidedQuest)) {
            activeGuidedQuest = null;
        }
    }

    private void post(final Notification notification) {
        final ArrayList<NotificationObserver> listeners;
        synchronized (this) {
            if (blockNotifications) {
                heldBack.add(notification);
                return;
            }
            // Observers are copied under the lock and called outside it, so an observer may add or
            // remove observers during delivery.
            listeners = new ArrayList<NotificationObserver>(observers);
        }
        Runnable deliver = new Runnable() {
            public void run() {
                for (NotificationObserver observer : listeners) {
                    observer.questManagerNotification(notification);
                }
            }
        };
        // On the main thread, delivery happens synchronously; from any other thread, it is queued
        // to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
