/*
 * Shows the player's mastery-set quests in a list with three filter tabs (all, in progress,
 * completed), plus a bar and label giving the completed share. init inflates the layout, wires the
 * buttons and calls didJumpIntoPage. didJumpIntoPage pulls both quest groups from QuestManager,
 * sorts them by display priority and sizes the progress bar. The adapter always reads the
 * masterySets field. Each tab handler points that field at one of three prebuilt lists, then calls
 * resetInitalPosition to refresh the list, reset the tab images and scroll to the top. The back
 * and close buttons jump to the main menu or the game screen.
 */
package com.belratix.animal.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.animal.view.MasterySetRowView;
import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class MasterySetActivity extends S8Activity {
    protected ListView       masterySetTable;
    protected ImageView      progressBarForeground;
    protected ImageView      progressSizeBar;
    protected ImageButton    backButton;
    protected ImageButton    closeButton;
    protected TextView       progressLabel;

    protected S8ImageButton    allButton;
    protected S8ImageButton    inProgressButton;
    protected S8ImageButton    completeButton;

    /**
     * Alias of whichever list below the selected tab shows, not a copy.
     */
    protected ArrayList<Quest> masterySets;
    protected ArrayList<Quest> inProgressSets;
    protected ArrayList<Quest> completeSets;
    /**
     * In-progress and completed sets merged and resorted; its size is the denominator of the
     * progress bar.
     */
    protected ArrayList<Quest> allSets;

    public void onCreate(){
        super.onCreate();
        init();
    }

    protected void init(){
        System.gc();
    	this.setContentView(ResourceHelper.getLayout("mastery_set_activity"));
        masterySetTable = (ListView) findViewById(ResourceHelper.getId("mastery_set_dialog"));
        // The adapter is attached before any list exists, and reports zero rows until showAll
        // assigns masterySets.
        masterySetTable.setAdapter(new MasterySetAdapter());


        allButton      = (S8ImageButton) findViewById(ResourceHelper.getId("all_button"));
        inProgressButton      = (S8ImageButton) findViewById(ResourceHelper.getId("in_progress_button"));
        completeButton      = (S8ImageButton) findViewById(ResourceHelper.getId("complete_button"));

        progressBarForeground = (ImageView) findViewById(ResourceHelper.getId("progress_bar_foreground"));
        progressSizeBar       = (ImageView) findViewById(ResourceHelper.getId("progress_size_bar"));
        progressLabel         = (TextView) findViewById(ResourceHelper.getId("progress_label"));
        backButton            = (ImageButton) this.findViewById(ResourceHelper.getId("back_button"));
        closeButton           = (ImageButton) this.findViewById(ResourceHelper.getId("close_button"));


        backButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { goBack();  } });
        closeButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { dismiss();}});
        allButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showAll();}});
        inProgressButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showInProgress(); }});
        completeButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showCompleted();}});

        // Must run after the lookups above, since it resizes the progress views and sets the tab
        // images.
        didJumpIntoPage();
    }

    MasterySetAdapter getAdapter() {
        return  (MasterySetAdapter) masterySetTable.getAdapter();
    }


    public void didJumpIntoPage() {
        QuestManager questManager = QuestManager.instance();

        // Runs only when the current board is home, and ahead of the quest queries below.
        if ( GameContext.instance().isCurrentBoardHome() )
            questManager.updateHaveItem();

        HashSet<Quest> inProgressSetsSet = questManager.currentQuestsWithCustomType(Quest.CustomType.MasterySet);
        // The sets are copied into lists so they can be sorted; HashSet iteration order is
        // unspecified.
        inProgressSets = new ArrayList<Quest>(inProgressSetsSet);
        Collections.sort(inProgressSets, Quest.DisplayPriorityComparator.instance);

        HashSet<Quest> completeSetsSet = questManager.completedQuestsWithCustomType(Quest.CustomType.MasterySet);
        completeSets = new ArrayList<Quest>(completeSetsSet);
        Collections.sort(completeSets, Quest.DisplayPriorityComparator.instance);

        // Sorted again after merging, because appending one sorted list to another does not keep
        // display-priority order across the two.
        allSets = new ArrayList<Quest>(inProgressSets);
        allSets.addAll(completeSets);
        Collections.sort(allSets, Quest.DisplayPriorityComparator.instance);


        // Example: 3 completed out of 12 in total gives progress 0.25 and label "3 / 12". With no
        // sets at all, the guard avoids dividing by zero and keeps "0 / 0" and an empty bar.
        float progress = 0.0f;
        String progressLabelText = "0 / 0";
        if ( allSets.size() != 0) {
            progress = ( (float)completeSets.size() /(float) allSets.size() );
            progressLabelText = "" + completeSets.size() + " / " + allSets.size();
        }

        RelativeLayout.LayoutParams progressBarBackgroundLayout = (RelativeLayout.LayoutParams) progressSizeBar.getLayoutParams();
        RelativeLayout.LayoutParams progressBarForegroundLayout = (RelativeLayout.LayoutParams) progressBarForeground.getLayoutParams();

        // The foreground is a fraction of the background's layout-params width, not its measured
        // width, truncated to int: a 400-pixel background at 0.25 gives 100.
        progressBarForegroundLayout.width  = (int) (progressBarBackgroundLayout.width * progress);
        progressBarForeground.setLayoutParams(progressBarForegroundLayout);

        progressLabel.setText(progressLabelText);
        showAll();
    }


    /**
     * Shared by the three tab handlers: it makes the list reread masterySets, returns every tab to
     * its unselected image and scrolls back to the top. The caller marks its own tab afterwards;
     * doing it earlier would let this reset overwrite it.
     */
    public void resetInitalPosition() {
        getAdapter().notifyDataSetChanged();

        allButton.setImageResource (R.drawable.dialog_tab_collections_all);
        inProgressButton.setImageResource (R.drawable.dialog_tab_collections_in_progress);
        completeButton.setImageResource (R.drawable.dialog_tab_collections_completed);


        masterySetTable.scrollTo(0, 0);
    }


    public void showAll() {
        // The field is switched before resetInitalPosition so that the data-set notification makes
        // the list read the new list.
        masterySets = allSets;
        resetInitalPosition();
        allButton.setImageResource (R.drawable.dialog_tab_collections_all_selected);
    }


    public void showInProgress() {
        masterySets = inProgressSets;
        resetInitalPosition();
        inProgressButton.setImageResource(R.drawable.dialog_tab_collections_in_progress_selected);
    }


    public void showCompleted() {
        masterySets = completeSets;
        resetInitalPosition();
        completeButton.setImageResource(R.drawable.dialog_tab_collections_completed_selected);
    }


    public void playTapSound() {
        AppBase.instance().playTapSound();
    }


    public void goBack() {
        AppBase.jumpToPage("MainMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }


    public void dismiss() {
        AppBase.jumpToPage("GameActivity", R.anim.slide_in_to_right, R.anim.slide_left, AppBase.menuSlideInSound);
    }


    /**
     * As an inner class, every call reads the activity's current masterySets field, so swapping
     * that field and notifying is all a tab change needs.
     */
    class MasterySetAdapter extends BaseAdapter {
        public int getCount() {
            return masterySets == null ? 0 : masterySets.size();
        }

        public Object getItem(int i) {
            return masterySets == null ? null : masterySets.get(i);
        }

        public long getItemId(int i) {
            // The position doubles as the id, so ids do not follow a quest across tab changes.
            return masterySets == null ? 0 : i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            MasterySetRowView rowView = null;
            // When masterySets is null, getCount is 0 and this returns null.
            if (masterySets != null){

                // reuse view if we can
                if (view != null && view instanceof MasterySetRowView) {
                    rowView = (MasterySetRowView) view;
                }

                // A recycled view of any other type, or no recycled view, yields a new row built
                // with the list's context.
                if (rowView == null) {
                    rowView = new MasterySetRowView(viewGroup.getContext());
                }

                Quest set = masterySets.get(i);
                // Every row, new or recycled, is rebound to the quest at its position.
                rowView.setQuest(set);
            }

            return rowView;
        }

    }
}
