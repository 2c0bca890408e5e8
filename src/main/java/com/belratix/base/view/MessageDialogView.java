/*
 * Builds a message dialog with a header image, description text, a main button and a close button,
 * and can carry an action string. The static getView factories construct the view and then call
 * one of the init overloads, which fill the widgets and store the action. An empty action hides
 * the close button. Clicking the main button passes a non-empty action to the dialog manager held
 * in ConfigManager, always notifies the game controller, and then dismisses the dialog.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class MessageDialogView extends DialogView {
	protected ImageView headerImageView;
	protected ImageView guideImageView;
	protected TextView descriptionLabel;
	protected View mainButton;
	public ImageButton closeButton;
	
	protected String action;
	protected MessageDialogDelegate messageDialogDelegate;

	/**
	 * Implemented by whatever ConfigManager holds under DialogManager; mainButtonClicked ignores
	 * the returned boolean.
	 */
	public interface MessageDialogDelegate {
		boolean handleAction(Context context, String action);
	}
	
	public MessageDialogView(Context context) {
		super(context);

		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        // getLayout is called from this constructor, so a subclass override runs before that
        // subclass's own fields are initialised and must not depend on them.
        inflater.inflate(getLayout(), this, true);
        
        // The header and guide images may be missing from a layout, so init checks them for null;
        // the description label and both buttons are used unchecked and must exist.
        headerImageView = (ImageView) findViewById(ResourceHelper.getId("header_image"));
        guideImageView = (ImageView) findViewById(ResourceHelper.getId("guide_image_view"));

        descriptionLabel = (TextView) findViewById(ResourceHelper.getId("description_label"));
        
        mainButton = findViewById(ResourceHelper.getId("main_button"));
        closeButton = (ImageButton) findViewById(ResourceHelper.getId("close_button"));

        closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
        
        mainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mainButtonClicked();
			}
		});
	}
	
	protected int getLayout() {
		return ResourceHelper.getLayout("message_dialog_view");
	}
	
	protected void init(int headerImage, String description, String buttonText, int buttonImage, String action_) {
		if (headerImageView != null) {
			headerImageView.setImageResource(headerImage);
		}
		descriptionLabel.setText(description);
		
		// Text wins over an image. A TextView main button (Button included) gets the text, an
		// ImageView has its image cleared, and any other view that is not a Button has its
		// background cleared. With no text, a non-zero buttonImage becomes the image of an
		// ImageView or the background of anything else; with neither, the layout's defaults stay.
		if (buttonText != null && buttonText.length() > 0) {
			if (mainButton instanceof TextView) {
				((TextView)mainButton).setText(buttonText);
			}
			if (mainButton instanceof ImageView) {
				((ImageView)mainButton).setImageResource(0);
			} else if (!(mainButton instanceof Button)) {
				 mainButton.setBackgroundResource(0);
			}
		} else if (buttonImage != 0) {
			if (mainButton instanceof ImageView) {
				((ImageView)mainButton).setImageResource(buttonImage);
			} else {
				mainButton.setBackgroundResource(buttonImage);
			}
		}
		
		action = action_;
		
		// Without an action the close button becomes INVISIBLE, so the main button is left to
		// dismiss the dialog.
		if (action == null || action.length() == 0) {
			closeButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Works like the int overload, except that image names are first resolved to resource ids, a
	 * resolved button id of 0 counts as no image, and the guide image is set whenever the game
	 * context reports a non-empty game guide.
	 */
	protected void init(String headerImage, String description, String buttonText, String buttonImage, String action_) {
		int headerResource = ImageUtil.getResourceIdByName(headerImage);
		int buttonResource = ImageUtil.getResourceIdByName(buttonImage);
		if (headerImageView != null)
			headerImageView.setImageResource(headerResource);
		descriptionLabel.setText(description);

		RootGameContext _gameContext = ((RootGameContext)ConfigManager.instance().getValue("GameContext"));
		if (_gameContext.getGameGuide()!=null && _gameContext.getGameGuide().length()>0){
			if(guideImageView!=null)
				guideImageView.setImageResource(_gameContext.getGuideImagePath());
		}
		
		if (buttonText != null && buttonText.length() > 0) {
      		if (mainButton instanceof TextView) {
      			((TextView)mainButton).setText(buttonText);
      		}
      		if (mainButton instanceof ImageView) {
      			((ImageView)mainButton).setImageResource(0);
      		} else if (!(mainButton instanceof Button)) {
				 mainButton.setBackgroundResource(0);
			}
		} else if (buttonResource != 0) {
			if (mainButton instanceof ImageView) {
				((ImageView)mainButton).setImageResource(buttonResource);
			} else {
				mainButton.setBackgroundResource(buttonResource);
			}
		}
		
		action = action_;
		
		if (action == null || action.length() == 0) {
			closeButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void init(StormHashMap dict) {
		// Reads headerImage, description, buttonText, buttonImage and action from the map and
		// hands them to the name-based init.
		init(dict.getString("headerImage"), dict.getString("description"), dict.getString("buttonText"), dict.getString("buttonImage"), dict.getString("action"));
	}
	
	public static MessageDialogView getView(Context context, String headerImage, String description, String buttonText, String buttonImage, String action) {
		MessageDialogView mdv = new MessageDialogView(context);
		mdv.init(headerImage, description, buttonText, buttonImage, action);
		return mdv;
	}

	public static MessageDialogView getView(Context context, int headerImage, String description, String buttonText, int buttonImage, String action) {
		MessageDialogView mdv = new MessageDialogView(context);
		mdv.init(headerImage, description, buttonText, buttonImage, action);
		return mdv;
	}
	
	public static MessageDialogView getView(Context context, StormHashMap dict) {
		MessageDialogView mdv = new MessageDialogView(context);
		mdv.init(dict);
		return mdv;
	}
	
	public static MessageDialogView getViewWithFailureMessage(Context context, String message) {
		// Failure and success dialogs pass no button text or image, so the main button keeps its
		// layout look, and with no action the close button is hidden.
		return getView(context, "header_failure.png", message, null, null, null);
	}
	
	public static MessageDialogView getViewWithFailureMessage(Context context, String message, String action) {
		return getView(context, "header_failure.png", message, null, null, action);
	}
	
	public static MessageDialogView getViewWithSuccessMessage(Context context, String message) {
		return getView(context, "header_success.png", message, null, null, null);
	}
	
	public void mainButtonClicked() {
		if (action != null && action.length() > 0) {
			 // The delegate is looked up again on each click and stored in the field; the action
			 // is handled before the game controller is notified and before dismiss.
			 messageDialogDelegate = (MessageDialogDelegate)ConfigManager.instance().getValue("DialogManager");
			 messageDialogDelegate.handleAction(getContext(), action);
		 }
		
		 // notify game controller that we have clicked a button in the dialog
		 RootGameController gameController = ((RootGameController)ConfigManager.instance().getValue("GameController"));
		 gameController.mainDialogButtonClicked();
		 
		 dismiss();
		 
		 }
		 }
