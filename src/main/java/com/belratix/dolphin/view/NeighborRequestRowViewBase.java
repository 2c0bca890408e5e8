/*
 * A FrameLayout row that shows one neighbor request (name, level, avatar, karma level) and
 * forwards accept and decline taps for that request's profile id. The constructor calls init,
 * which inflates the row layout, looks up its child views and wires both buttons.
 * setWithRequestItem then fills the views and stores profileId, which the tap handlers send on.
 * Each handler calls the hosting SocialActivity when the context is one, otherwise a static
 * SocialActivity method with null as first argument.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class NeighborRequestRowViewBase extends FrameLayout {

  protected S8AutoResizeTextView nameLabel;
  protected TextView levelLabel;
  protected Button acceptButton;
  protected Button declineButton;
  protected S8ImageView avatarImageView;
  protected TextView karmaLabel;
  protected View karmaView;
  /**
   * Null until setWithRequestItem runs; both handlers send whatever value it holds at tap time.
   */
  protected String profileId;

  public NeighborRequestRowViewBase(Context context) {
    super(context);

    init();
  }

  /**
   * Same routing as rejectInvite, only the target method differs.
   */
  void acceptInvite(View sender) {
    Context context = getContext();
    if (context instanceof SocialActivity) {
      SocialActivity neighborsView = ((SocialActivity) context);
      neighborsView.acceptInvite(profileId);
    } else {
      SocialActivity.acceptInvite(null, profileId);
    }
  }

  void rejectInvite(View sender) {
    Context context = getContext();
    if (context instanceof SocialActivity) {
      SocialActivity neighborsView = ((SocialActivity) context);
      neighborsView.rejectInvite(profileId);
    } else {
      SocialActivity.rejectInvite(null, profileId);
    }
  }

  public void setWithRequestItem(StormHashMap item) {
    profileId = item.getString("profileId");

    String name = item.getName("name");
    int level = item.getInt("level");

    nameLabel.setText(name);
    // A level of 7 displays as "Level 7".
    levelLabel.setText("Level " + level);

    int karmaAmount = item.getInt("karmaAmount");
    String imageName = item.getString("avatar");

    // The avatar and karma views are null-checked because findViewById returns null when the
    // layout lacks that id; name and level are used unchecked.
    if (avatarImageView != null) {
      avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(imageName));
    }

    if (karmaLabel != null) {
      // Shows the level KarmaHelper derives from karmaAmount, not the raw amount.
      karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karmaAmount)));
    }
  }

  protected void init() {
    // Attaching to this row makes the inflated children searchable by the findViewById calls
    // below.
    S8LayoutInflater.getInflater(getContext()).inflate(R.layout.neighbor_request_row_view, this, true);

    nameLabel = (S8AutoResizeTextView) this.findViewById(R.id.name_label);
    levelLabel = (TextView) this.findViewById(R.id.level_label);
    acceptButton = (Button) this.findViewById(R.id.accept_button);
    declineButton = (Button) this.findViewById(R.id.decline_button);
    // The listener calls back into this row, so it always uses the most recently bound profileId.
    acceptButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        acceptInvite(v);
      }
    });

    declineButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        rejectInvite(v);
      }
    });

    avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
    karmaLabel = (TextView) findViewById(R.id.karma_label);
  }
}
