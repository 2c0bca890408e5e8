/*
 * Offers one expansion for coins and, when the layout has a second button, another for gems. The
 * constructor inflates the layout, wires both buy buttons to buyExpansion and the close button to
 * dismiss, then passes the two item ids to init. init fills the labels from the loaded Items and
 * stores each id as its button's tag. buyExpansion reads that tag back to load the item, checks
 * coins and favor points in GameContext, and either shows a shortfall dialog through DialogManager
 * or starts the purchase and closes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.Locale;

public class OnBoardExpansionDialogView extends DialogView {
	protected Context context;
	private View buyButton;
	private View buyWithGemsButton;
	private TextView coinsLabel;
	private TextView description;
	private TextView gemsLabel;
	private TextView neighborsLabel;

	public OnBoardExpansionDialogView(Context con, int[] expansions) {
		super(con);

		context = con;

		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.on_board_expansion_dialog_view, this, true);

		buyButton = findViewById(R.id.buy_button);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyExpansion(v);
			}
		});

		buyWithGemsButton = findViewById(R.id.buy_with_gems_button);
		if (buyWithGemsButton != null) {
			buyWithGemsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyExpansion(v);
				}
			});
		}

		coinsLabel = (TextView) this.findViewById(R.id.coins_label);
		description = (TextView) this.findViewById(R.id.description_label);
		gemsLabel = (TextView) this.findViewById(R.id.gems_label);

		neighborsLabel = (TextView) this.findViewById(R.id.neighbors_label);

		ImageButton closeButton = (ImageButton) this.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		init(expansions);
	}

	/**
	 * Expects exactly two ids, coin item first and gems item second; any other input returns at
	 * once, leaving the labels as inflated and the button tags unset.
	 */
	private void init(int[] expansions) {
		if (expansions == null || expansions.length != 2) {
			return;
		}

		int expansionId = expansions[0];
		int gemsExpansionId = expansions[1];
		buyButton.setTag(expansionId);
		if (buyWithGemsButton != null) {
			buyWithGemsButton.setTag(gemsExpansionId);
		}

		Item expansion = Item.loadById(expansionId);
		Item gemsExpansion = Item.loadById(gemsExpansionId);

		// Integer division truncates each value; with a rewardValue of 1500 and a rewardValue2 of
		// 1200 this gives "Expand to 12x10!".
		description.setText("Expand to " + (expansion.rewardValue / 120) + "x" + (expansion.rewardValue2 / 120) + "!");

		// The level check comes first, so a player below minLevel sees only the level message and
		// never the neighbor count.
		if (expansion.minLevel <= GameContext.instance().userInfo.getLevel()) {
			coinsLabel.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);

			int groupMembersCount = 0;
			if (GameContext.instance().groupMembers != null) {
				groupMembersCount = GameContext.instance().groupMembers.size();
			}
			// The comparison adds one to the member count; with minGroupSize 4 and one member, 4 >
			// 2, so missingNeighbors is 2 and the label reads "(2 more neighbors needed)".
			if (expansion.minGroupSize > groupMembersCount + 1) {
				// show neighbor count and disable buy button.
				int missingNeighbors = expansion.minGroupSize - groupMembersCount - 1;
				neighborsLabel.setText(String.format(Locale.ENGLISH, "(%d more neighbor%s needed)",
								missingNeighbors, (missingNeighbors == 1) ? "" : "s"));
				neighborsLabel.setVisibility(View.VISIBLE);

				buyButton.setEnabled(false);
				// An ImageView fades through its own alpha, and other views fade through their
				// background; 127 is about half of the full 255.
				if (buyButton instanceof ImageView) {
					((ImageView) buyButton).setAlpha(127);
				} else {
					buyButton.getBackground().setAlpha(127);
				}
			} else {
				// enable the buy button.
				neighborsLabel.setVisibility(View.GONE);

				buyButton.setEnabled(true);
				if (buyButton instanceof ImageView) {
					((ImageView) buyButton).setAlpha(255);
				} else {
					buyButton.getBackground().setAlpha(255);
				}
			}
		} else {
			// Show a message that player level is not good enough.
			neighborsLabel.setText("(Level " + expansion.minLevel + " Required)");
			// The level message reuses neighborsLabel; only the coin button is disabled, and the
			// gems button is not affected by either check.
			neighborsLabel.setVisibility(View.VISIBLE);

			buyButton.setEnabled(false);
			if (buyButton instanceof ImageView) {
				((ImageView) buyButton).setAlpha(127);
			} else {
				buyButton.getBackground().setAlpha(127);
			}
		}

		// Both price labels are set whichever branch ran above; the coin amount is formatted by
		// StringUtil.stringWithAmount.
		coinsLabel.setText("Expand for " + StringUtil.stringWithAmount(expansion.cost) + " Coins");
		gemsLabel.setText("Expand for " + gemsExpansion.favorCost + " " + getContext().getResources().getString(R.string.favor_points));
	}

	/**
	 * Packs the two ids into the two-element array that init expects.
	 */
	public static OnBoardExpansionDialogView viewWithExpansion(Context con, int expansionId_, int gemsExpansionId_) {
		return new OnBoardExpansionDialogView(con, new int[]{expansionId_, gemsExpansionId_});
	}

	/**
	 * The coin check runs before the favor check, and a cost of zero skips its check. For example,
	 * a cost of 500 against 300 cash opens the insufficient-cash dialog for that item id. Only
	 * when both checks pass does it set the processing flag, request the purchase and close the
	 * dialog.
	 */
	public void buyExpansion(View button) {
		Item expansion = Item.loadById((Integer) button.getTag());

		if (expansion.cost > 0 && expansion.cost > GameContext.instance().userInfo.cash) {
			DialogManager.instance().showInsufficientCashDialog(context, expansion.id);
		} else if (expansion.favorCost > 0 && expansion.favorCost > GameContext.instance().userInfo.favorAmount) {
			DialogManager.instance().showDialog(context, "dialogInsufficientFP");
		} else {
			ViewUtil.setProcessing(true);
			MarketActivity.buyItem(expansion.id);
			dismiss();
		}
	}
}
