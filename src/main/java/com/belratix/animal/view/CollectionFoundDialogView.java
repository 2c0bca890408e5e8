/*
 * Concrete subclass of CollectionFoundDialogViewBase that adds no behavior of its own.
 */
package com.belratix.animal.view;

import android.content.Context;

import com.belratix.dolphin.view.CollectionFoundDialogViewBase;

public class CollectionFoundDialogView extends CollectionFoundDialogViewBase {

	/**
	 * Passes both arguments unchanged to the base constructor.
	 */
	public CollectionFoundDialogView(Context navigationContext, int itemId) {
        super(navigationContext, itemId);
	}

}
