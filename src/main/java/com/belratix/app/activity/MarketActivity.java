/*
 * Market screen that adds nothing to AnimalMarketActivity.
 */
package com.belratix.app.activity;

import com.belratix.animal.activity.AnimalMarketActivity;

public class MarketActivity extends AnimalMarketActivity {

}
