/*
 * Market tile for an animal item: setup fills the price, experience, crossbreed badge and button
 * state, and a tap leads to breeding, buying one more animal for an existing habitat, or buying or
 * unstoring the habitat. Whether a habitat exists is decided by the first board cell holding the
 * item id. setup stores that cell in habitatCell, and the breeding layout and buy-more path reuse
 * it. The current activity picks the mode: ChooseAnimalActivity switches the tile to its breeding
 * layout, and taps do nothing unless the current activity is a MarketActivity. Each purchase path
 * checks favor before cash and shows a dialog instead of going on when either is short.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.animal.activity.AnimalStorageActivity;
import com.belratix.animal.activity.ChooseAnimalActivity;
import com.belratix.animal.model.Habitat;
import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ConfirmDialogView;
import com.belratix.dolphin.view.MarketItemView;

import java.util.List;
import java.util.Locale;

public class AnimalItemView extends MarketItemView {
    /**
     * First board cell holding this item, or null when none is placed. It is set in setup and read
     * later without a null check by setupForBreedingWithObject and tryBuyingAnimal.
     */
    private Cell habitatCell;
    
    protected ImageView crossbreedableImageView;
    protected ImageView coinsImageView;
    
    public AnimalItemView(Context context) {
        super(context);
        
        crossbreedableImageView = (ImageView) this.findViewById(R.id.crossbreedable_image_view);
        coinsImageView = (ImageView) this.findViewById(R.id.coins_image_view);
    }
    
    /**
     * Writes the coin cost into outData[0] and the favor cost into outData[1], taken from the item
     * in the first matching cell on the current board. The array needs two slots, and the id must
     * be on the board because the cell is used without a null check.
     */
    public static void costToBuyOneMoreAnimal(int itemId, long[] outData) {
        Cell cell = Board.currentBoard().firstCellWithItemId(itemId);
        outData[0] = cell.getItem().cost;
        outData[1] = cell.getItem().favorCost;
    }

    public void setup(Object object_) {
        super.setup(object_);
        if (this.item != null) {
            this.coinsImageView.setVisibility(View.VISIBLE);
            
            GameContext gcontext = GameContext.instance();
            this.habitatCell = gcontext.board.firstCellWithItemId(this.item.id);

            boolean hasHabitat = (this.habitatCell != null ? true : false);
            
            // At or above breedingThreshold animals the button is disabled and drawn at alpha 128
            // of 255, so this tile cannot buy more.
            if (hasHabitat && this.habitatCell.numberOfAnimals() >= GameContext.instance().appConstants.breedingThreshold) {
                this.itemButton.setEnabled(false);
                this.itemButton.setAlpha(128);                
            }
            else {
                this.itemButton.setEnabled(true);
                this.itemButton.setAlpha(255);                
            }

            this.experienceLabel.setText("+" + this.item.experience);

            // With a placed habitat the price comes from the cell's item, and a positive favor
            // cost takes priority over coins. If both are zero neither branch runs and the cost
            // views keep their earlier content. Without a habitat the coin cost is shown even when
            // it is zero.
            if (hasHabitat) {
                long[] inout = new long[2];
                
                AnimalItemView.costToBuyOneMoreAnimal(item.id, inout);

                if (inout[1] > 0) {
                    costImage.setImageResource(R.drawable.gem_xsmall);
                    costLabel.setText(StringUtil.stringWithAmount(inout[1]));
                }
                else if (inout[0] > 0) {
                    costImage.setImageResource(R.drawable.coins_xsmall);
                    costLabel.setText(StringUtil.stringWithAmount(inout[0]));
                }
            } else {
                if (item.favorCost > 0) {
                    costImage.setImageResource(R.drawable.gem_xsmall);
                    costLabel.setText(StringUtil.stringWithAmount(item.favorCost));
                } else {
                    costImage.setImageResource(R.drawable.coins_xsmall);
                    costLabel.setText(StringUtil.stringWithAmount(item.cost));
                }
            }

            if (BoardManager.instance().isCrossBreedParentAnimal(this.item.id)) {
                this.crossbreedableImageView.setVisibility(View.VISIBLE);
            }
            else {
                this.crossbreedableImageView.setVisibility(View.INVISIBLE);
            }

            // On the breeding screen this overrides the cost, visibility and enabled state set
            // above.
            if (AppBase.instance().currentActivity() instanceof ChooseAnimalActivity) {
                this.setupForBreedingWithObject(this.item);
            }
            
            if (AppBase.PETSHOP_STORY()) {
                this.itemButton.setBackgroundResource(0);
            }
            else {
                this.itemButton.setBackgroundResource(R.drawable.thumbnail_backgr_animal);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.animal_item_view;
    }

    /**
     * Breeding layout: it hides the experience, income and coin icon, shows the habitat's breeding
     * cost (favor when positive, else coins), and shows the breeding time from the first two
     * strings of Item.maturityStrings.
     */
    public void setupForBreedingWithObject(Item item) {
        this.experienceLabel.setVisibility(View.INVISIBLE);
        this.incomeLabel.setVisibility(View.INVISIBLE);
        this.coinsImageView.setVisibility(View.INVISIBLE);

        Habitat habitat = item.habitat;
        
        if (habitat != null) {
            if (habitat.breedingFavorCost > 0) {
                this.costImage.setImageResource(R.drawable.gem_xsmall);
                this.costLabel.setText(StringUtil.stringWithAmount(habitat.breedingFavorCost));
            }
            else {
                this.costImage.setImageResource(R.drawable.coins_xsmall);
                this.costLabel.setText(StringUtil.stringWithAmount(habitat.breedingCost));
            }            
        }

        this.harvestTime.setVisibility(View.VISIBLE);
        this.harvestTimeClock.setVisibility(View.VISIBLE);
        this.harvestTimeLabel.setVisibility(View.VISIBLE);
        
        if (habitat != null) {
            List<String> maturityString = Item.maturityStrings(habitat.breedingMaturity);
            
            this.harvestTime.setText(maturityString.get(0));
            this.harvestTimeLabel.setText(maturityString.get(1));
        }
        this.harvestTimeClock.setImageResource(R.drawable.thumbnail_timer);


        // Breeding needs at least two animals in the habitat. Alpha is reset to 255 only when
        // enabled, so a disabled tile keeps whatever alpha setup gave it.
        if (this.habitatCell.numberOfAnimals() >= 2) {
            this.itemButton.setEnabled(true);
        } else {
            this.itemButton.setEnabled(false);
        }

        if (this.itemButton.isEnabled()) {
            this.itemButton.setAlpha(255);
        }

        this.constructableInfoButton.setVisibility(View.INVISIBLE);
    }

    public boolean canBeOnSale() {
        return true;
    }

    public void constructableInfoButtonPressed() {
        View view = MessageDialogView.getViewWithSuccessMessage(this.getContext(),
                String.format(Locale.ENGLISH, this.getResources().getString(R.string.constructable_info_animal_message), this.item.name));
        ViewUtil.showOverlay(view);
    }

    public void itemButtonPressed(View sender) {
        this.playTapSound();
        GameContext gcontext = GameContext.instance();

        // A locked item above the player's level ignores the tap, though the tap sound has already
        // played.
        if (this.item.minLevel > gcontext.userInfo.getLevel() && !this.item.isUnlocked()) {
            return;
        }
        else {
            // Habitat presence is looked up again here rather than read from habitatCell.
            Cell cell = gcontext.board.firstCellWithItemId(this.item.id);
            boolean hasHabitat = (cell != null ? true : false);

            final S8Activity vc = (S8Activity) AppBase.instance().currentActivity();
            
            if (vc instanceof MarketActivity) {
                Habitat habitat = this.item.habitat;

                if (habitat != null) {
                    final boolean isBreeding = vc instanceof ChooseAnimalActivity;
                    
                    // Breeding takes priority; otherwise an existing habitat means buying another
                    // animal, and no habitat means buying the habitat itself.
                    if (isBreeding)
                        this.tryBreeding(habitat);
                    else if (hasHabitat)
                        this.tryBuyingAnimal(habitat);
                    else
                        this.tryBuyingHabitat(habitat);
                }
            }
        }
    }

    private void tryBreeding(Habitat habitat) {
        // The tutorial's accept hook runs before the affordability checks, so it fires even when a
        // dialog then blocks the purchase.
        TutorialParser.instance().tappedOnAcceptButton();
        
        GameContext gcontext = GameContext.instance();

        if (habitat.breedingFavorCost > gcontext.userInfo.favorAmount)
            DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
        else if (habitat.breedingCost > gcontext.userInfo.cash)
            DialogManager.instance().showInsufficientCashDialog(this.getContext(), this.item.id);
        else
            ((ChooseAnimalActivity) AppBase.instance().currentActivity()).itemSelected(this.item.id);
    }

    private void tryBuyingAnimal(Habitat habitat) {
        long[] inout = new long[2];

        // Uses the placed cell's item id, so the price checked matches the price setup displayed.
        AnimalItemView.costToBuyOneMoreAnimal(this.habitatCell.itemId, inout);
        GameContext gcontext = GameContext.instance();

        // Checks run in order: favor, then cash, then capacity, then threshold. The cash dialog
        // receives the shortfall, e.g. cost 500 with 320 cash gives 180. Capacity is tested before
        // the threshold, so a full habitat gets the cannot-add message rather than the breeding
        // prompt.
        if (inout[1] > gcontext.userInfo.favorAmount)
            DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
        else if (inout[0] > gcontext.userInfo.cash)
            DialogManager.instance().showInsufficientCashDialogWithCashNeeded(this.getContext(),
                    (int) (inout[0] - gcontext.userInfo.cash));
        else if (this.habitatCell.numberOfAnimals() >= GameContext.instance().appConstants.breedingCapacity)
            MessageDialogView
                    .getViewWithFailureMessage(this.getContext(),
                            this.getResources().getString(R.string.cannot_add_more_animals)).show();
        else if (this.habitatCell.numberOfAnimals() >= GameContext.instance().appConstants.breedingThreshold) {
            DialogManager.instance().showDialog(this.getContext(), "dialogNeedToBreed");
        }
        else {
            MarketActivity marketVC = (MarketActivity) AppBase.instance().currentActivity();

            // The market page closes first, then pending market replay, cursor attachment and
            // confirm suggestion are cleared before the new action is queued.
            AppBase.jumpToPage(marketVC.onClosePageName, marketVC.onCloseEnterAnimation, marketVC.onCloseExitAnimation,
                    AppBase.menuSlideInSound);

            SelectionHelper.instance().cancelMarketReplay();
            Cursor.instance().setAttachedCell(null);
            ConfirmModel.instance().removeSuggestion();

            // A queued add is only allowed when the cell has no preparation stage (below zero), is
            // not under construction and is not being added. Otherwise an info message is shown.
            // The camera focuses on the habitat in both cases.
            if (this.habitatCell.currentPreparationStage() < 0 && !this.habitatCell.isUnderConstruction()
                    && !this.habitatCell.isBeingAdded()) {
                // queue adding one more animal to the existing habitat
                SelectionHelper.instance().addToQueueAction(17, this.habitatCell.getPoint(),
                        this.item.id, "false");
            } else {
                CallCenter.getGameActivity().showInfoMessage(
                        this.getResources().getString(R.string.attraction_in_preparation), 0, 3);
            }

            DriveEngine.currentScene.focusCameraOnPoint(this.habitatCell.getCenter());
        }
    }

    private void tryBuyingHabitat(Habitat habitat) {
        GameContext gcontext = GameContext.instance();
        
        // A new habitat is bought only when none is in storage and both favor and cash suffice.
        if (!BoardManager.instance().hasStoredItemId(this.item.id)) {
            if (this.item.favorCost > gcontext.userInfo.favorAmount)
                DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
            else if (this.item.cost > gcontext.userInfo.cash)
                DialogManager.instance().showInsufficientCashDialog(this.getContext(), this.item.id);
            else {
                MarketActivity marketVC = (MarketActivity) AppBase.instance().currentActivity();
                marketVC.itemSelected(this.item.id);
            }
        }
        else {
            AnimalStorageActivity activity = S8Activity.instance(AnimalStorageActivity.class);
            // A stored habitat opens a confirm dialog given the AnimalStorageActivity instance,
            // the method name unstoreItemFromMarket and this item.
            ConfirmDialogView confirm = new ConfirmDialogView(this.getContext(), "Storage Center",
                    String.format(Locale.ENGLISH, this.getResources().getString(R.string.unstore_habitat), this.item.name),
                    activity, "unstoreItemFromMarket", this.item, Item.class);
            
            confirm.show();
            S8Activity.releaseInstance(activity);
        }
    }

    /**
     * The tutorial decides whether this item's category is allowed. Only the enabled flag changes
     * here; the alpha is left as it was.
     */
    public void adaptButtonEnabledState() {
        boolean newEnabledState = TutorialParser.instance().categoryAllowed(this.item.id);
        this.itemButton.setEnabled(newEnabledState);
    }
}
