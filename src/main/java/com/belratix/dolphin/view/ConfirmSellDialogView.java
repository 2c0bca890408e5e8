/*
 * Fills the question with the item's name and its selling price formatted as an amount, and shows
 * the item's thumbnail. Yes runs sell and no dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** "Sell this item for N coins?": yes sells the cell (BoardManager.sellCell pays its selling price). */
public class ConfirmSellDialogView extends DialogView {
    private final Cell cell;

    public ConfirmSellDialogView(Context context, Cell cell) {
        super(context);
        this.cell = cell;
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.confirm_sell_dialog_view, this, true);
        // The cell must hold an item, because its name, price and image are read here at once.
        Item item = cell.getItem();
        ((TextView) findViewById(R.id.description_label)).setText(getResources().getString(R.string.confirm_sell,
                item.name, StringUtil.stringWithAmount(item.sellingPrice)));
        ((S8ImageView) findViewById(R.id.item_image_view)).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        findViewById(R.id.yes_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sell();
            }
        });
        findViewById(R.id.no_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void sell() {
        // The selection is cleared, the delete sound played and the modify panel hidden only when
        // sellCell reports success. accepted() is called whether or not the sale went through.
        if (BoardManager.instance().sellCell(cell)) {
            GameController.instance().setSelectedCell(null);
            AppBase.instance().playSound("delete_item");
            ItemModifyView.instance().hide();
        }
        accepted();
    }
}
