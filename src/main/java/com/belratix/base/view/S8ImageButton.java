/*
 * An image button that loads resource images through S8Bitmap at its shared target density and
 * falls back to the framework when S8Bitmap returns null. It loads images by URL through a
 * ButtonHolder that is created on first use. The usePrivateDrawable flag is kept both here and on
 * the holder, so it takes effect whether it is set before or after the holder exists. In the
 * layout editor only, it previews an image read from the file path stored in its tag.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageButton;

import com.belratix.base.util.S8Bitmap;

import java.io.File;
import java.io.FileInputStream;

public class S8ImageButton extends ImageButton {
	// constants
	public static final int UIControlStateNormal = 0;
	/**
	 * Highlighted, Disabled and Selected are separate bits and can be combined, e.g. 1 | 4 = 5 for
	 * highlighted and selected; the last two constants mask the upper bits.
	 */
	public static final int UIControlStateHighlighted = 1;
	public static final int UIControlStateDisabled = 2;
	public static final int UIControlStateSelected = 4;
	public static final int UIControlStateApplication = 0x00FF0000;
	public static final int UIControlStateReserved = 0xFF000000;

	// member variables
	protected ButtonHolder holder = null;
	private boolean usePrivateDrawable; 
	private boolean editImageLoaded = false;
	
	public S8ImageButton(Context context) {
		super(context);
	}
	
	public S8ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonHolder getHolder() {
		if (holder == null) {
			holder = new ButtonHolder(this);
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
		ButtonHolder bh = getHolder();
		bh.setFullUrl(fullUrl);
		ImageUtil.placeImageInHolder(bh);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Every drawable set directly, including one from setImageResource, resets the holder's
		// loaded-URL record and creates the holder if none exists yet.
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
		
		// editImageLoaded keeps the preview from loading twice. The bitmap is marked
		// DENSITY_DEFAULT so it scales as a baseline-density image. A decode that yields null
		// throws inside the try and is swallowed like any read error, which leaves the button
		// unchanged.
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
