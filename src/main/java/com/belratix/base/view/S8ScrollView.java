package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * A grid of item views in pages side by side, scrolled a page at a time. The adapter (the market and storage
 * pages) gives the number of items, each item's view class (built with its (Context) constructor) and set-up,
 * and the grid geometry in dp.
 */
public class S8ScrollView extends HorizontalScrollView {
    /** Whether a page fills row by row or column by column. */
    public enum FillingOrder { RowFirst, ColumnFirst }

    /** What the grid asks of its pages. */
    public interface Adapter {
        int getNumberOfItems();
        Class<? extends View> getItemViewClass(int position);
        void setupView(int position, View view);
        int rowsPerPage();
        int itemsPerPage();
        float getItemWidth();
        float getItemHeight();
        float getHorizontalSpacing();
        float getContentPaddingLeft();
        float getContentPaddingTop();
        FillingOrder getScrollViewFillingOrder();
    }

    private final FrameLayout content;
    private final ArrayList<View> views = new ArrayList<View>();
    private Adapter adapter;
    private int page, offset, pageWidth;

    public S8ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
    }

    /** Builds the item views from the adapter and shows the page (scrolled further by offset pixels). */
    public void setAdapter(Adapter adapter, int page, int offset) {
        this.adapter = adapter;
        this.offset = offset;
        content.removeAllViews();
        views.clear();
        updateViews(false);
        scrollToPage(page, false);
    }

    /** Matches the item views to the adapter's items: new ones are built and set up; existing ones set up again if asked. */
    public void updateViews(boolean setupExisting) {
        if (adapter == null) {
            return;
        }
        int n = adapter.getNumberOfItems();
        while (views.size() > n) {
            content.removeView(views.remove(views.size() - 1));
        }
        for (int i = 0; i < n; i++) {
            Class<? extends View> c = adapter.getItemViewClass(i);
            View view = i < views.size() ? views.get(i) : null;
            boolean fresh = view == null || view.getClass() != c;
            if (fresh) {
                content.removeView(view);
                try {
                    view = c.getConstructor(Context.class).newInstance(getContext());
                } catch (Exception e) {
                    throw new IllegalStateException("cannot build " + c.getName(), e);
                }
                if (i < views.size()) {
                    views.set(i, view);
                } else {
                    views.add(view);
                }
                content.addView(view);
            }
            if (fresh || setupExisting) {
                adapter.setupView(i, view);
            }
        }
        layoutItems();
    }

    private void layoutItems() {
        float d = getResources().getDisplayMetrics().density;
        int rows = Math.max(1, adapter.rowsPerPage());
        int perPage = Math.max(1, adapter.itemsPerPage());
        int cols = (perPage + rows - 1) / rows;
        float w = adapter.getItemWidth(), h = adapter.getItemHeight(), gap = adapter.getHorizontalSpacing();
        boolean rowFirst = adapter.getScrollViewFillingOrder() != FillingOrder.ColumnFirst;
        pageWidth = getWidth() > 0 ? getWidth() : (int) ((2 * adapter.getContentPaddingLeft() + cols * w + (cols - 1) * gap) * d);
        for (int i = 0; i < views.size(); i++) {
            int k = i % perPage;
            int row = rowFirst ? k / cols : k % rows;
            int col = rowFirst ? k % cols : k / rows;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (w * d), (int) (h * d));
            lp.leftMargin = (i / perPage) * pageWidth + (int) ((adapter.getContentPaddingLeft() + col * (w + gap)) * d);
            lp.topMargin = (int) ((adapter.getContentPaddingTop() + row * h) * d);
            views.get(i).setLayoutParams(lp);
        }
        content.setMinimumWidth(((views.size() + perPage - 1) / perPage) * pageWidth);
    }

    public void scrollToPage(int page, boolean animated) {
        this.page = page;
        if (animated) {
            smoothScrollTo(page * pageWidth + offset, 0);
        } else {
            scrollTo(page * pageWidth + offset, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (adapter != null) {
            layoutItems();
            post(new Runnable() {
                public void run() {
                    scrollToPage(page, false);
                }
            });
        }
    }

    /** A drag ends on the nearest page. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (pageWidth > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            scrollToPage(Math.max(0, Math.round((getScrollX() - offset) / (float) pageWidth)), true);
        }
        return handled;
    }
}
