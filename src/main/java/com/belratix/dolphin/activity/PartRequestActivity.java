/*
 * Reuses the recipient list and send flow of GiftRecipientActivity to ask neighbours for an item.
 * Every member's box is enabled, the request goes through requestItem, and the success text names
 * the item. A back button flips to onBackPageName, while every other button keeps the inherited
 * handling.
 */
package com.belratix.dolphin.activity;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

/** Asking neighbours for a part (itemId) of a constructable: any neighbour may be asked; Back returns to onBackPageName. */
public class PartRequestActivity extends GiftRecipientActivity {
    public String onBackPageName = "GameActivity";

    @Override
    protected int getLayout() {
        return R.layout.part_request_activity;
    }

    @Override
    protected int getTitleId() {
        return R.string.part_request_title;
    }

    @Override
    protected boolean isRecipient(StormHashMap member) {
        // Every box stays enabled, whatever the member's canSendGift entry says.
        return true;
    }

    @Override
    protected void send(String recipients, StormApiRequestDelegate d) {
        StormApi.instance().requestItem(itemId, recipients, d);
    }

    @Override
    protected String sentMessage() {
        Item item = Item.loadById(itemId);
        // A missing item gives an empty name in the message.
        return getString(R.string.part_request_sent, item == null ? "" : item.name);
    }

    @Override
    protected void buttonTapped(int id) {
        if (id == R.id.back_button) {
            AppBase.jumpToPage(onBackPageName, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
        } else {
            super.buttonTapped(id);
        }
    }
}
