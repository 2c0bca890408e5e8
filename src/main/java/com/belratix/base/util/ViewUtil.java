package com.belratix.base.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.base.RootAppBase;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ProcessingView;

import java.util.ArrayList;

/** Overlays (dialogs and full-screen views) stacked over the current page, and the touch-eating processing spinner. */
public class ViewUtil {
    /** Epoch seconds until which dialogs wait before they show. */
    public static int dontShowDialogsUntil;

    private static final ArrayList<View> overlays = new ArrayList<View>();
    /** Overlays made with no page's context while a jump between pages is under way: they wait for the page jumped to. */
    private static final ArrayList<View> waiting = new ArrayList<View>();

    /**
     * Puts the view full-screen on top of the page its context belongs to, else of the current page (during a jump, of
     * the page jumped to, once it shows); touches do not pass through it.
     */
    public static void showOverlay(View view) {
        RootAppBase app = RootAppBase.instance();
        boolean onItsPage = view.getContext() instanceof S8ActivityBase;
        if (!onItsPage && S8ActivityBase.isInternalActivityTransition()) {
            hideOverlay(view);
            waiting.add(view);
            return;
        }
        S8ActivityBase page = onItsPage ? (S8ActivityBase) view.getContext() : app == null ? null : app.currentActivity();
        if (page != null) {
            addOverlay(page, view);
        }
    }

    /** The page jumped to shows: the overlays waiting for it go on top of it. */
    public static void pageShown(S8ActivityBase page) {
        for (View view : new ArrayList<View>(waiting)) {
            addOverlay(page, view);
        }
    }

    /** Puts the view full-screen on top of that page. */
    public static void addOverlay(S8ActivityBase page, View view) {
        hideOverlay(view);
        view.setClickable(true);
        page.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlays.add(view);
    }

    public static void hideOverlay(View view) {
        waiting.remove(view);
        overlays.remove(view);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Whether an overlay shows over the current page; those whose page content was replaced, or on a page left behind, do not count. */
    public static boolean showingOverlay() {
        return top() != null;
    }

    private static View top() {
        overlays.removeIf(v -> v.getParent() == null);
        RootAppBase app = RootAppBase.instance();
        S8ActivityBase page = app == null ? null : app.currentActivity();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (page != null && overlays.get(i).getRootView() == page.getWindow().getDecorView()) {
                return overlays.get(i);
            }
        }
        return null;
    }

    /** The back key over an overlay: closes it if it may be closed (a dialog that is not dismissable stays); false when none shows. */
    public static boolean handleBackPressed() {
        View top = top();
        if (top == null) {
            return false;
        }
        if (!(top instanceof DialogView)) {
            hideOverlay(top);
        } else if (((DialogView) top).isDismissable()) {
            ((DialogView) top).dismiss();
        }
        return true;
    }

    /** Shows or hides the spinner over the current page; callable from any thread. */
    public static void setProcessing(final boolean processing) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    setProcessing(processing);
                }
            });
            return;
        }
        RootAppBase app = RootAppBase.instance();
        if (app == null) {
            return;
        }
        S8ActivityBase page = app.currentActivity();
        if (app.processingView != null && (!processing || app.processingView.getContext() != page)) {
            if (app.processingView.getParent() != null) {
                ((ViewGroup) app.processingView.getParent()).removeView(app.processingView);
            }
            app.processingView = null;
        }
        if (processing && app.processingView == null && page != null) {
            app.processingView = new ProcessingView(page);
            page.addContentView(app.processingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
