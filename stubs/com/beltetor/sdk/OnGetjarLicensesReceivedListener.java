package com.beltetor.sdk;

import java.util.List;

/** Stand-in for the GetJar SDK's callback with the licences found. */
public interface OnGetjarLicensesReceivedListener {
    void onLicensesReceived(int callerRequestCode, List<GetjarLicense> licenses);
}
