package com.belratix.dolphin.activity;

import com.belratix.base.activity.S8ActivityBase;

/** Base of the game's pages; all of its behaviour comes from S8ActivityBase. */
public class S8Activity extends S8ActivityBase {
}
