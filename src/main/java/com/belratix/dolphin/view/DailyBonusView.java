/*
 * A dialog reporting the daily login bonus from a LoginInfo: the bonus cash, an optional base
 * bonus, a four-day streak strip when the app flag enables it, and a happiness rating. The
 * constructor inflates the layout, looks up the views, wires the okay button to dismiss, and then
 * calls init to fill them. Views that the layout may lack are null-checked in init.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8StrokedLabel;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.LoginInfo;

public class DailyBonusView extends DialogView {
	S8StrokedLabel baseBonusLabel = null;
	TextView bonusLabel;
	RatingView ratingBarImageView = null;
	/**
	 * The day views are looked up only when the four-day flag is on; otherwise they stay null. The
	 * loop in init checks the same flag before touching them.
	 */
	ImageView day1ImageView;
	ImageView day2ImageView;
	ImageView day3ImageView;
	ImageView day4ImageView;

	public DailyBonusView(Context context, LoginInfo loginInfo) {
		super(context);
		
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
		li.inflate(R.layout.daily_bonus_view, this, true);
		
		this.ratingBarImageView = (RatingView) this.findViewById(ResourceHelper.getId("rating_bar_image_view"));
		this.bonusLabel = (TextView) findViewById(R.id.bonus_label);
		this.baseBonusLabel = (S8StrokedLabel) findViewById(ResourceHelper.getId("base_bonus_label"));
		
		if (AppBase.HAS_4DAY_DAILY_BONUS()) {
			this.day1ImageView = (ImageView) findViewById(R.id.day1_image_view);
			this.day2ImageView = (ImageView) findViewById(R.id.day2_image_view);
			this.day3ImageView = (ImageView) findViewById(R.id.day3_image_view);
			this.day4ImageView = (ImageView) findViewById(R.id.day4_image_view);
		}
		
		findViewById(R.id.okay_button).setOnClickListener(new OnClickListener() {			
			public void onClick(View button) {
				dismiss();
			}			
		});
		
		init(loginInfo);
	}

	public void init(LoginInfo loginInfo) {
		if (this.baseBonusLabel != null) {
			this.baseBonusLabel.setText(String.valueOf(loginInfo.baseBonusCash));
		}
		
		// This label is not null-checked, so the layout must contain bonus_label.
		bonusLabel.setText(String.valueOf(loginInfo.bonusCash));
		ImageView[] imageViews = {this.day1ImageView, this.day2ImageView, this.day3ImageView, this.day4ImageView};
	
		
		// dailyBonusCount is treated as the 1-based current day. With a count of 3, days 1 and 2
		// get the previous background, day 3 the current one and day 4 the next one. A count of 0
		// marks every day as next, and a count above 4 marks every day as previous.
		for (int i = 0; i < 4 && AppBase.HAS_4DAY_DAILY_BONUS(); i++) {
			if (i < loginInfo.dailyBonusCount - 1) {
				imageViews[i].setImageResource(R.drawable.bonus_prev_day_backgr);
			} else if (i == loginInfo.dailyBonusCount - 1) {
				imageViews[i].setImageResource(R.drawable.bonus_curr_day_backgr);
			} else if (i > loginInfo.dailyBonusCount - 1) {
				imageViews[i].setImageResource(R.drawable.bonus_next_day_backgr);
			}
		}
		
		if (this.ratingBarImageView != null) {
			// Happiness is divided by 100 before it is passed as the rating.
			this.ratingBarImageView.setRating(GameContext.instance().userInfo.happiness / 100);
		 	RelativeLayout.LayoutParams foregroundParams = (RelativeLayout.LayoutParams) this.ratingBarImageView.getLayoutParams();
		 	float density = getResources().getDisplayMetrics().density;
		 	this.ratingBarImageView.setLayoutParams(foregroundParams);
		}	
	}
}
