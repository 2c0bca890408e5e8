/*
 * Lists the current quests of custom type None in a ListView, sorted by the display priority
 * comparator; each row is a button with the quest title and a new marker. refresh rebuilds the
 * list on resume and on every quest manager notification. The page observes the manager only
 * between onResume and onPause. Tapping a row hands the quest to QuestPartActivity through
 * CallCenter and flips to it.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;

import java.util.ArrayList;
import java.util.Collections;

/** The quest list: the open quests (not mastery sets), highest priority first, new ones marked; a row opens the quest. */
public class QuestMenuActivity extends S8Activity implements QuestManager.NotificationObserver {
    /**
     * The adapter's backing list is changed in place, so the adapter always reads the same
     * reference.
     */
    private final ArrayList<Quest> quests = new ArrayList<Quest>();
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return quests.size();
        }

        public Object getItem(int position) {
            return quests.get(position);
        }

        public long getItemId(int position) {
            // The position serves as the id, since rows have no stable id.
            return position;
        }

        public View getView(int position, View row, ViewGroup parent) {
            // Recycled rows are reused; the listener and the marker are reset for each position,
            // so a recycled row never keeps another quest's state.
            if (row == null) {
                row = S8LayoutInflater.getInflater(QuestMenuActivity.this).inflate(R.layout.quest_menu_row_view, parent, false);
            }
            final Quest quest = quests.get(position);
            Button button = (Button) row.findViewById(R.id.quest_menu_row_botton);
            button.setText(quest.title);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openQuest(quest);
                }
            });
            // GONE rather than INVISIBLE, so rows without the marker do not keep its space.
            row.findViewById(R.id.quest_new_label).setVisibility(quest.isNew() ? View.VISIBLE : View.GONE);
            return row;
        }
    };

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.quest_menu_activity);
        ((ListView) findViewById(R.id.quest_table_view)).setAdapter(adapter);
    }

    @Override
    public void refresh() {
        quests.clear();
        quests.addAll(QuestManager.instance().currentQuestsWithCustomType(Quest.CustomType.None));
        Collections.sort(quests, Quest.DisplayPriorityComparator.instance);
        // Without this call, the ListView would not redraw with the new count.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // The observer is added before refresh, so a change arriving during refresh still triggers
        // another one.
        QuestManager.instance().addObserver(this);
        refresh();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removed on pause, so a page that is not showing gets no notifications.
        QuestManager.instance().removeObserver(this);
        super.onPause();
    }

    public void questManagerNotification(QuestManager.Notification notification) {
        refresh();
    }

    /** Opens the quest's page (QuestPartActivity), which flips back here. */
    public void openQuest(Quest quest) {
        AppBase.instance().playTapSound();
        // The quest is handed over before the jump, so the next page has it when it opens.
        CallCenter.set("QuestPartActivity", "quest", quest);
        AppBase.jumpToPage("QuestPartActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void dismissed(View sender) {
        AppBase.instance().playTapSound();
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            dismissed(null);
        }
    }
}
