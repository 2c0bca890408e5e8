/*
 * Builds a list of gift items from the ids in the game context's gift catalogue, sorted by id,
 * each row showing a name, a thumbnail and a send button. Choosing a gift works in one of two
 * ways. With a recipient already set, the gift is sent at once through StormApi. Otherwise the
 * item and the close settings are handed through CallCenter to GiftRecipientActivity. The public
 * fields hold the page's settings, and close() uses them to leave and then clears the recipient.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Choosing a free gift from the gift catalogue (GameContext.giftItems, keyed by item id): it goes to the preselected
 * neighbour (recipientAccountId), else the player chooses the neighbours on GiftRecipientActivity.
 */
public class GiftActivityBase extends S8Activity {
    /**
     * Zero means no neighbour was preselected, and giftChosen then asks for recipients instead of
     * sending.
     */
    public int recipientAccountId;
    /**
     * The page to jump to on close, together with the two animations below; giftChosen passes them
     * on so the recipient page returns to the same place.
     */
    public String onClosePageName = "GameActivity";
    public int onCloseEnterAnimation;
    public int onCloseExitAnimation;
    public int onBackEnterAnimation;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.gift_activity);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
        LinearLayout list = (LinearLayout) findViewById(R.id.table_view);
        // Catalogue keys are strings, and they are parsed so the sort is numeric: "10" comes after
        // "9", not before "2". A non-numeric key throws NumberFormatException.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // A null catalogue leaves the list empty rather than failing.
        if (GameContext.instance().giftItems != null) {
            for (String key : GameContext.instance().giftItems.keySet()) {
                ids.add(Integer.valueOf(key));
            }
        }
        Collections.sort(ids);
        for (final Integer id : ids) {
            Item item = Item.loadById(id);
            // Ids with no loadable item are skipped, so the list can have fewer rows than the
            // catalogue.
            if (item == null) {
                continue;
            }
            // The list is passed as parent with attachToRoot false, so the row gets LinearLayout
            // layout parameters; addView below attaches it.
            View row = S8LayoutInflater.getInflater(this).inflate(R.layout.gift_item_view, list, false);
            ((TextView) row.findViewById(R.id.itemLabel)).setText(item.name);
            ((S8ImageView) row.findViewById(R.id.itemImageView)).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
            row.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // id is final, so each listener captures its own row's item id.
                    giftChosen(id);
                }
            });
            list.addView(row);
        }
    }

    protected void giftChosen(int itemId) {
        // Without a preselected neighbour, the choice of recipients moves to the next page, and
        // its fields are set before that page is started.
        if (recipientAccountId == 0) {
            CallCenter.set("GiftRecipientActivity", "itemId", itemId);
            CallCenter.set("GiftRecipientActivity", "onClosePageName", onClosePageName);
            CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
            CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", onCloseExitAnimation);
            transitToActivity(CallCenter.getActivityIntent(this, "GiftRecipientActivity"), R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
            return;
        }
        // Recipients go to the server as a string; here it is a single account id, in the same
        // form as the comma-joined list GiftRecipientActivity sends.
        StormApi.instance().sendGift(itemId, String.valueOf(recipientAccountId), new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                if (SocialActivity.succeeded(result)) {
                    close();
                    // close() runs first, so the message is built on the application context
                    // rather than on this page.
                    MessageDialogView.getViewWithSuccessMessage(getApplicationContext(), getString(R.string.gift_sent)).show(); // on the page jumped to
                }
            }
        });
    }

    /** Leaves for onClosePageName; the preselected neighbour is forgotten. */
    protected void close() {
        recipientAccountId = 0;
        AppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        // Back closes the page only when ViewUtil.handleBackPressed returns false.
        if (!ViewUtil.handleBackPressed()) {
            close();
        }
    }
}
