/*
 * Shows the parts that an item under construction, or the upgrade of the item on a cell, needs and
 * how many of each are in storage. It lets the player buy missing parts with favor, ask group
 * members for them, or build once all are present. refresh rebuilds the six part rows, the buy-all
 * price and the build button's state from the cell field, and the purchase paths call it again so
 * the screen shows the new storage. Each purchase records a change event, then stores the items,
 * deducts favor and reports to the quest manager.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.ConstructableItemView;

import java.util.ArrayList;

public class ConstructableActivity extends S8Activity {

	public ImageButton closeButton;
	public TextView descriptionLabel;
	/**
	 * Fixed at six rows; refresh fills one row per part key in order and hides the rest, so parts
	 * beyond the sixth key are never shown.
	 */
	public ConstructableItemView[] partViews;
	public Button buyAllButton;
	public View buildButton;
	
	/**
	 * Return-page details handed on to PartRequestActivity; forceClose itself uses only the exit
	 * animation.
	 */
	public String onClosePageName;
	public int    onCloseEnterAnimation;
	public int    onCloseExitAnimation;
	
	/**
	 * The board cell whose construction or upgrade this screen shows; constructingItem, refresh
	 * and build all read it, and while it is null refresh leaves the rows unfilled.
	 */
	public Cell cell;

	protected void onCreate() {
		super.onCreate();
		
		setContentView(R.layout.constructable_activity);
		
		closeButton = (ImageButton)findViewById( R.id.close_button );
		closeButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View sender) { forceClose(sender);  }
		} );
		
		descriptionLabel = (TextView)findViewById( R.id.description_label );
		
		partViews    = new ConstructableItemView[6];
		partViews[0] = (ConstructableItemView)findViewById( R.id.part_view_1 );
		partViews[1] = (ConstructableItemView)findViewById( R.id.part_view_2 );
		partViews[2] = (ConstructableItemView)findViewById( R.id.part_view_3 );
		partViews[3] = (ConstructableItemView)findViewById( R.id.part_view_4 );
		partViews[4] = (ConstructableItemView)findViewById( R.id.part_view_5 );
		partViews[5] = (ConstructableItemView)findViewById( R.id.part_view_6 );
		
		buyAllButton = (Button)findViewById( R.id.buy_all_button );
		buyAllButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View sender) { confirmBuyAllParts(sender);  }
		} );
		
		buildButton = findViewById( R.id.build_button );
		
		// refresh later changes the build button background's alpha; mutate() gives a plain Button
		// its own drawable state so the change does not reach other views sharing that background,
		// and the custom button type gets its private-drawable option instead.
		if( buildButton instanceof S8ImageButton ) {
			((S8ImageButton)buildButton).setUsePrivateDrawable(true);
		} else if( buildButton instanceof Button ) {
			((Button)buildButton).getBackground().mutate();
		}
		
		buildButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View sender) { build(sender); }
		});
		
		// Fills the rows immediately, so cell has to hold the target cell by the time onCreate
		// runs for anything to be shown.
		refresh();	
	}
	
	/**
	 * Picks what is being built: the cell's own item while it is under construction, otherwise the
	 * upgrade of the item on the cell; null when there is no cell or no item.
	 */
	protected Item constructingItem() {
		Item item = null;
		
		if( cell != null ) {
			if( cell.isUnderConstruction() ) {
				item = cell.getItem();
			} else {
				if( cell.getItem() != null ) {
					item = cell.getItem().upgradedItem();
				}
			}
		}
		
		return item;		
	}	
	
	public void refresh() {
		
		Item constructableItem = constructingItem();
		
		// With no target item nothing is updated, so the views keep whatever they showed before.
		if( constructableItem != null ) {
			
			if( descriptionLabel != null ) {
				descriptionLabel.setText( getResources().getString(R.string.constructable_description, constructableItem.name) );			
			}
			
			StormHashMap parts = constructableItem.parts();
			
			ArrayList<String> keys = new ArrayList<String>( parts.keySet() );
			
			int quantity, quantityInStorage, totalGems = 0;
			
			boolean complete = true;
			
			// Row i shows key i, in the order the parts map's key set yields them.
			for( int i = 0; i < 6; i++ ) {
				if( i < keys.size() ) {				
					String id = keys.get(i);					
					Item item = Item.loadById( Integer.valueOf(id));

					partViews[i].partLabel.setText( item.name );
					partViews[i].partImageView.setImageUrl( ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath) );
					
					quantity = constructableItem.parts().getDictionary(id).getInt("quantity");
					quantityInStorage = BoardManager.instance().numberOfItemsInStorage(Integer.valueOf(id));
					
					// The storage count is capped at the required quantity for display, so 7
					// stored of 5 needed shows 5 / 5 with the tick and no buy buttons.
					if( quantityInStorage >= quantity ) {
						quantityInStorage = quantity;
						partViews[i].buyOneButton.setVisibility(View.GONE);
						partViews[i].askFriendsButton.setVisibility(View.GONE);
						partViews[i].completedImageView.setVisibility(View.VISIBLE);
					} else {
						// Only the shortfall is priced: 5 needed, 2 stored and a favor cost of 3
						// add (5 - 2) * 3 = 9 to the buy-all total. Listeners and tags are reset
						// on every refresh so each button carries this row's current item.
						totalGems += (quantity - quantityInStorage) * item.favorCost;
						complete  = false;
						
						partViews[i].askFriendsButton.setVisibility(View.VISIBLE);
						partViews[i].askFriendsButton.setTag(item);
						partViews[i].askFriendsButton.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPart(v);
                            }
                        } );
						
						partViews[i].buyOneButton.setVisibility(View.VISIBLE);
						partViews[i].buyOneButton.setText(String.valueOf(item.favorCost));
						partViews[i].buyOneButton.setTag(item);
						partViews[i].buyOneButton.setOnClickListener( new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            buyParts(v);
	                        }
	                    } );
						
						partViews[i].completedImageView.setVisibility(View.GONE);
					}
					
					partViews[i].quantityLabel.setText( new StringBuilder(String.valueOf(quantityInStorage)).append(" / ").append(quantity).toString() );
					
					partViews[i].setVisibility( View.VISIBLE );
				} else {
					partViews[i].setVisibility( View.GONE );
				}
			}
			
			// Any missing part dims the build button to half alpha, disables it and shows the
			// summed shortfall price on the buy-all button, whose text confirmBuyAllParts reads
			// back.
			if( complete == false ) {
				buildButton.getBackground().setAlpha(128);
				buildButton.setEnabled(false);
				buyAllButton.setText(String.valueOf(totalGems));
				buyAllButton.setVisibility( View.VISIBLE );
			} else {		
				buildButton.getBackground().setAlpha(255);
				buildButton.setEnabled(true);
				buyAllButton.setVisibility( View.GONE );
			}
			
		}
	}	
	
	public void confirmBuyAllParts(View sender) {
		// The price is parsed back from the label refresh set, so the check uses the figure the
		// player saw.
		int totalGems = Integer.valueOf((String)buyAllButton.getText());
		
		if( totalGems > GameContext.instance().userInfo.favorAmount ) {
			DialogManager.instance().showDialog(this, "dialogInsufficientFP");
		} else {
			// A null argument selects the View overload, because null cannot convert to int; that
			// overload recomputes the price from the board's missing parts rather than from this
			// label.
			buyAllParts(null);
		}
	}

	/**
	 * Needs no instance: buys every missing part of the given constructable by first summing favor
	 * cost times quantity over the board's missing parts, then spending only if that whole total
	 * is affordable.
	 */
	public static void buyAllParts( int constructableId ) {
		StormHashMap allParts = BoardManager.instance().missingParts(constructableId);
		
		int totalGems = 0, quantity;
		Item item;

		for( String id : allParts.keySet() ) {
			item = Item.loadById(Integer.valueOf(id));
			quantity = allParts.getDictionary(id).getInt("quantity");				
			totalGems += (item.favorCost * quantity);
		}

		// The current activity is used for the failure dialog, and after a purchase it is
		// refreshed only when it is this screen.
		S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
		
		if( GameContext.instance().userInfo.favorAmount >= totalGems ) {
			ChangeEvent.BuyAllConstructableParts event = new ChangeEvent.BuyAllConstructableParts();
			event.time         = GameContext.instance().now();
			event.itemId       = constructableId;
			
			// One change event covers the whole purchase and is added before storage and favor
			// change.
			GameContext.instance().addChangeEvent(event);
			
			for( String id : allParts.keySet() ) {
				item = Item.loadById(Integer.valueOf(id));
				quantity = allParts.getDictionary(id).getInt("quantity");
				BoardManager.instance().storeItem(item.id, quantity);
				
				GameContext.instance().userInfo.favorAmount -= (item.favorCost * quantity);
				QuestManager.instance().gainItem(item, quantity);
				// The quest manager is told of the gained items and of a cash spend based on
				// item.cost, while the player's balance is reduced by favor cost.
				QuestManager.instance().spendCash((int)(item.cost * quantity), item);				
			}
		
			if( activity instanceof ConstructableActivity ) {
				((ConstructableActivity)activity).refresh();
			}
		
		} else {
			DialogManager.instance().showDialog(activity, "dialogInsufficientFP");			
		}
	}
	
	public void buyAllParts( View sender ) {
		// Passes the id of the item that refresh priced.
		ConstructableActivity.buyAllParts( constructingItem().id );			
	}
	
	public void buyParts( View sender ) {
		// The tag is the row's item set by refresh; with no tag the click does nothing.
		Item item = (Item)sender.getTag();
		
		if( item != null ) {
			// Buys exactly one unit, so the balance is compared against a single favor cost.
			if( GameContext.instance().userInfo.favorAmount < item.favorCost ) {
				DialogManager.instance().showDialog(this, "dialogInsufficientFP");
			} else {
				ChangeEvent.BuyPart event = new ChangeEvent.BuyPart();
				
				event.time            = GameContext.instance().now();
				event.itemId          = item.id;
				event.quantity        = 1;
				event.constructableId = constructingItem().id;
				
				GameContext.instance().addChangeEvent(event);
				
				QuestManager.instance().gainItem(item, 1);
				QuestManager.instance().spendCash((int)item.cost, item);
				BoardManager.instance().storeItem(item);
	
				GameContext.instance().userInfo.favorAmount -= item.favorCost;
				
				// Redraws so the row's count and the buy-all total include the new unit.
				refresh();			
			}
		}
	}
	
	public void requestPart( View sender ) {
		ArrayList<StormHashMap> members = GameContext.instance().groupMembers;
		
		// With no group members there is nobody to ask, so the player is sent to the invite
		// section of the social page instead.
		if( members == null || members.isEmpty() ) {
			CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
			AppBase.jumpToPage("SocialActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound);
		} else {
			int id = ((Item)sender.getTag()).id;
		
			// An item id of 0 does nothing.
			if( id != 0 ) {
				// The request page gets this screen as its back page, plus the close page and
				// animations this screen was given.
				CallCenter.set( "PartRequestActivity", "itemId",               id);
				CallCenter.set( "PartRequestActivity", "onBackPageName",       "ConstructableActivity");
				CallCenter.set( "PartRequestActivity", "onClosePageName",      onClosePageName);
				CallCenter.set( "PartRequestActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
				CallCenter.set( "PartRequestActivity", "onCloseExitAnimation",  onCloseExitAnimation);
				
				AppBase.jumpToPage("PartRequestActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideOutSound); 
			}
		}
	}
	
	public void forceClose( View sender ) {
		// Always returns to the game page with no enter animation and the stored exit animation;
		// onClosePageName is not used here.
		AppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation, AppBase.menuSlideInSound);		
	}
		
	public void build(View sender) {				
		// Everything below runs only when the board reports the build succeeded; otherwise the
		// click has no effect.
		if( BoardManager.instance().buildConstructable(this.cell) ) {
			
			// Selection, cursor and confirm attachments are cleared so nothing stays attached to
			// the cell whose item just changed.
			GameController.instance().setSelectedCell(null);
			
			Cursor.instance().setAttachedCell(null);
			
			// A pending suggestion is removed only when its mode is 4.
			if( ConfirmModel.instance().getSuggestedMode() == 4 ) {
				ConfirmModel.instance().removeSuggestion();
			}
			
			ConfirmModel.instance().setAttachedCell(null);

			AppBase.instance().playSound("level_up");	
			
			forceClose( sender );
			
			// The cell's view is rebuilt after the page switch so the board redraws the cell in
			// its new state.
			cell.clearAssociatedView();
			cell.refreshView();
		}
	}

}
