/*
 * Inflates the processing_view layout as an overlay whose onTouchEvent reports every touch as
 * consumed, so touches that reach it are not passed on to its parent views.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class ProcessingView extends FrameLayout {

	public ProcessingView(Context context) {
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
    	inflater.inflate(ResourceHelper.getLayout("processing_view"), this, true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // Intercept all touches
	    return true;
	}

	
}
