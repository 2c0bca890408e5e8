/*
 * Normally built through viewWithMessage, which fills in the message and the guide's full-screen
 * image. show(boolean) records when the overlay appeared, and the click listener compares that
 * moment with tutorialDelay before accepting. isDismissable reports false.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * A tutorial message over the whole screen with the guide. A tap accepts it (the tutorial goes on), but only
 * once tutorialDelay seconds have passed since it showed; the back key cannot close it.
 */
public class FullScreenGuideOverlayView extends DialogView {
    public double tutorialDelay;
    private long shownAt;

    public FullScreenGuideOverlayView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.full_screen_guide_overlay_view, this, true);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // tutorialDelay is in seconds and shownAt in milliseconds, hence the factor 1000.
                // Example: a delay of 1.5 ignores taps within 1500 ms of showing. If only the
                // plain show() is used, shownAt stays 0 and any tap passes.
                if (System.currentTimeMillis() - shownAt >= tutorialDelay * 1000) {
                    accepted();
                }
            }
        });
    }

    public static FullScreenGuideOverlayView viewWithMessage(Context context, String message, String tutorialGuide) {
        FullScreenGuideOverlayView view = new FullScreenGuideOverlayView(context);
        ((TextView) view.findViewById(R.id.message_label)).setText(message);
        ((S8ImageView) view.findViewById(R.id.guide_image_view)).setImageUrl(ImageUtilExtensions.guideFullScreenImageUrl(tutorialGuide));
        return view;
    }

    public void show(boolean animated) {
        // Recorded before show() so the delay counts from the moment the overlay appears.
        shownAt = System.currentTimeMillis();
        show();
        if (animated) {
            // A 300 ms fade from transparent to opaque. It does not push back the tap delay, which
            // has already started.
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            startAnimation(fadeIn);
        }
    }

    @Override
    public boolean isDismissable() {
        return false;
    }
}
