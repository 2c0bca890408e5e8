/*
 * Empty subclass that reuses the gift activity base unchanged.
 */
package com.belratix.app.activity;

import com.belratix.dolphin.activity.GiftActivityBase;

public class GiftActivity extends GiftActivityBase {}
