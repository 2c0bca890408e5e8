package com.beltetor.sdk.logging;

/** Stand-in for the GetJar SDK's log areas: bit flags OR-ed together. */
public enum Area {
    LICENSING, DEVELOPER_API;

    public long value() {
        return 1L << ordinal();
    }
}
