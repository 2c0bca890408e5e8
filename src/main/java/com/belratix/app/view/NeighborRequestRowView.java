/*
 * Builds the app's neighbor request row from a context via the inherited view, adding no behavior.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.animal.view.AnimalNeighborRequestRowView;

public class NeighborRequestRowView extends AnimalNeighborRequestRowView {

  public NeighborRequestRowView(Context context) {
    super(context);
  }

}
