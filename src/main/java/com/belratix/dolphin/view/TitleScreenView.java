/*
 * Title screen that inflates its layout and picks the title image by device. A device model match
 * comes first, then scaled free memory. The view also takes every touch itself.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belratix.app.R;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.S8LayoutInflater;

public class TitleScreenView extends FrameLayout{

	protected ProgressBar progressBar;
	protected ImageView titleImage;
	
	public TitleScreenView(Context context) {
		super(context);
		LayoutInflater layoutInflater = S8LayoutInflater.getInflater(getContext());        
		layoutInflater.inflate(R.layout.title_screen_view, this, true);	

		titleImage = (ImageView) this.findViewById(R.id.title_image);
		
		// The memory figure is divided by 1024*1024 before it is compared with 35 and 30.
		double availableMemory = S8ActivityBase.getAvailableMemory()/(1024.0 * 1024.0);
		if(titleImage != null){
			// Checks run in order, so a value of 32 picks the large image. At 30 or below, and
			// with no model match, the image from the layout stays.
			if("Nexus 10".equals(Build.MODEL))
				titleImage.setImageResource(R.drawable.title_landscape_xxlarge);
			else if(availableMemory > 35)
				titleImage.setImageResource(R.drawable.title_landscape_xlarge);
			else if(availableMemory > 30)
				titleImage.setImageResource(R.drawable.title_landscape_large);
		}
		
		progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true takes every touch, so none reach views behind the title screen.
		return true;
	}
	
	
}
