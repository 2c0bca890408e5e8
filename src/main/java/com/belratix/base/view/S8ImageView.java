/*
 * The image-view counterpart of S8ImageButton, using a ViewHolder. Resource images are decoded
 * through S8Bitmap at its target density with a framework fallback, and URL images go through a
 * holder created on first use. setUsePrivateDrawable keeps the flag in step with the holder
 * whenever that holder comes into being. The layout-editor preview from a file path in the tag
 * works the same way as in the button.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.belratix.base.util.S8Bitmap;

import java.io.File;
import java.io.FileInputStream;

public class S8ImageView extends ImageView {
	
	// member variables
	protected ViewHolder holder = null;
	private boolean usePrivateDrawable; 
	private boolean editImageLoaded = false;
	/**
	 * setImageUrl passes the negation of this flag as the second argument of
	 * ImageUtil.placeImageInHolder.
	 */
	public boolean showImageOnSet;
	
	public S8ImageView(Context context) {
		super(context);
	}

	public S8ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewHolder getHolder() {
		if (holder == null) {
			holder = new ViewHolder(this);
			holder.setUsePrivateDrawable(usePrivateDrawable);
		}
		
		return holder;
	}
	
	@Override
	public void setBackgroundResource(int resId) {
		Bitmap bm = S8Bitmap.getBitmap(getContext(), resId);
        if (bm != null) {
        	BitmapDrawable dr = new BitmapDrawable(bm);
        	dr.setTargetDensity(S8Bitmap.targetDensity);
			setBackgroundDrawable(dr);
        } else {
        	super.setBackgroundResource(resId);
        }
	}
	
	@Override
	public void setImageResource(int resId) {
		Bitmap bm = S8Bitmap.getBitmap(getContext(), resId);
		if (bm != null) {
			BitmapDrawable dr = new BitmapDrawable(bm);
			dr.setTargetDensity(S8Bitmap.targetDensity);
			setImageDrawable(dr);
		} else {
			super.setImageResource(resId);
		}
	}
	
	public void setImageUrl(String fullUrl) {
		// Both getHolder calls return the same holder, created on first use, so the URL stored
		// here is the one that gets placed.
		getHolder().setFullUrl(fullUrl);
		ImageUtil.placeImageInHolder(getHolder(), !showImageOnSet);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Any drawable set directly, including one from setImageResource, resets the holder's
		// loaded-URL record and creates the holder if needed.
		getHolder().setLoadedImageFullUrl("");
		super.setImageDrawable(drawable);
	}

	public final void setUsePrivateDrawable(boolean v) {
		usePrivateDrawable = v;
		if (holder != null) {
			holder.setUsePrivateDrawable(v);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Guarded so the editor preview loads only once; read or decode failures, including a null
		// bitmap, are swallowed and leave the view unchanged.
		if (isInEditMode() && ! editImageLoaded) {
			editImageLoaded = true;
			Object obj = getTag();
			if (obj != null) {
				File f = new File(obj.toString());
				if (f != null && f.exists() && f.canRead()) {
					try (FileInputStream is = new FileInputStream(f)) {
						Bitmap image = BitmapFactory.decodeStream(is);
						image.setDensity(DisplayMetrics.DENSITY_DEFAULT);
						BitmapDrawable drawable = new BitmapDrawable(image);
						setImageDrawable(drawable);
					} catch (Exception e) {
						// Ignore the exception
					}
					
				}
			}
		}
	}
}
