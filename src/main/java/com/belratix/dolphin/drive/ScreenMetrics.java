package com.belratix.dolphin.drive;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/** The display's size and density, as the current orientation shows them. */
public class ScreenMetrics {
    /** Pixels per density-independent pixel. */
    public static float density = metrics().density;

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int orientedWidth() {
        return metrics().widthPixels;
    }

    public static int orientedHeight() {
        return metrics().heightPixels;
    }

    /** Pixels per point of the layouts (the density). */
    public static float scale() {
        return density;
    }

    /** Sets the largest text size, at most maxTextSizeSp, at which text fits in maxWidth pixels. */
    public static void adjustTextSizeToFitString(TextView view, float maxWidth, String text, int maxTextSizeSp) {
        Paint paint = new Paint(view.getPaint());
        String s = text == null ? "" : text;
        int size = maxTextSizeSp;
        while (size > 1) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics()));
            if (paint.measureText(s) <= maxWidth) {
                break;
            }
            size--;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
