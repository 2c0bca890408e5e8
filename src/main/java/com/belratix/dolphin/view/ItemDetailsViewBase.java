package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;

/**
 * The floating bubble over the selected item of the game page: its name and how far it has grown, or, when
 * onlyDetails (a neighbour's board), just its name. One per game page: {@link #instance()}.
 */
public class ItemDetailsViewBase extends TutorialDialogView {
    private static ItemDetailsView instance;
    protected Cell cell;
    protected boolean onlyDetails;
    protected TextView nameLabel;
    protected TextView visitorNameLabel;
    protected TextView percentLabel;
    private long lastUpdated;

    public ItemDetailsViewBase(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.item_details_view, this, true);
        nameLabel = (TextView) findViewById(R.id.name_label);
        visitorNameLabel = (TextView) findViewById(R.id.visitor_name_label);
        percentLabel = (TextView) findViewById(R.id.percent_label);
        setVisibility(View.GONE);
    }

    /** The bubble of the game page (made anew for a new page). */
    public static ItemDetailsView instance() {
        GameActivity page = CallCenter.getGameActivity();
        if (instance == null || instance.getContext() != page) {
            instance = new ItemDetailsView(page);
        }
        return instance;
    }

    public void updateWithCell(Cell cell, boolean onlyDetails) {
        this.cell = cell;
        this.onlyDetails = onlyDetails;
        refresh();
    }

    /** Whether the selected item has details to show: on a neighbour's board every item shows its name. */
    public boolean detailsShouldShow() {
        return cell != null;
    }

    protected int getLayoutWidth() {
        return 120;
    }

    protected int getLayoutHeight() {
        return 60;
    }

    public void updatePosition() {
        placeAbove(cell.getPoint().add(cell.getItem().getOffset()), getLayoutWidth(), getLayoutHeight());
    }

    /** Name, and the time left while the item grows. */
    public void refreshData() {
        nameLabel.setText(cell.getItem().name);
        if (visitorNameLabel != null) {
            visitorNameLabel.setText(cell.getItem().name);
        }
        if (percentLabel != null) {
            percentLabel.setText(onlyDetails || cell.percentCompleted() >= 1 ? "" : StringUtil.shortTimeRemainingString(cell.secondsToMaturity()));
        }
    }

    public void refresh() {
        if (cell == null) {
            hide();
            return;
        }
        refreshData();
        lastUpdated = System.currentTimeMillis();
        updatePosition();
    }

    public void show() {
        if (cell != null) {
            showFloating();
            refresh();
        }
    }

    /** Seconds since the last refresh. */
    public double timeSinceLastUpdate() {
        return (System.currentTimeMillis() - lastUpdated) / 1000.0;
    }
}
