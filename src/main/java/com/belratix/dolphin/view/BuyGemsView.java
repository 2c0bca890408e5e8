/*
 * Builds a gem store dialog and runs purchases through StoreManager, with this view as the
 * delegate. The constructor inflates the layout and adds one tile per product from
 * GameContext.androidMarketProductInfos, alternating between the two columns. It shows the sale
 * tag only when at least one product has a nonzero discount. Tapping a tile calls buyGems, and the
 * store then reports back through processTransaction, processTransactionResponse or
 * transactionCanceled. Each of these callbacks clears or sets the shared processing indicator from
 * ViewUtil.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;

/** The gem store: every gem package of the Play store (GameContext.androidMarketProductInfos) in two columns, and free gems (the offer wall). */
public class BuyGemsView extends DialogView implements StoreManager.Delegate {
    public BuyGemsView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.buy_gems_view, this, true);
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewGroup[] columns = {(ViewGroup) findViewById(R.id.column01), (ViewGroup) findViewById(R.id.column02)};
        ArrayList<ProductInfo> products = GameContext.instance().androidMarketProductInfos;
        boolean onSale = false;
        // A null product list adds no tiles and leaves the sale tag hidden.
        for (int i = 0; products != null && i < products.size(); i++) {
            BuyGemsItemView item = new BuyGemsItemView(context);
            item.setup(products.get(i));
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The clicked view is cast back to its tile to read the product it was set up
                    // with.
                    buyGems(((BuyGemsItemView) v).getProductInfo());
                }
            });
            // The tile goes into column i % 2; with five products, tiles 0, 2 and 4 fill the first
            // column and 1 and 3 the second.
            columns[i % 2].addView(item);
            onSale |= products.get(i).discount != 0;
        }
        findViewById(R.id.sale_tag_image_view).setVisibility(onSale ? View.VISIBLE : View.GONE);
        findViewById(R.id.earn_favor_points_image_view).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Closes the store before opening the offer wall, which is tagged with this view's
                // name.
                dismiss();
                CallCenter.getGameActivity().showOfferWall("BuyGemsView");
            }
        });
    }

    private void buyGems(ProductInfo product) {
        StoreManager store = StoreManager.instance();
        // Without in-app purchase support, this counts as a cancel the user did not make, so the
        // failure message appears.
        if (!store.isIAPSupported()) {
            transactionCanceled(false);
        } else if (!store.buyItem(product.id, 1, this)) {
            // When buyItem returns false, only the processing indicator is cleared and no message
            // is shown.
            ViewUtil.setProcessing(false);
        }
    }

    public void processTransaction() {
        ViewUtil.setProcessing(true);
    }

    public void processTransactionResponse(StormHashMap result) {
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(getContext(), result);
        // Refreshes the market screen only if it is the current activity.
        if (AppBase.instance().currentActivity() instanceof MarketActivity) {
            ((MarketActivity) AppBase.instance().currentActivity()).refresh();
        }
    }

    public void transactionCanceled(boolean userCanceled) {
        ViewUtil.setProcessing(false);
        // A cancel by the user closes quietly; any other cancel shows the failure message.
        if (!userCanceled) {
            MessageDialogView.getView(getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null).show();
        }
    }
}
