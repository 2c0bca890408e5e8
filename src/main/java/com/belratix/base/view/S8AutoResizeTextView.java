/*
 * Keeps the largest size given to the label and, when the text, the size or the view's bounds
 * change, measures the text with a StaticLayout one pixel smaller each step. The fitting flag
 * marks the size fit applies itself, so that change neither becomes the new maximum nor starts
 * another fit.
 */
package com.belratix.base.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A label that shrinks its text, down from the size it was given, until the text fits its bounds and line limit. */
public class S8AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;
    /**
     * True only while fit sets its own size.
     */
    private boolean fitting;

    public S8AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public S8AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Only a size set from outside raises or lowers the ceiling; without the flag each fit
        // would lower it.
        if (!fitting) {
            maxTextSize = getTextSize();
            fit();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before layout the width is zero; onSizeChanged fits again once the view has bounds.
        if (maxTextSize <= 0 || width <= 0 || fitting) {
            return;
        }
        // A copy, so trial sizes never change the paint that draws the text.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Works in pixels: from 20 px, text fitting at 14 px takes seven layouts; if none fits,
        // the loop ends at 8 px untried.
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            // A height of zero or less leaves only the line limit to check.
            if (layout.getLineCount() <= getMaxLines() && (height <= 0 || layout.getHeight() <= height)) {
                break;
            }
            size -= 1;
        }
        fitting = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        fitting = false;
    }
}
