package com.belratix.base.util;

import android.content.Context;
import android.view.LayoutInflater;

/** The inflater the views use; layouts name the custom views by their full class names. */
public class S8LayoutInflater {
    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }
}
