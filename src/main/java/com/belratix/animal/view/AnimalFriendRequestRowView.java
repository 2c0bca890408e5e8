/*
 * Extends the friend request row with a population count and a happiness icon. init binds the
 * extra views after the base init, and setup fills them from the user map after the base setup.
 * The icon comes from the ratio of happiness to population.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FriendRequestRowViewBase;

public class AnimalFriendRequestRowView extends FriendRequestRowViewBase {
	protected TextView populationLabel;
	protected ImageView happinessImageView;

	public AnimalFriendRequestRowView(Context context) {
		super(context);
	}
	
	protected void init() {
		super.init();

		populationLabel = (TextView)findViewById(ResourceHelper.getId("population_label"));
		happinessImageView = (ImageView)findViewById(ResourceHelper.getId("happiness_image_view"));
		// karmaLabel is an inherited field, bound here by its name.
		karmaLabel = (TextView)findViewById(ResourceHelper.getId("karma_label"));
	}
	
	public void setup(StormHashMap userInfo) {
		super.setup(userInfo);

		int population = userInfo.getInt("population");
		int happiness = userInfo.getInt("happiness");

		// The null checks let layouts that lack these views still use this row.
		if (populationLabel != null) {
			populationLabel.setText(StringUtil.stringWithAmount(population));
		}
		if (happinessImageView != null) {
			float ratio;
			// Example: happiness 300 with population 400 gives 0.75. A population of 0 or less
			// uses the neutral constant and so avoids dividing by zero.
			if (population > 0) {
				ratio = (float) happiness / (float) population;
			}
			else {
				ratio = GameContext.instance().appConstants.happinessNeutral;
			}

			// The icon name chosen for the ratio is turned into a drawable resource id.
			int happinessId = ImageUtilExtensions.getResourceIdByName(UserInfo.happinessIconForRatio(ratio));
			happinessImageView.setImageResource(happinessId);
		}
	}
}
