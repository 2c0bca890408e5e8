/*
 * Animal variant of the shared item-modify view; it only forwards the context to its base.
 */
package com.belratix.animal.view;

import android.content.Context;

import com.belratix.dolphin.view.ItemModifyViewBase;

public class AnimalItemModifyView extends ItemModifyViewBase {

    public AnimalItemModifyView(Context context) {
        super(context);
    }
}
