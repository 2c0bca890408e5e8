/*
 * Builds a discount popup from a SaleNotice: a discount tag image, a countdown timer, and up to
 * three product slots matched by point amount against the store's product list. Every buy button
 * routes to buyGems, which either starts an in-app purchase with this view as the StoreManager
 * delegate or falls back to the full gem store. StoreManager then calls processTransaction,
 * processTransactionResponse or transactionCanceled, which toggle the processing indicator and
 * report the outcome. The close button and the fallback path both go through dismiss, which stops
 * the timer.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;

public class SaleDialogView extends DialogView implements StoreManager.Delegate{
	
	protected SaleNotice saleNotice;
	protected TextView[] pointsTexts;
	protected S8AutoResizeTextView[] normalPriceTexts;
	protected S8AutoResizeTextView[] priceTexts;
	protected ImageButton[] buyButtons;
	protected ImageView saleTagImage;
	protected View buyStyleAView;
	protected View buyStyleBView;
	protected ImageButton buyButton;
	private TimerView timerView;
	
	public SaleDialogView(Context context, SaleNotice saleNotice) {
		super(context);
		this.saleNotice = saleNotice;
		
		Resources resources = getResources();
		String packageName = context.getPackageName();
		
		LayoutInflater layoutInflater = S8LayoutInflater.getInflater(getContext());
		layoutInflater.inflate(R.layout.sale_dialog_view, this, true);
		
		findViewById(R.id.close_button).setOnClickListener( new OnClickListener() { public void onClick(View sender) { dismiss(); } } );
	
		saleTagImage = (ImageView)findViewById(R.id.sale_tag_image);
		// The drawable name is built from the discount, so a discount of 50 looks up
		// "dialog_sale_tag_50"; getIdentifier returns 0 when no such drawable exists.
		int saleTagId = resources.getIdentifier("dialog_sale_tag_" + saleNotice.discount, "drawable", packageName);
		saleTagImage.setImageResource(saleTagId);
		
		timerView = (TimerView)findViewById(R.id.timer_view);
		timerView.setExpiredTime(saleNotice.expiredTime);
		
		View buildStyleView = findViewById(R.id.buy_view);
		pointsTexts = new TextView[3];
		normalPriceTexts = new S8AutoResizeTextView[3];
		priceTexts = new S8AutoResizeTextView[3];
		buyButtons = new ImageButton[3];
		
		int index = 0;

		// displayPts is a comma-separated list of point amounts such as "100,250,500"; each entry
		// goes to Integer.parseInt, so an entry with spaces or letters throws
		// NumberFormatException.
		String[] apts = saleNotice.displayPts.split(",");
		
		ArrayList<ProductInfo> productInfos = GameContext.instance().androidMarketProductInfos;

		String fpName = getResources().getString(R.string.favor_points);
		
		for (String pts : apts) {
			
			// Only three slots exist in the layout, so any further entries are ignored.
			if (index >= 3) break;
			
			int numPts = Integer.parseInt(pts);
			
			ProductInfo productInfo = null;
			
			// The first product with exactly this point amount wins. Unmatched amounts are skipped
			// without using a slot: with "100,999,500" and no 999 product, 100 fills slot 1 and
			// 500 fills slot 2.
			for (ProductInfo info : productInfos) {
				if  (info.points == numPts) {
					productInfo = info;
					break;
				}
			}
			
			if (productInfo != null) {
				index += 1;
				
				// Slot views are found by name with a 1-based index, such as points_text_2; a
				// missing view comes back null and that field is skipped.
				TextView textView = (TextView)buildStyleView.findViewById(resources.getIdentifier("points_text_" + index, "id", packageName));
				if (textView != null) {
					textView.setText("" + pts + " " + fpName);
				}

				S8AutoResizeTextView priceTextView = (S8AutoResizeTextView)buildStyleView.findViewById(resources.getIdentifier("normal_price_text_" + index, "id", packageName));
				if (priceTextView != null) {
					String price = productInfo.getRegularPrice();
					priceTextView.setText(price);
					// The regular price is fitted to a 66-unit width scaled by screen density,
					// with 14 as the size argument; the sale price below uses 94 and 24.
					ScreenMetrics.adjustTextSizeToFitString(priceTextView, 66.0f * ScreenMetrics.density, price, 14);
				}

				priceTextView = (S8AutoResizeTextView)buildStyleView.findViewById(resources.getIdentifier("price_text_" + index, "id", packageName));
				if (priceTextView != null) {
					String price = productInfo.getSalePrice();
					priceTextView.setText(price);
					ScreenMetrics.adjustTextSizeToFitString(priceTextView, 94.0f * ScreenMetrics.density, price, 24);
				}
				
				View buyButton = buildStyleView.findViewById(resources.getIdentifier("buy_button_" + index, "id", packageName));
				if (buyButton != null) {
					// The product id is stored as the tag so that the shared buyGems handler knows
					// which product was tapped.
					buyButton.setTag(productInfo.id);
					buyButton.setOnClickListener(new OnClickListener() { public void onClick(View sender) { buyGems(sender); } } );
				}
				
			}
		}
		
		buyButton = (ImageButton)buildStyleView.findViewById(R.id.buy_button);
		if (buyButton != null) {
			// An empty tag marks the generic button; buyGems treats an empty id as a request to
			// open the full gem store.
			buyButton.setTag("");
			buyButton.setOnClickListener(new OnClickListener() { public void onClick(View sender) { buyGems(sender); } } );
		}
	}
	
	/**
	 * Reads the product id from the sender's tag. An empty id, or a device without in-app purchase
	 * support, closes this dialog and opens BuyGemsView. Otherwise the purchase is requested with
	 * this view as delegate.
	 */
	public void buyGems(View sender) {

		String iapProductId = sender.getTag().toString();
		
		boolean showBuyGems = false;
		
		if (iapProductId.length() == 0 || !StoreManager.instance().isIAPSupported()) {
			showBuyGems = true;
			
		} else {
	
			if (!StoreManager.instance().buyItem(iapProductId, 1, this)) {
				// A false return means the purchase did not start, so the processing indicator is
				// turned off here; otherwise it would stay on.
				ViewUtil.setProcessing(false);
			}
	
		}
		
		if (showBuyGems) {
			dismiss();
			BuyGemsView theView = new BuyGemsView(AppBase.instance().currentActivity());
			theView.show();
		}
		
	}

	/**
	 * StoreManager calls this when a purchase begins; it shows the processing indicator until a
	 * response or cancellation arrives.
	 */
	public void processTransaction() {
		ViewUtil.setProcessing(true);
	}
	
	public void processTransactionResponse(StormHashMap iapResult) {

		ViewUtil.setProcessing(false);

		// The result dialog is shown first; then the market screen is refreshed, but only if it is
		// the current activity.
		DialogManager.instance().showDialog(getContext(), iapResult);
		
		if (AppBase.instance().currentActivity() instanceof MarketActivity)
			((MarketActivity)AppBase.instance().currentActivity()).refresh();
	}
	
	public void transactionCanceled(boolean unverified) {
		
		ViewUtil.setProcessing(false);
		
		// Unverified cancellations end silently; any other cancellation shows a failure message.
		if (!unverified) {
			MessageDialogView.getView(this.getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null).show();
		}
	}

	public void dismiss() {
		// The timer is stopped before the dialog closes.
		timerView.cleanup();
		 super.dismiss();
	 }
	
}
