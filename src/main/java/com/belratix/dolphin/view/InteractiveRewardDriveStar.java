package com.belratix.dolphin.view;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward.RewardType;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating rewards of InteractiveReward: each reward shown becomes billboards (cash in piles of
 * InteractiveReward.cashRewardPileAmount()) scattered over the rect that earned it. Collecting one credits its value
 * through InteractiveReward's delegate (this star when no other is set); uncollected ones collect themselves after
 * InteractiveReward.rewardShowingPeriod() ms.
 */
public class InteractiveRewardDriveStar extends DriveStar implements InteractiveReward.Delegate {
    /** Pending rewards: RewardType.toString() -> ArrayList of RewardBillboardPrimitive. */
    public StormHashMap rewardBillboards = new StormHashMap();

    public InteractiveRewardDriveStar(DriveModel model) {
        super(model);
        InteractiveReward reward = (InteractiveReward) model;
        // A delegate that is already set is kept. This star credits rewards only when no other
        // delegate exists.
        if (reward.delegate == null) {
            reward.delegate = this;
        }
        setRefreshFrequency(15);
    }

    @SuppressWarnings("unchecked")
    private List<RewardBillboardPrimitive> pending(RewardType type) {
        // Creates the list on first use, so pending() never returns null. The key is
        // type.toString().
        ArrayList<RewardBillboardPrimitive> list = rewardBillboards.getArray(type.toString());
        if (list == null) {
            list = new ArrayList<RewardBillboardPrimitive>();
            rewardBillboards.put(type.toString(), list);
        }
        return list;
    }

    /** Shows amount of a reward as billboards at random places inside rect (in cells; rect.y is z). */
    public void showReward(RewardType type, int amount, Rect rect) {
        // Cash is split into piles and every other type becomes a single billboard. With 250 cash
        // and a pile amount of 100, the piles are 100, 100 and 50. The max(1, ...) keeps the loop
        // finite when the pile amount is 0. An amount of 0 or less makes no billboards.
        int pile = Math.max(1, type == RewardType.Cash ? InteractiveReward.cashRewardPileAmount() : amount);
        Size size = rewardSize(type);
        for (int left = amount; left > 0; left -= pile) {
            RewardBillboardPrimitive billboard = new RewardBillboardPrimitive(this);
            billboard.rewardType = type;
            billboard.value = Math.min(pile, left);
            billboard.width = size.width;
            billboard.height = size.height;
            billboard.setLayer(1000);
            billboard.setTextureFile("reward_" + type.name().toLowerCase() + ".s8i");
            // The position is uniform inside rect, with rect.y used as z.
            billboard.setPosition(Vertex.make(rect.x + (float) Math.random() * rect.width, 0, rect.y + (float) Math.random() * rect.height));
            pending(type).add(billboard);
        }
    }

    private static Size rewardSize(RewardType type) {
        GameActivity activity = CallCenter.getGameActivity();
        if (activity == null) {
            // With no game activity, rewards are 0.75 cells square.
            return new Size(0.75f, 0.75f);
        }
        switch (type) {
        case Cash:
            return activity.cashRewardSize();
        case Experience:
            return activity.expRewardSize();
        case Food:
            return activity.foodRewardSize();
        case Karma:
            return activity.karmaRewardSize();
        default:
            return activity.cashRewardSize();
        }
    }

    /** Collects one pending reward: removes it and credits its value. */
    void collect(RewardBillboardPrimitive billboard) {
        // Removal guards the credit: a billboard that was already collected or cancelled is not
        // credited again.
        if (pending(billboard.rewardType).remove(billboard)) {
            billboard.dealloc();
            ((InteractiveReward) model).delegate.rewardCollected(billboard.rewardType, billboard.value);
        }
    }

    /** Collects every pending reward of the type (they fly to the counters: the credit is at once). */
    public void collectAll(RewardType type) {
        instantlyCollectAll(type);
    }

    public void instantlyCollectAll(RewardType type) {
        // Iterates a copy because collect() removes from the pending list.
        for (RewardBillboardPrimitive billboard : new ArrayList<RewardBillboardPrimitive>(pending(type))) {
            collect(billboard);
        }
    }

    /** Drops the pending rewards of the type without crediting them. */
    public void cancelAll(RewardType type) {
        // Drops the rewards without calling the delegate, so nothing is credited.
        for (RewardBillboardPrimitive billboard : pending(type)) {
            billboard.dealloc();
        }
        pending(type).clear();
    }

    /** Called just before the change events go to the server: it will count the pending rewards from now on. */
    public void markAsSentToServer() {
        for (RewardType type : RewardType.values()) {
            for (RewardBillboardPrimitive billboard : pending(type)) {
                billboard.sentToServer = true;
            }
        }
    }

    /**
     * Credits a collected reward: coins, karma and food to the player (food leaves pendingFood); experience was
     * added when earned, so only the shown experience catches up; items were stored when earned.
     */
    public void rewardCollected(RewardType type, int amount) {
        UserInfo user = GameContext.instance().userInfo;
        switch (type) {
        case Cash:
            user.cash += amount;
            break;
        case Experience:
            // The shown experience catches up but never passes the real experience. With
            // experience 500, a display of 480 and an amount of 50, the result is 500.
            user.setDisplayExperience(Math.min(user.experience, user.displayExperience + amount));
            break;
        case Karma:
            user.karmaAmount += amount;
            break;
        case Food:
            user.food += amount;
            // Food moves from pending into the player's stock, so the total stays the same.
            user.pendingFood -= amount;
            break;
        default:
            break;
        }
    }

    /** Rewards left lying for rewardShowingPeriod() collect themselves. */
    @Override
    public void selfRefresh() {
        // Rewards shown at or before now minus the period are collected. With a period of 10000
        // ms, a reward shown at time t goes on the first refresh at or after t + 10000. That means
        // the actual timing depends on the refresh frequency set in the constructor.
        long expired = System.currentTimeMillis() - (long) InteractiveReward.rewardShowingPeriod();
        for (RewardType type : RewardType.values()) {
            // Iterates a copy because collect() removes from the pending list.
            for (RewardBillboardPrimitive billboard : new ArrayList<RewardBillboardPrimitive>(pending(type))) {
                if (billboard.shownAt <= expired) {
                    collect(billboard);
                }
            }
        }
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        ArrayList<BillboardPrimitive> all = new ArrayList<BillboardPrimitive>();
        for (RewardType type : RewardType.values()) {
            all.addAll(pending(type));
        }
        // Builds a new array on each call, in RewardType order.
        return all.toArray(new BillboardPrimitive[all.size()]);
    }

    @Override
    public int billboardList(BillboardPrimitive[] out) {
        return FarmDriveStar.addShown(billboardList(), out, 0);
    }
}
