package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's C2DM push helper (the service is gone): the receiver keeps a registration id that a
 * REGISTRATION broadcast brings, and registerC2DM answers it ("" while unregistered, so no token is sent).
 */
public class C2DMBaseReceiver extends BroadcastReceiver {
    private static final String PREFS = "c2dm";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String id = intent.getStringExtra("registration_id");
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("registration_id", id == null ? "" : id).apply();
        }
    }

    public static String registerC2DM(Context context, String senderId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }
}
