/*
 * Offers two buttons that start a SENDTO intent, by e-mail or by text message, carrying an
 * invitation text that names the player. A third button goes back to the social page through
 * onBackPressed.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

/** Inviting friends from outside the game: an invitation naming the player's shop keeper, sent by e-mail or text message. */
public class InviteActivity extends S8Activity {

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.invite_activity);
        View.OnClickListener tap = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.close_button) {
                    onBackPressed();
                } else {
                    // Any button other than close picks a scheme: the e-mail button gives mailto:,
                    // and every other button gives smsto:.
                    invite(v.getId() == R.id.invite_with_email_button ? "mailto:" : "smsto:");
                }
            }
        };
        for (int id : new int[] {R.id.invite_with_email_button, R.id.invite_with_text_button, R.id.close_button}) {
            // Each of these ids must exist in the layout, because there is no null check before
            // setting the listener.
            findViewById(id).setOnClickListener(tap);
        }
    }

    protected void invite(String scheme) {
        String text = getString(R.string.invite_message, GameContext.instance().userInfo.name);
        // The same text goes into both sms_body and EXTRA_TEXT, so a messaging app or a mail app
        // can find it. The URI names no recipient, so the user picks one.
        startExternalActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme)).putExtra("sms_body", text)
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)).putExtra(Intent.EXTRA_TEXT, text));
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            AppBase.jumpToPage("SocialActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
        }
    }
}
