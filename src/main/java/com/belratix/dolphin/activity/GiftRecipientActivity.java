/*
 * Lists the group members as check boxes, enabled only for those isRecipient accepts. It sends the
 * item to the checked members as a comma-separated list of account ids. The layout, title,
 * eligibility test, request and success message are protected hooks, so a subclass can reuse the
 * list and the send flow for another kind of request. After a successful send, the page jumps to
 * onClosePageName and shows the message.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

/** Choosing the neighbours who get the gift item itemId: a check box per neighbour, only those who may still get a gift today. */
public class GiftRecipientActivity extends S8Activity {
    /**
     * Must be set before the page is created, because onCreate reads it for the title.
     */
    public int itemId;
    public String onClosePageName = "GameActivity";
    public int onCloseEnterAnimation;
    public int onCloseExitAnimation;
    /**
     * Holds one box per member, in list order; each box's tag is the member's account id used when
     * sending.
     */
    protected final ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();

    @Override
    protected void onCreate() {
        super.onCreate();
        // Whatever layout getLayout returns must contain requested_item_label and table_view; the
        // buttons are optional.
        setContentView(getLayout());
        // A missing item leaves the name in the title blank instead of failing.
        Item item = Item.loadById(itemId);
        ((TextView) findViewById(R.id.requested_item_label)).setText(getString(getTitleId(), item == null ? "" : item.name));
        View.OnClickListener tap = new View.OnClickListener() {
            public void onClick(View v) {
                buttonTapped(v.getId());
            }
        };
        // Layouts differ in their buttons: a missing one is skipped, and each present one is
        // routed to buttonTapped by its view id.
        for (int id : new int[] {R.id.send_button, R.id.close_button, R.id.back_button}) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(tap);
            }
        }
        LinearLayout list = (LinearLayout) findViewById(R.id.table_view);
        // Cleared so that a repeated onCreate does not keep boxes from an earlier list.
        checkBoxes.clear();
        for (StormHashMap member : SocialActivity.list(GameContext.instance().groupMembers)) {
            CheckBox box = (CheckBox) S8LayoutInflater.getInflater(this).inflate(R.layout.recipients_row_view, list, false);
            box.setText(member.getName("name"));
            box.setTag(member.getString("accountId"));
            // Disabled boxes stay visible but are never counted when sending.
            box.setEnabled(isRecipient(member));
            checkBoxes.add(box);
            list.addView(box);
        }
    }

    protected int getLayout() {
        return R.layout.gift_recipient_activity;
    }

    protected int getTitleId() {
        return R.string.gift_choose_recipients;
    }

    /** Whether the neighbour can be chosen. */
    protected boolean isRecipient(StormHashMap member) {
        // Only members whose canSendGift entry reads true can be ticked.
        return member.getBoolean("canSendGift");
    }

    protected void send(String recipients, StormApiRequestDelegate d) {
        StormApi.instance().sendGift(itemId, recipients, d);
    }

    protected String sentMessage() {
        return getString(R.string.gift_sent);
    }

    protected void buttonTapped(int id) {
        if (id == R.id.close_button) {
            // A null page name falls back to GameActivity.
            AppBase.jumpToPage(onClosePageName == null ? "GameActivity" : onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
        } else if (id == R.id.send_button) {
            StringBuilder recipients = new StringBuilder();
            for (CheckBox box : checkBoxes) {
                if (box.isEnabled() && box.isChecked()) {
                    // The separator goes only between ids: boxes tagged 12 and 34 give "12,34".
                    recipients.append(recipients.length() == 0 ? "" : ",").append(box.getTag());
                }
            }
            // With nothing ticked, a failure message is shown and no request is sent.
            if (recipients.length() == 0) {
                MessageDialogView.getViewWithFailureMessage(this, getString(R.string.gift_no_recipient)).show();
                return;
            }
            send(recipients.toString(), new StormApiRequestDelegate() {
                public void apiCalledWithResult(StormHashMap result) {
                    if (SocialActivity.succeeded(result)) {
                        // Reuses the close branch, so a successful send leaves the page exactly as
                        // the close button does.
                        buttonTapped(R.id.close_button);
                        MessageDialogView.getViewWithSuccessMessage(getApplicationContext(), sentMessage()).show(); // on the page jumped to
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            // Back acts as close only when ViewUtil.handleBackPressed returns false.
            buttonTapped(R.id.close_button);
        }
    }
}
