/*
 * Shows a popup anchored above a habitat cell with its name, a fill bar, the time to maturity and
 * one action button. `updateWithCell` stores the cell and calls `refresh()`, which fills the data,
 * records the update time in seconds and places the panel at the cell's projected screen point;
 * with no cell it hides instead. The button label and the click handler use the same tiers: below
 * the breeding threshold it offers buy-mate or crossbreed, below capacity it offers breed or
 * collect, and otherwise upgrade while levels remain. During the tutorial the view fills its
 * parent, positions the content and an arrow by margins, and eats touches.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.animal.activity.BreedingActivity;
import com.belratix.animal.activity.CrossBreedingActivity;
import com.belratix.animal.model.CrossBreeding;
import com.belratix.animal.model.Habitat;
import com.belratix.animal.model.UserPen;
import com.belratix.animal.model.UserSlot;
import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.TutorialDialogView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class HabitatDetailsView extends TutorialDialogView {
	protected static HabitatDetailsView instance = null;
	protected View contentView;
	protected View percentView;
	protected TextView nameLabel;
	protected AbsoluteLayout percentBarImage;
	protected ImageView percentBarBackgroundImage;
	protected TextView percentBarLabel;
	protected Button button;
	/**
	 * Visibility flag kept by `show()` and `hide()`, so visibility changes only on a transition.
	 */
	protected boolean canSeeMe;
	protected Cell cell;
	/**
	 * Time of the last `refresh()` in epoch seconds.
	 */
	protected int lastUpdated;
	protected TextView timeLeftLabel;
	protected boolean onlyDetails;
	public HabitatDetailsView(Context context) {
		super(context);
		init();
	}
	
	protected void init() {
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.habitat_details_view, this, true);
		contentView = findViewById(R.id.content_view);
		nameLabel = (TextView)findViewById(R.id.name_label);
		percentView = findViewById(R.id.percent_view);
		percentBarBackgroundImage = (ImageView)findViewById(R.id.percent_bar_backgr_image);
		percentBarImage = (AbsoluteLayout)findViewById(R.id.percent_bar_image);
		percentBarLabel = (TextView)findViewById(R.id.percent_label);
		button = (Button)findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				buyBreedOrUpgradeButtonClicked(v);
			}
		});	 
		tutorialArrowImageView = (ImageView)findViewById(R.id.tutorial_arrow_image_view);
		
		timeLeftLabel = (TextView) findViewById(R.id.time_left_label);
	}
	
	public static HabitatDetailsView instance() {
		// Returns the game activity's view, not the static field.
		return CallCenter.getGameActivity().getHabitatDetailsView();
	}

	protected int getLayoutWidth() {
		// Panel width in dp, scaled by density in `updatePosition`.
		return 120;
	}
	
	protected int getLayoutHeight() {
		return 95;
	}
	
	public void updatePosition() {
		Vertex vertex = Vertex.make(-cell.getItem().getOffsetDetail(), 0, -cell.getItem().getOffsetDetail());
		float density = this.getResources().getDisplayMetrics().density;

		Vertex result = cell.getPoint().add(vertex);
		result.add(cell.getItem().getOffset());
		
		// The anchor is the cell point moved back along x and z by the item's detail offset, plus
		// the item's offset, then projected to the screen.
		CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(vertex).add(cell.getItem().getOffset())); 
		// Centres the panel and lifts it its full height above the anchor. Example: density 2
		// moves it 120 px left and 190 px up.
		screenPoint.x -= density*getLayoutWidth()/2;
		screenPoint.y -= density * getLayoutHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((int)screenPoint.x, (int)screenPoint.y, 0, 0);
			
		// tutorial 	
		if (TutorialParser.instance().isUserInTutorial()) {
			// In the tutorial the view covers its parent. The position goes onto the content's
			// margins, and the arrow sits just right of the content, vertically centred plus 5.
			setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			//adjusting the size and position of the content view
			RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams)contentView.getLayoutParams();			
			childParams.leftMargin = (int)screenPoint.x;
			childParams.topMargin = (int)screenPoint.y;
			contentView.setLayoutParams(childParams);
			
			//adjusting the tutorial arrow
			childParams = (RelativeLayout.LayoutParams)tutorialArrowImageView.getLayoutParams();	
			childParams.leftMargin = (int)screenPoint.x + contentView.getLayoutParams().width;	
			childParams.topMargin = (int)screenPoint.y + (contentView.getLayoutParams().height - childParams.height)/2 + 5;
			tutorialArrowImageView.setLayoutParams(childParams);
		}		
		else {
			// Outside the tutorial the view itself is sized to the content and placed by its own
			// margins. The content's margins reset to 0 so a previous tutorial layout is not
			// applied twice.
			params.height = contentView.getLayoutParams().height;
			params.width = contentView.getLayoutParams().width;
			setLayoutParams(params);
			tutorialArrowImageView.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams)contentView.getLayoutParams();
			childParams.leftMargin = 0;
			childParams.topMargin = 0;
			contentView.setLayoutParams(childParams);
		}
	}
	
	public int timeSinceLastUpdate() {
		// Both sides are in seconds.
		return (int)(System.currentTimeMillis()/1000L - lastUpdated);
	}

	protected void updateWithCell(Cell cell) {
		updateWithCell(cell, false);
	}
	
	public void updateWithCell(Cell cell, boolean onlyDetails) {
		this.cell = cell;
		this.onlyDetails = onlyDetails;
		refresh();
	}
	
	protected void refreshData() {
		Habitat habitat = cell.getItem().habitat;
		
		nameLabel.setText(cell.getItem().name);
		int width;
		float barWidth;

		float density = this.getResources().getDisplayMetrics().density;
		Paint paint = new Paint();
		width = percentBarBackgroundImage.getLayoutParams().width;
		int textSize = 14;
		// Shrinks the name font from 14 until the measured width times density fits the bar
		// background, stopping at 4.
		while (true) {
			paint.setTextSize(textSize);
			barWidth = paint.measureText(cell.getItem().name) * density;
			if (barWidth <= width || textSize <= 4)
				break;
			--textSize;
		}
		nameLabel.setTextSize(textSize);
		
		// Fill = (animals + level − 1) / (breeding capacity + upgrade count). Example: 3 animals,
		// level 2, capacity 4 and 2 upgrades give 4/6, so the label shows 66% and the bar about
		// two thirds of its width.
		float percent = ((float)(cell.numberOfAnimals() + (cell.currentHabitatLevel() -1 )))/(GameContext.instance().appConstants.breedingCapacity + habitat.habitatUpgrades.size());

		if (percentBarLabel != null)
			percentBarLabel.setText((int)(percent*100) + "%");
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)percentBarImage.getLayoutParams();
		params.width = (int)(width*percent);

		percentBarImage.setLayoutParams(params);
		
		if (timeLeftLabel != null) {
			int duration = cell.secondsToMaturity();
			this.timeLeftLabel.setText(StringUtil.shortFriendlyStringForTimeInterval(duration));
		}
		
		// If the item fails to load, the button keeps whatever state it had before.
		Item item = Item.loadById(cell.itemId);
		if (item != null) {
			button.setEnabled(true);
			button.setVisibility(View.VISIBLE);
			
			// These tiers must match those in `buyBreedOrUpgradeButtonClicked` so the label
			// describes what a tap does.
			if (cell.numberOfAnimals() < GameContext.instance().appConstants.breedingThreshold) {
				if (!item.isCrossBreedAnimal()) {
					button.setText("Buy Mate");
				}
				else {
					UserPen userPen = BoardManager.instance().isCurrentlyCrossBreeding(cell.itemId);
					if (userPen != null) {
						if (userPen.readyToCollect())
							button.setText("Place");
						else if (userPen.hasExpired())
							button.setText("Heal");
						else
							button.setText(R.string.hurry_breeding_action);
					} else {
						button.setText("Crossbreed");
					}				
				}
			}
			else if (cell.numberOfAnimals() < GameContext.instance().appConstants.breedingCapacity) {
				UserSlot userSlot = BoardManager.instance().isCurrentlyBreeding(cell.itemId);
				if (userSlot != null) {
					if (userSlot.readyToCollect())
						button.setText("Place");
					else if (userSlot.hasExpired())
						button.setText("Heal");							
					else
						button.setText(R.string.hurry_breeding_action);
				} else {
					button.setText("Breed");
				}
			}
			else if (cell.currentHabitatLevel() <= habitat.habitatUpgrades.size()) {
				button.setText("Upgrade");
			}
			else {
				button.setVisibility(View.GONE);
			}
		}
	}

	protected boolean canRefresh() {
		return cell != null;
	}
	
	public void refresh() {
		if (canRefresh()) {
			refreshData();
			lastUpdated = (int)(System.currentTimeMillis()/1000L);
			updatePosition();
		}
		else {
			hide();
		}
	}

	public void show() {
		// Becomes visible only once a cell is set; `refresh()` below still hides the view when
		// there is none.
		if (canSeeMe == false && canRefresh()) {
			this.setVisibility(View.VISIBLE);
			canSeeMe = true;
		}
		
		if (TutorialParser.instance().isUserInTutorial()) {
			eatTouches = true;
			flashTutorialArrow();
		}
		else {
			eatTouches = false;
		}
		
		refresh();	
	}
	
	public boolean showing() {
		return canSeeMe;
	}
	
	public void hide() {
		if (canSeeMe) {
			this.setVisibility(View.GONE);	
			canSeeMe = false;
		}
	}
	
	private void buyBreedOrUpgradeButtonClicked(View view) {
		// Clears the dialog suppression time so the dialogs opened below can appear.
		ViewUtil.dontShowDialogsUntil = 0;
		
		TutorialParser.instance().tappedOnAcceptButton();
		
		Habitat habitat  = cell.getItem().habitat;
		
		if (cell.numberOfAnimals() < GameContext.instance().appConstants.breedingThreshold) {
			Item item = Item.loadById(cell.itemId);
			if (item == null)
				return;
			
			if (!item.isCrossBreedAnimal()) {
				if (TutorialParser.instance().isUserInTutorial())
					TutorialParser.instance().clearMessage();
				
				AnimalActionConfirmationView confirmationView = AnimalActionConfirmationView.viewWithItemId(getContext(), cell.itemId);
				confirmationView.show();				
			}
			else {
				UserPen userPen = BoardManager.instance().isCurrentlyCrossBreeding(cell.itemId);
				if (userPen == null) {
					//check if can crossbreed
					int parentId1 = 0, parentId2 = 0;
					boolean found = false;
					// Finds the first cross-breeding entry whose child ids contain this item; the
					// found flag breaks out of all three loops. If nothing matches, both parent
					// ids stay 0.
					for (Object key : GameContext.instance().crossBreedingInfos.keySet()) {
						HashMap<String, CrossBreeding> dic = (HashMap<String, CrossBreeding>) GameContext.instance().crossBreedingInfos.get(key);
						for (Object child : dic.keySet()) {
							CrossBreeding crossBreedInfo = dic.get(child);
					        Iterator<?> it = crossBreedInfo.childIds.iterator();
					        while (it.hasNext()) {
					        	String childId = it.next().toString();
								if (cell.itemId == Integer.valueOf(childId)) {
									parentId1 = crossBreedInfo.parent1Id;
									parentId2 = crossBreedInfo.parent2Id;
									found = true;
								}
								if (found)
									break;
							}	
							if (found)
								break;
						}
						if (found)
							break;
					} 
					
					Item item1 = null, item2 = null;
					//check if parent 1 is on the board
					if (!BoardManager.instance().isItemOnBoard(parentId1)) {
						item1 = Item.loadById(parentId1);
						MessageDialogView.getViewWithFailureMessage(getContext(), String.format(Locale.ENGLISH, getResources().getString(R.string.cannot_cross_breed_parent_not_on_board), cell.getItem().namePlural, item1.name)).show();
					}
					//check if parent 2 is on the board
					else if (!BoardManager.instance().isItemOnBoard(parentId2)) {
						item2 = Item.loadById(parentId2);
						MessageDialogView.getViewWithFailureMessage(getContext(), String.format(Locale.ENGLISH, getResources().getString(R.string.cannot_cross_breed_parent_not_on_board), cell.getItem().namePlural, item2.name)).show();
					}
					else {					
						CrossBreedingActivity activity = S8Activity.instance(CrossBreedingActivity.class);
						// A positive pen index means a free pen. The parents and pen are passed to
						// the match page with changes locked; otherwise a pen confirmation dialog
						// opens.
						int freePen = activity.firstEmptyBreedingPen();
						S8Activity.releaseInstance(activity);
												
						if (freePen > 0) {
							CallCenter.set("CrossBreedingMatchActivity", "allowChanges", false);
							CallCenter.set("CrossBreedingMatchActivity", "parent1Id", parentId1);
							CallCenter.set("CrossBreedingMatchActivity", "parent2Id", parentId2);
							CallCenter.set("CrossBreedingMatchActivity", "slotSelected", freePen);
						
							AppBase.jumpToPage("CrossBreedingMatchActivity", R.anim.slide_up, R.anim.slide_out, AppBase.menuSlideInSound);						            
						}
						else {
							CrossBreedingPenConfirmationView confirmationView = CrossBreedingPenConfirmationView.view(getContext(), parentId1, parentId2);
							confirmationView.show();					
						}
					}
				}
				else {
					// An active pen collects the animal if it is ready.
					CrossBreedingActivity activity = S8Activity.instance(CrossBreedingActivity.class);
					activity.collectCrossBreedAnimalIfReady(userPen);
					S8Activity.releaseInstance(activity);
				}
			}
			
		}
		else if (cell.numberOfAnimals() < GameContext.instance().appConstants.breedingCapacity) {			
			// The activity instance is held across all three branches and released after them.
			BreedingActivity activity = S8Activity.instance(BreedingActivity.class);			
			UserSlot userSlot = BoardManager.instance().isCurrentlyBreeding(cell.itemId);
			
			if (userSlot != null) {					
				activity.collectBreedAnimalIfReady(userSlot);				
			}		
			else if (activity.firstEmptyBreedingSlot() > 0) {
				AnimalActionConfirmationView confirmationView = AnimalActionConfirmationView.viewWithItemId(getContext(), cell.itemId);
				confirmationView.show();	
			}			
			else {
				BreedingSlotConfirmationView confirmationView = BreedingSlotConfirmationView.view(getContext(), cell.itemId);
				confirmationView.show();
			}
			S8Activity.releaseInstance(activity);
		}
		else if (cell.currentHabitatLevel() <= habitat.habitatUpgrades.size()) {			
			// Passes the cell to the upgrade page through CallCenter before jumping there.
			CallCenter.set("HabitatUpgradeActivity", "cell", cell);
			AppBase.jumpToPage("HabitatUpgradeActivity", R.anim.slide_up, R.anim.slide_out, AppBase.menuSlideOutSound);
		}
		
		// Every path hides the panel except the early return when the item fails to load.
		hide();		 	
	}
	
}
