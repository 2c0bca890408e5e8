/*
 * Yes/no dialog that, on yes, calls a named public method on a target object by reflection. It
 * passes one argument of type paraType when object is non-null, and no argument otherwise. No only
 * dismisses. show optionally sets a guide image, then defers to DialogView.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

import java.lang.reflect.Method;

public class ConfirmDialogView extends DialogView {

	protected ImageView titleImage;
	protected TextView descriptionLabel;

	protected Button yesButton;	
	protected Button noButton;
	
	protected Object target;
	protected Object object;
	protected String action;
	/**
	 * getMethod matches exact declared parameter types. A method taking int needs Integer.TYPE
	 * here, not Integer.class.
	 */
	protected Class<?> paraType;
	
	protected ImageView guideImageView;
	
	public ConfirmDialogView(Context context, String title, String description, Object target, String action, Object object, Class<?> paraType) {
		super(context);
		LayoutInflater inflator = S8LayoutInflater.getInflater(getContext());
		View layout = inflator.inflate(ResourceHelper.getLayout("confirm_dialog_view"), this, true);
		titleImage = (ImageView) layout.findViewById(R.id.confirm_dialog_title);
		
		// Looked up on this dialog and may be null if the layout lacks it; show checks for that.
		guideImageView = (ImageView) findViewById(ResourceHelper.getId("guide_image_view"));
		descriptionLabel = (TextView) layout.findViewById(R.id.confirm_dialog_description);
		yesButton = (Button) layout.findViewById(R.id.confirm_dialog_yes_button);
		noButton = (Button) layout.findViewById(R.id.confirm_dialog_no_button);
		
		titleImage.setImageResource(ResourceHelper.getDrawable("header_confirm"));
						
		descriptionLabel.setText(description);
		
		this.target = target;
		this.action = action;
		this.object = object;
		this.paraType = paraType;
		 
		yesButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				confirmed();
			}
		});		
		noButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void confirmed() {
		// Dismissing first closes the dialog even when the call fails. Any exception, such as a
		// missing or non-public method or one thrown by the target, is only logged.
		dismiss();
		try {
			if (this.object != null) {
				Method method = this.target.getClass().getMethod(action, paraType);
				method.invoke(this.target, this.object);
			} else {
				Method method = this.target.getClass().getMethod(action);
				// A null argument array invokes the no-argument method.
				method.invoke(this.target, (Object[]) null);
			}			
		} catch(Exception e) {
			Log.e("Storm8", "Confirm Dialog Error!", e);
		}		
	}
	
	@Override 
	public void show() {
		// The guide image is set only when the guide string is non-null and non-empty and the
		// image view exists.
		if (GameContext.instance().appConstants.gameGuide() != null && GameContext.instance().appConstants.gameGuide().length() > 0 && this.guideImageView != null) {					
			this.guideImageView.setImageResource(GameContext.instance().appConstants.guideImagePath());			
		}
		
		super.show();
	}
}
