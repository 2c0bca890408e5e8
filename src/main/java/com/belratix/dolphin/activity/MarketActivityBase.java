/*
 * Runs the market page. onCreate wires the buttons the layout provides and builds the subcategory
 * tabs for currentCategory; the refresh in onResume then fills currentItemList and hands this page
 * to the S8ScrollView as its adapter. The list, the grid and the PageControl all work by item
 * position, and itemsPerPage (rows times three) turns a position into a page. A picked tile goes
 * through itemSelected, which branches to fertilize mode, colour choice, a direct virtual purchase
 * or the affordability check before closing back to the game. The static purchase paths answer
 * through purchaseAnswered, which shows the server's dialog on whichever page is current and
 * refreshes that page.
 */
package com.belratix.dolphin.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ScrollView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.model.PlayerData;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.CustomizeDialogView;
import com.belratix.dolphin.view.MarketItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The market page: the items of one category (tabs for its subcategories) in a paged grid of tiles. Picking a tile
 * checks level, neighbours, gems and coins and hands the item to the board for placing (mode 6). Its purchase methods
 * also work on a detached instance (no window) and statically: direct buys, crates and coins bought with gems.
 */
public class MarketActivityBase extends S8Activity implements S8ScrollView.Adapter {
    /**
     * currentCategory starts at 1; currentPage is zero-based, and subcategory 0 means all
     * subcategories.
     */
    public int currentCategory = 1, currentSubcategory, currentPage;
    public boolean requestScrollToCashItems;
    /**
     * When these two names are equal, refresh hides the back button.
     */
    public String onBackPageName = "GameActivity", onClosePageName = "GameActivity";
    /**
     * Only the close exit animation has a default (slide_down); the other animations stay 0 until
     * a caller sets them.
     */
    public int onBackEnterAnimation, onBackExitAnimation, onCloseEnterAnimation, onCloseExitAnimation = R.anim.slide_down;

    /**
     * Set at the end of onCreate. Before that, refresh and goToPageForMatch skip all view work, so
     * category and page values set by a caller are used when the page first builds.
     */
    protected boolean viewIsReady, fromActionMenu;
    protected View limitExceededOverlay, tutorialOverlay, tutorialTopLevelView, tutorialSlotContractUnlocked, backButton;
    protected ImageView tutorialSlot1Unlocked, tutorialArrow;
    /**
     * Holds Item objects by grid position. currentItemViewList runs parallel to it and holds null
     * until setupView fills a tile.
     */
    protected ArrayList<Object> currentItemList = new ArrayList<Object>();
    protected ArrayList<View> currentItemViewList = new ArrayList<View>();
    protected S8ImageButton[] subcategoryButtons = new S8ImageButton[0];
    protected int numberOfSubcategoryButtons;
    protected S8ScrollView scrollView;
    protected PageControl pageControl;
    private View subcategoryAllButton;

    /** Page indicator of the grid: current page and page count, shown in the page label when there is one. */
    public static class PageControl {
        private final TextView label;
        /**
         * pages starts at 1, so an empty grid still counts as one page.
         */
        private int page, pages = 1;

        PageControl(TextView label) {
            this.label = label;
        }

        public int getCurrentPage() {
            return page;
        }

        public void setCurrentPage(int page) {
            this.page = page;
            show();
        }

        public int getNumberOfPages() {
            return pages;
        }

        public void setNumberOfPages(int pages) {
            this.pages = pages;
            show();
        }

        private void show() {
            if (label != null) {
                // Shown one-based, for example "2/3", and hidden when there is only one page.
                label.setText((page + 1) + "/" + pages);
                label.setVisibility(pages > 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public int getLayout() {
        return R.layout.market_activity;
    }

    @Override
    public void onCreate() {
        // Goes through getLayout so that a subclass can supply another layout. Any view below may
        // be missing from that layout and is then null.
        setContentView(getLayout());
        limitExceededOverlay = findViewById(R.id.limit_exceeded_overlay);
        tutorialOverlay = findViewById(R.id.tutorial_overlay);
        tutorialArrow = (ImageView) findViewById(R.id.tutorial_arrow);
        backButton = findViewById(R.id.back_button);
        scrollView = (S8ScrollView) findViewById(R.id.items_scrollview);
        pageControl = new PageControl((TextView) findViewById(R.id.page_label));
        if (scrollView != null) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                    if (v.getWidth() > 0) {
                        // Example: with a width of 720 and x = 1100, 1100 / 720 ≈ 1.53 rounds to
                        // page 2, capped at the last page.
                        currentPage = Math.min(Math.round(x / (float) v.getWidth()), pageControl.getNumberOfPages() - 1);
                        pageControl.setCurrentPage(currentPage);
                    }
                }
            });
        }
        onClick(R.id.close_button, 0);
        onClick(R.id.back_button, 1);
        onClick(R.id.cash_button, 2);
        onClick(R.id.favor_button, 3);
        onClick(R.id.page_prev_button, 4);
        onClick(R.id.page_next_button, 5);
        // Null when the layout has no "all" tab; refreshForCategoryHelper checks for that.
        subcategoryAllButton = onClick(R.id.subcategory_all_button, 6);
        int[] ids = {R.id.subcategory_1_button, R.id.subcategory_2_button, R.id.subcategory_3_button, R.id.subcategory_4_button};
        ArrayList<S8ImageButton> buttons = new ArrayList<S8ImageButton>();
        for (int id : ids) {
            // Only tabs the layout actually has are kept, so subcategoryButtons may hold anywhere
            // from 0 to 4 buttons.
            if (onClick(id, 7) != null) {
                buttons.add((S8ImageButton) findViewById(id));
            }
        }
        subcategoryButtons = buttons.toArray(new S8ImageButton[0]);
        numberOfSubcategoryButtons = subcategoryButtons.length;
        viewIsReady = true;
        // Only the tabs are built here; the grid itself is filled by the refresh in onResume.
        setupCategories(currentCategory);
    }

    /** Wires a button of the page if the layout has it: what = 0 close, 1 back, 2 coins, 3 gems, 4/5 page, else a tab. */
    private View onClick(int id, final int what) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (what) {
                        case 0: dismissed(v); break;
                        case 1: goBack(v); break;
                        case 2: goToCashStore(v); break;
                        case 3: goToFPStore(v); break;
                        case 4: case 5: scrollToPage(pageControl.getCurrentPage() + (what == 4 ? -1 : 1)); break;
                        // A tab without a tag selects subcategory 0, which means all.
                        default: subcategorySelected(v.getTag() == null ? 0 : (Integer) v.getTag());
                    }
                }
            });
        }
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void didJumpOutOfPage() {
        // After a jump to another page, back leads straight to the game with no animation.
        onBackPageName = "GameActivity";
        onBackEnterAnimation = onBackExitAnimation = 0;
    }

    @Override
    public void refresh() {
        if (viewIsReady) {
            refreshForCategoryHelper(currentCategory, currentSubcategory);
        }
    }

    /** Lists the category's items and rebuilds the grid on the current page. */
    public void refreshForCategoryHelper(int category, int subcategory) {
        currentCategory = category;
        currentSubcategory = subcategory;
        currentItemList.clear();
        populateCurrentItemList(category, subcategory);
        // Sized to the new list with null entries, so setupView can store tiles by position
        // whatever the previous list's size was.
        currentItemViewList = new ArrayList<View>(Collections.nCopies(currentItemList.size(), (View) null));
        // One-shot: the page of the first cash-store item is used. For example, index 7 with 6
        // items per page gives page 1. Without a match, currentPage is left unchanged.
        if (requestScrollToCashItems) {
            requestScrollToCashItems = false;
            for (int i = 0; i < currentItemList.size(); i++) {
                if (((Item) currentItemList.get(i)).category == GameContext.instance().appConstants.cashStoreCategory) {
                    currentPage = i / itemsPerPage();
                    break;
                }
            }
        }
        // Ceiling division, with at least one page: 13 items at 6 per page gives (13 + 5) / 6 = 3
        // pages, and an empty list gives 1.
        int pages = Math.max(1, (currentItemList.size() + itemsPerPage() - 1) / itemsPerPage());
        // Clamped because currentPage may be left over from a longer list or set before the list
        // was built.
        int page = Math.max(0, Math.min(currentPage, pages - 1));
        pageControl.setNumberOfPages(pages);
        if (scrollView != null) {
            scrollView.setAdapter(this, page, 0);
        }
        currentPage = page;
        pageControl.setCurrentPage(page);
        for (S8ImageButton button : subcategoryButtons) {
            // A tab is selected when its tag equals the subcategory; tabs with no tag are never
            // selected.
            button.setSelected(button.getTag() != null && (Integer) button.getTag() == subcategory);
        }
        if (subcategoryAllButton != null) {
            subcategoryAllButton.setSelected(subcategory == 0);
        }
        if (tutorialArrow != null) {
            // The arrow shows only while the tutorial is in single-item mode and not limited to
            // choosing a category.
            boolean arrow = TutorialParser.instance().isMarketInSingleItemMode() && !TutorialParser.instance().onlyCategory();
            tutorialArrow.setVisibility(arrow ? View.VISIBLE : View.INVISIBLE);
            if (arrow) {
                TutorialParser.flashArrow(tutorialArrow, 11.0f);
            }
        }
        if (backButton != null) {
            if (onBackPageName.equals(onClosePageName)) {
                hideBackButton();
            } else {
                showBackButton();
            }
        }
    }

    /** Shows a category (market category buttons, tag = category number). */
    public void categorySelected(View button) {
        // Reads the tag through String.valueOf, so Integer and String tags both work; a tag that
        // is not numeric throws NumberFormatException.
        currentCategory = Integer.parseInt(String.valueOf(button.getTag()));
        currentSubcategory = currentPage = 0;
        setupCategories(currentCategory);
        refresh();
    }

    private void subcategorySelected(int subcategory) {
        currentPage = 0;
        refreshForCategoryHelper(currentCategory, subcategory);
    }

    private void scrollToPage(int page) {
        // Out-of-range pages are ignored, so "previous" on page 0 and "next" on the last page do
        // nothing.
        if (page >= 0 && page < pageControl.getNumberOfPages()) {
            scrollView.scrollToPage(page, false);
            currentPage = page;
            pageControl.setCurrentPage(page);
        }
    }

    public void setToCropCategory() {
        currentCategory = Item.ITEM_CATEGORY_CROP;
        currentSubcategory = 0;
    }

    public void resetSubcategoryButtons() {
        for (S8ImageButton button : subcategoryButtons) {
            // Every tab is cleared first, so tabs left over from the previous category go blank
            // and disabled.
            button.setTag(null);
            button.setEnabled(false);
            button.setImageResource(0);
        }
    }

    /** One tab per subcategory that has items on sale in the category, when there are at least two. */
    public void setupCategories(int categoryId) {
        resetSubcategoryButtons();
        // The TreeSet removes duplicate subcategories and orders them ascending, which fixes the
        // tab order.
        TreeSet<Integer> subcategories = new TreeSet<Integer>();
        for (Item item : GameContext.instance().items.values()) {
            if (item.category == categoryId && item.subcategory > 0 && isOnSale(item)) {
                subcategories.add(item.subcategory);
            }
        }
        // With fewer than two subcategories on sale, all tabs stay disabled.
        if (subcategories.size() < 2) {
            return;
        }
        int i = 0;
        for (int subcategory : subcategories) {
            // When there are more subcategories than tab buttons, the extra subcategories get no
            // tab.
            if (i == numberOfSubcategoryButtons) {
                break;
            }
            S8ImageButton button = subcategoryButtons[i++];
            button.setTag(subcategory);
            button.setEnabled(true);
            // For category 3 and subcategory 2, the file name is "category3-2_button.png".
            // Locale.ENGLISH keeps the digits ASCII.
            button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(
                    String.format(Locale.ENGLISH, "category%d-%d_button.png", categoryId, subcategory)));
        }
    }

    private boolean isOnSale(Item item) {
        // Items whose flags have the 4 bit set are left out, as are contracts and items that
        // isItemVisible rejects.
        return (item.flags & 4) == 0 && !item.isContract() && isItemVisible(item);
    }

    /** The category's items on sale (contracts are sold on factories), by display order, level and id. */
    public void populateCurrentItemList(int categoryId, int subcategoryId) {
        ArrayList<Item> items = new ArrayList<Item>();
        for (Item item : GameContext.instance().items.values()) {
            if (item.category == categoryId && (subcategoryId == 0 || item.subcategory == subcategoryId) && isOnSale(item)) {
                items.add(item);
            }
        }
        // displayOrder first, then minLevel, then id, so no two different items compare as equal
        // and the order is the same on each refresh.
        Collections.sort(items, new Comparator<Item>() {
            public int compare(Item a, Item b) {
                int c = Integer.compare(a.displayOrder, b.displayOrder);
                c = c != 0 ? c : Integer.compare(a.minLevel, b.minLevel);
                return c != 0 ? c : Integer.compare(a.id, b.id);
            }
        });
        currentItemList.addAll(items);
    }

    public boolean isItemVisible(Item item) {
        return staticIsItemVisible(item);
    }

    /** Shown in the market: not a rotated variant, and the first colour of its group (the others are picked from it). */
    public static boolean staticIsItemVisible(Item item) {
        // Items that are constructable parts or collections are also never listed.
        return item.getUnrotatedItemId() == item.id && (item.group == 0 || item.getVariations().get(0) == item)
                && !item.isConstructablePart() && !item.isCollection();
    }

    // ---- the grid (S8ScrollView.Adapter)

    public int getNumberOfItems() {
        return currentItemList.size();
    }

    public Class<? extends View> getItemViewClass(int position) {
        return getItemViewClass(currentItemList.get(position));
    }

    public Class<? extends View> getItemViewClass(Object item) {
        return getDefaultItemViewClass();
    }

    protected Class<? extends View> getDefaultItemViewClass() {
        return MarketItemView.class;
    }

    public void setupView(int position, View view) {
        // The bounds check keeps a tile requested for a position past the list size from breaking
        // the view list.
        if (position < currentItemViewList.size()) {
            currentItemViewList.set(position, view);
        }
        ((Setupable) view).setup(currentItemList.get(position));
        refreshItemView(view);
    }

    /** Hook for a tile after it is set up (tutorial states). */
    public void refreshItemView(View view) {
    }

    public int rowsPerPage() {
        return 2;
    }

    public int itemsPerPage() {
        // Three tiles per row, so the default of 2 rows gives 6 items per page.
        return rowsPerPage() * 3;
    }

    public float getItemWidth() {
        return 126;
    }

    public float getItemHeight() {
        return 170;
    }

    public float getHorizontalSpacing() {
        return 10;
    }

    public float getContentPaddingLeft() {
        return 29;
    }

    public float getContentPaddingTop() {
        return 4;
    }

    public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
        // Column-first filling fits the grid's page arithmetic, where a position divided by
        // itemsPerPage gives its page.
        return S8ScrollView.FillingOrder.ColumnFirst;
    }

    // ---- navigation

    /** Opened from a server dialog: shows the category and page that hold the item. */
    public void goToPageForItemId(int itemId) {
        Item item = Item.loadById(itemId);
        // An unknown id keeps the current category, and the search below then finds no match.
        if (item != null && item.category != currentCategory) {
            currentCategory = item.category;
            currentSubcategory = 0;
        }
        goToPageForMatch(itemId, 0);
    }

    /** Shows the page of the current category's first item of that reward type. */
    public void goToPageForItemRewardType(int rewardType) {
        goToPageForMatch(0, rewardType);
    }

    /**
     * Rebuilds the list and sets currentPage without touching the grid; the page shows on the next
     * refresh, such as the one in onResume. A nonzero itemId matches by id, otherwise the item's
     * reward type is matched. Without a match, currentPage stays as it was.
     */
    private void goToPageForMatch(int itemId, int rewardType) {
        currentItemList.clear();
        populateCurrentItemList(currentCategory, currentSubcategory);
        for (int i = 0; i < currentItemList.size(); i++) {
            Item item = (Item) currentItemList.get(i);
            if (itemId != 0 ? item.id == itemId : item.rewardType == rewardType) {
                currentPage = i / itemsPerPage();
                break;
            }
        }
        if (viewIsReady) {
            setupCategories(currentCategory);
        }
    }

    public void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void goBack(View sender) {
        AppBase.jumpToPage(onBackPageName, onBackEnterAnimation, onBackExitAnimation, AppBase.menuSlideInSound);
    }

    /** The close button: back to the page the market closes to. */
    public void dismissed(View sender) {
        if (TutorialParser.instance().isUserInTutorial()) {
            // The tutorial is told that the market closed without a pick before the page leaves.
            TutorialParser.instance().marketClosedNoSelection();
        }
        SelectionHelper.instance().cancelMarketReplay();
        forceClose();
    }

    /** Leaves the page for onClosePageName, if this page is the one showing, and tells the game the market closed. */
    public void forceClose() {
        // Does nothing unless this page is the current one, so a detached instance never navigates
        // or notifies the game.
        if (AppBase.instance().currentActivity() == this) {
            AppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
            CallCenter.getGameActivity().marketViewDidClose();
        }
    }

    public void goToCashStore(View sender) {
        // Sets both the category and the subcategory from the app constants;
        // requestScrollToCashItems then picks the page in refresh.
        currentCategory = GameContext.instance().appConstants.cashStoreCategory;
        currentSubcategory = GameContext.instance().appConstants.cashStoreSubcategory;
        requestScrollToCashItems = true;
        setupCategories(currentCategory);
        refresh();
    }

    // ---- buying

    public void itemSelected(int itemId) {
        itemSelected(itemId, false);
    }

    /**
     * Buys the item for placing (colour variants are chosen first, isCustomization once chosen) and closes the market;
     * the fertilizer closes it in fertilize mode instead (a tapped cell is sped up for its gems).
     */
    public void itemSelected(int itemId, boolean isCustomization) {
        Item item = Item.loadById(itemId);
        if (item == null) {
            return;
        }
        // The fertilizer is checked first, so it enters fertilize mode without any affordability
        // check.
        if (itemId == GameContext.instance().appConstants.fertilizerItemId) {
            CallCenter.getGameActivity().setFertilizeMode();
            forceClose();
        } else if (!isCustomization && viewIsReady && item.getVariations().size() > 1) {
            CustomizeDialogView colours = new CustomizeDialogView(this, item);
            colours.refresh();
            colours.show();
        } else if (item.isVirtual()) {
            buyItemDirect(itemId);
        } else if (checkIfUserCanBuyItem(item, 1, true)) {
            updateViewsForSelectedItemId(itemId);
            forceClose();
            if (TutorialParser.instance().isUserInTutorial()) {
                TutorialParser.instance().marketSelectedItem(itemId);
            }
        }
    }

    /** Hands the chosen item to the board (the game's market subclass places it). */
    public void updateViewsForSelectedItemId(int itemId) {
    }

    public boolean checkIfUserCanBuyItem(Item item, int quantity, boolean showDialogs) {
        return checkIfUserCanBuyItem(item, quantity, showDialogs, dialogContext(this));
    }

    public static boolean checkIfUserCanBuyItem(Item item, int quantity, boolean showDialogs, GameActivity gameActivity) {
        return checkIfUserCanBuyItem(item, quantity, showDialogs, (Context) gameActivity);
    }

    /** Level (unless unlocked), neighbours, gems, coins; the failing check's dialog is shown if asked. */
    private static boolean checkIfUserCanBuyItem(Item item, int quantity, boolean showDialogs, Context context) {
        // The checks run in a fixed order and only the first failing one shows its dialog; a null
        // item fails silently.
        UserInfo userInfo = GameContext.instance().userInfo;
        if (item == null) {
            return false;
        }
        if (item.minLevel > userInfo.getLevel() && !item.isUnlocked()) {
            if (showDialogs) {
                // A minLevel of 1000 or more is worded as a quest unlock instead of a level.
                MessageDialogView.getViewWithFailureMessage(context, item.minLevel >= 1000
                        ? "Complete a quest to unlock " + item.name + "." : item.name + " unlocks at level " + item.minLevel + ".").show();
            }
        } else if (item.minGroupSize > userInfo.groupSize) {
            if (showDialogs) {
                DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
            }
        } else if ((long) item.favorCost * quantity > userInfo.favorAmount) {
            if (showDialogs) {
                DialogManager.instance().showDialog(context, "dialogInsufficientFP");
            }
        } else if (item.cost * quantity > userInfo.cash) {
            // First tries the dialog that offers the shortfall. For example, cost 300 × 2 = 600
            // against 450 coins gives 150. The generic dialog is shown only when that dialog
            // returns false.
            if (showDialogs && !DialogManager.instance().showInsufficientCashDialogWithCashNeeded(context, (int) (item.cost * quantity - userInfo.cash))) {
                DialogManager.instance().showDialog(context, "dialogInsufficientCash");
            }
        } else {
            return true;
        }
        return false;
    }

    private static Context dialogContext(Context fallback) {
        // The page currently showing is preferred, so dialogs appear on it even when a detached
        // instance makes the purchase.
        S8ActivityBase page = AppBase.instance() == null ? null : AppBase.instance().currentActivity();
        return page != null ? page : fallback;
    }

    /**
     * Buys without the market's screen: expansions join the board, crates and other virtual items (energy) are bought
     * from the server, placeable items go to the board for placing.
     */
    public void buyItemDirect(int itemId) {
        // Clears any earlier processing indicator before deciding.
        ViewUtil.setProcessing(false);
        final Item item = Item.loadById(itemId);
        if (item == null) {
            return;
        }
        // Crates are recognised by reward type 5 before the virtual check.
        if (item.rewardType == 5) {
            buyCrate(itemId);
        } else if (!item.isVirtual()) {
            itemSelected(itemId, true);
        } else if (checkIfUserCanBuyItem(item, 1, true)) {
            if (item.rewardType == 1) {
                // Reward type 1 is an expansion, added for free when its cost is 0. The page is
                // refreshed only when addExpansion returns something.
                if (BoardManager.instance().addExpansion(itemId, item.cost == 0) != null) {
                    refreshCurrentPage();
                }
            } else {
                // Set before the request; purchaseAnswered clears it when the answer arrives.
                ViewUtil.setProcessing(true);
                StormApi.instance().buyItem(itemId, new StormApiRequestDelegate() {
                    public void apiCalledWithResult(StormHashMap result) {
                        // Energy is added only for a successful energy refill.
                        if (purchaseAnswered(result) && item.isEnergyRefill()) {
                            PlayerData.instance().addToEnergy(item.energy);
                        }
                    }
                });
            }
        }
    }

    public static void buyItem(int itemId) {
        DialogManager.instance().buyItem(itemId);
    }

    /** Opens a mystery crate: the server picks the item (into storage) and answers with the crate result dialog. */
    public static void buyCrate(int crateId) {
        Item crate = Item.loadById(crateId);
        // dialogContext(null) means that failure dialogs get a null context when no page is
        // current.
        if (checkIfUserCanBuyItem(crate, 1, true, dialogContext(null))) {
            ViewUtil.setProcessing(true);
            StormApi.instance().buyCrate(crateId, PURCHASE_ANSWER);
        }
    }

    /** Trades favorPoints gems for coins at the server's rate. */
    public static void buyCash(int favorPoints) {
        // Zero or negative amounts are ignored without a message.
        if (favorPoints > GameContext.instance().userInfo.favorAmount) {
            DialogManager.instance().showDialog(dialogContext(null), "dialogInsufficientFP");
        } else if (favorPoints > 0) {
            ViewUtil.setProcessing(true);
            StormApi.instance().buyCash(favorPoints, PURCHASE_ANSWER);
        }
    }

    /**
     * One shared callback for the crate and coin purchases; it only reports the result.
     */
    private static final StormApiRequestDelegate PURCHASE_ANSWER = new StormApiRequestDelegate() {
        public void apiCalledWithResult(StormHashMap result) {
            purchaseAnswered(result);
        }
    };

    /** Shows the server's dialog for a purchase and refreshes the page; whether it succeeded. */
    private static boolean purchaseAnswered(StormHashMap result) {
        // Cleared first, so the indicator also goes away when no result comes back.
        ViewUtil.setProcessing(false);
        if (result == null) {
            return false;
        }
        boolean success = result.getBoolean("success");
        // The server's own dialog comes first. The generic failure message appears only when the
        // server supplied none and the purchase did not succeed.
        if (!DialogManager.instance().showDialog(dialogContext(null), result) && !success) {
            MessageDialogView.getViewWithFailureMessage(dialogContext(null), "Purchase failed. Please try again.").show();
        }
        // The current page is refreshed on both success and failure, so the shown balances follow
        // the server's answer.
        refreshCurrentPage();
        return success;
    }

    private static void refreshCurrentPage() {
        S8ActivityBase page = AppBase.instance().currentActivity();
        if (page != null) {
            page.refresh();
        }
    }

    /** The gem store. */
    public static void goToFPStore(View sender) {
        Context context = dialogContext(null);
        // The gem store opens only when some page is showing.
        if (context != null) {
            new BuyGemsView(context).show();
        }
    }
}
