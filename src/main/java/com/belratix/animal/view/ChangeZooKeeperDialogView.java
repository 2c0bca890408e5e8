/*
 * Shows a dialog of six avatar buttons and a cancel button, and stores the player's chosen avatar.
 * The constructor inflates the layout and wires the buttons. It then highlights the saved avatar,
 * which is held as a JSON string whose "index" key is the 1-based button number. A tap builds a
 * new JSON string from the tapped button's tag and passes it to the game activity. It then
 * dismisses the dialog and refreshes the current activity.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeZooKeeperDialogView extends DialogView {

    protected Button firstAnimalButton;
	protected Button secondAnimalButton;
	protected Button thirdAnimalButton;
	protected Button fourthAnimalButton;
	protected Button fifthAnimalButton;
	protected Button sixthAnimalButton;

	/**
	 * List order matters: position i holds the button for avatar index i+1, and setSelectedAvatar
	 * relies on that through selected_idx-1.
	 */
	protected ArrayList<Button> avatarButtons;
	protected Button cancelButton;
	
	public ChangeZooKeeperDialogView(Context navigationContext) {
		super(navigationContext);
		init();
		// init must run first, because setSelectedAvatar writes to the button fields it fills.
		if (GameContext.instance().userInfo.isAvatarSet()) {
			setSelectedAvatar(GameContext.instance().userInfo.avatar);
		} else {
			setSelectedAvatar(null);
		}
	}

	protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.change_zoo_keeper_dialog_view, this, true);
		firstAnimalButton = (Button)findViewById(R.id.first_animal_button);
		secondAnimalButton = (Button)findViewById(R.id.second_animal_button);
		thirdAnimalButton = (Button)findViewById(R.id.third_animal_button);
		fourthAnimalButton = (Button)findViewById(R.id.fourth_animal_button);
		fifthAnimalButton = (Button)findViewById(R.id.fifth_animal_button);
		sixthAnimalButton = (Button)findViewById(R.id.sixth_animal_button);

        avatarButtons = new ArrayList<Button>();
        avatarButtons.add(firstAnimalButton);
        avatarButtons.add(secondAnimalButton);
        avatarButtons.add(thirdAnimalButton);
        avatarButtons.add(fourthAnimalButton);
        avatarButtons.add(fifthAnimalButton);
        avatarButtons.add(sixthAnimalButton);

        // Every avatar button shares one handler that receives the tapped view, so the index comes
        // from that view's tag and not from the loop counter.
        for(int i=0;i<avatarButtons.size();i++)
        {
            avatarButtons.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    avatarButtonTapped(v);
                }
            });
        }

		cancelButton = (Button)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
	public static ChangeZooKeeperDialogView dialog(Context navigationContext) {
		return new ChangeZooKeeperDialogView(navigationContext);
	}

	public void setSelectedAvatar(String avatar) {

		// All six backgrounds are reset first, which clears any earlier highlight; on a null or
		// empty avatar they all stay plain.
		firstAnimalButton.setBackgroundResource(R.drawable.avatar_1);
		secondAnimalButton.setBackgroundResource(R.drawable.avatar_2);
		thirdAnimalButton.setBackgroundResource(R.drawable.avatar_3);
		fourthAnimalButton.setBackgroundResource(R.drawable.avatar_4);
		fifthAnimalButton.setBackgroundResource(R.drawable.avatar_5);
		sixthAnimalButton.setBackgroundResource(R.drawable.avatar_6);

		if(avatar == null || avatar.length()==0){
			return;
		}
		JSONObject avatarJson = null;
		try {
			avatarJson = new JSONObject(avatar);
		} catch (JSONException e) {
			// A parse failure is only logged, and avatarJson stays null, which falls through to
			// the default index below.
			Log.d("Storm8", e.toString(), e.getCause());
		}

		// optInt yields 0 when "index" is missing or not numeric, so those cases and null JSON all
		// select index 1. For example, {"index":3} gives 3, which highlights avatarButtons.get(2).
		// The index is expected to lie in 1 to 6.
		int selected_idx = 1;
		if( avatarJson != null && avatarJson.optInt("index") != 0){
			selected_idx = avatarJson.optInt("index");
		}

        // The drawable is looked up by name at run time, so an "avatar_N_selected" resource must
        // exist for every index in use.
        int res = getResources().getIdentifier(String.format(Locale.ENGLISH, "avatar_%d_selected", selected_idx), "drawable", getContext().getPackageName());
        avatarButtons.get(selected_idx-1).setBackgroundResource(res);
	}


	public void avatarButtonTapped(View sender) {

        // The tag must hold integer text, or parseInt throws. Gender is always written as
        // "female". For example, tag "4" gives {"gender":"female","index":4}.
        String avatar = String.format(Locale.ENGLISH, "{\"gender\":\"female\",\"index\":%d}", Integer.parseInt(sender.getTag().toString()));

    	CallCenter.getGameActivity().setUserAvatar(avatar);
        
		// The dialog is dismissed before the current activity is refreshed.
		dismiss();
		AppBase.instance().currentActivity().refresh();
	}
}
