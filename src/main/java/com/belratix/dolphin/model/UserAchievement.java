package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.HashMap;

/**
 * The player's achievement ranks (userInfo.achievementRanks, {"<id>": rank}) and the counts behind them; a rank is
 * reached when the count meets that rank's threshold of the Achievement. Counts start at the current rank's threshold.
 */
public class UserAchievement extends ModelObject {
    private final StormHashMap ranks;
    private final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    public UserAchievement(StormHashMap achievementRanks) {
        ranks = achievementRanks != null ? achievementRanks : new StormHashMap();
    }

    /** count: one more action of this achievement; promote: raise the rank when the count reached the next threshold. */
    public static void increaseRankIfNeeded(int achievementId, boolean count, boolean promote) {
        GameContext.instance().userAchievements().progress(String.valueOf(achievementId), count ? 1 : 0, -1, promote);
    }

    /** recount: the item-count achievements take the number of items on the home board; promote as above. */
    public static void increaseItemCountRankIfNeeded(boolean recount, boolean promote) {
        GameContext gc = GameContext.instance();
        if (gc.achievements == null || gc.board == null) {
            return;
        }
        int items = gc.board.getCells().size();
        for (Achievement achievement : gc.achievements.values()) {
            if (achievement.countsItems) {
                gc.userAchievements().progress(String.valueOf(achievement.id), 0, recount ? items : -1, promote);
            }
        }
    }

    private void progress(String id, int added, int total, boolean promote) {
        GameContext gc = GameContext.instance();
        Achievement achievement = gc.achievements == null ? null : gc.achievements.get(id);
        if (achievement == null || achievement.thresholds == null) {
            return;
        }
        int rank = ranks.getInt(id);
        Integer count = counts.get(id);
        if (count == null) {
            count = rank > 0 ? threshold(achievement, rank - 1) : 0;
        }
        count = total >= 0 ? total : count + added;
        counts.put(id, count);
        while (promote && rank < achievement.thresholds.size() && count >= threshold(achievement, rank)) {
            rank++;
        }
        ranks.put(id, rank);
    }

    private static int threshold(Achievement achievement, int index) {
        return ((Number) achievement.thresholds.get(Math.min(index, achievement.thresholds.size() - 1))).intValue();
    }
}
