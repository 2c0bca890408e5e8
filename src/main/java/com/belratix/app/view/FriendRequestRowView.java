/*
 * Builds the app's friend request row from a context via the inherited row view, unchanged.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.animal.view.AnimalFriendRequestRowView;

public class FriendRequestRowView extends AnimalFriendRequestRowView {

  public FriendRequestRowView(Context context) {
    super(context);
  }

}
