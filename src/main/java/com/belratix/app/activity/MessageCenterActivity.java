/*
 * Lists received gifts as one row each, rebuilt from the news array on every refresh. Before a
 * gift is accepted its row shows accept and ignore buttons, and afterwards only a send-back
 * button. Each tap goes to giftButtonTapped. That method calls GiftReceiver, or for send-back
 * drops the gift from the array and opens GiftActivity for the sender, and then rebuilds the list.
 */
package com.belratix.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.GiftReceiver;
import com.belratix.dolphin.model.ReceivedGiftItem;

import java.util.List;

/**
 * The received gifts (GameContext.news "receivedGifts"): accept one (into storage) or ignore it, through GiftReceiver.
 * An accepted gift stays listed while its sender is a neighbour, to send one back.
 */
public class MessageCenterActivity extends S8Activity {
    /**
     * Set in onCreate; until then refresh returns without doing anything.
     */
    protected LinearLayout listView;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.message_center_activity);
        listView = (LinearLayout) findViewById(R.id.table_view);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refresh();
    }

    @Override
    public void refresh() {
        if (listView == null) {
            return;
        }
        // Old rows are removed first, so repeated refreshes never duplicate rows, and an absent
        // gift array leaves the list empty.
        listView.removeAllViews();
        GameContext gc = GameContext.instance();
        List<?> gifts = gc.news == null ? null : gc.news.getArray("receivedGifts");
        if (gifts == null) {
            return;
        }
        for (Object o : gifts) {
            // Every entry must be a ReceivedGiftItem, or the cast throws.
            final ReceivedGiftItem gift = (ReceivedGiftItem) o;
            // An unknown item gives an empty name in the label; otherwise the plural is used only
            // when more than one arrived and a plural exists.
            Item item = Item.loadById(gift.itemId);
            View row = S8LayoutInflater.getInflater(this).inflate(R.layout.received_gift_row_view, listView, false);
            ((TextView) row.findViewById(R.id.gift_send_label)).setText(getString(R.string.gift_received,
                    gift.senderName, gift.itemQuantity, item == null ? "" : gift.itemQuantity > 1 && item.namePlural != null ? item.namePlural : item.name));
            // One listener serves all three buttons; the id of the tapped view selects the action.
            View.OnClickListener tap = new View.OnClickListener() {
                public void onClick(View v) {
                    giftButtonTapped(v.getId(), gift);
                }
            };
            for (int id : new int[] {R.id.accept_gift_button, R.id.ignore_gift_button, R.id.gift_back_button}) {
                View button = row.findViewById(id);
                button.setOnClickListener(tap);
                // Accept and ignore show while the gift is not accepted; send-back shows only once
                // it is.
                button.setVisibility(gift.hasAcceptedGift == (id == R.id.gift_back_button) ? View.VISIBLE : View.GONE);
            }
            listView.addView(row);
        }
    }

    protected void giftButtonTapped(int id, ReceivedGiftItem gift) {
        if (id == R.id.accept_gift_button) {
            GiftReceiver.instance().acceptGift(gift.giftId);
        } else if (id == R.id.ignore_gift_button) {
            GiftReceiver.instance().ignoreGift(gift.giftId);
        } else {
            // Taking the gift out of the shared array removes its row when refresh runs below.
            GameContext.instance().news.getArray("receivedGifts").remove(gift);
            // Queued before the jump so GiftActivity receives them when it is created or shown
            // again.
            CallCenter.set("GiftActivity", "recipientAccountId", Integer.valueOf(gift.senderAccountId));
            CallCenter.set("GiftActivity", "onClosePageName", "MessageCenterActivity");
            CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
            CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
            transitToActivity(CallCenter.getActivityIntent(this, "GiftActivity"), R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
        }
        refresh();
    }

    @Override
    public void onBackPressed() {
        // Goes to the game page only when no open view took the back press.
        if (!ViewUtil.handleBackPressed()) {
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
        }
    }
}
