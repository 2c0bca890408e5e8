/*
 * Creates the app's item details view from a context, inheriting all behavior unchanged.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.animal.view.AnimalItemDetailsView;

public class ItemDetailsView extends AnimalItemDetailsView {

  public ItemDetailsView(Context context) {
    super(context);
  }

}
