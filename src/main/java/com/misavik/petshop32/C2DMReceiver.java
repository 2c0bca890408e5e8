/*
 * Declares a receiver that adds nothing, inheriting all behavior from C2DMBaseReceiver unchanged.
 */
package com.misavik.petshop32;

import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver {
}
