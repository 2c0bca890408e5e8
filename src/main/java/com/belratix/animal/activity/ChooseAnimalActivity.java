/*
 * Lists animals in a market-style grid so the player can pick one, either to breed in the slot
 * held in slotSelected or, when isCrossBreeding is set, as one parent of a cross-breed.
 * isItemVisible filters the list and getItemViewClass picks a locked or unlocked tile for each
 * animal. In normal mode itemSelected checks favor points and cash, starts breeding and opens
 * BreedingActivity. In cross-breed mode it stores the pick through CallCenter under "parent1Id" or
 * "parent2Id" and opens CrossBreedingMatchActivity. That page's other stored id, where 0 means no
 * parent chosen, decides which animals count as eligible here.
 */
package com.belratix.animal.activity;

import android.view.View;

import com.belratix.animal.model.CrossBreeding;
import com.belratix.animal.model.Habitat;
import com.belratix.animal.model.UserSlot;
import com.belratix.animal.view.LabAnimalItemView;
import com.belratix.animal.view.LabAnimalLockedItemView;
import com.belratix.animal.view.NurseryAnimalItemView;
import com.belratix.animal.view.NurseryAnimalLockedItemView;
import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

public class ChooseAnimalActivity extends MarketActivity
{
    /**
     * Shown in place of the list whenever filtering leaves no animals to pick.
     */
    private View noAnimalsToBreedOverlay;
    /**
     * Slot number handed to breedAnimal in normal mode; the caller must set it before the user
     * picks.
     */
    public int  slotSelected;
    /**
     * Also decides which CallCenter key holds the other, already chosen parent.
     */
    public int  crossBreedingParentIndex; // 1 = parent 1, 2 = parent 2
    public boolean isCrossBreeding;
    
    public int getLayout()
    {
        return R.layout.choose_animal_activity;
    }
    
    public void onCreate()
    {
        super.onCreate();
        
        noAnimalsToBreedOverlay = findViewById(R.id.no_animals_to_breed_overlay);
    }
    
    /**
     * Runs after the base class has rebuilt currentItemList, so the overlay matches the filtered
     * result; INVISIBLE keeps its layout space.
     */
    public void refreshForCategoryHelper(int selectedCategory, int selectedSubcategory)
    {
        super.refreshForCategoryHelper(selectedCategory, selectedSubcategory);
         
        noAnimalsToBreedOverlay.setVisibility(currentItemList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * Always passes this animal's unrotated id first and the other parent second, whichever parent
     * slot is being filled.
     */
    protected boolean isEligibleAsParent(Item animal, int otherParentId)
    {
        CrossBreeding breedingInfo = BoardManager.instance().crossBreedingInfoWithParents(animal.getUnrotatedItemId(), otherParentId);
        return breedingInfo != null;
    }
    
    /**
     * The arrow flashes only in single-item tutorial mode when the tutorial is not limited to a
     * category. Its visibility is set before the base refresh runs.
     */
    public void refresh()
    {
        if (TutorialParser.instance().isMarketInSingleItemMode() && 
            !TutorialParser.instance().onlyCategory())
        {
            tutorialArrow.setVisibility(View.VISIBLE);
            TutorialParser.flashArrow(tutorialArrow, 11.0f);
        }
        else
        {
            tutorialArrow.setVisibility(View.INVISIBLE);
        }
        
        super.refresh(); 
    }
    
    /**
     * Normal mode shows an animal only if its first board cell exists, holds fewer than
     * breedingCapacity animals and no user slot already uses its id. With capacity 4, a cell with
     * 3 animals and no slot is shown, but one with 4 is hidden.
     */
    public boolean isItemVisible(Item animal)
    {
        if (!isCrossBreeding)
        {
            Cell cell = Board.currentBoard().firstCellWithItemId(animal.id);
            if ((cell != null) && (cell.numberOfAnimals() < GameContext.instance().appConstants.breedingCapacity))
            {
                // With no slot map loaded the slot check is skipped and the animal stays visible.
                if (GameContext.instance().userSlots != null)
                {
                    for(Object object : GameContext.instance().userSlots.values())
                    {
                        UserSlot userSlot = (UserSlot)object;
                        if (userSlot.itemId == animal.id)
                        {
                            return false;
                        }
                    }
                }
                
                return true;
            }
            return false;
        }
        else
        {
            Cell cell = Board.currentBoard().firstCellWithItemId(animal.id);
            // Only animals whose cell is still being built or added are excluded here; an animal
            // with no cell goes on to the parent checks.
            if ((cell != null) && (cell.isUnderConstruction() || cell.isBeingAdded()))
            {
                return false;
            }
            
            if (crossBreedingParentIndex == 1)
            {
                int otherParentId = (Integer)CallCenter.get("CrossBreedingMatchActivity", "parent2Id");
                // With no other parent chosen and the animal not on the board, the result falls
                // through to false.
                if ((otherParentId != 0) || (BoardManager.instance().isItemOnBoard(animal.id)))
                {
                    if (otherParentId != 0)
                    {
                        return isEligibleAsParent(animal, otherParentId);
                    }
                    
                    return BoardManager.instance().isCrossBreedParentAnimal(animal.id);
                }
            }
            else
            {
                int otherParentId = (Integer) CallCenter.get("CrossBreedingMatchActivity", "parent1Id");
                if ((otherParentId != 0) ||  (BoardManager.instance().isItemOnBoard(animal.id)))
                {
                    if (otherParentId != 0)
                    {
                        return isEligibleAsParent(animal, otherParentId);
                    }
                    
                    return BoardManager.instance().isCrossBreedParentAnimal(animal.id);
                }
            }
            return false;
        }
    }
    
    /**
     * In normal mode the tile is locked when the animal has no cell or fewer than
     * breedingThreshold animals; with a threshold of 2, one animal gives the locked nursery view.
     * In cross-breed mode it is locked when the animal is not on the board.
     */
    public Class<? extends View> getItemViewClass(Object object)
    {
        Class<? extends View> cls;
        Item animal = (Item)object;
        if (!isCrossBreeding)
        {
            Cell cell = Board.currentBoard().firstCellWithItemId(animal.id);    
            cls = ((cell == null) || (cell.numberOfAnimals() < GameContext.instance().appConstants.breedingThreshold)) ? NurseryAnimalLockedItemView.class : NurseryAnimalItemView.class; 
        }
        else
        {
            cls = (!BoardManager.instance().isItemOnBoard(animal.id)) ? LabAnimalLockedItemView.class : LabAnimalItemView.class;
        }
        
        return cls;
    }
    
    public void itemSelected(int itemId)
    {
        Item animal = Item.loadById(itemId);
        Habitat info = animal.habitat;
        // Animals without a habitat ignore the tap in both modes.
        if (info == null)
        {
            return;
        }
        
        if (!isCrossBreeding)
        {
            // Favor is checked before cash, so a player short of both sees only the favor dialog.
            if (info.breedingFavorCost > GameContext.instance().userInfo.favorAmount)
            {
                DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
            }
            else if (info.breedingCost > GameContext.instance().userInfo.cash)
            {
                // The dialog gets the shortfall, not the full cost: a cost of 150 with 100 cash
                // passes 50.
                DialogManager.instance().showInsufficientCashDialogWithCashNeeded(getContext(), (int)(info.breedingCost - GameContext.instance().userInfo.cash));
            }
            else
            {
                BoardManager.instance().breedAnimal(itemId, slotSelected);
                AppBase.jumpToPage("BreedingActivity", onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
            }
        }
        else
        {
            // Both branches open the match page, which reads back the id stored under its own key.
            if (crossBreedingParentIndex == 1)
            {
                CallCenter.set("CrossBreedingMatchActivity", "parent1Id", itemId);
                AppBase.jumpToPage("CrossBreedingMatchActivity", onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
            }
            else
            {
                CallCenter.set("CrossBreedingMatchActivity", "parent2Id", itemId);     
                AppBase.jumpToPage("CrossBreedingMatchActivity", onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
            }
        }
    }
    
    public void goToMarket(View view)
    {
        // Presets the market to category 1, subcategory 0 before jumping there.
        CallCenter.set("MarketActivity", "currentCategory", 1);
        CallCenter.set("MarketActivity", "currentSubcategory", 0);
        
        AppBase.jumpToPage("MarketActivity", onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
    }
    
    /**
     * One row per page, each item 210 units high with a content top padding of 1.
     */
    public int rowsPerPage()
    {
        return 1;
    }
    
    public float getItemHeight()
    {
        return 210.0f; 
    }
    
    public float getContentPaddingTop()
    {
        return 1;
    }
}
