/*
 * Inflates its layout once in the constructor and keeps the description label; setQuest fills that
 * label, and dealloc drops the views and the reference.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.model.Quest;

/** First row of a quest's page: what the quest is about (its detailsView text). */
public class QuestPartHeaderView extends RelativeLayout {
    private TextView descriptionLabel;

    public QuestPartHeaderView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.quest_part_header_view, this, true);
        descriptionLabel = (TextView) findViewById(R.id.quest_description_label);
    }

    public void setQuest(Quest quest) {
        // A null quest, a null detailsView or a missing "text" all give an empty label.
        String text = quest == null || quest.detailsView == null ? null : quest.detailsView.getString("text");
        descriptionLabel.setText(text == null ? "" : text);
    }

    /**
     * After this descriptionLabel is null, so setQuest must not be called again.
     */
    public void dealloc() {
        removeAllViews();
        descriptionLabel = null;
    }
}
