package com.belratix.base.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image-load bookkeeping of an S8ImageView (ImageUtil.placeImageInHolder): the view, the URL asked for,
 * the URL whose image it shows, and whether the view keeps a private copy of the drawable.
 */
public class ViewHolder {
    public final ImageView view;
    public String fullUrl;
    public String loadedImageFullUrl = "";
    public boolean usePrivateDrawable;

    public ViewHolder(ImageView view) {
        this.view = view;
    }

    public void setUsePrivateDrawable(boolean usePrivateDrawable) {
        this.usePrivateDrawable = usePrivateDrawable;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public void setLoadedImageFullUrl(String loadedImageFullUrl) {
        this.loadedImageFullUrl = loadedImageFullUrl;
    }

    /** Shows an image downloaded for url, unless a newer URL was asked for meanwhile (then false). */
    public boolean imageLoaded(String url, Drawable image) {
        if (url == null || !url.equals(fullUrl)) {
            return false;
        }
        view.setImageDrawable(image);
        loadedImageFullUrl = url;
        return true;
    }
}
