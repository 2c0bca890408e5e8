/*
 * Holds a store product's points, discount and prices in both a base and a local form. toString
 * builds a debug line from the base prices. getRegularPrice and getSalePrice format the local
 * prices with the device locale and the product's currency code.
 */
package com.belratix.base.util;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ProductInfo {
    public String id;
    public int points;
    public float normalPrice;
    public int discount;
    public float price;

    public float localPrice;
    public float localNormalPrice;
    public String code;

    
    @Override
    public String toString() {
        String symbol = "$";
        if (code!=null) {
            // Currency.getInstance throws IllegalArgumentException for a code that is not a valid
            // currency, rather than returning null.
            Currency currency  =  Currency.getInstance(code);
            if (currency!=null) {
                symbol = currency.getSymbol();
            }
            if (symbol ==  null) {
                symbol =  "$";
            }
        }
        // %f prints six decimals, so a price of 4.99 appears as 4.990000.
        return String.format(Locale.ENGLISH, "%s (%d for %s%f -%d%% = %s%f)", id, points,  symbol, normalPrice, discount, symbol, price);
    }

	public String getRegularPrice() {
        NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // code must be a valid currency code here; Currency.getInstance throws on null or unknown
        // codes.
        Currency currency  =  Currency.getInstance(code);
        fmt.setCurrency(currency);
        String priceDesc = fmt.format(localNormalPrice);
        // The suffix is trimmed only with a dot separator at the end, so "$5.00" becomes "$5",
        // while "5,00 €" is left as is.
        if (priceDesc.endsWith(".00")) {
            priceDesc = priceDesc.substring(0, priceDesc.length() - 3);
        }
        return priceDesc;
    }
    
    
	public String getSalePrice() {
        NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.getDefault());
        Currency currency  =  Currency.getInstance(code);
        fmt.setCurrency(currency);
        String priceDesc = fmt.format(localPrice);
        if (priceDesc.endsWith(".00")) {
            priceDesc = priceDesc.substring(0, priceDesc.length() - 3);
        }
        return priceDesc;
    }
    
    
    
}
