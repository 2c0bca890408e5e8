/*
 * Help page that loads the user's help URL in a web view when a network connection is active and
 * shows the app name and version. Back goes to the main menu, and dismissing goes to the game
 * page.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

public class HelpActivity extends S8Activity
{
    @Override
    protected void onCreate()
    {
        super.onCreate();
        
        setContentView(R.layout.help_activity);
        
        ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);  
        NetworkInfo ni = manager.getActiveNetworkInfo();
        // Without a connected network the web view is never given a URL and stays blank.
        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
        {
            WebView html = (WebView)this.findViewById(R.id.web_view);
            html.getSettings().setJavaScriptEnabled(true);
            html.loadUrl(GameContext.instance().userInfo.helpUrl);
            // Color 0 is fully transparent, letting the layout behind show through.
            html.setBackgroundColor(0);
        }
        
        TextView versionLabel = (TextView)findViewById(R.id.version_label);
        String buildString = new StringBuilder(getResources().getString(R.string.app_name)).append(" ").append(AppBase.getVersionName()).toString();
        versionLabel.setText(buildString);
    }
    
    public void refresh() {}
    
    @Override
    public void onBackPressed()
    {
        // Back is first offered to ViewUtil; only when it does not consume it does the page go to
        // the main menu.
        if(!ViewUtil.handleBackPressed())
        {
            goBack(null);
        }
    }
    
    public void goBack(View sender)
    {
    	AppBase.instance().playTapSound();
		Intent intent = CallCenter.getActivityIntent(this, "MainMenuActivity");
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void dismissed(View sender) 
    {
    	AppBase.instance().playTapSound();
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }
}
