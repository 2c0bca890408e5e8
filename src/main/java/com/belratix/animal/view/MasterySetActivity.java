/*
 * Builds a mastery-set screen as a RelativeLayout by inflating a layout looked up by name and
 * binding its list, three filter buttons and progress views to fields. The constructor runs init
 * once. Nothing here loads data into the list or progress views, so they stay as the layout
 * defines them.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class MasterySetActivity extends RelativeLayout {

    protected Button allButton;
    protected Button completeButton;
    protected Button inProgressButton;
    protected ListView masterySetTable;
    protected ImageView progressBarForground;
    protected ImageView progressSizeBar;
    protected TextView progressLabel;

    public MasterySetActivity(Context context) {
        super(context);
        this.init();
    }

    protected void init() {
        System.gc();

        LayoutInflater li = S8LayoutInflater.getInflater(getContext());
        // Inflating with attachToRoot set to true makes the layout's views children of this view,
        // which is why the lookups below call findViewById on this.
        li.inflate(ResourceHelper.getLayout("mastery_set_activity"), this, true);

        // Each id is resolved by name through ResourceHelper. Each cast assumes the layout
        // declares a view of that type under the id, and a missing id would leave a null field
        // that the listener setup below dereferences.
        this.masterySetTable = (ListView) this.findViewById(ResourceHelper.getId("master_set_dialog"));
        this.allButton = (Button) this.findViewById(ResourceHelper.getId("all_button"));
        this.inProgressButton = (Button) this.findViewById(ResourceHelper.getId("in_progress_button"));
        this.completeButton = (Button) this.findViewById(ResourceHelper.getId("complete_button"));
        this.progressBarForground = (ImageView) this.findViewById(ResourceHelper.getId("progress_bar_forground"));
        this.progressSizeBar = (ImageView) this.findViewById(ResourceHelper.getId("progress_size_bar"));
        this.progressLabel = (TextView) this.findViewById(ResourceHelper.getId("progress_label"));

        this.allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        this.inProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        this.completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }
}
