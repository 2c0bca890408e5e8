package com.beltetor.sdk.data;

import com.beltetor.sdk.comm.CommContext;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the GetJar SDK's client of the licence server: it always refuses, so no licence is ever returned. */
public class LicenseEngine {
    public LicenseEngine(CommContext commContext) {
    }

    public ArrayList<LicenseInternal> getLicenses(List<String> productIds) {
        return new ArrayList<LicenseInternal>();
    }

    public ArrayList<LicenseInternal> getLicenses() {
        return new ArrayList<LicenseInternal>();
    }
}
