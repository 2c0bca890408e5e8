/*
 * Dialog asking whether to undo an action. Undo notifies the delegate, then closes; keep just
 * closes. The delegate is kept both in a typed field for undoWasConfirmed and in DialogView's own
 * delegate field. Each path plays the tap sound once.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

public class ConfirmUndoDialogView extends DialogView {

	private TextView textLabel;

	public UndoActionDelegate undoActionDelegate;
	
	private ImageButton undoButton;
	private ImageButton keepButton;
	
	public ConfirmUndoDialogView(Context context, UndoActionDelegate delegate) {
		super(context);
		this.undoActionDelegate = delegate;
		this.delegate = delegate;
		LayoutInflater inflator = S8LayoutInflater.getInflater(getContext());		
		inflator.inflate(ResourceHelper.getLayout("confirm_undo_dialog_view"), this, true);
		textLabel = (TextView) findViewById(ResourceHelper.getId("text_label"));
		
		undoButton = (ImageButton) findViewById(ResourceHelper.getId("undo_button"));
		undoButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				undoTapped(v);
			}
		});
		
		keepButton = (ImageButton) findViewById(ResourceHelper.getId("keep_button"));
		keepButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public static ConfirmUndoDialogView dialogWithDelegate(Context context, UndoActionDelegate delegate) {
		return new ConfirmUndoDialogView(context, delegate); 
	}

	/**
	 * Builds the dialog through the two-argument factory, then fills the label.
	 */
	public static ConfirmUndoDialogView dialogWithDelegate(Context context, UndoActionDelegate delegate, String text) {
		ConfirmUndoDialogView dialog = dialogWithDelegate(context, (delegate)); 
		dialog.setText(text);
		
		return dialog;
	}
	
	public void undoTapped(View sender) {
		// The delegate is notified before the sound and the dismissal; a null delegate throws
		// here.
		this.undoActionDelegate.undoWasConfirmed(this);
		AppBase.instance().playTapSound();
		// Calls super.dismiss to skip the override below, which would play the tap sound a second
		// time.
		super.dismiss();
	}
	
	@Override
	public void dismiss() {
		AppBase.instance().playTapSound();
		super.dismiss();
	}
	
	public void setText(String text) {
		this.textLabel.setText(text);
	}
	
}
