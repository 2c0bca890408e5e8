/*
 * Dialog that shows a given description and closes when its only button is pressed. getView builds
 * the dialog, then calls init to set the text, so callers get a filled dialog from one call.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

public class UnsupportedHardwareDialogView extends DialogView {

	protected Button mainButton;

	public UnsupportedHardwareDialogView(Context context) {

		super(context);

		LayoutInflater layoutInflater = S8LayoutInflater.getInflater(getContext());

		layoutInflater.inflate(R.layout.unsupported_hardware_dialog_view, this, true);

		mainButton = (Button)this.findViewById(R.id.main_button);

		// The button only closes the dialog through dismiss from DialogView.
		mainButton.setOnClickListener(new OnClickListener() { public void onClick(View sender) { dismiss(); } } );
	}

	public void init(String description) {

		// The label is found again on each call. Calling init again replaces the text.
		TextView descriptionLabel = (TextView)this.findViewById(R.id.description_label);
		descriptionLabel.setText(description);

	}

	public static  UnsupportedHardwareDialogView getView(Context context, String description)
	{				
		 UnsupportedHardwareDialogView cedv = new  UnsupportedHardwareDialogView(context);
		cedv.init(description);
		 return cedv;
	}
	
}
