package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google's C2DM push helper (the service is gone): registerC2DM registers the app for the sender id
 * (a new registration id when the sender is new, kept after) and answers the app's registration id; a REGISTRATION
 * broadcast may bring another one.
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
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!senderId.equals(prefs.getString("sender", null))) {
            prefs.edit().putString("sender", senderId).putString("registration_id", context.getPackageName() + ":" + UUID.randomUUID()).apply();
        }
        return prefs.getString("registration_id", "");
    }
}
