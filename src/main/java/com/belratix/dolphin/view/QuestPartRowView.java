/*
 * Renders one quest task: the constructor inflates a layout with both an in-progress and a
 * completed variant, and setupWithQuestTask shows one and hides the other by QuestManager's
 * completion check. Both variants get the same words from describe, which fills a per-type format
 * with the target count and the names of the matching items.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;

import java.util.HashMap;
import java.util.Locale;

/** A task row of a quest's page: what to do and the progress ("1/3"), or the task checked off once done. */
public class QuestPartRowView extends RelativeLayout {
    /** Task type -> "what to do" (count, item names). */
    private static final HashMap<String, String> TEXTS = new HashMap<String, String>();
    static {
        // Flat pairs: even indexes are task types, odd indexes their formats, each taking the
        // count first and the names second.
        String[] texts = {"gainItem", "Collect %d %s", "spendCash", "Spend %d coins on %s", "placeItem", "Place %d %s",
                "haveItem", "Own %d %s", "upgradeItem", "Upgrade %d %s", "changeAvatarItem", "Change %d %s",
                "startContract", "Start %d contracts at %s", "startBreeding", "Start breeding %d %s",
                "finishBreeding", "Breed %d %s", "startCrossbreeding", "Start cross-breeding %d %s",
                "finishCrossbreeding", "Cross-breed %d %s", "fertilizeItem", "Speed up %d %s",
                "dailyBonus", "Play %d days in a row"};
        // Steps by two to read one type and its format per pass.
        for (int i = 0; i < texts.length; i += 2) {
            TEXTS.put(texts[i], texts[i + 1]);
        }
    }

    private View inProgressView, completedView;
    private TextView nameLabel, stepLabel, completedNameLabel;

    public QuestPartRowView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.quest_part_row_view, this, true);
        inProgressView = findViewById(R.id.in_progress_row_view);
        nameLabel = (TextView) findViewById(R.id.in_progress_name_label);
        stepLabel = (TextView) findViewById(R.id.in_progress_step_label);
        completedView = findViewById(R.id.completed_row_view);
        completedNameLabel = (TextView) findViewById(R.id.completed_name_label);
    }

    public void setupWithQuestTask(QuestTask task) {
        if (task == null) {
            return;
        }
        // A value of 0 or less counts as 1, so the step never reads "x/0"; a value of 5 stays 5.
        int target = Math.max(1, task.value);
        String text = describe(task, target);
        boolean done = QuestManager.instance().isCompleteTask(task);
        inProgressView.setVisibility(done ? View.GONE : View.VISIBLE);
        completedView.setVisibility(done ? View.VISIBLE : View.GONE);
        nameLabel.setText(text);
        completedNameLabel.setText(text);
        // Progress comes from QuestManager, not from the task, and is not capped at the target,
        // e.g. "2/3".
        stepLabel.setText(QuestManager.instance().progressForTask(task) + "/" + target);
    }

    /** The task in words: its type's text with the count and the items it counts ("items" when any will do). */
    static String describe(QuestTask task, int target) {
        StringBuilder names = new StringBuilder();
        if (task.criteria != null) {
            for (StormHashMap criterion : task.criteria) {
                // Criteria whose item is not found, or with no item table, are skipped; the plural
                // name is used only when the target exceeds 1 and a plural exists, so two items
                // with target 3 give "Collect 3 Aplural or Bplural".
                Item item = GameContext.instance().items == null ? null : GameContext.instance().items.get(criterion.getInt("itemId"));
                if (item != null) {
                    names.append(names.length() == 0 ? "" : " or ").append(target > 1 && item.namePlural != null ? item.namePlural : item.name);
                }
            }
        }
        String text = TEXTS.get(task.type);
        // Locale.US keeps the digits plain; an unknown type falls back to "%d x <type>: %s", and
        // with no names the placeholder is "item" or "items" by target, e.g. placeItem with target
        // 2 gives "Place 2 items".
        return String.format(Locale.US, text == null ? "%d x " + task.type + ": %s" : text, target,
                names.length() == 0 ? (target > 1 ? "items" : "item") : names);
    }

    /**
     * After this the views are null, so setupWithQuestTask must not be called again.
     */
    public void dealloc() {
        removeAllViews();
        inProgressView = completedView = null;
        nameLabel = stepLabel = completedNameLabel = null;
    }
}
