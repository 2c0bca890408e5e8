/*
 * Builds a panel announcing a found collection item, showing the ensemble that contains it. init
 * inflates the layout, finds the first ensemble holding the item, fills up to four slots with that
 * ensemble's items and remembers the slot for the found item. show attaches the view to the
 * activity and runs the entry animation. When that ends, showAnimationDidStop stores the item,
 * refreshes the slots, blinks the found slot and starts a delayed exit animation, whose end
 * removes the view. originalFrame, captured in init, is the base that showFrame, hideFrame and
 * rewardPosition copy to compute positions.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.model.Ensemble;

import java.util.ArrayList;

public class CollectionFoundDialogViewBase extends RelativeLayout {

	protected RelativeLayout contentView;
	protected TextView descriptionLabel;	
	protected int itemId;	
	protected Context context;
	protected CollectionItemView item1View;
	protected CollectionItemView item2View;
	protected CollectionItemView item3View;
	protected CollectionItemView item4View;
	/**
	 * Slot whose item id equals itemId; set only in init when a shown slot matches, otherwise it
	 * stays null.
	 */
	protected CollectionItemView itemView;
	/**
	 * Layout params of contentView, captured only for collection items, and copied by showFrame
	 * and hideFrame.
	 */
	protected RelativeLayout.LayoutParams originalFrame;
	
	public CollectionFoundDialogViewBase(Context context, int itemId) {
		super(context);
		this.context = context;
		init(itemId);
	}
	
	public int getLayout() {
		return ResourceHelper.getLayout("collection_found_dialog_view");
	}
	
	protected void init(int itemId) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this view lets the findViewById calls below locate its
		// children.
		inflater.inflate(getLayout(), this, true);
				
		descriptionLabel = (TextView) findViewById(R.id.name_label);
		item1View = (CollectionItemView) findViewById(ResourceHelper.getId("item_view_1"));
		item2View = (CollectionItemView) findViewById(ResourceHelper.getId("item_view_2"));
		item3View = (CollectionItemView) findViewById(ResourceHelper.getId("item_view_3"));
		item4View = (CollectionItemView) findViewById(ResourceHelper.getId("item_view_4"));
		contentView = (RelativeLayout) findViewById(R.id.content_view);
		
		this.itemId = itemId;
		Item item = Item.loadById(itemId);
		// For a non-collection item the slots, label and originalFrame stay unset and no sound
		// plays.
		if (item.isCollection()) {
			GameContext gc = GameContext.instance();
			// Ensembles come back as plain Objects and are cast; the break below means only the
			// first ensemble containing the item is used.
			for (Object obj : gc.ensembles) {
				Ensemble ensemble = (Ensemble)obj;
				if (ensemble.containsItem(item.id)) {
					ArrayList<CollectionItemView> ensembleItemViews = new ArrayList<CollectionItemView>();
					ensembleItemViews.add(item1View);
					ensembleItemViews.add(item2View);
					ensembleItemViews.add(item3View);
					ensembleItemViews.add(item4View);
					
					int ensembleSize = ensemble.items.size();
					int ensembleItemViewsSize = ensembleItemViews.size();
					// Slots past the ensemble size are INVISIBLE, which keeps their space. For a
					// 3-item ensemble, slots 1 to 3 are filled and slot 4 is hidden. An ensemble
					// with more than four items shows only its first four.
					for (int i = 0; i < ensembleItemViewsSize; i++) {
						CollectionItemView ensembleItemView = ensembleItemViews.get(i);
						if (i < ensembleSize) {
							ensembleItemView.setVisibility(View.VISIBLE);
							// Entries are turned into ids via toString and parseInt, so a
							// non-numeric entry throws NumberFormatException.
							int ensembleItemId = Integer.parseInt(ensemble.items.get(i).toString());
							ensembleItemView.setup(Item.loadById(ensembleItemId));
							if (itemId == ensembleItemId) {
								itemView = ensembleItemView;
							}
						} else {
							ensembleItemView.setVisibility(View.INVISIBLE);
						}
					}		
					
					descriptionLabel.setText(ensemble.name);				
					break;
				}
			}
			
			SoundEffect.play("found_treasure");
			originalFrame = (RelativeLayout.LayoutParams)contentView.getLayoutParams();
			
		}		
	}
	
	/**
	 * Centre of the found item's slot, offset by the shown dialog's margins. For a slot with
	 * leftMargin 20 and width 60, and a dialog leftMargin of 100, x is 20 + 30 + 100 = 150, using
	 * integer division.
	 */
	public CGPoint rewardPosition() {
		RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams)itemView.getLayoutParams();
		RelativeLayout.LayoutParams dialogFrame = showFrame();
		
		return new CGPoint(frame.leftMargin + frame.width / 2 + dialogFrame.leftMargin,
						   frame.topMargin + frame.height / 2 + dialogFrame.topMargin);
	}
	
	public RelativeLayout.LayoutParams showFrame() {
		// Works on a copy, so originalFrame keeps its values across calls.
		RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams((MarginLayoutParams)originalFrame);		
		frame.topMargin = 0;
		// Centres the panel horizontally. An oriented width of 480 and a frame width of 300 give a
		// leftMargin of 90.
		frame.leftMargin = (ScreenMetrics.orientedWidth() - frame.width) / 2;
		
		return frame;
	}
	
	public RelativeLayout.LayoutParams hideFrame() {
		RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams((MarginLayoutParams)originalFrame);		
		// A negative top margin equal to the height places the panel just above the top edge.
		frame.topMargin = -frame.height;
		frame.leftMargin = (ScreenMetrics.orientedWidth() - frame.width) / 2;
		
		return frame;
	}
	
	/**
	 * The entry animation is started before the view is added, and it runs once the view is
	 * attached. context must be an Activity, or the cast below throws.
	 */
	public void show() {		
		Animation collectionAnimationStart = AnimationUtils.loadAnimation(
				context, ResourceHelper.getAnim("show_collection_dialog"));
		collectionAnimationStart.setZAdjustment(Animation.ZORDER_TOP);
		collectionAnimationStart.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showAnimationDidStop();                
			}
			
		});

		contentView.startAnimation(collectionAnimationStart);

		Activity activity = (Activity) context;
		activity.addContentView(this, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void animateItemView() {
		// Each 400 ms fade is played 5 times, reversing direction each time, for 2000 ms in total.
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.3f);
		anim.setDuration(400); //You can manage the blinking time with this parameter
		anim.setRepeatCount(4);
		anim.setRepeatMode(Animation.REVERSE);
		itemView.itemButton.startAnimation(anim);
	}
	
	public void showAnimationDidStop() {		
		// The item is stored before the four slots are refreshed and the blink starts.
		BoardManager.instance().storeItem(this.itemId);
		
		item1View.refreshState();
		item2View.refreshState();
		item3View.refreshState();
		item4View.refreshState();
		
		animateItemView();
		
		Animation collectionAnimationEnd = AnimationUtils.loadAnimation(
				context, ResourceHelper.getAnim("hide_collection_dialog"));
		collectionAnimationEnd.setZAdjustment(Animation.ZORDER_TOP);
		// The 2000 ms delay equals the blink length, so the panel leaves after the blinking ends.
		collectionAnimationEnd.setStartOffset(2000);
		collectionAnimationEnd.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {			            
				// Removal is posted through AppBase.runOnUiThread instead of happening inside the
				// animation's end callback.
				AppBase.runOnUiThread(new Runnable() {
					public void run() {
						hideAnimationDidStop();						
					}
				});
			}			
		});

		contentView.startAnimation(collectionAnimationEnd);
	}
	
	public void hideAnimationDidStop() {
		// getParent is non-null only after show has added the view, so this must follow show.
		hide();
		((ViewGroup) getParent()).removeView(this);
	}
	
	public void hide() {		
		setVisibility(View.INVISIBLE);
	}
}
