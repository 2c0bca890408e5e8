package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** A quest or mastery set: its tasks (QuestManager tracks their progress) and rewards. Equal by questId. */
public class Quest extends ModelObject {
    public enum CustomType {
        None, MasterySet
    }

    /** Higher displayPriority first, then by questId. */
    public static class DisplayPriorityComparator implements Comparator<Quest> {
        public static final DisplayPriorityComparator instance = new DisplayPriorityComparator();

        public int compare(Quest a, Quest b) {
            return a.displayPriority != b.displayPriority ? b.displayPriority - a.displayPriority : a.questId - b.questId;
        }
    }

    public int questId;
    public String title;
    public CustomType customType = CustomType.None;
    public int displayPriority;
    /** The game points the player to each step of a guided quest. */
    public boolean guided;
    /** The player has opened it (QuestManager.startQuest). */
    public boolean started;
    /** "<n>" -> QuestTask, n from 1 (any numbers; they give the order). */
    public StormHashMap tasks;
    /** {"text": description}. */
    public StormHashMap detailsView;
    public int rewardCash;
    public int rewardExperience;
    public int rewardFavorPoints;
    public int rewardFood;
    public int rewardItemId;
    /** The rewards stay a mystery until the quest is done. */
    public boolean rewardHidden;

    public boolean isNew() {
        return !started;
    }

    public boolean isGuided() {
        return guided;
    }

    /** The index-th task (from 1) in task order. */
    public QuestTask taskAtIndex(int index) {
        ArrayList<QuestTask> list = taskList();
        return index >= 1 && index <= list.size() ? list.get(index - 1) : null;
    }

    /** The tasks in order of their keys, each linked back to this quest. */
    ArrayList<QuestTask> taskList() {
        ArrayList<QuestTask> list = new ArrayList<QuestTask>();
        if (tasks != null) {
            ArrayList<String> keys = new ArrayList<String>(tasks.keySet());
            Collections.sort(keys, new Comparator<String>() {
                public int compare(String a, String b) {
                    return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
                }
            });
            for (String key : keys) {
                QuestTask task = (QuestTask) tasks.get(key);
                task.quest = this;
                task.key = key;
                list.add(task);
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Quest && ((Quest) other).questId == questId;
    }

    @Override
    public int hashCode() {
        return questId;
    }
}
