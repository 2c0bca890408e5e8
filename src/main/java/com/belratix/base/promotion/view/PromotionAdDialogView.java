/*
 * Inflates the ad layout into the dialog, then gives the full-dialog area and the main button one
 * shared listener that runs the ad's touch action with the location "dialog" and dismisses, while
 * the close button only dismisses. refresh copies the ad's picture URL and texts into the views
 * found in the layout.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;

/** A cross-promotion ad as a dialog: its picture and text; tapping the picture or the button follows the ad. */
public class PromotionAdDialogView extends DialogView {
    private final PromotionAdDialog ad;
    private final S8ImageView imageView;
    private final TextView label;
    private final Button mainButton;

    public PromotionAdDialogView(Context context, PromotionAdDialog ad) {
        super(context);
        this.ad = ad;
        // With attachToRoot true the layout becomes this view's content, so the findViewById
        // lookups below find its views; they must run after this.
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_ad_dialog_view, this, true);
        imageView = (S8ImageView) findViewById(R.id.image_view);
        label = (TextView) findViewById(R.id.label_view);
        mainButton = (Button) findViewById(R.id.main_button);
        OnClickListener follow = new OnClickListener() {
            public void onClick(View v) {
                // The ad acts before dismiss, so a delegate told of the close sees the ad already
                // followed.
                PromotionAdDialogView.this.ad.executeTouchActionFromLocation("dialog");
                dismiss();
            }
        };
        mainButton.setOnClickListener(follow);
        findViewById(R.id.full_dialog_button).setOnClickListener(follow);
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs last because it reads the view fields assigned above.
        refresh();
    }

    /** Shows the ad's picture and texts. */
    public void refresh() {
        imageView.setImageUrl(ad.imageUrl);
        label.setText(ad.text);
        // An ad with no button text keeps the layout's own label.
        if (ad.buttonText != null) {
            mainButton.setText(ad.buttonText);
        }
    }
}
