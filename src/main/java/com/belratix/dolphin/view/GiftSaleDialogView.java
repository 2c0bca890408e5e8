/*
 * Shows a timed gift-sale offer for one item with up to three purchase tiers, and acts as the
 * StoreManager delegate for a tier's purchase. The constructor inflates the layout and fills in
 * the item name (shrinking its font to fit), the image, an optional notice and the expiry timer.
 * It then matches each comma-separated point value in the notice against the market product list
 * and fills the next numbered slot's labels and buy button. A buy button carries its product id as
 * its tag; buyGems reads it back and either falls back to BuyGemsView or starts a purchase, whose
 * progress and outcome arrive through the three delegate methods that switch the processing
 * indicator on and off.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class GiftSaleDialogView extends DialogView implements StoreManager.Delegate {

  protected S8ImageView     itemImageView;
  protected TextView        itemLabel;
  protected TextView        noticeLabel;
  protected TimerView       timerView;
  protected GiftSaleNotice  giftSaleNotice;
  
  protected TextView[] pointsTexts;
  protected TextView[] normalPriceTexts;
  protected TextView[] priceTexts;
  protected ImageButton[] buyButtons;
  
	public GiftSaleDialogView(Context context, GiftSaleNotice notice) {
		super(context);
		
		// Resources and the package name are used further down to resolve slot widget ids by name,
		// such as "price_text_2".
		Resources resources = getResources();
		String packageName = context.getPackageName();

    giftSaleNotice = notice;

		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.gift_sale_dialog_view, this, true);

    itemImageView = (S8ImageView)findViewById(R.id.itemImageView);
    itemLabel     = (TextView)findViewById(R.id.itemLabel);
    noticeLabel   = (TextView)findViewById(R.id.noticeLabel);
    timerView     = (TimerView)findViewById(R.id.timerView);
    
    // close button
    View closeButton = findViewById(R.id.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dismiss();
      }
    });
    
    // item name and image
    Item item = Item.loadById(notice.itemId);
    itemLabel.setText(item.name);
   
    // adjust font size for big item name
    float density = getResources().getDisplayMetrics().density;
    Paint textPaint = new Paint();
    float textWidth = 120.0f;
    int fontSize = 13;
    do {
      textPaint.setTextSize(fontSize);
      float width = textPaint.measureText(item.name);
      width *= density;
      if(width <= textWidth)
        break;
      
      if(fontSize <= 4)
        break;
      
      fontSize --;
      
    } while(true);
    
    // TextView.setTextSize(float) takes scaled pixels, so the size found above is applied in sp.
    itemLabel.setTextSize(fontSize);
    
    itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
    
    // notice
    if(notice.notice != null) {
    	this.noticeLabel.setVisibility(View.VISIBLE);
    	this.noticeLabel.setText(notice.notice);
    }
    else {
    	// INVISIBLE rather than GONE keeps the label's space, so the rest of the layout does not
    	// shift when there is no notice.
    	this.noticeLabel.setVisibility(View.INVISIBLE);
    }
      
    timerView.setExpiredTime(notice.expiredTime);
    
    View buyView = findViewById(R.id.buy_view);
    pointsTexts = new TextView[3];
    normalPriceTexts = new TextView[3];
    priceTexts = new TextView[3];
    buyButtons = new ImageButton[3];
    
    int index = 0;
    // Each entry must be a plain integer; an entry such as " 500" with a space makes
    // Integer.parseInt throw from the constructor.
    String[] displayPointsArray = notice.displayPts.split(",");
    ArrayList<ProductInfo> productInfos = GameContext.instance().androidMarketProductInfos;
    
    String favorPoints = getResources().getString(R.string.favor_points);
    // index counts only matched products, so unmatched values leave no gap: for "100,250,500" with
    // no 250 product, slots 1 and 2 show 100 and 500. At most three slots are filled.
    for(String displayPointsString : displayPointsArray) {
    	if(index >= 3)
    		break;
    	
    	int points = Integer.parseInt(displayPointsString);
    	
    	// find product info base on points
    	ProductInfo productInfo = null;
    	// The first product whose points equal the value wins; later duplicates are ignored.
    	for(ProductInfo pi : productInfos) {
        if(pi.points == points) {
          productInfo = pi;
          break;
        }
    	}
    	
    	if(productInfo == null)
    		continue;
    	
    	// Incrementing before the lookups makes slot names 1-based, points_text_1 to
    	// points_text_3.
    	index++;
    	
    	// points text
    	TextView pointsText = (TextView)buyView.findViewById(resources.getIdentifier("points_text_" + index, "id", packageName));
    	// Every slot widget is null-checked, so a slot missing from the layout is simply left out.
    	if(pointsText != null) {
    	  pointsText.setText(displayPointsString + " " + favorPoints);
    	}
    	
    	// normal price text
    	TextView normalPriceText = (TextView)buyView.findViewById(resources.getIdentifier("normal_price_text_" + index, "id", packageName));
    	if(normalPriceText != null) {
    	  // Prices get a literal dollar sign with no locale formatting.
    	  normalPriceText.setText("$" + String.valueOf(productInfo.normalPrice));
    	}
    	
    	// price text
    	TextView priceText = (TextView)buyView.findViewById(resources.getIdentifier("price_text_" + index, "id", packageName));
    	if(priceText != null) {
    	  priceText.setText("$" + String.valueOf(productInfo.price));
    	}
    	
    	// buy button
    	ImageButton buyButton = (ImageButton)buyView.findViewById(resources.getIdentifier("buy_button_" + index, "id", packageName));
    	if(buyButton != null) {
    	  // The product id stored here is what buyGems reads back from the clicked view.
    	  buyButton.setTag(productInfo.id);
        buyButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
          	GiftSaleDialogView.this.buyGems(view);
          }
        });
    	}
    }
  }
  
  /**
   * Called only from the buy buttons, whose tag is a product id.
   */
  public void buyGems(View view)
  {
  	String productId = view.getTag().toString();
  	
  	// An empty product id or a device without in-app billing closes this dialog and opens the
  	// general BuyGemsView instead.
  	if(productId.length() == 0 || !StoreManager.instance().isIAPSupported()) {
  	  dismiss();
  	  
  	  BuyGemsView buyGems = new BuyGemsView(AppBase.instance().currentActivity());
  	  buyGems.show();
  	  
  	  return;
  	}
  	
  	// Buys one unit with this dialog as delegate; a false return means the purchase did not start,
  	// so the processing indicator is cleared here.
  	boolean result = StoreManager.instance().buyItem(productId, 1, this);
  	if(!result) {
  	  ViewUtil.setProcessing(false);
  	}
  }
  
  // 
  // StoreManager delegate
  //

	public void processTransaction() {
    // Turns the indicator on; the response and cancel callbacks below turn it off.
    ViewUtil.setProcessing(true);
	}

	public void processTransactionResponse(StormHashMap callResult) {
    ViewUtil.setProcessing(false);
    // The result dialog is built from the store call's reply, then an open MarketActivity is
    // refreshed so its listing reflects the purchase.
    DialogManager.instance().showDialog(getContext(), callResult);
    
    // refresh the market if it is showing
    if(AppBase.instance().currentActivity() instanceof MarketActivity) {
      ((MarketActivity)AppBase.instance().currentActivity()).refresh();
    }
	}

	public void transactionCanceled(boolean isUserCanceld) {
    ViewUtil.setProcessing(false);
    
    // A user cancel closes silently; any other cancellation shows the failure message.
    if(!isUserCanceld) {
	    MessageDialogView.getView(getContext(), 
	        "header_failure.png",
	        "Purchase failed. Please try again.",
	        null,
	        null,
	        null
	        ).show();
    }
	}
  
  @Override
	public void dismiss() {
    // The timer is cleaned up before the dialog closes; the close button and the buy fallback both
    // go through this override.
    timerView.cleanup();
		super.dismiss();
	}
}
