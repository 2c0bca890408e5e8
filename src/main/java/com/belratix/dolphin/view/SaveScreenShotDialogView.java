/*
 * Shows a captured screenshot with action buttons and reports the user's choice to a Delegate.
 * Every button handler dismisses the dialog first and then calls exactly one delegate method. The
 * publish button is hidden even when the layout contains it. dismiss releases the displayed image.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

public class SaveScreenShotDialogView extends DialogView {
	
	/**
	 * Exactly one of these methods is called per button tap, and always after the dialog has been
	 * dismissed.
	 */
	public interface Delegate {
		public void saveToPhotos();
		public void publishToFacebook();
		public void sendToFriends();
		public void discard();
	}
	
	private ImageButton closeButton;
	private View saveToPhotosButton;
	private View publishToFacebookButton;
	private ImageButton sendToFriendsButton;
	private ImageView screenShotImageView;
	
	private SaveScreenShotDialogView.Delegate screenShotDelegate;
	
	
	/**
	 * Factory that does the same as calling the constructor directly.
	 */
	public static SaveScreenShotDialogView dialogWithImage(Context context, Bitmap image, Delegate delegate) {
		return new SaveScreenShotDialogView(context, image, delegate);
	}
	
	public SaveScreenShotDialogView(Context context, Bitmap image, SaveScreenShotDialogView.Delegate delegate) {
		super(context);
		
		screenShotDelegate = delegate;
		
		LayoutInflater layoutInflater = S8LayoutInflater.getInflater(getContext());        
		
        // inflate this layout
		layoutInflater.inflate(R.layout.save_screen_shot_dialog_view, this, true);

		screenShotImageView = (ImageView)findViewById(R.id.screen_shot_image_view);
        
		closeButton = (ImageButton)findViewById(R.id.close_button);
		closeButton.setOnClickListener( new OnClickListener() { public void onClick(View sender) { closeButtonTapped(sender); } } );

		saveToPhotosButton = findViewById(R.id.save_to_photos_button);
		saveToPhotosButton.setOnClickListener( new OnClickListener() { public void onClick(View sender) { saveToPhotosTapped(sender); } } );

		publishToFacebookButton = findViewById(R.id.publish_to_facebook_button);
		// The publish and send buttons may be absent from the layout, so they are only wired up
		// when found.
		if (publishToFacebookButton != null) {
			publishToFacebookButton.setOnClickListener( new OnClickListener() { public void onClick(View sender) { publishToFacebookTapped(sender); } } );
		}
		
		sendToFriendsButton = (ImageButton)findViewById(R.id.send_to_friends_button);
		if (sendToFriendsButton != null) {
			sendToFriendsButton.setOnClickListener( new OnClickListener() { public void onClick(View sender) { sendToFriendsTapped(sender); } } );
		}
		
		screenShotImageView.setImageBitmap(image);
		
		// The publish button stays wired but is hidden, so it cannot be tapped while it is gone.
		if (publishToFacebookButton != null) {
			publishToFacebookButton.setVisibility(View.GONE);
		}
	}
	
    /**
     * Clears the drawable's callback and the image view's drawable, so the view no longer holds
     * the bitmap. Nulling the field makes a second dismiss skip this block.
     */
    public void dismiss() {
        if (screenShotImageView != null) {
            screenShotImageView.getDrawable().setCallback(null);
            screenShotImageView.setImageDrawable(null);
            screenShotImageView = null;
        }
        
        super.dismiss();
    }
	
	public void closeButtonTapped(View sender) { 
		// Dismiss comes before the delegate call, so the delegate always runs with the dialog
		// already closed.
		dismiss(); 
		screenShotDelegate.discard();
	}

	public void saveToPhotosTapped(View sender) { 
		dismiss();
		screenShotDelegate.saveToPhotos();
	}
	
	public void publishToFacebookTapped(View sender) { 
		dismiss(); 
		screenShotDelegate.publishToFacebook();
	}
	
	private void sendToFriendsTapped(View sender) { 
		dismiss(); 
		screenShotDelegate.sendToFriends();
	}

}
