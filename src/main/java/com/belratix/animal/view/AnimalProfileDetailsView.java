/*
 * Shows the player's own profile panel: refresh() fills labels, an experience bar and star and
 * karma ratings from the shared GameContext user info, and two buttons open zoo and social rating
 * dialogs. The constructor looks up the child views once, into fields that refresh() reads and
 * dealloc() clears, so refresh() only works between construction and dealloc(). Any profile id
 * other than "me" makes refresh() do nothing, not even the base refresh.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.ProfileDetailsViewBase;

public class AnimalProfileDetailsView extends ProfileDetailsViewBase {

	protected TextView animalAttractionsLabel;
	protected RatingBigStarView starRatingView;
	protected RatingBigKarmaView karmaRatingView;
	protected View experienceBarView;
	protected View experienceBarBackgr;
	protected Button zooRatingButton;
	protected Button socialRatingButton;

	public AnimalProfileDetailsView(Context context, String profileId) {
		super(context, profileId);
		animalAttractionsLabel = (TextView) findViewById(R.id.animalAttractionsLabel);
		starRatingView = (RatingBigStarView) findViewById(R.id.star_rating_view);
		karmaRatingView = (RatingBigKarmaView) findViewById(R.id.karma_rating_view);
		experienceBarView = findViewById(R.id.experience_bar_view);
		experienceBarBackgr = findViewById(R.id.experience_bar_backgr);
		zooRatingButton = (Button) findViewById(R.id.zoo_rating_button);
		zooRatingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showZooRatings();
            }
        });
		socialRatingButton = (Button) findViewById(R.id.social_rating_button);
		socialRatingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSocialRatings();
            }
        });
		scrollView = findViewById(R.id.scroll_view);
	}
	
	public static Object viewWithProfileId(String profileUserId) {
		return new ProfileDetailsView(AppBase.instance(), profileUserId);
	}
	
	@Override
	public void refresh() {
		// With the literal first, a null profileId skips the refresh instead of throwing.
		if("me".equals(profileId)){
			super.refresh();
			UserInfo userInfo = GameContext.instance().userInfo;
			neighborLabel.setText(Integer.toString(userInfo.groupSize - 1));
			animalAttractionsLabel.setText(Integer.toString(Board.currentBoard().numberOfAttractions()));
			// levelSchedule holds experience thresholds indexed by level minus one, so from level
			// 2 the bar shows progress between two thresholds. Level 3 with a schedule starting
			// 100, 250, 500 uses 250 and 500, and displayExperience 375 fills half the background
			// width.
			if(userInfo.getLevel() >= 2){
				int levelScheduleCurrent = (Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel() - 2);
				int levelScheduleNext = (Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel() - 1);
				// A display value under the current threshold would give a negative width, so it
				// is replaced by the real experience first.
				if(userInfo.displayExperience < levelScheduleCurrent){
					userInfo.setDisplayExperience(userInfo.experience);
				}
				RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) experienceBarView.getLayoutParams();
				RelativeLayout.LayoutParams backgroundFrame = (RelativeLayout.LayoutParams) experienceBarBackgr.getLayoutParams();
				frame.width = (int)(backgroundFrame.width * (((float)(userInfo.displayExperience - levelScheduleCurrent))/(float)(levelScheduleNext - levelScheduleCurrent)));
				experienceBarView.setLayoutParams(frame);
			}
			else{
				// Below level 2 progress runs from zero, so level 1 with a first threshold of 100
				// and 40 display experience fills 40% of the width.
				int levelScheduleNext = (Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel() - 1);
				RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) experienceBarView.getLayoutParams();
				RelativeLayout.LayoutParams backgroundFrame = (RelativeLayout.LayoutParams) experienceBarBackgr.getLayoutParams();
				frame.width = (int)(backgroundFrame.width * (((float)userInfo.displayExperience)/(float)levelScheduleNext));
				experienceBarView.setLayoutParams(frame);
			}
			// The label shows real experience while the bar uses displayExperience, so the two can
			// differ.
			experienceLabel.setText(userInfo.experience + " XP");
			if(scrollView != null){
				scrollView.setMinimumWidth(400);
				scrollView.setMinimumHeight(270);
			}
			starRatingView.setRatingWithInt(userInfo.happiness);
			// Karma is converted from the raw amount by KarmaHelper, the same level
			// showSocialRatings() passes to its dialog.
			karmaRatingView.setRating(KarmaHelper.getKarmaLevel(userInfo.karmaAmount));
		}
		
	}
	
	public void animalAttractionsInfoButtonPressed() {
		MessageDialogView popupInfo = MessageDialogView.getView(this.getContext(), R.drawable.header_success, this.getContext().getString(R.string.animal_attraction_instruction), null, 0, null);
		popupInfo.show();
	}

	@Override
	public void chooseAvatarButtonPressed(){
		ViewUtil.showOverlay(ChangeZooKeeperDialogView.dialog(this.getContext()));
		
	}
	
	public void showZooRatings(){
		BoardManager boardManager = BoardManager.instance();
		// The four star values are read from the shared BoardManager each time the dialog opens.
		ZooRatingDialogView popupinfo = ZooRatingDialogView.viewWithRatings(getContext(), boardManager.animalRatingStar,
				boardManager.attractionsRatingStar,
				boardManager.nurseryRatingStar,
				boardManager.zooSizeRatingStar);
		popupinfo.show();
	}
	public void showSocialRatings(){
		SocialRatingDialogView popupinfo = SocialRatingDialogView.viewWithRating(getContext(), KarmaHelper.getKarmaLevel(GameContext.instance().userInfo.karmaAmount));
		popupinfo.show();
	}
	
	@Override
	public void dealloc() {
		// The fields cleared here are the ones refresh() reads; they are cleared before the base
		// class releases its own.
		starRatingView = null;
		karmaRatingView = null;
		experienceBarView = null;
		experienceBarBackgr = null;
		animalAttractionsLabel = null;
		super.dealloc();
	}
	
	
}
