package com.beltetor.sdk;

import android.content.Context;
import android.content.Intent;

import com.beltetor.sdk.utilities.StringUtility;

/**
 * Stand-in for the GetJar SDK's client (the offer wall where players earn gems): it never connects to GetJar,
 * so its listeners are never called; it only builds the intent of the earn page.
 */
public class GetjarClient {
    private static final String ACTION_EARN = "com.beltetor.sdk.EARN";

    /** Builds a client for the app's GetJar token. The listeners may be of any type: nothing calls them back. */
    public static class Builder {
        private final String appToken;
        private String accountPickerTitle;

        public Builder(String appToken, Context context, Intent launchIntent, Object workFinishedListener, Object connectionCallbacks) {
            if (StringUtility.isNullOrEmpty(appToken) || context == null) {
                throw new IllegalArgumentException("'appToken' and 'context' are required");
            }
            this.appToken = appToken;
        }

        public Builder setAccountPickerTitle(String title) {
            accountPickerTitle = title;
            return this;
        }

        public GetjarClient create() {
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
