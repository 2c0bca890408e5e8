/*
 * Each menu handler plays a tap sound and flips to its page, while dismissing slides back to the
 * game. Back, when nothing else handles it, acts the same as dismissing.
 */
package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

/** The main menu: the hub of the Help, Mastery Sets, Settings, neighbours, profile and messages pages. */
public class MainMenuActivity extends S8Activity {
    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.menu_activity);
    }

    public void showHelp(View sender) {
        open("HelpActivity");
    }

    public void showMasterySets(View sender) {
        open("MasterySetActivity");
    }

    public void showSettings(View sender) {
        open("SettingsActivity");
    }

    public void showNeighbors(View sender) {
        // The section is set before the jump, so the social page opens on the neighbour list.
        CallCenter.set("SocialActivity", "currentSection", "neighborList");
        open("SocialActivity");
    }

    public void showProfile(View sender) {
        open("ProfileActivity");
    }

    public void showMessages(View sender) {
        open("MessageCenterActivity");
    }

    /**
     * All pages reached from the menu share the flip animations and the flip sound.
     */
    private void open(String page) {
        AppBase.instance().playTapSound();
        AppBase.jumpToPage(page, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void dismissed(View sender) {
        AppBase.instance().playTapSound();
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            // dismissed ignores its sender, so passing null is fine.
            dismissed(null);
        }
    }
}
