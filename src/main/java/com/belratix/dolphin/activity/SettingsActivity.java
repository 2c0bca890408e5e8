/*
 * Shows the settings page, whose one switch turns sound effects on or off. The switch starts from
 * the shared user info, and every change is written back and cached on the device. Both navigation
 * handlers play a tap sound before jumping to another page. The back key goes to the main menu
 * unless ViewUtil has already dealt with it.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;

/** The settings page: the sound-effects switch (AppBase.canPlaySound reads it), kept on the device. */
public class SettingsActivity extends S8Activity {
    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.settings_activity);
        CompoundButton effects = (CompoundButton) findViewById(R.id.effects_switch);
        // The state is set before the listener is attached, so this first setChecked does not
        // write back or re-cache the value it was just read from.
        effects.setChecked(GameContext.instance().userInfo.isEffectsSoundEnabled());
        effects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean on) {
                UserInfo userInfo = GameContext.instance().userInfo;
                userInfo.effectsSoundEnabled = on;
                // Runs after the field is updated, so the cached settings hold the new switch
                // state.
                userInfo.cacheSettings();
            }
        });
    }

    /**
     * The sender is never read, which is why onBackPressed can pass null.
     */
    public void goBack(View sender) {
        AppBase.instance().playTapSound();
        AppBase.jumpToPage("MainMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void dismissed(View sender) {
        AppBase.instance().playTapSound();
        // An entry animation of 0 means the game page shows up without its own animation, while
        // this page slides out to the left.
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        // The fallback runs only when handleBackPressed returns false, so an overlay it handled
        // keeps this page open.
        if (!ViewUtil.handleBackPressed()) {
            goBack(null);
        }
    }
}
