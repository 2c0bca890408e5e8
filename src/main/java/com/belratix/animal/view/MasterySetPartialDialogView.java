/*
 * Shows progress on a mastery set that is not yet complete, counting the quest's completed tasks
 * through QuestManager. It offers a jump to the mastery-set screen or a close button. The quest
 * constructor calls initWithQuest, which runs init to inflate and bind the views before any label
 * is written.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;

public class MasterySetPartialDialogView extends DialogView {
    protected TextView completionPercentLabel;
    protected TextView detailsLabel;
    protected Button collectionsButton;
    protected ImageButton closeButton;

    public MasterySetPartialDialogView(Context context) {
        super(context);
        this.init();
    }

    public MasterySetPartialDialogView(Context context, Quest quest) {
        super(context);
        this.initWithQuest(quest);
    }

    protected void init() {
        System.gc();

        LayoutInflater li = S8LayoutInflater.getInflater(getContext());
        li.inflate(R.layout.mastery_set_partial_dialog_view, this, true);

        this.completionPercentLabel = (TextView) this.findViewById(ResourceHelper.getId("completion_percent_label"));
        this.detailsLabel = (TextView) this.findViewById(ResourceHelper.getId("details_label"));
        this.collectionsButton = (Button) this.findViewById(ResourceHelper.getId("go_to_collection_button"));

        this.collectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCollectionButtonClicked();
            }
        });

        this.closeButton = (ImageButton) this.findViewById(ResourceHelper.getId("close_button"));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void initWithQuest(Quest quest) {
        this.init();

        int completedTasks = 0;

        // Each value in quest.tasks is cast to QuestTask and counted when QuestManager reports it
        // complete. The count starts from zero on every call.
        for (Object object : quest.tasks.values()) {
            QuestTask task = (QuestTask) object;
            QuestManager qm = QuestManager.instance();
            if (qm.isCompleteTask(task)) {
                completedTasks++;
            }
        }


        // Exactly one completed task gets the first-partial text. Any other count, including zero,
        // gets the second-partial text.
        if (completedTasks == 1) {
            this.detailsLabel.setText(R.string.s_mastery_set_first_partial);
        } else {
            this.detailsLabel.setText(R.string.s_mastery_set_second_partial);
        }

        // Shows completed tasks over total tasks; for example, two of three tasks complete gives
        // "2 / 3".
        this.completionPercentLabel.setText(completedTasks + " / " + quest.tasks.size());
    }

    /**
     * Switches to the mastery-set page with flip animations and the slide-in sound, then dismisses
     * this dialog.
     */
    public void showCollectionButtonClicked() {
        AppBase.jumpToPage("MasterySetActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound);

        this.dismiss();
    }
}
