/*
 * Shows a blocking notice in a dialog that holds a web view and one button. init fills the web
 * view from a MandatoryNotice and sets whether the button shows, and the button's visibility then
 * decides isDismissable. Link taps inside the web view go to this class's
 * shouldOverrideUrlLoading, which treats a link whose path is /delegate as a redirect command and
 * reads its query through parseQuery.
 */
package com.belratix.base.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class MandatoryDialogView extends DialogView {
	WebView webView;
	Button button;
	
	public MandatoryDialogView(Context context) {
		super(context);

		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("mandatory_dialog_view"), this, true);
        
        webView = (WebView) this.findViewById(ResourceHelper.getId("web_view"));
        button = (Button) this.findViewById(ResourceHelper.getId("main_button"));
        
        button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonPressed();
			}
		});
        
        // The anonymous client forwards to the protected method, so a subclass can change link
        // handling by overriding it; returning true stops the web view from loading the link
        // itself.
        webView.setWebViewClient(new WebViewClient() {
        	public boolean shouldOverrideUrlLoading (WebView view, String url) {
        		return MandatoryDialogView.this.shouldOverrideUrlLoading(view, url);
        	}
         });
	}

	public void buttonPressed() {
		dismiss();
	}
	
	/**
	 * True only while the button is VISIBLE; init hides it with INVISIBLE when the notice has no
	 * button, so such a notice reports itself as not dismissable.
	 */
	public boolean isDismissable() {
    	return button.getVisibility() == View.VISIBLE;
    }
	
	public void init(MandatoryNotice notice) {
		if (!notice.hasButton) {
			button.setVisibility(View.INVISIBLE);
		} else { 
			button.setVisibility(View.VISIBLE);
		}
		
		// The content source is picked in order: non-empty html, loaded with notice.url as base so
		// relative links resolve against it; else non-empty text wrapped in a vertically centred
		// table; else notice.url itself.
		if (notice.html != null && notice.html.length() > 0) {
			webView.loadDataWithBaseURL(notice.url, notice.html, null, "UTF-8", null);
		} else if (notice.text != null && notice.text.length() > 0) {
			webView.loadData("<html><body style=\"font-family: Helvetica; background: none\"><table style=\"height: 100%25; width:100%25\"><tr><td style=\"vertical-align: middle\">" + notice.text + "</td></tr></table></body></html>", "text/html", "UTF-8");
		} else {
			webView.loadUrl(notice.url);
		}
	}
	
	/**
	 * Splits on & and then =, keeping pairs that have both a key and a value and URL-decoding only
	 * the value; 'goToAppId=a%20b&flag' gives {goToAppId='a b'}, since 'flag' has no value. A
	 * later duplicate key replaces an earlier one, a null query gives an empty map, and a value
	 * that fails to decode drops its pair.
	 */
	protected HashMap<String, String> parseQuery (String query) {
        HashMap<String, String> dict = new HashMap<String, String>();
        if (query == null) {
            return dict;
        }
        String[] keyValuePairs = query.split("&");
        for (String s : keyValuePairs) {
            String[] splitPair = s.split("=");
            if (splitPair.length >= 2) {
                try {
                    dict.put(splitPair[0], URLDecoder.decode(splitPair[1], "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {}
            }
        }

        return dict;
	}
	
	protected boolean shouldOverrideUrlLoading(WebView view, String request) {
        boolean handled = false;
        
        URL url;
		try {
			url = new URL(request);
		} catch (MalformedURLException e) { 
			return false;
		}
        
        // Any /delegate link counts as handled even without goToAppId, so the web view never
        // navigates to it. The id is only tested for being non-empty, the started activity always
        // views the fixed address in newUrl, and failures are logged rather than thrown.
        if (url.getPath().equals("/delegate"))
        {
            String appID = this.parseQuery(url.getQuery()).get("goToAppId");
            if (appID != null && appID.length() > 0)
            {
                String newUrl = "http://play.google.com/store/apps/category/GAME";
                try {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
					RootAppBase appBase = ((RootAppBase)ConfigManager.instance().getValue("AppBase"));
					appBase.startActivity(storeIntent);
                } catch (Exception e) {
                	Log.e("Storm8", "loading URL=" + newUrl + " error", e);
                }
            }
            handled = true;
        }
        
        return handled;
	}
}
