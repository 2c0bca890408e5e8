/*
 * Shows the offers page from the game context in a web view sized to the screen. Web links open
 * inside the view and other URLs go to the system, and back steps through the web history before
 * returning to the game page.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;

public class OfferActivity extends S8Activity
{
    WebView offerView;

	@Override
	protected void onCreate()
	{
		super.onCreate();
		
        setContentView(ResourceHelper.getLayout("offer_activity"));
        
        RelativeLayout offerFrame = (RelativeLayout)findViewById(ResourceHelper.getId("offer_frame"));
        
        // The frame is the screen width minus 100 scaled units, but never narrower than 480 times
        // density: at width 1280 and scale 2 that gives 1080, and with density 2 the floor is 960,
        // so 1080 is used.
        int adjustedWidth = (int)Math.max(ScreenMetrics.orientedWidth() - 100.0f * ScreenMetrics.scale(), 480 * ScreenMetrics.density);
        
        offerFrame.getLayoutParams().width = adjustedWidth;
        
		offerView = (WebView)findViewById(ResourceHelper.getId("offer_view"));
		WebSettings setting = offerView.getSettings();
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		
		setting.setJavaScriptEnabled(true);
		
        WebSettings settings = offerView.getSettings();
        settings.setUseWideViewPort(true);
        offerView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        offerView.loadUrl(GameContext.instance().offersHtml);
        offerView.setBackgroundColor(0);
        
        ImageView offerBoarder = (ImageView)findViewById(ResourceHelper.getId("bevel_inside"));
        
        // The border and web view are narrowed from the frame width by 90 and 95 density units, so
        // the web view ends up 5 units narrower than the border.
        offerBoarder.getLayoutParams().width = (int)(offerFrame.getLayoutParams().width - 90 * ScreenMetrics.density);
        offerView.getLayoutParams().width    = (int)(offerFrame.getLayoutParams().width - 95 * ScreenMetrics.density); 
       
        offerView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView localView, String url) {
                // Returning true below means the web view never loads a URL on its own: http and
                // https pages are loaded into this view, and anything else is opened through an
                // ACTION_VIEW intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    localView.loadUrl(url);
                } else {
                    // A URL starting with tpbow has those first five characters removed before it
                    // is parsed.
                    if (url.startsWith("tpbow")) {
                        url = url.substring(5);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }
        });
		
        TextView versionLabel = (TextView)findViewById(R.id.version_label);
        String buildString = new StringBuilder(getResources().getString(R.string.app_name)).append(" ").append(AppBase.getVersionName()).toString();
        versionLabel.setText(buildString);
        
	}
	
	public void refresh() {} 
	
    @Override
    public void onBackPressed()
    {
        // Back walks the page history first; only when there is no history is the page dismissed.
        if (offerView != null && offerView.canGoBack())
        {
            offerView.goBack();
        }
        else
        {
            dismissed(null);
        } 
    }
	
	public void dismissed(View sender)
	{
		AppBase.instance().playTapSound();
		AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
	}
}
