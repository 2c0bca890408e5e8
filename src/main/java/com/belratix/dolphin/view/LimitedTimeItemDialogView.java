/*
 * A dialog for a time-limited offer. The constructor loads the item by id to fill its name and
 * picture, starts the timer with the notice's expiry time, and wires the buy and close buttons.
 * Buy dismisses the dialog, stores a callback for the market page and jumps there; close only
 * dismisses. Both paths go through dismiss, which cleans up the timer before the base dismissal.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

/** An item sold for a limited time: its picture, a countdown to the end of the offer, and a button to its market page. */
public class LimitedTimeItemDialogView extends DialogView {
    private final TimerView timerView;

    public LimitedTimeItemDialogView(Context context, final LimitedTimeItemNotice notice) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.limited_time_item_dialog_view, this, true);
        Item item = Item.loadById(notice.itemId);
        // If the id matches no item, the name and picture stay as the layout left them, but the
        // timer and buttons still work.
        if (item != null) {
            ((TextView) findViewById(R.id.name_label)).setText(item.name);
            ((S8ImageView) findViewById(R.id.item_image_view)).setImageUrl(ImageUtilExtensions.itemImageUrlWithFileName(item.imagePath));
        }
        timerView = (TimerView) findViewById(R.id.timer_view);
        timerView.setExpiredTime(notice.expiredTime);
        findViewById(R.id.buy_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // The callback is a method name followed by a (parameter type, value) pair;
                // int.class marks the item id as a primitive int. It is stored under the market
                // page's onCreateCallback key before the jump.
                List<Object> callback = new ArrayList<Object>();
                callback.add("goToPageForItemId");
                callback.add(new Pair<Class<?>, Object>(int.class, notice.itemId));
                CallCenter.set("MarketActivity", "onCreateCallback", callback);
                AppBase.jumpToPage("MarketActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Cleans up the timer first; timerView is final and assigned in the constructor, so it is
        // not null here.
        timerView.cleanup();
        super.dismiss();
    }
}
