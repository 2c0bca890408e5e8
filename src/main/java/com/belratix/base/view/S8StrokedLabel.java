package com.belratix.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A label drawn with a dark outline: the text is drawn once stroked, then filled on top. */
public class S8StrokedLabel extends TextView {
    private boolean drawing;

    public S8StrokedLabel(Context context) {
        super(context);
    }

    public S8StrokedLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorStateList fill = getTextColors();
        Paint paint = getPaint();
        drawing = true;
        setTextColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getTextSize() / 8);
        super.onDraw(canvas);
        setTextColor(fill);
        paint.setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
        drawing = false;
    }

    /** Colour changes made while drawing must not ask for another drawing. */
    @Override
    public void invalidate() {
        if (!drawing) {
            super.invalidate();
        }
    }
}
