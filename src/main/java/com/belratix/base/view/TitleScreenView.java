/*
 * Inflates the title_screen_view layout and keeps its title image and progress bar for subclasses
 * to drive. It consumes every touch that reaches it, so none is passed on to its parent views.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class TitleScreenView extends FrameLayout {
	protected ImageView titleImage;
	protected ProgressBar progressBar;
	public TitleScreenView(Context context) {
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(ResourceHelper.getLayout("title_screen_view"), this, true);
		
		// Both lookups need the layout to define these ids, because findViewById returns null for
		// an id it cannot find.
		titleImage = (ImageView) findViewById(ResourceHelper.getId("title_image"));
		progressBar = (ProgressBar) findViewById(ResourceHelper.getId("progress_bar"));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // Intercept all touches
	    return true;
	}

	
}
