/*
 * Creates the app's karma row from a context using the inherited row view, unchanged.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.animal.view.AnimalKarmaRowView;

public class KarmaRowView extends AnimalKarmaRowView {

  public KarmaRowView(Context context) {
    super(context);
  }

}
