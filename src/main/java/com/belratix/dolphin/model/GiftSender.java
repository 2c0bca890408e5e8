package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/** Sending gifts to neighbours. */
public class GiftSender {
    private static GiftSender instance;

    public static synchronized GiftSender instance() {
        if (instance == null) {
            instance = new GiftSender();
        }
        return instance;
    }

    /** Whether the player can send a gift back to this account: it is one of the neighbours (groupMembers). */
    public boolean isPotentialGiftRecipient(String accountId) {
        ArrayList<StormHashMap> members = GameContext.instance().groupMembers;
        if (accountId != null && members != null) {
            for (StormHashMap member : members) {
                if (accountId.equals(member.getString("accountId"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
