/*
 * Wraps one image button that fills the layout. setup stores the item, loads its thumbnail from
 * the item's image path and sets the opacity. refreshState can be called again later to re-read
 * the storage count without reloading the image.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Item;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** One item of a collection in the collection-found dialog: its picture, faded until the player has one in storage. */
public class CollectionItemView extends RelativeLayout {
    public S8ImageButton itemButton;
    private Item item;

    public CollectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemButton = new S8ImageButton(context);
        addView(itemButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setup(Item item) {
        this.item = item;
        itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        refreshState();
    }

    public void refreshState() {
        // Before setup the item is null, so the button is faded. A storage count of 0 gives 0.4
        // opacity, and any positive count gives full opacity.
        boolean owned = item != null && BoardManager.instance().numberOfItemsInStorage(item.id) > 0;
        itemButton.setAlpha(owned ? 1f : 0.4f);
    }
}
