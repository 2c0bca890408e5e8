/*
 * Accepts or discards one entry of the "receivedGifts" list in the game context's news data, found
 * by gift id. Both operations skip entries already marked accepted, change that shared list in
 * place, and record a change event stamped with the current game time. The single instance is
 * created lazily on the first call to instance().
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;

import java.util.List;

public class GiftReceiver {
    private static GiftReceiver instance = null;

    private GiftReceiver() {
    }

    public static GiftReceiver instance() {
        if (GiftReceiver.instance == null) {
            GiftReceiver.instance = new GiftReceiver();
        }
        return GiftReceiver.instance;
    }

    /**
     * Storing the item (with the sender's name, or an empty string when there is none) must
     * succeed first. Only then is the entry flagged, possibly removed, and an AcceptGift event
     * recorded. A failed store changes nothing.
     */
    public void acceptGift(final String giftId) {
        if (GameContext.instance().news != null) {
            final List<?> gifts = GameContext.instance().news.getArray("receivedGifts");
            if (gifts != null) {
                // The size is read once; this holds because every path that removes an entry
                // leaves the loop straight after.
                for (int totalCount = gifts.size(), i = 0; i < totalCount; ++i) {
                    final ReceivedGiftItem rgi = (ReceivedGiftItem) gifts.get(i);
                    // Reference comparison lets a null id match an entry whose id is also null;
                    // otherwise string equality decides.
                    if (rgi != null && (rgi.giftId == giftId || (giftId != null && giftId.equals(rgi.giftId)))) {
                        if (rgi.hasAcceptedGift) {
                            return;
                        }
                        final String senderName = (rgi.senderName != null) ? rgi.senderName : "";
                        if (BoardManager.instance().storeItem(rgi.itemId, rgi.itemQuantity, senderName)) {
                            rgi.hasAcceptedGift = true;
                            // A flagged entry stays listed while its sender is still a potential
                            // gift recipient.
                            if (!GiftSender.instance().isPotentialGiftRecipient(rgi.senderAccountId)) {
                                gifts.remove(i);
                            }
                            final ChangeEvent.AcceptGift changeEvent = new ChangeEvent.AcceptGift();
                            changeEvent.time = GameContext.instance().now();
                            changeEvent.giftId = giftId;
                            GameContext.instance().addChangeEvent(changeEvent);
                            break;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes the first matching unaccepted gift without storing its item. Accepted gifts and
     * unknown ids are left alone silently.
     */
    public void ignoreGift(final String giftId) {
        if (GameContext.instance().news != null) {
            final List<?> gifts = GameContext.instance().news.getArray("receivedGifts");
            if (gifts != null) {
                for (int totalCount = gifts.size(), i = 0; i < totalCount; ++i) {
                    final ReceivedGiftItem rgi = (ReceivedGiftItem) gifts.get(i);
                    if (rgi != null && (rgi.giftId == giftId || (giftId != null && giftId.equals(rgi.giftId)))) {
                        if (rgi.hasAcceptedGift) {
                            return;
                        }
                        gifts.remove(i);
                        final ChangeEvent.IgnoreGift ignoreEvent = new ChangeEvent.IgnoreGift();
                        ignoreEvent.time = GameContext.instance().now();
                        ignoreEvent.giftId = giftId;
                        GameContext.instance().addChangeEvent(ignoreEvent);
                        break;
                    }
                }
            }
        }
    }
}
