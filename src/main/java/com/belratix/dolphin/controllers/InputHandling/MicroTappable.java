/*
 * Places small tappable rewards on random board cells and pays them out when tapped. update, meant
 * to be called repeatedly, spawns one reward each time the configured interval in seconds has
 * passed, as long as fewer than the configured maximum are live. The random cell is picked evenly
 * across the base board and every completed expansion. collect credits cash and experience, shows
 * a label, records a change event, removes the billboard and frees a slot in the count.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.view.MicroTappableBillboardPrimitive;
import com.belratix.dolphin.view.MicroTappableDriveStar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MicroTappable extends DriveModel {
    private static MicroTappable instance_ = null;
    /**
     * Count of live tappables, raised on placement and lowered on collect.
     */
    protected int microTappableCount = 0;
    /**
     * Time in whole seconds of the last spawn.
     */
    protected int previousMicroTappableTime = 0;
    
    private static final int BORDER_BUFFER = 2;
    
    public static MicroTappable instance() {
        if (instance_ == null) {
            instance_ = new MicroTappable();
        }
        return instance_;
    }
    
    private MicroTappable() {
        super();
    }
    
    public MicroTappableDriveStar microTappableDriveStar() {
        return (MicroTappableDriveStar)associatedView();
    }
    
    /**
     * Counts a spawn even when no reward info exists and no billboard is added. The cell is
     * clamped to stay BORDER_BUFFER cells from each edge at 120 units per cell; for example, a
     * width of 2400 gives 20 cells, so x is kept within 2 to 18.
     */
    private void setPlacementInfo(int xToTry, int yToTry) {
        microTappableCount++;
        int x = xToTry;
        int y = yToTry;
        GameContext gcontext = GameContext.instance();
        if (x < BORDER_BUFFER) {
            x = BORDER_BUFFER;
        } else if (x > gcontext.board.boundingBox().width / 120 - BORDER_BUFFER) {
            x = (int) gcontext.board.boundingBox().width / 120 - BORDER_BUFFER;
        }
        if (y < BORDER_BUFFER) {
            y = BORDER_BUFFER;
        } else if (y > gcontext.board.boundingBox().height / 120 - BORDER_BUFFER) {
            y = (int) gcontext.board.boundingBox().height / 120 - BORDER_BUFFER;
        }                
        if(gcontext.microTappableRewardInfo.size() > 0){
            // Picks a reward entry at random; the billboard keeps its index for collect.
            int indexPicked =  (int) (Math.random() * gcontext.microTappableRewardInfo.size());        
            microTappableDriveStar().addMicroTappableBillboard(indexPicked, x, y);
        }
    }
        
    public void update() {
        GameContext gcontext = GameContext.instance();
        // Both checks must pass: the interval has elapsed and the live count is under the maximum.
        if ((System.currentTimeMillis()/1000 - previousMicroTappableTime >= gcontext.appConstants.microtappableInterval) && 
            (microTappableCount < gcontext.appConstants.maxNumberMicroTappable)) {

            int boardWidthCells = gcontext.board.width / 120;
            int boardHeightCells = gcontext.board.height / 120;
            
            int boardNumCells = (boardWidthCells * boardHeightCells);

            Collection<?> collection = gcontext.board.userExpansions.values();
            
            int expandedNumCells = 0;

            // We'll store the completed expansion objects here, so we don't need to
            // iterate over the list of user expansions again.
            List<UserExpansion> completeUserExpansionList = new ArrayList<UserExpansion>();

            for (Object obj : collection) {
                UserExpansion ue = (UserExpansion) obj;
                if (null != ue && ue.isComplete()) {
                    completeUserExpansionList.add(ue);
                    expandedNumCells += ((ue.expansion().width / 120) * (ue.expansion().height / 120));
                }
            }

            // One index covers base cells and expansion cells. For example, a 10x10 board plus one
            // 5x4 expansion gives indexes 0 to 119: index 57 is x 7, y 5, and index 107 is the
            // expansion's 8th cell, x 2, y 1, before the expansion offset.
            int cellNumberToUseZeroBased = (int) (Math.random() * (boardNumCells + expandedNumCells));

            int cellXToUse = 0;
            int cellYToUse = 0;

            // Now find which expansion it is in. If it's in one, find out the actual
            // position by checking the width of it
            if (cellNumberToUseZeroBased < boardNumCells) {
                // The easy case - with normal cells that is. 
                cellYToUse = cellNumberToUseZeroBased / boardWidthCells;
                cellXToUse = cellNumberToUseZeroBased - (cellYToUse * boardWidthCells);
            } else {
                // Subtracts each expansion's cell count until the index falls inside one, then
                // shifts by that expansion's position in cells.
                int expandedCellsSoFar = cellNumberToUseZeroBased - boardNumCells;

                for (UserExpansion ue : completeUserExpansionList) {
                    int expansionNumCells =
                            (ue.expansion().width / 120) *
                            (ue.expansion().height / 120);
                    if (expandedCellsSoFar < expansionNumCells) {
                        int expansionWidthCells = ue.expansion().width / 120;
                        cellYToUse = expandedCellsSoFar / expansionWidthCells;
                        cellXToUse = expandedCellsSoFar - (cellYToUse * expansionWidthCells);
                        cellYToUse += (int) (ue.expansion().rect().y / Vertex.SERVER_POINTS_PER_CELL);
                        cellXToUse += (int) (ue.expansion().rect().x / Vertex.SERVER_POINTS_PER_CELL);
                        break;
                    } else {
                        expandedCellsSoFar -= expansionNumCells;
                    }
                }
            }
            setPlacementInfo(cellXToUse, cellYToUse);
            // Stamped after placement so the next spawn waits a full interval.
            previousMicroTappableTime = (int)(System.currentTimeMillis()/1000);
        }
    }
    
    /**
     * Reads the reward entry by the billboard's index and credits its cash and experience straight
     * to the user.
     */
    public void collect(MicroTappableBillboardPrimitive billboard) {
        GameContext gcontext = GameContext.instance();
        StormHashMap _info = (StormHashMap)gcontext.microTappableRewardInfo.get(billboard.rewardIndex);
        int id = _info.getInt("id");
        int experience = _info.getInt("experience");
        int cash = _info.getInt("cash");
    
        gcontext.userInfo.cash += cash;         
        gcontext.userInfo.setExperience(gcontext.userInfo.experience+experience);        

        // Experience and cash amounts, each followed by a fixed value, are shown at the
        // billboard's position plus its offset.
        Long[] rewardsList = new Long[]{new Long(experience),
				        				new Long(2130837708l),
				        				new Long(cash),
				        				new Long(2130837581l)
        };

        CallCenter.getGameActivity().showAnimatedLabel(Arrays.asList(rewardsList), 
        		billboard.getPosition().add(billboard.getOffset()));

        // Records the collection with its time and tappable id.
        ChangeEvent.MicroTappable changeEvent = new ChangeEvent.MicroTappable();
        changeEvent.time = gcontext.now();
        changeEvent.tappableId = id;
        gcontext.addChangeEvent(changeEvent);
        
        microTappableDriveStar().collect(billboard);
        // Frees a slot so update can spawn another.
        microTappableCount--;
        SoundEffect.play("found_cash");
    }
	
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new MicroTappableDriveStar(this);
	}
}
