/*
 * Provides the comment entry bar for a profile wall. The keyboard Done action and the post button
 * both call sendWallMessage, which requires the user to have a name. If the name is missing, it
 * opens ChangeUserNameDialogView with this header as its delegate, and dialogDidClose checks again
 * when that dialog closes. sendMessage hides the keyboard, rejects empty or multi-line text, and
 * passes the comment to the hosting profile or visiting activity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.VisitingActivity;

public class WallCommentHeader extends RelativeLayout implements DialogView.Delegate {

	protected EditText messageLabel;
	protected Button button;
	protected String profileId;

	public WallCommentHeader(Context context,String profileId_){
		super(context);
		LayoutInflater layoutInflater = S8LayoutInflater.getInflater(this.getContext());
		layoutInflater.inflate(R.layout.wall_comment_header, this,true);
		messageLabel = (EditText) findViewById(R.id.message_label);
		button = (Button) findViewById(R.id.post_comment_button);
		
		profileId = profileId_;
		
		// Adjusts the text field's padding for one specific device model.
		if("Kindle Fire".equals(Build.MODEL))
			messageLabel.setPadding(4,1,0,2);
		
		messageLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Only the Done action is handled; other actions return false so default handling
	            // continues.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
		            sendWallMessage();
		            handled = true;
	            }
	            return handled;
	        }
	    });
		button.setOnClickListener(new OnClickListener() { public void onClick(View sender) { sendWallMessage(); } } );
	}

	private void sendMessage()
	{					
		messageLabel.clearFocus();
		// The keyboard is hidden before any checks, so it closes even when the comment turns out
		// to be empty.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
		
		String comment = messageLabel.getText().toString();
		// An empty comment is silently ignored and no message is shown.
		if(comment == null || comment.length() == 0)
			return;
		
		// Any newline rejects the comment with a failure dialog, and the text is left in place for
		// editing.
		if(comment.indexOf('\n') >= 0){
			MessageDialogView.getViewWithFailureMessage(getContext(), getResources().getString(
						R.string.need_valid_wall_comment)).show();
		}
		else{
			// The comment is delivered only when the context is a ProfileActivity or
			// VisitingActivity; in any other context it is dropped, but the field is still
			// cleared.
			if (this.getContext() instanceof ProfileActivity) {
				ProfileActivity activity = (ProfileActivity)this.getContext();
				activity.postComment(comment,profileId);
			}else if (this.getContext() instanceof VisitingActivity) {
				VisitingActivity activity = (VisitingActivity)this.getContext();
				activity.postComment(comment,profileId);
			}
			
			
			messageLabel.setText("");
		}
	}
	
	/**
	 * A null or empty user name diverts to the name-change dialog instead of posting.
	 */
	public void sendWallMessage()
	{		
		if (GameContext.instance().userInfo.name != null && GameContext.instance().userInfo.name.length() > 0) {
			sendMessage();
		} else {
			ChangeUserNameDialogView theDialog = new ChangeUserNameDialogView(AppBase.instance().currentActivity());
			theDialog.setDelegate(this);
			ViewUtil.showOverlay(theDialog);
		}
		
	}

	/**
	 * Called when the name dialog closes. If a name is now set, the pending comment is sent;
	 * otherwise an error overlay says a name is needed.
	 */
	public void dialogDidClose(View sender) {
		
		if (GameContext.instance().userInfo.name != null && GameContext.instance().userInfo.name.length() > 0) {
			sendMessage();
		}
		else {
			StormHashMap param = new StormHashMap();
			param.put("headerImage","header_failure.png");
			param.put("description",getResources().getString(R.string.wall_need_name));
	        ViewUtil.showOverlay(MessageDialogView.getView(getContext(), param));
		}
	}

	
}
