package com.belratix.base.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ViewUtil;

/**
 * A dialog: a view group shown as an overlay over the current page. It waits until
 * ViewUtil.dontShowDialogsUntil has passed (then shows on the page it was asked for), and tells its delegate when it closes or is accepted.
 */
public class DialogView extends FrameLayout {
    /** Told when the dialog has closed. */
    public interface Delegate {
        void dialogDidClose(View sender);
    }

    /** Told when the dialog has been accepted (a delegate may implement both). */
    public interface AcceptedDelegate {
        void dialogWasAccepted(View sender);
    }

    protected Delegate delegate;
    /** For a dialog with no page of its own, asked for while held back: the page then in front, where it shows. */
    private S8ActivityBase heldFor;

    public DialogView(Context context) {
        super(context);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Fills the dialog from a server dialog dictionary. */
    public void init(StormHashMap dict) {
    }

    public void show(Delegate delegate) {
        this.delegate = delegate;
        show();
    }

    public void show() {
        long wait = ViewUtil.dontShowDialogsUntil * 1000L - System.currentTimeMillis();
        if (wait > 0) {
            RootAppBase app = RootAppBase.instance();
            if (heldFor == null && app != null && !(getContext() instanceof S8ActivityBase) && !S8ActivityBase.isInternalActivityTransition()) {
                heldFor = app.currentActivity();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    show();
                }
            }, wait);
        } else if (heldFor != null) {
            ViewUtil.addOverlay(heldFor, this);
            heldFor = null;
        } else {
            ViewUtil.showOverlay(this);
        }
    }

    public void dismiss() {
        ViewUtil.hideOverlay(this);
        if (delegate != null) {
            delegate.dialogDidClose(this);
        }
    }

    /** The player accepted the dialog: tells an AcceptedDelegate, then closes. */
    public void accepted() {
        if (delegate instanceof AcceptedDelegate) {
            ((AcceptedDelegate) delegate).dialogWasAccepted(this);
        }
        dismiss();
    }

    /** Whether the back key may close it. */
    public boolean isDismissable() {
        return true;
    }

    /** Releases what the dialog holds once it is closed. */
    public void dealloc() {
    }
}
