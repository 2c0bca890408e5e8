/*
 * Shows progress as a row of bubble images over a bar image. setBarProgress rebuilds every bubble
 * on each call: it fills the first value bubbles, adds a glow on the next one and stretches the
 * bar to the last reached bubble. The layout is inflated once from the constructor through init.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.AppBase;

public class IncrementalProgressBar extends RelativeLayout {
	protected RelativeLayout bubblesView;
	protected ImageView progressBar;
	
	public IncrementalProgressBar(Context context, AttributeSet attributes) {
		super(context, attributes);

		init(context);
	}

	protected void init(Context context) {

		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
		li.inflate(ResourceHelper.getLayout("incremental_progress_bar"), this, true);

		bubblesView 		= (RelativeLayout)findViewById(R.id.dynamic_bubbles);
		progressBar			= (ImageView)findViewById(ResourceHelper.getId("progress_image_view"));
	}
	
	public void setBarProgress(int totalValue, int value) {
		// Delegates with importantProgress set to false.
		setBarProgress(totalValue, value, false);
	}

	public void setBarProgress(int totalValue, int value, boolean importantProgress) {
		
		float dpiRatio = AppBase.instance().getResources().getDisplayMetrics().density;
		
		int bubbleEmpty = ResourceHelper.getDrawable("progress_bubble_empty");
		int bubbleFill = ResourceHelper.getDrawable("progress_bubble_fill");
		int bubbleGlow = ResourceHelper.getDrawable("progress_bubble_glow");
		
		// 248 dp converted to pixels, spread over totalValue - 1 gaps. Five bubbles at density 2
		// gives 496 / 4 = 124 px apart.
		float totalLength = 248.0f * dpiRatio;
		float bubbleDis = totalLength / (totalValue - 1);
		
		// Old bubbles are removed first, so repeated calls do not stack images.
		while (bubblesView.getChildCount() > 0) {
			View subview = bubblesView.getChildAt(0);
			bubblesView.removeView(subview);
		}
		
		for (int i = 0; i < totalValue; i++) {

			ImageView bubbleImage = new ImageView(CallCenter.getGameActivity());
			
			if (i < value) 
				bubbleImage.setImageResource(bubbleFill);
			else
				bubbleImage.setImageResource(bubbleEmpty);
			
			RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Each bubble is shifted 8 px left of its slot; at a spacing of 124, bubble 2 gets a
			// left margin of 240.
			lpp.setMargins((int)(bubbleDis * i - 8.0f), 0, 0, 0);
			bubbleImage.setLayoutParams(lpp);
			
			bubblesView.addView(bubbleImage);
			
			// The glow marks the first unfilled bubble; when value is at least totalValue, no
			// bubble gets one.
			if (i == value) {
				ImageView glowImage = new ImageView(CallCenter.getGameActivity());
				glowImage.setImageResource(bubbleGlow);
				
				lpp.setMargins((int)(bubbleDis * i - 8.0f), 0, 0, 0);
				glowImage.setLayoutParams(lpp);
				
				bubblesView.addView(glowImage);
			}
		}
		

			
		// The bar stops at the last bubble once everything is done. For five bubbles 124 px apart,
		// a value of 5 gives 4 × 124 = 496 px, and a value of 2 gives 248 px.
		int barValue = 0;
		if (value < totalValue)
			barValue = value;
		else
			// all parts completed: stop at the last bubble
			barValue = totalValue - 1;
		
		LayoutParams lpp = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
		lpp.width = (int)(bubbleDis * barValue);
		progressBar.setLayoutParams(lpp);
	}
	

}
