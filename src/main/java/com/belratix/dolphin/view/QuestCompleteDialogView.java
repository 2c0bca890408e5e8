package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;

/**
 * A completed quest and the rewards QuestManager has paid for it. Collect closes it and, when
 * onCollectPageName names another page than the game (the quest page sets "QuestMenuActivity"), goes there;
 * the page name then goes back to the game.
 */
public class QuestCompleteDialogView extends QuestAlertDialogView {
    public static String onCollectPageName = "GameActivity";

    public QuestCompleteDialogView(Context context, Quest quest) {
        super(context, quest);
        ((TextView) findViewById(R.id.quest_dialog_label)).setText(getResources().getString(R.string.quest_complete, quest.title));
        showRewards(quest, false);
        findViewById(R.id.finish_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                collect();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.quest_complete_dialog_view;
    }

    private void collect() {
        dismiss();
        String page = onCollectPageName;
        onCollectPageName = "GameActivity";
        if (!"GameActivity".equals(page)) {
            AppBase.jumpToPage(page, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
        }
    }
}
