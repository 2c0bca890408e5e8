/*
 * Builds a tutorial overlay with a guide image and a message label. The factory viewWithGuideImage
 * creates the view and loads the image from a URL, and setMessage fills the label. show pins the
 * view to the bottom of its parent at full width, calls showFloating, and can fade the view in.
 * The constructor inflates the layout before looking up the label, so the label is set once and is
 * not checked for null later.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;

/** The tutorial guide at the bottom of the game page with a speech bubble; it does not block the board. */
public class GuideOverlayView extends TutorialDialogView {
    private final TextView messageLabel;

    public GuideOverlayView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.guide_overlay_view, this, true);
        messageLabel = (TextView) findViewById(R.id.message_label);
    }

    public static GuideOverlayView viewWithGuideImage(Context context, String imageUrl) {
        GuideOverlayView view = new GuideOverlayView(context);
        ((S8ImageView) view.findViewById(R.id.guide_image_view)).setImageUrl(imageUrl);
        return view;
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    public void show(boolean animated) {
        // The view spans the full width and takes its content's height; ALIGN_PARENT_BOTTOM only
        // takes effect when the parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        showFloating();
        if (animated) {
            // Fades from fully transparent to opaque over 300 ms; when animated is false the view
            // appears at once.
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            startAnimation(fadeIn);
        }
    }
}
