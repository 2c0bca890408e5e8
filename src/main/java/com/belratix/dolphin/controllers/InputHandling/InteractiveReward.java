/*
 * Grants rewards and shows them as pickups for the player to collect. addReward applies experience
 * and stored items right away. It then either hands the reward to the view, if that type's bit is
 * set in the app's reward enable flags and an area was given, or reports it at once through the
 * delegate. The bulk collect, instant-collect and cancel calls forward each type to the view. Two
 * settings fall back to built-in defaults when they are not configured.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.InteractiveRewardDriveStar;

public class InteractiveReward extends DriveModel {

    /**
     * Told about rewards that are not shown as pickups.
     */
    public interface Delegate {
        void rewardCollected(RewardType type, int amount);
    }
    
    /**
     * Each flag is a distinct power of two, so several types can be combined in one enable mask.
     */
    public enum RewardType {
        Cash(1),
        Experience(2),
        Collection(4),
        Karma(8),
        Food(16),
        Item(32);

        private int flag_;

        RewardType(int flag) {
            flag_ = flag;
        }

        public int flag() {
            return flag_;
        }

        /**
         * Prints the flag number rather than the constant name.
         */
        @Override
        public String toString() {
            return String.valueOf(flag_);
        }
    };

    
    private static final int DEFAULT_REWARD_SHOWING_PERIOD = 15000;
    private static final int DEFAULT_CASH_REWARD_PILE_AMOUNT = 2000;
    
    private static InteractiveReward instance_ = null;
    
    public static InteractiveReward instance() {
        if (instance_ == null) {
            instance_ = new InteractiveReward();
        }
        return instance_;
    }
    
    public Delegate delegate;
    
    /**
     * Tests this type's bit; for example, enable flags of 3 turn on Cash and Experience only.
     */
    public boolean isEnabled(RewardType type) {
        return 0 != (GameContext.instance().appConstants.rewardEnableFlags & type.flag());
    }
    
    /**
     * Builds the reward area in cell units from the cell's x and z and from the item's size
     * divided by SERVER_POINTS_PER_CELL.
     */
    public void addReward(RewardType type, int amount, Cell cell) {
        Item item = cell.getItem();
        Rect rect = new Rect();
        Vertex point = cell.getPoint();
        rect.x = point.x;
        rect.y = point.z;
        rect.width = item.width / Vertex.SERVER_POINTS_PER_CELL;
        rect.height = item.height / Vertex.SERVER_POINTS_PER_CELL;
        addReward(type, amount, rect);
    }
    
    /**
     * Amounts of 0 or below are ignored. Experience and stored items take effect here; other types
     * are only shown or reported. The delegate must be set whenever the reward is not shown.
     */
    public void addReward(RewardType type, int amount, Rect rect) {
        if (amount <= 0) return;
        GameContext gameContext = GameContext.instance();
        UserInfo userInfo = gameContext.userInfo;
        
        if (type == RewardType.Experience) {
            userInfo.setExperience(userInfo.experience + amount, false);
        }
        else if (type == RewardType.Item) {            
            BoardManager.instance().storeItem(amount);
        }
        if (isEnabled(type) && (null != rect)) {            
            interactiveRewardDriveStar().showReward(type, amount, rect);
        }
        else {
            delegate.rewardCollected(type, amount);
        }
    }
    
    /**
     * Collects Cash, Experience, Karma, Food and Item; Collection is not included, and the same
     * holds for instantlyCollectAll and cancelAll.
     */
    public void collectAll() {
        collectAll(RewardType.Cash);
        collectAll(RewardType.Experience);
        collectAll(RewardType.Karma);
        collectAll(RewardType.Food);
        collectAll(RewardType.Item);
    }
    
    public void collectAll(RewardType type) {
        interactiveRewardDriveStar().collectAll(type);
    }
    
    public void instantlyCollectAll() {
        instantlyCollectAll(RewardType.Cash);        
        instantlyCollectAll(RewardType.Experience);
        instantlyCollectAll(RewardType.Karma);
        instantlyCollectAll(RewardType.Food);
        instantlyCollectAll(RewardType.Item);
    }
    
    public void instantlyCollectAll(RewardType type) {
        interactiveRewardDriveStar().instantlyCollectAll(type);
    }
    
    public void cancelAll() {
        cancelAll(RewardType.Cash);
        cancelAll(RewardType.Experience);
        cancelAll(RewardType.Karma);
        cancelAll(RewardType.Food);
        cancelAll(RewardType.Item);
    }
    
    public void cancelAll(RewardType type) {
        interactiveRewardDriveStar().cancelAll(type);
    }
    
    /**
     * Assumes the associated view is an InteractiveRewardDriveStar.
     */
    public InteractiveRewardDriveStar interactiveRewardDriveStar() {
        return (InteractiveRewardDriveStar)associatedView();
    }
    
    /**
     * A configured value of 0 counts as unset and gives 2000.
     */
    public static int cashRewardPileAmount() {
        GameContext gcontext = GameContext.instance();
        int amount = gcontext.appConstants.cashRewardPileAmount;
        if(amount == 0)  amount = DEFAULT_CASH_REWARD_PILE_AMOUNT; 
        return amount;     
    }
    
    /**
     * Zero or negative gives 15000.
     */
    public static float rewardShowingPeriod() {
        GameContext gcontext = GameContext.instance();
        float period = gcontext.appConstants.rewardShowingPeriod;
        if(period <= 0)  period = DEFAULT_REWARD_SHOWING_PERIOD; 
        return period;
    }
    
    @Override
    public InteractiveRewardDriveStar driveStarInstanceForThisModel() {
        return new InteractiveRewardDriveStar(this);
    }
}
