/*
 * Screen that pairs two parent animals and starts a cross-breed. The parent ids, target slot and
 * allowChanges flag are public fields read by refresh, which uses BoardManager's cross-breeding
 * info to find the child, show its time and cost, and enable or disable the breed button.
 * chooseFirstAnimal and chooseSecondAnimal set values for ChooseAnimalActivity through CallCenter,
 * naming this page as the one to return to, and then jump there. breedingButtonTapped checks
 * storage, an ongoing breed, pen capacity, favor and cash in that order before calling
 * crossBreedAnimal. reset and resetParents clear the selection state.
 */
package com.belratix.animal.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.animal.model.CrossBreeding;
import com.belratix.animal.model.UserPen;
import com.belratix.app.R;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.ConfirmDialogView;

import java.util.List;
import java.util.Locale;

public class CrossBreedingMatchActivity extends S8Activity
{
    /**
     * Shared instance returned by instance(); it is created with the no-arg constructor on first
     * use and is never cleared here.
     */
    private static CrossBreedingMatchActivity instance;
    
    /**
     * Ids of the chosen parents. A value of 0 means that slot is empty, which refresh,
     * childIdForParent's callers and the choose methods all test for.
     */
    public int parent1Id;
    public int parent2Id;
    /**
     * Slot passed to crossBreedAnimal. reset sets it to -1, but resetParents leaves it unchanged.
     */
    public int slotSelected;
    
    protected S8ImageView parent1Thumbnail;
    protected S8ImageView parent2Thumbnail;
    protected View        parent1View;
    protected View        parent2View;
    protected S8ImageView childThumbnail;
    protected TextView    parent1NameLabel;
    protected TextView    parent2NameLabel;
    protected Button      breedButton;
    protected TextView    harvestTimeLabel;
    protected TextView    costLabel;
    protected ImageView   costImageView;
    protected ImageView   timeImageView;
    protected Button      chooseFirst;
    protected Button      chooseSecond;
    protected ImageButton backButton;
    
    /**
     * When false, refresh hides and disables both choose buttons and the back button, so the shown
     * pair cannot be changed from this screen.
     */
    public boolean        allowChanges; 

    public static CrossBreedingMatchActivity instance()
    {
        if(instance == null)
        {
            instance = new CrossBreedingMatchActivity();
        }
        
        return instance;
    }
    
    @Override
    public void onCreate()
    {
        // initialize must run before refresh, because refresh writes to the view fields that
        // initialize looks up.
        super.onCreate();
        initialize();
        refresh();
    }
    
    public int getLayout()
    {
        return R.layout.cross_breeding_match_activity;
    }
    
    public void initialize()
    {
        setContentView(getLayout());
        parent1Thumbnail = (S8ImageView)findViewById(R.id.parent_1_thumbnail);
        parent2Thumbnail = (S8ImageView)findViewById(R.id.parent_2_thumbnail);
        parent1View = findViewById(R.id.parent_1_view);
        parent2View = findViewById(R.id.parent_2_view);
        childThumbnail = (S8ImageView)findViewById(R.id.child_thumbnail);
        parent1NameLabel = (TextView)findViewById(R.id.parent_1_name_label);
        parent2NameLabel = (TextView)findViewById(R.id.parent_2_name_label);
        breedButton = (Button)findViewById(R.id.breed_button);
        // The breed button starts dimmed to 80 of 255 alpha, the same look refresh gives it when
        // breeding is not possible.
        breedButton.getBackground().setAlpha(80);
        breedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                breedingButtonTapped();
            }
        });
        harvestTimeLabel = (TextView)findViewById(R.id.harvest_time_label);
        costLabel = (TextView)findViewById(R.id.cost_label);
        costImageView = (ImageView)findViewById(R.id.cost_image_view);
        timeImageView = (ImageView)findViewById(R.id.time_image_view);
        chooseFirst = (Button)findViewById(R.id.choose_first);
        chooseFirst.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                chooseFirstAnimal();
            }
        });
        chooseSecond = (Button)findViewById(R.id.choose_second);
        chooseSecond.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                chooseSecondAnimal();
            }
        });
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });
    }
    
    /**
     * Rebuilds every widget from parent1Id, parent2Id and allowChanges. Example: parent1Id=5 and
     * parent2Id=0 shows parent 1 with "Change" and hides parent 2 with "Choose". childId stays 0,
     * so the child, time and cost are hidden and the breed button is dimmed and disabled.
     */
    @Override
    public void refresh()
    {
        //Update the two cells with what was previously selected
        if(this.parent1Id != 0)
        {
            parent1View.setVisibility(View.VISIBLE);
            
            Item parent1 = Item.loadById(parent1Id);
            parent1Thumbnail.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(parent1.imagePath));
            parent1NameLabel.setText(parent1.name);
            chooseFirst.setText("Change");
            
        }
        else
        {
            parent1View.setVisibility(View.INVISIBLE);
            chooseFirst.setText("Choose");
        }
        
        if(this.parent2Id != 0)
        {
            parent2View.setVisibility(View.VISIBLE);
            
            Item parent2 = Item.loadById(parent2Id);
            parent2Thumbnail.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(parent2.imagePath));
            parent2NameLabel.setText(parent2.name);
            chooseSecond.setText("Change");
        }
        else
        {
            parent2View.setVisibility(View.INVISIBLE);
            chooseSecond.setText("Choose");
        }
        
        // Check to see if we can breed these animals
        int childId = 0;
        if(parent1Id != 0 && parent2Id != 0)
        {
            childId = childIdForParent(parent1Id, parent2Id);
        }
        
        if(childId != 0)
        {
            childThumbnail.setVisibility(View.VISIBLE);
            
            Item child = Item.loadById(childId);
            // Returning early also skips the allowChanges block below, so the choose and back
            // buttons keep whatever state they had before.
            if(child == null)
            {
                return;
            }
            
            // The child's real thumbnail is shown only when that item is already on the board;
            // otherwise a placeholder image is shown.
            if(BoardManager.instance().isItemOnBoard(childId) )
            {
                childThumbnail.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(child.imagePath));
            }
            else
            {
                childThumbnail.setImageResource(R.drawable.dialog_crossbreeding_unknown_image);
            }
            
            // Breeding is blocked while the cell holding the child is under construction or being
            // added. If no cell holds the child, the button is enabled.
            Cell cell = Board.currentBoard().firstCellWithItemId(childId);
            if(cell != null && (cell.isUnderConstruction() || cell.isBeingAdded()))
            {
                breedButton.getBackground().setAlpha(80);
                breedButton.setEnabled(false);
            }
            else
            {
                breedButton.getBackground().setAlpha(255);
                breedButton.setEnabled(true);
            }
            
            harvestTimeLabel.setVisibility(View.VISIBLE);
            // The info is looked up again here. The first two maturity strings are joined with a
            // space to form the time text.
            CrossBreeding crossBreedingInfo = BoardManager.instance().crossBreedingInfoWithParents(parent1Id, parent2Id);
            final List<String> maturityStrings = Item.maturityStrings(crossBreedingInfo.maturity);
            harvestTimeLabel.setText(maturityStrings.get(0) + " " + maturityStrings.get(1));
            timeImageView.setVisibility(View.VISIBLE);
            costImageView.setVisibility(View.VISIBLE);
            costLabel.setVisibility(View.VISIBLE);

            // Favor cost takes precedence over coin cost. Example: favorCost 3 and cost 500 shows
            // the gem icon with "3".
            if(crossBreedingInfo.favorCost > 0)
            {
                costImageView.setImageResource(R.drawable.gem_xsmall);
                costLabel.setText(Integer.toString(crossBreedingInfo.favorCost));
            }
            else
            {
                costImageView.setImageResource(R.drawable.coins_xsmall);
                costLabel.setText(Integer.toString(crossBreedingInfo.cost));
            }
        }
        else
        {
            childThumbnail.setVisibility(View.INVISIBLE);
            breedButton.getBackground().setAlpha(80);
            breedButton.setEnabled(false);
            harvestTimeLabel.setVisibility(View.INVISIBLE);
            timeImageView.setVisibility(View.INVISIBLE);
            costImageView.setVisibility(View.INVISIBLE);
            costLabel.setVisibility(View.INVISIBLE);
        }
        
        //Check to see if we allow changes
        if(allowChanges)
        {
            chooseFirst.setVisibility(View.VISIBLE);
            chooseSecond.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            chooseFirst.setEnabled(true);
            chooseSecond.setEnabled(true);
            backButton.setEnabled(true);
        }
        else
        {
            chooseFirst.setVisibility(View.INVISIBLE);
            chooseSecond.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            chooseFirst.setEnabled(false);
            chooseSecond.setEnabled(false);
            backButton.setEnabled(false);
        }
        
    }
    
    
    /**
     * Clears the whole selection, including the slot.
     */
    public void reset()
    {
        this.parent1Id = 0;
        this.parent2Id = 0;
        this.slotSelected = -1;
    }
    
    /**
     * Clears only the parents, so the target slot survives choosing the pair again.
     */
    public void resetParents()
    {
        this.parent1Id = 0;
        this.parent2Id = 0;
    }
    
    /**
     * Every entry in childIds is parsed from its toString with Integer.parseInt, and each one
     * overwrites the last, so the final entry wins. Example: ["12","40"] gives 40. Missing info or
     * an empty list gives 0. A non-numeric entry makes parseInt throw NumberFormatException.
     */
    public int childIdForParent(int parent1Id, int parent2Id)
    {
        int childId = 0;

        CrossBreeding crossBreedingInfo = BoardManager.instance().crossBreedingInfoWithParents(parent1Id, parent2Id);
        if(crossBreedingInfo != null)
        {
            for (Object obj : crossBreedingInfo.childIds)
            {
                String child = obj.toString();
                childId = Integer.parseInt(child);
            }
            
            return childId;
        }
        else
        {
            return childId;
        }
    }
    
    
    /**
     * Clears all state before flipping back to CrossBreedingActivity.
     */
    public void goBack()
    {
        this.reset();
        AppBase.jumpToPage("CrossBreedingActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }
    
    /**
     * Clears all state and slides back to GameActivity.
     */
    public void cancel(View sender)
    {
        this.reset();
        AppBase.jumpToPage( "GameActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
    }
    
    /**
     * Nothing happens when there is no cross-breeding info for the pair. Otherwise only the first
     * blocking condition shows its dialog, and breeding starts only when every check passes.
     */
    public void breedingButtonTapped()
    {
        int childId = this.childIdForParent(parent1Id, parent2Id);
        CrossBreeding crossBreedingInfo = BoardManager.instance().crossBreedingInfoWithParents(parent1Id, parent2Id);
        if(crossBreedingInfo != null)
        {
            if(BoardManager.instance().hasStoredItemId(childId))
            {
                Item item = Item.loadById(childId);
                // The StorageActivity instance is passed to the dialog as the target of
                // "unstoreItem" with the child item, and it is released right after the dialog is
                // shown.
                StorageActivity storageActivity = S8Activity.instance(StorageActivity.class);
                new ConfirmDialogView(this.getContext(), "Storage Center", String.format(Locale.ENGLISH, getResources().getString(R.string.unstore_habitat), item.name), storageActivity, "unstoreItem", item, Item.class).show();
                S8Activity.releaseInstance(storageActivity);
            }
            else
            {
                // A non-null UserPen means this same child is already being cross-bred.
                UserPen xBreedingInfo = BoardManager.instance().isCurrentlyCrossBreeding(childId);
                
                if(xBreedingInfo != null)
                {
                    MessageDialogView.getViewWithFailureMessage(this.getContext(), getResources().getString(R.string.currently_cross_breeding_same_animals)).show();
                }
                else
                {
                    Cell cell;
                    cell = GameContext.instance().board.firstCellWithItemId(childId);
                    // The pen is full when its animal count is at or above breedingThreshold.
                    // Example: a threshold of 5 with 5 animals shows the capacity dialog.
                    if(cell != null && cell.numberOfAnimals() >= GameContext.instance().appConstants.breedingThreshold)
                    {
                        DialogManager.instance().showDialog(this.getContext(), "reachCrossBreedCapacity");
                    }
                    else if (crossBreedingInfo.favorCost > GameContext.instance().userInfo.favorAmount)
                    {
                        DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
                    }
                    else if (crossBreedingInfo.cost > GameContext.instance().userInfo.cash)
                    {
                        // Cash is truncated to an int before the shortfall is computed. Example:
                        // cost 500 and cash 320.7 gives 500 - 320 = 180.
                        DialogManager.instance().showInsufficientCashDialogWithCashNeeded(this.getContext(), crossBreedingInfo.cost - (int)GameContext.instance().userInfo.cash);
                    }
                    else
                    {
                        BoardManager.instance().crossBreedAnimal(childId, this.slotSelected, this.parent1Id, this.parent2Id);
                        AppBase.jumpToPage("CrossBreedingActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
                        // State is cleared only after the breed is started and the page jump has
                        // been requested.
                        this.reset();
                    }
                }
            }
        }
    }
    
    /**
     * When both parents are already set, both are cleared so the pair is started over; a single
     * chosen parent is kept. The CallCenter values put the chooser into cross-breeding mode for
     * parent index 1, category 1, and make it return here.
     */
    public void chooseFirstAnimal()
    {
        if(parent1Id != 0 && parent2Id != 0)
        {
            this.resetParents();
        }
        
        CallCenter.set("ChooseAnimalActivity", "currentCategory", 1);
        CallCenter.set("ChooseAnimalActivity", "crossBreedingParentIndex", 1);
        CallCenter.set("ChooseAnimalActivity", "isCrossBreeding", true);
        CallCenter.set("ChooseAnimalActivity", "onBackPageName", "CrossBreedingMatchActivity");
        AppBase.jumpToPage( "ChooseAnimalActivity", R.anim.slide_right, R.anim.slide_in_to_right, AppBase.menuSlideInSound );
    }
    
    /**
     * Same as chooseFirstAnimal, but for parent index 2 and with the opposite slide animations.
     */
    public void chooseSecondAnimal()
    {
        if(parent1Id != 0 && parent2Id != 0)
        {
            this.resetParents();
        }
        
        CallCenter.set("ChooseAnimalActivity", "currentCategory", 1);
        CallCenter.set("ChooseAnimalActivity", "crossBreedingParentIndex", 2);
        CallCenter.set("ChooseAnimalActivity", "isCrossBreeding", true);
        CallCenter.set("ChooseAnimalActivity", "onBackPageName", "CrossBreedingMatchActivity");
        AppBase.jumpToPage( "ChooseAnimalActivity", R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
    }
}
