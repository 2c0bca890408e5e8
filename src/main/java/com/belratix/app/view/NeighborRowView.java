/*
 * Creates the app's neighbor row from a context, inheriting all behavior unchanged.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.animal.view.AnimalNeighborRowView;

public class NeighborRowView extends AnimalNeighborRowView {

  public NeighborRowView(Context context) {
    super(context);
  }

}
