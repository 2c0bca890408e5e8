/*
 * Shows a countdown to a stored expiry time as hours, minutes and seconds across six digit fields,
 * redrawn by a runnable that reposts itself on a handler. Building the view inflates the layout,
 * collects the fields and starts the loop at once. setExpiredTime changes the target, and cleanup
 * stops the loop.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;

public class TimerView extends FrameLayout {
	
	/**
	 * Six digit fields, in pairs of ones digit then tens digit: seconds at 0–1, minutes at 2–3,
	 * hours at 4–5.
	 */
	protected TextView[] timerTexts;
	protected int expiredTime;
	private Handler tickHandler = new Handler();
	
	private Runnable updateTimer = new Runnable() {
		public void run() {
			int timeLeft = expiredTime - GameContext.instance().now();
			// Once the expiry has passed, the fields show zero instead of negative digits.
			if (timeLeft < 0) timeLeft = 0;
			// Example: 3725 seconds left gives 1 hour, 2 minutes, 5 seconds, so the fields read
			// 5,0,2,0,1,0 from index 0.
			setNumberText(timeLeft / 3600, timerTexts, 4);
			timeLeft %= 3600;
			setNumberText(timeLeft / 60, timerTexts, 2);
			timeLeft %= 60;
			setNumberText(timeLeft, timerTexts, 0);
			// The task reposts itself every time, so it keeps running until cleanup removes it.
			tickHandler.postDelayed(this, 0x384);
		}
	};
	
	
	public TimerView(Context context) {
		super(context);
		init();
	}

	public TimerView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	public void init() {
		Context context = getContext();
		Resources resources = getResources();
		String packageName = context.getPackageName();
		
		LayoutInflater layoutInflater = S8LayoutInflater.getInflater(getContext());        
		
		layoutInflater.inflate(R.layout.timer_view, this, true);
		
		timerTexts = new TextView[6];
		
		for (int i = 0; i < 6; i++) {
			// Field i comes from the id timer_text_(i+1), looked up by name.
			timerTexts[i] = (TextView)findViewById(resources.getIdentifier("timer_text_" + (i + 1), "id", packageName));
		}
		// Clearing any pending run first means a repeated init call still leaves one loop, not
		// two.
		tickHandler.removeCallbacks(updateTimer);
		tickHandler.post(updateTimer);
	}
	
	public void cleanup(){
		tickHandler.removeCallbacks(updateTimer);
		
	}
	
	public void setExpiredTime(int expiredTime){
		this.expiredTime = expiredTime;
	}
	
	
	/**
	 * Writes number mod 10 to texts[startIndex] and number / 10 to the next field.
	 */
	protected static void setNumberText(int number, TextView[] texts, int startIndex)
	{
		TextView singleText = texts[startIndex];
		singleText.setText(String.valueOf(number % 10));
		singleText = texts[startIndex + 1];
		singleText.setText(String.valueOf(number / 10));
	}
	
	
}
