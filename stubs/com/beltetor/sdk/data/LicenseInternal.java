package com.beltetor.sdk.data;

import com.beltetor.sdk.GetjarLicense;

/** Stand-in for the GetJar SDK's licence as the licence server sends it. */
public class LicenseInternal extends GetjarLicense {
}
