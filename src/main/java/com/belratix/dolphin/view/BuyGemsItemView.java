/*
 * Shows one purchasable favor-points product as either a normal or a sale layout. The constructor
 * inflates the layout and caches its views. setup fills one of the two sections from a ProductInfo
 * and stores it. Click listeners are attached to the buy button and report this whole item view.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.AppBase;

public class BuyGemsItemView extends RelativeLayout {
    
    /**
     * Stays null until setup has run.
     */
    private ProductInfo productInfo;

    private RelativeLayout normalView;
    private TextView pointsLabel;
    private TextView priceLabel;
    private ImageButton buyButton;

    private TextView salePercentLabel;
    private TextView saleMessageLabel;
    
    private RelativeLayout saleView;
    private TextView pointsLabelSale;
    private TextView regularPriceLabel;
    private TextView salePriceLabel;
    private ImageView priceSlash;
    
    public BuyGemsItemView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.buy_gems_item_view, this, true);

        normalView = (RelativeLayout)findViewById(R.id.normal);
        pointsLabel = (TextView)findViewById(R.id.points_label);
        priceLabel = (TextView)findViewById(R.id.price_label);
        buyButton = (ImageButton)findViewById(R.id.buy_gems_button);
        
        salePercentLabel = (TextView)findViewById(R.id.sale_percent_label);
        saleMessageLabel = (TextView)findViewById(R.id.sale_message_label);

        saleView = (RelativeLayout)findViewById(R.id.sale);
        pointsLabelSale = (TextView)findViewById(R.id.points_label_sale);
        regularPriceLabel = (TextView)findViewById(R.id.price_label_sale);
        salePriceLabel = (TextView)findViewById(R.id.sale_price_label_sale);
        // The slash image is looked up by name and may be absent from some layouts. setup falls
        // back to a strike-through on the regular price when it is null.
        priceSlash = (ImageView)findViewById(ResourceHelper.getId("price_slash"));
    }
 
    public void setup(ProductInfo productInfo) {
        // Under the PETSHOP story check the button image is never changed here.
        if (!AppBase.PETSHOP_STORY()) buyButton.setImageResource(R.drawable.offers_gems_standard);

        String favorPointsString = this.getContext().getResources().getString(R.string.favor_points);
        // Any nonzero discount shows the sale section, with the regular price, the sale price and
        // a "<discount>%" label, and hides the normal section.
        if (productInfo.discount != 0) {

            if (!AppBase.PETSHOP_STORY()) buyButton.setImageResource(R.drawable.offers_gems_standard_on_sale);

            salePercentLabel.setVisibility(View.VISIBLE);
            salePercentLabel.setText(productInfo.discount + "%");
            saleMessageLabel.setVisibility(View.VISIBLE);
            
            normalView.setVisibility(View.GONE);
            saleView.setVisibility(View.VISIBLE);

            regularPriceLabel.setText(productInfo.getRegularPrice());
            if (this.priceSlash == null) {
                regularPriceLabel.setPaintFlags(regularPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            salePriceLabel.setText(productInfo.getSalePrice());
            pointsLabelSale.setText(productInfo.points + " " + favorPointsString);
        }
        else {

            if (!AppBase.PETSHOP_STORY()) buyButton.setImageResource(R.drawable.offers_gems_standard);

            // Sale labels are made INVISIBLE rather than GONE, so they keep their space in the
            // layout.
            salePercentLabel.setVisibility(View.INVISIBLE);
            saleMessageLabel.setVisibility(View.INVISIBLE);
            
            normalView.setVisibility(View.VISIBLE);
            saleView.setVisibility(View.GONE);
            
            pointsLabel.setText(productInfo.points + " " + favorPointsString);
            priceLabel.setText(productInfo.getSalePrice());
        }
        this.productInfo = productInfo;
    }
    
    /**
     * The listener is attached to the buy button only, not to the whole item. It receives this
     * item view, so a handler can call getProductInfo on it.
     */
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        buyButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                listener.onClick(BuyGemsItemView.this);
            }
        });
    }
    
    public ProductInfo getProductInfo() {
        return productInfo;
    }
}
