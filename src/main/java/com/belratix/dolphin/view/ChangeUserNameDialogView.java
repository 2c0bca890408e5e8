/*
 * Shows an edit field prefilled with the stored user name, or empty when there is none. OK runs
 * save and cancel only dismisses. save trims the input and rejects an empty name with a failure
 * message. Otherwise it sends the name through StormApi, and only a response that
 * SocialActivity.succeeded accepts updates the local userInfo name and closes the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.SocialActivity;

/** Asks for the player's (shop keeper's) name; OK saves it on the server and closes once the server took it. */
public class ChangeUserNameDialogView extends DialogView {
    protected EditText nameField;

    public ChangeUserNameDialogView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.change_user_name_dialog_view, this, true);
        nameField = (EditText) findViewById(R.id.nameField);
        String name = GameContext.instance().userInfo.name;
        nameField.setText(name == null ? "" : name);
        findViewById(R.id.okayButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void save() {
        // Trimming makes a name of only spaces count as empty, so it is rejected below.
        final String name = nameField.getText().toString().trim();
        if (name.length() == 0) {
            MessageDialogView.getViewWithFailureMessage(getContext(), getResources().getString(R.string.user_name_required)).show();
            return;
        }
        // name is final so the callback stores exactly the text that was sent. When the result
        // does not succeed, the dialog stays open and the local name is unchanged.
        StormApi.instance().setUserName(name, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                if (SocialActivity.succeeded(result)) {
                    GameContext.instance().userInfo.name = name;
                    dismiss();
                }
            }
        });
    }
}
