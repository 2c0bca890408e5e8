package com.beltetor.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.beltetor.sdk.utilities.StringUtility;

/**
 * Stand-in for the GetJar SDK's client (the offer wall where players earn gems): it connects to nothing, but reports
 * itself connected once built (on the main thread, after the caller's code, as the SDK's connection does); it builds
 * the intent of the earn page.
 */
public class GetjarClient {
    private static final String ACTION_EARN = "com.beltetor.sdk.EARN";

    /** Builds a client for the app's GetJar token; the connection callbacks (if any) hear of its connection. */
    public static class Builder {
        private final String appToken;
        private final GetjarConnectionCallbacks connectionCallbacks;
        private String accountPickerTitle;

        public Builder(String appToken, Context context, Intent launchIntent, Object workFinishedListener, GetjarConnectionCallbacks connectionCallbacks) {
            if (StringUtility.isNullOrEmpty(appToken) || context == null) {
                throw new IllegalArgumentException("'appToken' and 'context' are required");
            }
            this.appToken = appToken;
            this.connectionCallbacks = connectionCallbacks;
        }

        public Builder setAccountPickerTitle(String title) {
            accountPickerTitle = title;
            return this;
        }

        public GetjarClient create() {
            if (connectionCallbacks != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        connectionCallbacks.onConnected();
                    }
                });
            }
            return new GetjarClient(appToken, accountPickerTitle);
        }
    }

    private final String appToken;
    private final String accountPickerTitle;

    private GetjarClient(String appToken, String accountPickerTitle) {
        this.appToken = appToken;
        this.accountPickerTitle = accountPickerTitle;
    }

    /** The earn page for the currency. */
    public Intent getEarnIntent(String currencyKey) {
        if (StringUtility.isNullOrEmpty(currencyKey)) {
            throw new IllegalArgumentException("'currencyKey' cannot be NULL or empty");
        }
        return new Intent(ACTION_EARN).putExtra("appToken", appToken).putExtra("currencyKey", currencyKey)
                .putExtra("accountPickerTitle", accountPickerTitle);
    }
}
