package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.MessageDialogView;

/**
 * A server message with an offer ("offerTitle" / "offerDescription", e.g. "5,000 Coins" for "5 gems"); its button
 * runs the dialog's action (such as "StormApi:buyCash:5") through the DialogManager.
 */
public class RedeemDialogView extends MessageDialogView {

    public RedeemDialogView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.redeem_dialog_view;
    }

    @Override
    public void init(StormHashMap dict) {
        super.init(dict);
        ((TextView) findViewById(R.id.offer_title_label)).setText(dict.getString("offerTitle"));
        ((TextView) findViewById(R.id.offer_description_label)).setText(dict.getString("offerDescription"));
    }

    public static RedeemDialogView getView(Context context, StormHashMap dict) {
        RedeemDialogView view = new RedeemDialogView(context);
        view.init(dict);
        return view;
    }
}
