/*
 * Shows one neighbor as a list row with avatar, name, level and karma level, and switches between
 * a normal mode that shows the gift and visit buttons and an editing mode that shows only the
 * delete button. The constructor inflates the layout and wires each button to a protected handler.
 * Each handler reads profileId, accountId or canSendGift, which only setUp stores, so a row must
 * be bound with setUp before taps mean anything. Visit and delete pass the profile id to a hosting
 * SocialActivity. A gift tap either opens the gift screen through CallCenter or shows a dialog
 * when no gift may be sent.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class NeighborRowViewBase extends FrameLayout {

  /**
   * Stored by setUp and passed unchanged to SocialActivity.visit and removeGroupMember.
   */
  protected String profileId;
  protected S8ImageView avatarImageView;
  protected S8AutoResizeTextView nameLabel;
  protected TextView levelLabel;

  protected View karmaView;
  protected TextView karmaLabel;

  protected View giftButton;
  protected Button visitButton;
  protected Button deleteButton;
  /**
   * Stored by setUp; it decides whether a gift tap opens the gift screen or the refusal dialog,
   * and how opaque the gift button is drawn.
   */
  protected boolean canSendGift;
  /**
   * Kept so that a later setUp call reapplies the current mode when the row is bound to new data.
   */
  protected boolean editing;
  /**
   * Stored by setUp and handed to the gift screen as the recipient.
   */
  protected int accountId;

  public NeighborRowViewBase(Context context) {
    super(context);

    S8LayoutInflater.getInflater(getContext()).inflate(R.layout.neighbor_row_view, this, true);

    avatarImageView = (S8ImageView) this.findViewById(R.id.avatar_image_view);
    nameLabel = (S8AutoResizeTextView) this.findViewById(R.id.name_label);
    levelLabel = (TextView) this.findViewById(R.id.level_label);
    karmaView = findViewById(R.id.karma_view);
    karmaLabel = (TextView) this.findViewById(R.id.karma_label);

    giftButton = this.findViewById(R.id.gift_button);
    // The drawable is mutated so that the alpha changes in setUp affect only this row, not other
    // views that share the same drawable state.
    if (giftButton != null) {
      // An ImageView with an image mutates that image; any other view mutates its background
      // instead.
      if (giftButton instanceof ImageView && ((ImageView) giftButton).getDrawable() != null) {
        ((ImageView) giftButton).getDrawable().mutate();
      } else {
        giftButton.getBackground().mutate();
      }
    }

    giftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        giftButtonTapped();
      }
    });

    visitButton = (Button) this.findViewById(R.id.visit_button);
    visitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        visit();
      }
    });

    deleteButton = (Button) this.findViewById(R.id.delete_button);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        remove();
      }
    });
  }

  /**
   * Does nothing unless the context is a SocialActivity.
   */
  protected void visit() {
    if (getContext() instanceof SocialActivity) {
      SocialActivity activity = (SocialActivity) getContext();
      activity.visit(profileId);
    }
  }

  /**
   * The context must be an S8Activity here, and all four CallCenter values are set before the
   * intent is built and the transition starts.
   */
  protected void giftButtonTapped() {
    if (canSendGift) {
      CallCenter.set("GiftActivity", "recipientAccountId", accountId);
      CallCenter.set("GiftActivity", "onClosePageName", "SocialActivity");
      CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
      CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
      Intent intent = (Intent) CallCenter.getActivityIntent(getContext(), "GiftActivity");
      ((S8Activity) getContext()).transitToActivity(intent, R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
    } else {
      // The dialog text uses the name already shown in nameLabel, so it reflects the last setUp
      // call.
      MessageDialogView view = MessageDialogView.getView(getContext(),
              "header_failure.png",
              String.format(Locale.ENGLISH, "You have already sent a gift to %s today. You can send them another gift tomorrow.", nameLabel.getText()),
              "",
              "",
              "");
      view.show();
    }
  }

  protected void remove() {
    if (getContext() instanceof SocialActivity) {
      SocialActivity activity = (SocialActivity) getContext();
      activity.removeGroupMember(profileId);
    }
  }

  /**
   * INVISIBLE keeps each hidden button's space in the layout, so switching modes does not shift
   * the other views in the row.
   */
  public void setEditing(boolean editing) {
    this.editing = editing;
    if (this.editing) {
      giftButton.setVisibility(View.INVISIBLE);
      visitButton.setVisibility(View.INVISIBLE);
      deleteButton.setVisibility(View.VISIBLE);
    } else {
      giftButton.setVisibility(View.VISIBLE);
      visitButton.setVisibility(View.VISIBLE);
      deleteButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Reads every value from the map before touching any view, then applies the current editing mode
   * so that a reused row keeps its mode.
   */
  public void setUp(StormHashMap item) {

    profileId = item.getString("profileId");
    accountId = item.getInt("accountId");

    String name = item.getName("name");
    int level = item.getInt("level");
    int karmaAmount = item.getInt("karmaAmount");
    String imageName = item.getString("avatar");
    canSendGift = item.getBoolean("canSendGift");

    // The avatar and karma views may be missing from the inflated layout and are skipped when
    // null.
    if (avatarImageView != null) {
      avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(imageName));
    }

    nameLabel.setText(name);
    levelLabel.setText("Level " + level);

    if (karmaLabel != null) {
      // Shows the level that KarmaHelper derives from the karma amount, not the raw amount.
      karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karmaAmount)));
    }

    // Same visibility rules as setEditing; in editing mode the gift alpha is left as it was from
    // an earlier bind.
    if (editing) {
      giftButton.setVisibility(View.INVISIBLE);
      visitButton.setVisibility(View.INVISIBLE);
      deleteButton.setVisibility(View.VISIBLE);
    } else {
      giftButton.setVisibility(View.VISIBLE);
      visitButton.setVisibility(View.VISIBLE);
      deleteButton.setVisibility(View.INVISIBLE);

      // An alpha of 128 out of 255 draws the gift button at about half opacity; it stays
      // clickable, and a tap then shows the refusal dialog.
      if (!canSendGift) {
        if (giftButton instanceof ImageView) {
          ((ImageView) giftButton).setAlpha(128);
        } else {
          giftButton.getBackground().setAlpha(128);
        }
      } else {
        if (giftButton instanceof ImageView) {
          ((ImageView) giftButton).setAlpha(255);
        } else {
          giftButton.getBackground().setAlpha(255);
        }
      }
    }
  }
}
