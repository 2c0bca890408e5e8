/*
 * Market screen for choosing a contract to run on a factory cell. It lists contract items of the
 * current category, sorted by display order, and selecting one cancels the cell's running contract
 * and queues a start action for the new one. Page and subcategory are kept across pause and create
 * while the same appliance is shown. The page is reset when the screen is switched to a factory
 * whose item differs in category or subcategory. Its layout metrics and item view class replace
 * the inherited market ones.
 */
package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FactoryItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ProductionActivityBase extends MarketActivity {
    public Cell factoryCell;

    // Save cached info for returning
    public int cachedSubCategory;
    public int cachedPage;
    public int cachedApplianceId;

    @Override
    protected void onPause() {
        cachedSubCategory = currentSubcategory;
        cachedPage = currentPage;
        // 0 stands for no appliance, which onCreate treats as nothing to restore.
        cachedApplianceId = (factoryCell != null && factoryCell.getItem() != null ? factoryCell.getItem().id : 0);
        super.onPause();
    }

    @Override
    public void onCreate() {
        // The restore runs after super.onCreate() returns, so the saved page and subcategory are
        // the values left in place.
        super.onCreate();

        // If appliance id is the same as before, restore subcategory and page
        if (cachedApplianceId != 0 && factoryCell != null && factoryCell.getItem() != null
                && factoryCell.getItem().id == cachedApplianceId) {
            currentSubcategory = cachedSubCategory;
            currentPage = cachedPage;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.production_activity;
    }

    public void setFactoryCell(Cell factoryCell)
    {
        // Assigning the same cell again keeps the current page.
        if (this.factoryCell != factoryCell)
        {
            // Moving between two factories whose items share category and subcategory keeps the
            // page; a different subcategory, or a null cell or item on either side, puts it back
            // to page 0.
            if ((this.factoryCell != null) && (factoryCell != null))
            {
                Item oldItem = this.factoryCell.getItem();
                Item newItem = factoryCell.getItem();

                // We need to reset the page to 0 whenever the items have a different category or subcategory
                if ((oldItem == null) || (newItem == null) ||
                        (oldItem.category != newItem.category) || (oldItem.subcategory != newItem.subcategory))
                {
                    currentPage = 0;
                }
            }
            else
            {
                currentPage = 0;
            }

            this.factoryCell = factoryCell;
        }
    }

    /**
     * Fixed grid metrics used in place of the inherited market values.
     */
    @Override
    public float getItemWidth()
    {
        return 133.0f;
    }

    @Override
    public float getContentPaddingLeft()
    {
        return 2.0f;
    }

    @Override
    public float getHorizontalSpacing()
    {
        return 4.0f;
    }

    @Override
    protected Class<? extends View> getDefaultItemViewClass()
    {
        return FactoryItemView.class;
    }

    @Override
    public void itemSelected(int itemId, boolean isCustomization)
    {
        Item item = Item.loadById(itemId);

        // Nothing happens unless the purchase check for one unit passes.
        if (checkIfUserCanBuyItem(item, 1, true))
        {
            if ((factoryCell != null) && (factoryCell.getItem().isFactory()))
            {
                // Selecting the contract that is already running is rejected
                if (factoryCell.secondaryItemId == item.id)
                {
                    // In the tutorial a repeated choice counts as closing the market without a
                    // selection, and no error is shown.
                    if (TutorialParser.instance().isUserInTutorial())
                    {
                        TutorialParser.instance().marketClosedNoSelection();
                        forceClose();
                        return;
                    }

                    MessageDialogView.getView(this,
                            "header_failure.png", getResources().getString(R.string.error_cancel_contract_identical), null, null, null).show();

                    return;
                }

                // Any other running contract is cancelled before the new one is queued.
                BoardManager.instance().cancelContract(factoryCell);
            }

            // The start action is queued only when a factory cell is set; the view update, closing
            // and tutorial steps below run either way.
            if (factoryCell != null)
            {
                // Action type 5 starts a contract on the factory cell
                ActionWrapper action = new ActionWrapper(5, factoryCell.getPoint(), item.id);
                ActionQueue.instance().enqueueWrapper(action);

                if(TutorialParser.instance().isUserInTutorial())
                {
                    // The action sound plays right away only during the tutorial.
                    ActionTransitions.playActionSound(action);
                }
            }

            updateViewsForSelectedItemId(item.id);
            forceClose();
            fromActionMenu = true;

            if (TutorialParser.instance().isUserInTutorial())
            {
                TutorialParser.instance().marketSelectedItem(itemId);
            }
        }
    }

    @Override
    public void populateCurrentItemList(int categoryId, int subcategoryId)
    {
        // Items are appended to currentItemList, which this method does not clear.
        Collection<Item> itemSet = GameContext.instance().items.values();

        for (Item item : itemSet)
        {
            // An item qualifies only with flag bit 4 clear, not virtual, a contract, in the
            // requested category, visible, and in the requested subcategory, where subcategory 0
            // accepts any subcategory.
            if (((item.flags & 4) == 0) && (!item.isVirtual()) &&
                (item.isContract()) && (item.category == categoryId) &&
                ((item.subcategory == subcategoryId) || (subcategoryId == 0)) &&
                (isItemVisible(item))) {
                currentItemList.add(item);
            }
        }

        // Ascending by displayOrder; Collections.sort is stable, so items with equal order keep
        // the order they were added in, and non-Item entries compare as equal.
        Collections.sort(currentItemList, new Comparator() {
            public int compare(Object a, Object b) {
            	if (a instanceof Item && b instanceof Item) {
	                int order_a = ((Item)a).displayOrder;
	                int order_b = ((Item)b).displayOrder;
	                if (order_a == order_b) {
	                    return 0;
	                }
	                return (order_a < order_b) ? -1 : 1;
            	}
            	return 0;
            }
        });
    }

    @Override
    public void goToCashStore(View sender) {
        // The cash store opens only for players at level 3 or higher outside the tutorial, and
        // only when a cash store category is set; otherwise the tap does nothing.
        if ((GameContext.instance().userInfo.getLevel() >= 3) && (!TutorialParser.instance().isUserInTutorial())) {
            AppConstants appConstants = GameContext.instance().appConstants;
            if (appConstants.cashStoreCategory != 0) {
                CallCenter.set("MarketActivity", "currentCategory", appConstants.cashStoreCategory);
                CallCenter.set("MarketActivity", "currentSubcategory", appConstants.cashStoreSubcategory);
                CallCenter.set("MarketActivity", "requestScrollToCashItems", true);
                CallCenter.set("MarketActivity", "onBackEnterAnimation", R.anim.flip_show);
                CallCenter.set("MarketActivity", "onBackExitAnimation", R.anim.flip_hide);
                // The market opens scrolled to the cash items and comes back to this production
                // page with flip animations.
                CallCenter.set("MarketActivity", "onBackPageName", "ProductionActivity");
                AppBase.jumpToPage("MarketActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
            }
        }
    }

	@Override
	public void setupCategories(int categoryId)
	{
		resetSubcategoryButtons();
		// The buttons are filled from the global contract category list, not from categoryId,
		// which appears only in the image file names.
		ArrayList<Object> subcategories = GameContext.instance().contractCategories;

        // With fewer than two subcategories the buttons stay as reset.
        if ((subcategories != null)  && (subcategories.size() >= 2)) {
            int i = 0;
            String imagePath;

            for (Object subcategoryObj : subcategories) {
                if (i < numberOfSubcategoryButtons) {
                    int subcategoryNumber = (Integer) subcategoryObj;
                    // For category 3 and subcategory 2 the image name is category3-2_button.png;
                    // Locale.ENGLISH keeps the digits ASCII in any device locale.
                    imagePath = String.format(Locale.ENGLISH, "category%d-%d_button.png", categoryId, subcategoryNumber);

                    S8ImageButton button = subcategoryButtons[i++];
                    // The tag holds the subcategory number; subcategories beyond the number of
                    // buttons are dropped.
                    button.setTag(subcategoryNumber);
                    button.setEnabled(true);
                    button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(imagePath));
                } else {
                    break;
                }
            }
        }
	}

    @Override
    public void updateViewsForSelectedItemId(int id) {
        // Subclasses can override this
    }
}
