/*
 * Runs the animal game's main screen on top of GameActivityBase, overriding its hooks to bind
 * extra header and notification views and to drive the integer mode machine. Entry methods such as
 * setMarketMode, setFertilizeMode, setStartContractMode and the placeItemInWorldWithGameMode chain
 * first call setMode, and later handlers (showMarket, confirmMove, doneWithMovingItem,
 * exitEditMode, hideActionModeMenu) branch on the resulting mode. Item placement attaches a
 * phantom cell to the shared Cursor singleton and shows the ItemMoveView singleton until the move
 * is confirmed, cancelled or committed. Cross-screen data is handed over through CallCenter keys
 * before an activity is started. A game-loop timer registered in onResume and removed in onPause
 * refreshes the breeding notification bubbles.
 */
package com.belratix.animal.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetor.sdk.GetjarClient;
import com.belratix.animal.controllers.helpers.AnimalSelectionManager;
import com.belratix.animal.model.UserPen;
import com.belratix.animal.model.UserSlot;
import com.belratix.animal.view.HabitatDetailsView;
import com.belratix.animal.view.ItemMoveView;
import com.belratix.animal.view.MasterySetCompleteDialogView;
import com.belratix.animal.view.MasterySetPartialDialogView;
import com.belratix.animal.view.RatingMultiKarmaView;
import com.belratix.animal.view.RatingStarView;
import com.belratix.animal.view.ZooRatingDialogView;
import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.InputHandling.MicroTappable;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.FpsTracker;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FactoryActionsView;
import com.belratix.dolphin.view.FactoryExpirationView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Also acts as the DialogManager delegate, a role it registers in setUpDelegate.
 */
public class AnimalGameActivity extends GameActivityBase implements DialogManager.Delegate {
	
	public Button labButton, marketButton, moveButton;
	protected ImageView crossbreedArrowImageView;
	protected ImageView breedingReadyImageView;
	protected ImageView breedingExpiredImageView;
	protected View breedingNotificationBubbleView;
	protected TextView breedingNotificationLabel;
    protected ImageView xBreedingReadyImageView;
    protected ImageView xBreedingExpiredImageView;
    protected View xBreedingNotificationBubbleView;
    protected TextView xBreedingNotificationLabel;
	protected double hintSetTime;
	protected View gameHintView;
	protected ImageView avatarImageView;
	protected S8AutoResizeTextView avatarNameLabel;
	protected TextView levelLabel;
	protected RatingStarView ratingStarView;
	protected RatingStarView visitorRatingStarView;
	protected RatingMultiKarmaView ratingKarmaView;
	protected Button ratingButton;
	protected ImageView labLockedImageView;
	protected ImageView marketArrowImageView;
	protected ImageView ratingArrowImageView;
	protected ImageView tutorialNurseryArrow;

	public HashSet<Integer> preloadedTextures;

    HabitatDetailsView habitatDetailsView;
    /**
     * Returns the panel built in addOtherViews, which is null until that method has run.
     */
    public HabitatDetailsView getHabitatDetailsView()
    {
		return habitatDetailsView;
	}

// presentation methods
    @Override
    protected void initializeContentView() {
        // The base call must come first because it creates contentView, which every lookup below
        // searches.
        super.initializeContentView();

        // exitMarketModeButton is an inherited field; it is bound here so the market, fertilize
        // and contract modes can show it.
        exitMarketModeButton = (Button)contentView.findViewById(R.id.exit_market_mode_button);
        breedingReadyImageView = (ImageView)contentView.findViewById(R.id.breeding_ready_image_view);
        breedingExpiredImageView = (ImageView)contentView.findViewById(R.id.breeding_expired_image_view);
        breedingNotificationBubbleView = contentView.findViewById(R.id.breeding_notification_bubble_view);
        breedingNotificationLabel = (TextView)contentView.findViewById(R.id.breeding_notification_label);
        xBreedingReadyImageView = (ImageView)contentView.findViewById(R.id.x_breeding_ready_image_view);
        xBreedingExpiredImageView = (ImageView)contentView.findViewById(R.id.x_breeding_expired_image_view);
        xBreedingNotificationBubbleView = contentView.findViewById(R.id.x_breeding_notification_bubble_view);
        xBreedingNotificationLabel = (TextView)contentView.findViewById(R.id.x_breeding_notification_label);
        avatarImageView = (ImageView)contentView.findViewById(R.id.avatar_image_view);
        avatarNameLabel = (S8AutoResizeTextView)contentView.findViewById(R.id.avatar_name_label);
        levelLabel = (TextView)contentView.findViewById(R.id.level_label);
        ratingStarView = (RatingStarView)contentView.findViewById(R.id.rating_star_view);
        visitorRatingStarView = (RatingStarView)contentView.findViewById(R.id.visitor_rating_star_view);
        ratingButton = (Button)contentView.findViewById(R.id.rating_button);
        labLockedImageView = (ImageView)contentView.findViewById(R.id.lab_locked_image_view);
        ratingKarmaView = (RatingMultiKarmaView)contentView.findViewById(R.id.rating_karma_view);
        tutorialNurseryArrow = (ImageView)contentView.findViewById(R.id.tutorial_nursery_arrow);
        
        labButton = (Button)contentView.findViewById(R.id.lab_button);
        marketButton = (Button)contentView.findViewById(R.id.market_button);
        moveButton = (Button)contentView.findViewById(R.id.move_button);

        // Publishes the ItemMoveView singleton in ConfigManager under the "ItemMoveView" key for
        // code that looks it up by that name.
        ConfigManager.instance().setValue("ItemMoveView", ItemMoveView.instance());
    }
    
    @Override
    public void addOtherViews(ViewGroup view) {
    	// The panel is created and attached once, then hidden, so later code only has to toggle
    	// its visibility.
    	habitatDetailsView = new HabitatDetailsView(this);
    	view.addView(habitatDetailsView);
    	habitatDetailsView.setVisibility(View.GONE);
    }

// device performance methods
    @Override
    public void sendDevicePerfDataToServer() {
        // Collects the FpsTracker statistics into one change event and queues it through
        // GameContext; nothing is sent directly from this method.
        ChangeEvent.DevicePerformanceStats event = new ChangeEvent.DevicePerformanceStats();
        event.time = GameContext.instance().now();
        // intValue truncates toward zero, so an average of 29.8 frames is recorded as 29.
        event.averageFrameRate = new Float(FpsTracker.instance.average()).intValue();
        event.frameRateDeviation = new Float(FpsTracker.instance.standardDeviation()).intValue();
        event.worstFrameRate = new Float(FpsTracker.instance.lowest()).intValue();
        event.bestFrameRate = new Float(FpsTracker.instance.highest()).intValue();
        event.numberOfFrameRateSamples = FpsTracker.instance.sampleCount();

        GameContext.instance().addChangeEvent(event);
        Log.d("FrameRate", "Frame rate: " + event.averageFrameRate + " with standard deviation: " + event.frameRateDeviation + " worst: " + event.worstFrameRate + " best: " + event.bestFrameRate + " samplecount: " + event.numberOfFrameRateSamples);
    }

// quests and tasks methods
    @Override
    public void questManagerButtonTapped() {
    	// Tells the tutorial about the tap before the base class opens the quest UI.
    	TutorialParser.instance().tappedOnQuest();

        super.questManagerButtonTapped();
    } 
    
    /**
     * selectedCell may be null, as when showMarket calls this, and it is passed on to
     * ProductionActivity unchanged as "factoryCell".
     */
    public void showContractMarket(Cell selectedCell) {
    	if(TutorialParser.instance().isUserInTutorial())
    		TutorialParser.instance().marketOpenedFromPlow();
    		
    	// The value has to be stored in CallCenter before the intent is built, because
    	// ProductionActivity reads it from there rather than from the intent.
    	CallCenter.set("ProductionActivity", "factoryCell", selectedCell);
		Intent intent = CallCenter.getActivityIntent(CallCenter.getGameActivity(), "ProductionActivity");
		startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);
    }
    
    @Override
    public void showMarket() {
    	// Mode 16 is the one set by setStartContractMode, so the contract market opens here
    	// instead of the normal market.
    	if(16 == mode) {
    		showContractMarket(null);
    	} else if (11 == mode) {
        	// Mode 11 is set by setFertilizeMode; MarketActivity's category 3 and subcategory 1
        	// are preset before the base class opens the market.
        	CallCenter.set("MarketActivity", "currentCategory", 3);
        	CallCenter.set("MarketActivity", "currentSubcategory", 1);
        	super.showMarket();
    	} else {
    		super.showMarket();
    	}
    }  
    
    @Override
    public void setMarketMode() {
    	// The mode is switched before the base runs, so base code that reads mode already sees 6.
    	setMode(6);
    	exitMarketModeButton.setVisibility(View.VISIBLE);
    	
    	super.setMarketMode();
    }
    
    @Override
    protected void displayStateHideAll() {
        // Menus are hidden before the base hides the rest; hideActionModeMenu still keeps the menu
        // in modes 16 and 11.
        hideActionModeMenu();
        hideEditMenu();
        super.displayStateHideAll();
    }
    
    @Override
    public void setDisplayState(GameDisplayState displayState) {
    	// The old menus are cleared first, and after the base has stored the new state the edit
    	// menu is shown again for Design and Unstore.
    	hideActionModeMenu();
        hideEditMenu();
        super.setDisplayState(displayState);
        
    	// Reads displayState() after the base call, so the switch acts on the state that was just
    	// stored.
    	switch (displayState()) {
	        case Design:
	            showEditMenu();
	            break;
	            
	        case Unstore:
	            showEditMenu();
	            displayStateShowStorageItemButton();
	            break;
	            
	        default:
	            break;
	    }
    }
    
    @Override
    public void showMarketFromPlowed() {
		// A factory on the selected cell sends the player to the contract market for that cell;
		// any other cell, or no selection at all, opens CategoryActivity.
		Cell selectedCell = GameController.instance().selectedCell;
		Item selectedItem = null;
		
		if (selectedCell != null)
			selectedItem = selectedCell.getItem();
			
		if (selectedItem != null && selectedItem.isFactory()) {
			showContractMarket(selectedCell);
		} else {
	    	if(TutorialParser.instance().isUserInTutorial())
	    		TutorialParser.instance().marketOpenedFromPlow();
	    		
			Intent intent = CallCenter.getActivityIntent(this, "CategoryActivity");
			startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);
		}
    }    
    @Override
    public void setPlantMode() {
    	setMode(6);
    }
    
    public void showContractActions(Cell cell) {
    	// Acts only outside the tutorial, and only for a factory cell whose secondary item is a
    	// contract; getItem and getSecondaryItem must not be null here.
    	if (!TutorialParser.instance().isUserInTutorial() && cell.getItem().isFactory() && cell.getSecondaryItem().isContract()) {
    		// A dead contract shows the expiration overlay, an unfinished one shows the actions
    		// overlay, and one ready to harvest gets no overlay from this method.
    		if (cell.isDead()) {
    			FactoryExpirationView fev = new FactoryExpirationView(CallCenter.getGameActivity(), cell);
    			ViewUtil.showOverlay(fev);
    		} else if (!cell.canHarvestContract()) {
    			FactoryActionsView fav = new FactoryActionsView(CallCenter.getGameActivity(), cell);
    			ViewUtil.showOverlay(fav);
    		} 
    	}    	
    }
    @Override
    public void setMoveMode(View sender) {
    	super.setMoveMode(sender);
    	// The two edit buttons act as a pair: selecting one deselects the other to mark the active
    	// edit tool.
    	editSellButton.setSelected(false);
    	editMoveButton.setSelected(true);
    }
    @Override
    public void setSellMode(View sender) {
    	super.setSellMode(sender);
    	editSellButton.setSelected(true);
    	editMoveButton.setSelected(false);		
    }
    @Override
    public void marketViewDidClose() {
    	// Only in mode 6, set by setMarketMode and setPlantMode, is the touch replayed and the
    	// market menu reopened after the market closes.
    	if (mode == 6) {
	    	SelectionHelper.instance().marketReplayTouch();
	    	showMarketMenu();    	
    	}
    }
    @Override
    public void hideActionModeMenu() {
    	// Modes 16 and 11 keep the action menu that setStartContractMode and setFertilizeMode made
    	// visible, even when displayStateHideAll or setDisplayState request hiding.
    	if (mode != 16 && mode != 11)
    		super.hideActionModeMenu();
    }
    
    /**
     * Left empty, so calls from displayStateShowHome do nothing in this class.
     */
    @Override
    public void showToolMenu() {
    }
    
    @Override
    public void hideToolMenu() {
    }

    @Override
    public void showHarvestMode() {
    }


    /**
     * Used during the tutorial: the nursery arrow flashes while the lab, move and market buttons
     * are disabled and dimmed to alpha 127 of 255.
     */
    public void disableNavigationMenu() {
    	tutorialNurseryArrow.setVisibility(View.VISIBLE);
    	TutorialParser.flashArrow(tutorialNurseryArrow, 11f);
    	labButton.setEnabled(false);
    	labButton.getBackground().setAlpha(127);
    	moveButton.setEnabled(false);
    	moveButton.getBackground().setAlpha(127);
    	marketButton.setEnabled(false);
    	marketButton.getBackground().setAlpha(127);
    }
    
    public void enableNavigationMenu() {
    	// Reverses disableNavigationMenu, hiding the arrow and restoring full opacity (255).
    	tutorialNurseryArrow.setVisibility(View.GONE);
    	labButton.setEnabled(true);
    	labButton.getBackground().setAlpha(255);
    	moveButton.setEnabled(true);
    	moveButton.getBackground().setAlpha(255);
    	marketButton.setEnabled(true);
    	marketButton.getBackground().setAlpha(255);
    }

	@Override
	public void updateKarmaBar(int karma) {
		super.updateKarmaBar(karma);

		// The raw karma value is turned into a level through KarmaHelper before the multi-karma
		// view is updated.
		ratingKarmaView.setRating(KarmaHelper.getKarmaLevel(karma));
	}

	@Override
	public void hideMarketItemButton() {
		// Mirrors showMarketMenu: the tool menu returns when the market item button is hidden, and
		// the exit-market button disappears.
		toolMenuView.setVisibility(View.VISIBLE);
		exitMarketModeButton.setVisibility(View.INVISIBLE);
		
		super.hideMarketItemButton();
	}
	
	@Override
	public void showMarketMenu() {
		// The tool menu is hidden while the market menu is up; after the base call the mode action
		// button is forced visible and given the market button image.
		toolMenuView.setVisibility(View.INVISIBLE);
		

		super.showMarketMenu();
  
		modeActionButton.setVisibility(View.VISIBLE);
		
		modeActionButton.setBackgroundResource(R.drawable.tools_market_button);
	}


	
	@Override
	public void displayStateShowHome() {
		super.displayStateShowHome();

		// toolMenuOpen picks which hook to call, but both are empty overrides here.
		if (toolMenuOpen) {
			showToolMenu();
		} else {
			hideToolMenu();
		}
	}
	
	/**
	 * Last time refreshHeader ran in full; starting at 0 lets the first call through.
	 */
	private long lastRefreshTime = 0L;
	private static final long HEADER_REFRESH_INTERVAL  = 500;
	@Override
	public void refreshHeader() 
	{
	    // Limits the refresh to once every 500 ms; calls that come sooner return without doing
	    // anything.
	    if((System.currentTimeMillis() - lastRefreshTime) >= HEADER_REFRESH_INTERVAL)	    
	    {
			super.refreshHeader();
			
			UserInfo userInfo = GameContext.instance().userInfo;
			
			// avatar name label 
			if (userInfo.name == null) {
				avatarNameLabel.setText("No Name");
			} else {
				avatarNameLabel.setText(userInfo.name);
			}
			
			if (TutorialParser.instance().isUserInTutorial()) {
				// In the tutorial the favor button shows 10 less than the real amount, floored at
				// zero: 25 shows 15, and 4 shows 0.
				oldFavorValue = Math.max(userInfo.favorAmount - 10, 0);
				favorButton.setText(Integer.toString(oldFavorValue));
			}
			
			// level label 
			levelLabel.setText(Integer.toString(userInfo.getLevel()));
			// The visitor view shows the foreign profile's happiness when visiting, and the
			// player's own view is used otherwise; both divide by 100, so 250 gives a rating of
			// 2.5.
			if (GameContext.instance().isCurrentBoardForeign()) {
				visitorRatingStarView.setRating((float)GameContext.instance().foreignProfileInfo.happiness/100);
			} else {
				ratingStarView.setRating((float)userInfo.happiness/100);
			}
			
			// The timestamp is saved only after a full refresh, so skipped calls do not push the
			// next refresh further back.
			lastRefreshTime = System.currentTimeMillis();
		}	    
	}
	
	private String timerFromSeconds(int secs) {
		int mins = secs / 60;
		int seconds = secs % 60;
		return new StringBuilder(String.valueOf(mins)).append(":").append(seconds).toString();

	}

	@Override
	protected void setUpDelegate(){
		super.setUpDelegate();
		// Dialog callbacks are routed to this activity, and selection handling is passed to the
		// animal-specific manager, before gameplay input arrives.
		DialogManager.instance().setDelegate(this);
		SelectionHelper.instance().managerDelegate = AnimalSelectionManager.instance();
	}

	@Override
	public void setFertilizeMode() {
		GameContext gameContext = GameContext.instance();

		// currentItemId has to be set before loadById below, which reads it; the fertilizer id
		// comes from the app constants.
		this.currentItemId = gameContext.appConstants.fertilizerItemId;
		// Mode 11 makes showMarket preset the market category and stops hideActionModeMenu from
		// hiding the menu shown next.
		setMode(11);

		modeActionMenuView.setVisibility(View.VISIBLE);
		exitMarketModeButton.setVisibility(View.VISIBLE);
		marketMenuItemImageView.setVisibility(View.VISIBLE);
		
		Item item = Item.loadById(this.currentItemId);
		marketMenuItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		modeActionButton.setEnabled(true);
	}
	/**
	 * Works like setFertilizeMode but takes the item id from the caller and enters mode 16, which
	 * makes showMarket open the contract market.
	 */
	public void setStartContractMode(int itemId) {
		this.currentItemId = itemId;
		setMode(16);

		modeActionMenuView.setVisibility(View.VISIBLE);
		exitMarketModeButton.setVisibility(View.VISIBLE);
		marketMenuItemImageView.setVisibility(View.VISIBLE);
		
		Item item = Item.loadById(this.currentItemId);
		marketMenuItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		modeActionButton.setEnabled(true);
	}	
	public void showNursery(View sender) {
		// The tutorial is told first; if the user is still in it, the flashing arrow from
		// disableNavigationMenu is stopped and hidden before the nursery opens.
		TutorialParser.instance().tappedOnNurseryButton();
		if (TutorialParser.instance().isUserInTutorial()) {
			if (tutorialNurseryArrow != null) {
				tutorialNurseryArrow.clearAnimation();
				tutorialNurseryArrow.setVisibility(View.GONE);
			}
		}
		Intent intent = CallCenter.getActivityIntent(this, "BreedingActivity");
		startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);
	}

	public void showCrossBreedingNursery(View sender) {
		// Opening the cross-breeding nursery clears a pending "crossbreed" hint.
		if (currentHint != null && currentHint.equals("crossbreed") ) {
			setCurrentHint("");
		}
		UserInfo userInfo = GameContext.instance().userInfo;
		// Level gate: with a minimum of 10, a level-9 player gets the failure dialog, whose
		// message is built from the minimum level, and a level-10 player gets the activity.
		if (userInfo.getLevel() >= GameContext.instance().appConstants.minimumCrossBreedLevel ) {
			Intent intent = CallCenter.getActivityIntent(this, "CrossBreedingActivity");
			startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);
		} else {
			MessageDialogView dialog = MessageDialogView.getViewWithFailureMessage(getContext(), String.format(Locale.ENGLISH, getResources().getString(R.string.minimum_cross_breed_level), GameContext.instance().appConstants.minimumCrossBreedLevel));
			dialog.show();
		}
	}

	@Override
	public void showFriendMenu() {
		// Puts the visited player's avatar in place before the base builds the friend menu.
		if (avatarImageView != null) {
	    	ProfileInfo foreignProfileInfo = GameContext.instance().foreignProfileInfo;
			avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(foreignProfileInfo.avatar));
		}
		
		super.showFriendMenu();
	}
    
	/**
	 * Runs on each tick of the game-loop timer registered in onResume, rebuilding both
	 * notification bubbles from current slot and pen state.
	 */
	private void updateBreedingNotifications() {
		
		// Starting from a cleared state means a notification disappears once its condition is
		// gone.
		clearBreedingNotifications();

        boolean hasActiveNotification = false;

		// nurseries
		StormHashMap userSlots = GameContext.instance().userSlots;
		if (userSlots != null){
			for (Object obj : userSlots.values()) {
				UserSlot breedingInfo = (UserSlot) obj;
				// An expired slot shows the sick message at once, while a ready one only sets a
				// flag; expired slots never count as ready.
				if (breedingInfo.hasExpired()) {
                    if (breedingNotificationBubbleView != null) {
                        breedingExpiredImageView.setVisibility(View.VISIBLE);
                        breedingNotificationBubbleView.setVisibility(View.VISIBLE);

                        breedingNotificationLabel.setText(getResources().getString(R.string.baby_animal_sick));
                    }
				} else {
					if (breedingInfo.readyToCollect()) {
                        hasActiveNotification = true;
					}
				}
			}
			
			// After the loop, a ready baby takes over the bubble, hiding the expired icon and
			// replacing the sick text, so ready wins when both kinds exist.
			if (hasActiveNotification) {
                if (breedingNotificationBubbleView != null) {
                    breedingExpiredImageView.setVisibility(View.INVISIBLE);
                    breedingReadyImageView.setVisibility(View.VISIBLE);
                    breedingNotificationBubbleView.setVisibility(View.VISIBLE);

                    breedingNotificationLabel.setText("Your baby is ready");
                }
            }

		}
		
		// The flag is reset so that ready nurseries do not light up the cross-breeding bubble.
		hasActiveNotification = false;

		// cross breeding pens
		StormHashMap userPens = GameContext.instance().userPens;
		if (userPens != null){
			for (Object obj : userPens.values()) {
				UserPen xBreedingInfo = (UserPen) obj;
				if (xBreedingInfo.hasExpired()) {
                    if (xBreedingNotificationBubbleView != null) {
                        xBreedingExpiredImageView.setVisibility(View.VISIBLE);
                        xBreedingNotificationBubbleView.setVisibility(View.VISIBLE);

                        xBreedingNotificationLabel.setText(getResources().getString(R.string.baby_animal_sick));
                    }
				} else {

					if (xBreedingInfo.readyToCollect()) {
                        hasActiveNotification = true;
					}
				}
			}
			
			if (hasActiveNotification) {
                if (xBreedingNotificationBubbleView != null) {
                    xBreedingExpiredImageView.setVisibility(View.INVISIBLE);
                    xBreedingReadyImageView.setVisibility(View.VISIBLE);
                    xBreedingNotificationBubbleView.setVisibility(View.VISIBLE);

                    xBreedingNotificationLabel.setText("Your baby is ready");
                }
			}

		}
		
	}

	/**
	 * Each view is null-checked because some layouts may lack these views.
	 */
	private void clearBreedingNotifications() {
		if (breedingExpiredImageView != null)
			breedingExpiredImageView.setVisibility(View.INVISIBLE);
		if (breedingReadyImageView != null)
			breedingReadyImageView.setVisibility(View.INVISIBLE);
		if (breedingNotificationBubbleView != null)
			breedingNotificationBubbleView.setVisibility(View.INVISIBLE);
		
		if (xBreedingExpiredImageView != null)
			xBreedingExpiredImageView.setVisibility(View.INVISIBLE);
		if (xBreedingReadyImageView != null)
			xBreedingReadyImageView.setVisibility(View.INVISIBLE);
		if (xBreedingNotificationBubbleView != null)
			xBreedingNotificationBubbleView.setVisibility(View.INVISIBLE);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		final GameController gameController = GameController.instance();

        // The selector name is the key onPause uses to remove it, so the two strings must stay
        // identical.
        gameController.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivity.updateBreedingNotifications", new Runnable(){
            @Override
            public void run() {
                updateBreedingNotifications();
            }

        }, 0,1,true));
		}

	
	@Override
	protected void onPause() {
		// unregister handler
		GameController.instance().removeGameLoopTimerSelector("GameActivity.updateBreedingNotifications");
		clearBreedingNotifications();
		super.onPause();
	}


    @Override
    public void setMode(int aMode) {
        super.setMode(aMode);

        // Mode 0 resets the current item to id 2, the same id doneWithMovingItem sets when leaving
        // modes 6 and 23.
        if (mode == 0) {
            setCurrentItemId(2);
        }

        // Modes 6, 23 and 8 hide the main menu, MisaVik, camera and level buttons, and only 6 and
        // 23 keep the quest view; every other mode shows those buttons again.
        if (mode == 6
                || mode == 23
                || mode == 8) {
            hideMainMenuButton();
            showMisaVikButton(false);
            showQuestView(mode == 6 || mode == 23);
            cameraButton.setVisibility(View.INVISIBLE);
            if (levelButton != null) levelButton.setVisibility(View.INVISIBLE);
        } else {
            showMainMenuButton();
            showMisaVikButton(true);
            cameraButton.setVisibility(View.VISIBLE);
            if (levelButton != null) levelButton.setVisibility(View.VISIBLE);
        }

        // Modes 9 and 10 switch the display to Design, which in turn brings up the edit menu
        // through setDisplayState.
        if (mode == 10
                || mode == 9) {
            setDisplayState(GameDisplayState.Design);
        }
        
        if (mode == 23) {
        	toolMenuView.setVisibility(View.INVISIBLE);
        }

        MicroTappable.instance().refreshView();
    }

	@Override
	public Size cashRewardSize() {
		return new Size(0.75f, 0.75f);
	}

	@Override
	public Size expRewardSize() {
		return new Size(0.75f, 0.75f);
	}

	@Override
	public Size foodRewardSize() {
		return new Size(0.75f, 0.75f);
	}

	@Override
	public Size karmaRewardSize() {
		return new Size(0.75f, 0.75f);
	}
	
	public void showZooRatings(View sender) {
    	// Ratings open only on the player's own board and outside the tutorial.
    	if (GameContext.instance().isCurrentBoardHome() && !TutorialParser.instance().isUserInTutorial()) {
	    	String hint = currentHint;
			// Hints form a ';'-separated queue: "rating;market" becomes "market" once the ratings
			// are opened.
			if (getFirstComponentOfHint(hint).equals("rating")) {
				setCurrentHint(removeFirstComponentOfHint(hint));
			}
			
			BoardManager boardManager = BoardManager.instance();
			// The four rating stars are recalculated before they are read into the dialog.
			boardManager.updateZooRatingStar();

			ZooRatingDialogView zooRatingDialog = ZooRatingDialogView.viewWithRatings( 
					getContext(),
					boardManager.animalRatingStar,
					boardManager.attractionsRatingStar,
					boardManager.nurseryRatingStar,
					boardManager.zooSizeRatingStar
			);
			zooRatingDialog.show();
    	}
	}
	
	/**
	 * Returns the text before the first ';': "rating;market" gives "rating", "rating" gives
	 * "rating", and null or "" gives "".
	 */
	protected String getFirstComponentOfHint(String hints){
		String toReturn = "";
		if(hints == null)
			return toReturn;
		
		String [] hintArray = hints.split(";");
		if(hintArray.length > 0)
			toReturn = hintArray[0];
		
		return toReturn;
	}
	
	/**
	 * Drops the text up to and including the first ';': "rating;market" gives "market", "rating"
	 * gives "", and null stays null.
	 */
	protected String removeFirstComponentOfHint(String hints) {
		if (hints == null)
			return null;
		
		int pos = hints.indexOf(";");
		
		if (pos < 0)
			return "";
		else				
			return hints.substring(pos + 1);
	}

    @Override
    public void placeItemInWorldWithGameMode(int withGameMode) {
    	// Without a point or info string, the item is placed at the screen centre with empty info.
    	placeItemInWorldWithGameMode(withGameMode, "");
    }

	/**
	 * Scores a candidate spot from 0 to 3: one point if p1 is on the board, a second if a cell can
	 * be added there, and a third if the cell at p2 already holds the same item.
	 */
	private int evaluatePoint(Vertex p1, Vertex p2, Item item) {
		int pts = 0;
		if (Board.currentBoard().isOnBoard(p1, item)) {
			pts++;
			if (BoardManager.instance().canAddCell(p1, item.id)) {
				pts++;
				
				Cell c2 = Board.currentBoard().getCell(p2);
				if (c2 != null && c2.itemId == item.id)
					pts++;
			}
		}

		return pts;
	}
	
	/**
	 * Looks at the four neighbours offset by the current item's width or height in cells, checking
	 * each against the opposite neighbour, and returns the best-scoring one.
	 */
	private Vertex recommendedNearPoint(Vertex startPoint) {
		Item curItem = Item.loadById(this.getCurrentItemId());
		
		float ofsX = curItem.width / Vertex.SERVER_POINTS_PER_CELL;
		float ofsY = curItem.height / Vertex.SERVER_POINTS_PER_CELL;
		
		Vertex v1 = Vertex.make(startPoint.x + ofsX, startPoint.y, startPoint.z);
		Vertex v2 = Vertex.make(startPoint.x, startPoint.y, startPoint.z + ofsY);
		Vertex v3 = Vertex.make(startPoint.x - ofsX, startPoint.y, startPoint.z);
		Vertex v4 = Vertex.make(startPoint.x, startPoint.y, startPoint.z - ofsY);
		
		int p1 = evaluatePoint(v3, v1, curItem);
		int p2 = evaluatePoint(v1, v3, curItem);
		int p3 = evaluatePoint(v2, v4, curItem);
		int p4 = evaluatePoint(v4, v2, curItem);
		
		// v3 (the -x neighbour) is the default and is kept unless another candidate scores
		// strictly higher; on ties among the rest, v1 beats v2 and v2 beats v4.
		Vertex result = v3;
		
		// With p1=1, p2=3, p3=3, p4=0, p2 is a maximum, so v1 is chosen; with all four equal, v3
		// stays.
		if (p1 < p2 || p1 < p3 || p1 < p4) {
			if (p2 >= p1 && p2 >= p3 && p2 >= p4) {
				result = v1;
			} else if (p3 >= p1 && p3 >= p2 && p3 >= p4) {
				result = v2;
			} else {
				result = v4;
			}
		}
		
		return result;
	}

	public void placeItemInWorldWithGameModeNearPoint(int withGameMode, Vertex startPoint) {
		Vertex v = recommendedNearPoint(startPoint);
		placeItemInWorldWithGameMode(withGameMode, v);
	}

	public void placeItemInWorldWithGameMode(int withGameMode, Vertex p) {
    	placeItemInWorldWithGameMode(withGameMode, p, "");
	}

	
    public void placeItemInWorldWithGameMode(int withGameMode, String info) {
        // Uses the centre of the screen in its current orientation (1280x720 gives 640,360), turns
        // it into a world point and snaps it to the grid.
        CGPoint center = new CGPoint(ScreenMetrics.orientedWidth()/2,
                                     ScreenMetrics.orientedHeight()/2);
        Vertex p = DriveEngine.currentScene.worldPointFromScreenPoint(center);
        p.snapToGrid();
    	placeItemInWorldWithGameMode(withGameMode, p, info);
    }

    public void placeItemInWorldWithGameMode(int withGameMode, Vertex p, String info) {
		// The mode is set first because the later move handlers (confirmMove, doneWithMovingItem)
		// branch on it.
		setMode(withGameMode);
		Cell attachedCell = Cell.cellSnappedToGrid(p, this.currentItemId);
		// The snapped cell is marked phantom before it is attached to the cursor.
		attachedCell.phantom = true;
		
		// Allowed-outside is turned on only for the attach call and then off again, so later
		// cursor movement runs with it disabled.
		Cursor.instance().setAllowedOutside(true);
		Cursor.instance().setAttachedCell(attachedCell);
		Cursor.instance().setAllowedOutside(false);
		ItemMoveView v = ItemMoveView.instance();
		// The move view shows the cell the cursor actually holds after attaching, not the local
		// reference.
		v.update(Cursor.instance().getAttachedCell(), info);
		v.show();
		this.setMovingItem(true);
    }
    
    @Override
    public void cancelMove() {
    	// The cursor drops the cell before doneWithMovingItem changes the mode and detaches it.
    	Cursor.instance().cancelMovingCell();
    	doneWithMovingItem();
    }
    
    public void confirmMove(Cell newCell, String info) {
    	// Modes 6 and 23 queue the placement action together with info, mode 10 commits the cursor
    	// move directly, mode 9 queues without info, and other modes do nothing.
    	if (mode == 6 || mode == 23) {

    		SelectionHelper.instance().addToQueueAction(ActionTransitions.getActionForMode(mode), newCell.getPoint(), newCell.itemId, info);
    	} else if (mode == 10) {
    		Cursor.instance().doneMovingCell();
    		this.setMovingItem(false);
    	} else if (mode == 9) {
    		SelectionHelper.instance().addToQueueAction(ActionTransitions.getActionForMode(mode), newCell.getPoint(), newCell.itemId);
    	}
    	
    }
    
    public void doneWithMovingItem() {
    	// Mode 9 falls back to mode 10, while modes 6 and 23 reset the item id and leave edit
    	// mode; every path then clears the moving flag and the attached cell.
    	if (mode == 9) {
    		setMode(10);
    		
    	} else if (mode == 6 || mode == 23) {
    		setCurrentItemId(2);
    		exitEditMode(null);
    	}
    	this.setMovingItem(false);
    	Cursor.instance().setAttachedCell(null);
    }
    
    @Override
    public void updateDetailsView() {
        super.updateDetailsView();

        // Each panel is refreshed only once its own time since last update reaches a threshold: 1
        // for the habitat panel, and 0.1 for the move panel while it is showing.
        if (HabitatDetailsView.instance().timeSinceLastUpdate() >= 1) {
            HabitatDetailsView.instance().refresh();
        }

        if (ItemMoveView.instance().showing() && ItemMoveView.instance().timeSinceLastUpdate() >= 0.1) {
	        ItemMoveView.instance().refresh();
	    }
    }
    
    @Override
    public void showStorage(View sender) {
    	// The back page has to be set before the base call opens storage.
    	CallCenter.set("StorageActivity", "onBackPageName", "GameActivity");
    	super.showStorage(sender);
    	// Any move in progress is cancelled and both item overlays are closed, so none is left on
    	// screen behind the storage view.
    	Cursor.instance().cancelMovingCell();
    	this.setMovingItem(false);
    	ItemMoveView.instance().hide();
    	ItemModifyView.instance().hide();
    }
    
    @Override
    public void exitEditMode(View sender) {
    	// Mode 10 keeps the moved cell where it is, and every other mode returns it to where it
    	// started.
    	if (mode == 10) {
    		Cursor.instance().doneMovingCell();
    	} else {
    		Cursor.instance().cancelMovingCell();
    	}
    	this.setMovingItem(false);
    	ItemMoveView.instance().hide();
    	ItemModifyView.instance().hide();
    	super.exitEditMode(null);
    }
    
	@Override
	@SuppressWarnings("unchecked")
	public void questManagerNotification(QuestManager.Notification notification) {
		// Both branches fetch the payload using the notification name as the key.
		if (notification.name().equals("progressedQuestTasks")) {
			ArrayList<QuestTask> completedTasks = notification.info().getArray(notification.name());
			for (QuestTask task: completedTasks) {
				if (task.quest().customType == Quest.CustomType.MasterySet) {
					int progressTasks = QuestManager.instance().progressForTask(task);
					// The partial dialog appears only when a mastery-set task's progress equals
					// its target value exactly, and only on the home board.
					if (progressTasks == task.value && GameContext.instance().isCurrentBoardHome()) {
						MasterySetPartialDialogView mscdv = new MasterySetPartialDialogView(this, task.quest());
						mscdv.show();
					}
				}
			}
		} else if (notification.name().equals("completedQuests")) {
			ArrayList<Quest> quests = notification.info().getArray(notification.name());
			for (Quest quest: quests) {
				// Completed mastery-set quests show their dialog on any board.
				if (quest.customType == Quest.CustomType.MasterySet) {
					MasterySetCompleteDialogView mscdv = new MasterySetCompleteDialogView(this, quest);
					mscdv.show();
				}
			}
		}
		// The base class always receives the notification after the dialogs are shown.
		super.questManagerNotification(notification);
	}
	
	/**
	 * Prefix for action strings that open breeding for one animal; the id follows the colon.
	 */
	public static String breedingViewAction() {
		return "showBreedingViewForAnimal:";
	}
	
	@Override
	public boolean handleAction(String action) {
		String breedingViewAction = breedingViewAction();
		boolean handled = false;
		
		// "showBreedingViewForAnimal:42" gives animal id 42; a suffix that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		if (action != null && action.startsWith(breedingViewAction)) {
			String animalIdString = action.substring(breedingViewAction.length());
			int animalId = Integer.valueOf(animalIdString).intValue();

		    // The id is stored in CallCenter before the jump so BreedingActivity can read it.
		    CallCenter.set("BreedingActivity", "animalToBreed", animalId);
			AppBase.jumpToPage("BreedingActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
			handled = true;
		} else {
			handled = false;
		}
		
		return handled;
	}
	
	
	public void showOfferWall(String view) {
		
		// With GetJar info configured, the first call only builds the client and later calls show
		// it and log the tap; without it, offers are requested from the server.
		if (GameContext.instance().appConstants.getJarInfo != null) {
			if (getjar == null)
				initGetJar();
			else {
				showGetJar();
				ChangeEvent.PerformAction performAction = new ChangeEvent.PerformAction();
	    		performAction.time = GameContext.instance().now();
	    		// For view "shop" this records "getJarTap:view=shop:success=true".
	    		performAction.action = "getJarTap:view="+view+":success=true";
	    		GameContext.instance().addChangeEvent(performAction);
			}
		} else {
			// The processing indicator stays on until showOfferWallCallBack turns it off.
			ViewUtil.setProcessing(true);
			
			StormApi.instance().getOffersWithDelegate(new StormApiRequestDelegate() {

				@Override
				public void apiCalledWithResult(StormHashMap response) {
					showOfferWallCallBack(response);
				}
				
			}, view);
		}
	}
	
	
	@Override
	public void showGetJar() {
		// A pending resolution intent takes priority and is cleared so it is launched only once,
		// under request code 2; otherwise the earn intent goes out under code 3.
		if (_pendingResolutionIntent != null) {
			startActivityForResult(_pendingResolutionIntent, 2);
			_pendingResolutionIntent = null;
		} else {
			Intent earnIntent = getjar.getEarnIntent(getResources().getString(R.string.get_jar_currency_key));		
			startActivityForResult(earnIntent, 3);
			this.setShowingEarn(false);	
		}
	}
	
	@Override
	public void initGetJar(){  
		// Builds the client from the token resource and this activity's context, intent and
		// listeners, then queues the current intent with it.
		getjar = new GetjarClient.Builder(this.getResources().getString(R.string.get_jar_token), getContext(), getIntent(), backgroundListener, onConnectionListener)
		.setAccountPickerTitle("Please pick an account to use with Getjar")  
		.create();    
		this.enqueueGetjarIntent(getIntent());
	}

	
	@Override
	public void showOfferWallCallBack(StormHashMap response){
		// Processing is turned off first so the indicator is cleared on both the failure and
		// success paths.
		ViewUtil.setProcessing(false);
		
		
		// A false "success" shows a failure dialog; a true one opens OfferActivity with the zero
		// animation and sound arguments.
		boolean success = response.getBoolean("success");
		
		if( !success ){
			MessageDialogView failedDialog = MessageDialogView.getViewWithFailureMessage(AppBase.instance().currentActivity(), "There are no current offers.  Please check back later!");
			failedDialog.show();
		}else{
			AppBase.jumpToPage("OfferActivity", 0, 0, 0);
		}
	}
}
