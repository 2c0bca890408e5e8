package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/** One requirement of a quest: value actions of a kind (a QuestManager hook name) on the items the criteria name. */
public class QuestTask extends ModelObject {
    /**
     * What counts: "gainItem", "spendCash" (coins), "placeItem", "haveItem" (owned now), "upgradeItem", "changeAvatarItem",
     * "startContract", "startBreeding", "finishBreeding", "startCrossbreeding", "finishCrossbreeding", "fertilizeItem",
     * "dailyBonus" (consecutive days).
     */
    public String type;
    /** [{"itemId": id}, …]; empty or absent = any item. */
    public ArrayList<StormHashMap> criteria;
    /** Target count. */
    public int value;

    /** Set by Quest.taskList(): the owning quest and this task's key in it. */
    Quest quest;
    String key;

    public Quest quest() {
        return quest;
    }

    boolean matches(Item item) {
        if (criteria == null || criteria.isEmpty()) {
            return true;
        }
        if (item != null) {
            for (StormHashMap criterion : criteria) {
                int itemId = criterion.getInt("itemId");
                if (itemId == item.id || itemId == item.getUnrotatedItemId()) {
                    return true;
                }
            }
        }
        return false;
    }
}
