package com.beltetor.sdk.utilities;

/** Stand-in for the GetJar SDK's string helpers. */
public class StringUtility {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
