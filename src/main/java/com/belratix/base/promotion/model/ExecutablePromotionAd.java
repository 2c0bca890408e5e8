/*
 * Handles a touch on one promotion by either opening an app that is already installed or sending
 * the user to an install link. launchable asks the package manager whether the appHandler package
 * has a launcher activity, and executeTouchActionFromLocation uses that answer to choose a branch.
 * When the app is installed, it first sends a background GET to engagementUrl, optionally tagged
 * with a location, and then starts the app. Otherwise it views installUrl. The three public fields
 * are read each time a touch is handled.
 */
package com.belratix.base.promotion.model;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;

import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

    public class ExecutablePromotionAd {
        
        
        public String engagementUrl;    
        public String appHandler;    
        public String installUrl;    

        public ExecutablePromotionAd(){
            
        }

        
        
        /** Is promotion App installed or not. */
        public boolean launchable(){
            Intent intent =  new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            
            intent.setPackage(appHandler);
    
            // Any matching launcher activity counts as installed, and a null or empty result means
            // the app is not launchable.
            List<ResolveInfo>  ris = CallCenter.getGameActivity().getPackageManager().queryIntentActivities(intent,0);
            
            if (ris==null || ris.size() <=0) {
                return false;
            }
            else
                return true;
        }

        /** Proceed the promotion.*/
        public void executeTouchAction(){
            // Passes an empty location, so no location parameter is added to the tracking URL.
            executeTouchActionFromLocation("");
        }


        
        /**
         * Sends a GET to finalUrl on a new thread and ignores both the response and any exception,
         * so the caller never waits on the network. A null URL sends nothing.
         */
        public void accessUrl(String finalUrl) {
            final HttpClient httpClient = new DefaultHttpClient();
            if (finalUrl!=null) {
                final HttpUriRequest  request =  new  HttpGet(finalUrl);
                Thread connectThread = new Thread(){
                    @Override
                    public void run() {
                        try {
                            httpClient.execute(request);
                        }
                        catch (Exception e) {
                        }
                        finally {
                            // Releases the client's connections whether the request succeeded or
                            // threw.
                            httpClient.getConnectionManager().shutdown();
                        }
                    }                    
                };
                connectThread.start();
            }
        } 

        
        
        /** Proceed the promotion. Track click location*/
        public void executeTouchActionFromLocation(String location){
            Intent intent;
            String finalUrl = null;

            if (this.launchable()) {
                if (engagementUrl!=null && engagementUrl.length() !=0) {
                    finalUrl =  engagementUrl;
                    if (location !=  null && location.length() !=  0) {
                        // Uses '&' when the URL already has a query and '?' otherwise: for
                        // example, 't?a=1' with location 'shop' becomes 't?a=1&location=shop', and
                        // 't' becomes 't?location=shop'.
                        if (engagementUrl.indexOf('?') > 0) {
                            finalUrl = String.format(Locale.ENGLISH, "%s&location=%s", finalUrl, location);
                        } else {
                            finalUrl = String.format(Locale.ENGLISH, "%s?location=%s", finalUrl, location);
                        }
                    }
                    
                }
                // Also reached when engagementUrl is null or empty, in which case finalUrl is
                // still null and no request is made.
                accessUrl(finalUrl);
                intent =  new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                

                intent.setPackage(appHandler);
                
                
                List<ResolveInfo>  ris = RootAppBase.instance().getPackageManager().queryIntentActivities(intent,0);
                if (ris!= null && ris.size() > 0) {
                    // When several activities match, the first one returned is named explicitly as
                    // the one to start.
                    ResolveInfo  ri = ris.get(0);
                    intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                }

            }
            else {
                // The app is not launchable, so the install URL goes to whatever activity handles
                // viewing it.
                finalUrl = installUrl;
                intent =  new Intent( Intent.ACTION_VIEW);
                intent.setData( Uri.parse(finalUrl));
            }
            
            try {
                // NEW_TASK lets startActivity run from a context that is not an Activity, and any
                // failure to start, such as no handler for the URL, is silently swallowed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RootAppBase.instance().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
