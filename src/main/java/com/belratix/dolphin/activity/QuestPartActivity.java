/*
 * Shows one quest's title, its reward amounts and a list whose first row is a header and whose
 * remaining rows are one per task. onStart builds the views and then calls refresh to fill them.
 * onResume registers this activity with QuestManager, refreshes, and leaves at once if the quest
 * is already completed; onPause unregisters and cancels the tutorial timer. onStop releases the
 * row views and drops the view references, so the next onStart rebuilds them. QuestManager
 * notifications redraw the list when one of this quest's tasks progresses, and jump to the game
 * page when the quest completes.
 */
package com.belratix.dolphin.activity;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.QuestPartHeaderView;
import com.belratix.dolphin.view.QuestPartRowView;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuestPartActivity extends S8Activity implements QuestManager.NotificationObserver
{
	/**
	 * Must be set before onStart runs, because refresh and the adapter read it without a null
	 * check on most paths.
	 */
	public Quest quest;

    //outlets
	private S8AutoResizeTextView questTitleLabel;
	private ListView questPartTableView;
	private TextView questRewardLabel;
	private TextView questPartCashLabel;
    private TextView questPartXPLabel;
    private ImageView questCashImageView;
    private ImageView questXPImageView;
    private ImageButton backButton;
    private ImageButton closeButton;
    private ImageView tutorialArrowImageView;

    /**
     * Created on the first completion notification and reused to post the delayed jump to the game
     * page.
     */
    private Handler handler = null;
    /**
     * Created in refresh only while the tutorial runs. It is cancelled and set to null in onPause
     * and onStop, because a cancelled Timer accepts no new tasks and refresh must then build a
     * fresh one.
     */
    public Timer timer;

    public void onCreate()
    {
    	super.onCreate();
    }
    
	/**
	 * Runs on every onStart, because onStop nulls the list and most view fields. Each run installs
	 * a new Adapter, which keeps no data of its own and reads the quest field whenever it draws.
	 */
	private void initOutlets() {
        setContentView(ResourceHelper.getLayout("quest_part_activity"));

        //title label
        questTitleLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("quest_title_label"));

        questPartTableView = (ListView)findViewById(ResourceHelper.getId("quest_part_table_view"));
        questPartTableView.setAdapter(new Adapter());

        questRewardLabel = (TextView)findViewById(ResourceHelper.getId("quest_reward_view"));

        questPartCashLabel = (TextView)findViewById(ResourceHelper.getId("quest_part_cash_label"));

        questPartXPLabel = (TextView)findViewById(ResourceHelper.getId("quest_part_xp_label"));

        questCashImageView = (ImageView)findViewById(ResourceHelper.getId("quest_cash_image_view"));

        questXPImageView = (ImageView)findViewById(ResourceHelper.getId("quest_xp_image_view"));

        //back button
        backButton = (ImageButton)findViewById(ResourceHelper.getId("back_button"));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                goBack();
            }
        });

        // close button
        closeButton = (ImageButton)findViewById(ResourceHelper.getId("close_button"));
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismissed();
            }
        });

        tutorialArrowImageView = (ImageView) findViewById(ResourceHelper.getId("tutorial_arrow_image_view"));
	}


	private Adapter getAdapter()
	{
		return (Adapter)questPartTableView.getAdapter();
	}
	
	/**
	 * Position 0 is the header and positions 1..n are tasks, and each task position is passed
	 * unchanged to quest.taskAtIndex. For example, a quest with 3 tasks gives a count of 4, and
	 * rows 1, 2 and 3 ask taskAtIndex for 1, 2 and 3.
	 */
	class Adapter extends BaseAdapter
	{
	    public int getCount()
	    {
	    	if (quest != null && quest.tasks != null)
	    	{
	    		return quest.tasks.size() + 1;
	    	}
	    	// With no quest or no task list, only the header row is shown.
	    	return 1;
	    }

	    public Object getItem(int position)
	    {
	    	if (position == 0)
	    	{
	    		// The header row has no model object of its own, so the activity stands in as its
	    		// item.
	    		return QuestPartActivity.this;
	    	}
	        return quest.taskAtIndex(position);
	    }

	    public long getItemId(int position)
	    {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	View view = null;
	    	if (position == 0)
	    	{
	    		QuestPartHeaderView cellView = null;
		    	// getViewTypeCount is not overridden, so the list may hand back a task row here.
		    	// The instanceof check stops a row view from being reused as the header, and the
		    	// row branch below checks the same way.
		    	if (convertView != null && convertView instanceof QuestPartHeaderView)
		    	{
		    		cellView = (QuestPartHeaderView)convertView;
		    	}
		    	if (cellView == null)
		    	{
		   			cellView = new QuestPartHeaderView(QuestPartActivity.this.getContext());
		   		}
		   		cellView.setQuest(quest);
		   		view = cellView;
    		}
	    	else
	    	{
	    		QuestPartRowView cellView = null;
	    		if (convertView != null && convertView instanceof QuestPartRowView)
	    		{
	    			cellView = (QuestPartRowView)convertView;
	    		}
	    		if (cellView == null)
	    		{
	    			cellView = new QuestPartRowView(QuestPartActivity.this.getContext());
	    		}
	    		QuestTask task = quest.taskAtIndex(position);
	    		cellView.setupWithQuestTask(task);
	    		view = cellView;
	    	}
	    	return view;
	    }
	}
	
	/**
	 * Picks one reward icon in the order favor points, then cash, then food. For example,
	 * rewardFavorPoints 0, rewardCash 500 and rewardFood 20 show "+" plus the formatted 500 beside
	 * the coins icon, and the food reward is not shown.
	 */
	public void refresh()
	{
		QuestManager.instance().refreshTasks();

		// A new quest is started here unless its id matches the current tutorial quest. When
		// tutorialQuest is null, any new quest is started.
		if (quest.isNew() && (GameContext.instance().tutorialQuest == null || quest.questId != GameContext.instance().tutorialQuest.questId)) {
			QuestManager.instance().startQuest(quest, true);
		}
		
		questTitleLabel.setText(quest.title);
		
		questRewardLabel.setText("Rewards:");

        // Reset to VISIBLE first, because an earlier refresh may have hidden these views.
        questPartCashLabel.setVisibility(View.VISIBLE);
        questCashImageView.setVisibility(View.VISIBLE);
		if (quest.rewardFavorPoints > 0)
		{
			questPartCashLabel.setText("+" + StringUtil.stringWithAmount(quest.rewardFavorPoints));
			questCashImageView.setImageResource(R.drawable.gem_small);
		}
		else if (quest.rewardCash > 0)
		{
			questPartCashLabel.setText("+" + StringUtil.stringWithAmount(quest.rewardCash));
			questCashImageView.setImageResource(R.drawable.coins_small);
		}
		else if (quest.rewardFood > 0)
		{
			questPartCashLabel.setText("+" + StringUtil.stringWithAmount(quest.rewardFood));
			questCashImageView.setImageResource(ResourceHelper.getDrawable("food_small"));
		}
		else
		{
			questPartCashLabel.setVisibility(View.INVISIBLE);
			questCashImageView.setVisibility(View.INVISIBLE);
		}
		
		questXPImageView.setVisibility(View.VISIBLE);
		questPartXPLabel.setVisibility(View.VISIBLE);
		if (quest.rewardExperience > 0)
		{
			questPartXPLabel.setText("+" + StringUtil.stringWithAmount(quest.rewardExperience));
		}
		else
		{
			questPartXPLabel.setVisibility(View.INVISIBLE);
			questXPImageView.setVisibility(View.INVISIBLE);
		}
		
		questPartTableView.scrollTo(0, 0);

		getAdapter().notifyDataSetChanged();
		
		// The TimerTask runs on the Timer's own thread, so it posts the arrow work to the UI
		// thread. The arrow appears 2000 ms after this refresh, and every refresh during the
		// tutorial schedules one more task.
		if (TutorialParser.instance().isUserInTutorial()) {
			backButton.setVisibility(View.INVISIBLE);
			if (timer == null) {
				timer = new Timer();
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					RootAppBase.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showTutorialArrow();
						}

					});
				}
			},2000);
		} else {
			backButton.setVisibility(View.VISIBLE);
			if (tutorialArrowImageView != null) {
				tutorialArrowImageView.clearAnimation();
				tutorialArrowImageView.setVisibility(View.GONE);
			}
		}
		// This runs after the tutorial branch, so it decides the back button's final visibility:
		// hidden for guided quests and visible otherwise, even during the tutorial.
		if (quest != null && quest.isGuided()) {
			backButton.setVisibility(View.INVISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}
	}

	public void showTutorialArrow() {
		// onStop sets this field to null, hence the guard.
		if (tutorialArrowImageView != null) {
			tutorialArrowImageView.setVisibility(View.VISIBLE);
			TutorialParser.flashArrow(tutorialArrowImageView, 10);
		}
	}

	/**
	 * initOutlets must come before refresh, because refresh writes into the views it looks up. On
	 * a first show, refresh runs here and again in onResume.
	 */
	public void onStart()
	{
		initOutlets();
		refresh();
		super.onStart();
	}

    /**
     * The observer is added before refresh, so task updates that follow are redrawn. If the quest
     * is already complete, the user is sent back straight away.
     */
    public void onResume()
    {
        QuestManager.instance().addObserver(this);
        refresh();
        if (QuestManager.instance().isCompletedQuest(quest)) {
        	goBack();
        }
		TutorialParser.instance().questOpened(quest);
        super.onResume();
    }

    /**
     * Mirrors onResume. It stops notifications, cancels any pending arrow task and tells the
     * tutorial the quest was viewed.
     */
    public void onPause()
    {
        QuestManager.instance().removeObserver(this);
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		TutorialParser.instance().questViewed(quest);
        super.onPause();
    }

    /**
     * Calls dealloc on each row view still attached, detaches the adapter and clears the view
     * fields, then asks for garbage collection.
     */
    @Override
    protected void onStop()
    {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
        for (int i = 0; i < questPartTableView.getCount(); i++) {
            View view;
            // getChildAt returns null for an index past the attached children, which the null
            // checks below handle.
            view = questPartTableView.getChildAt(i);
            if (view != null && view instanceof QuestPartRowView)
                ((QuestPartRowView)view).dealloc();
            if (view != null && view instanceof QuestPartHeaderView)
                ((QuestPartHeaderView)view).dealloc();
        }

        if (questPartTableView != null) {
            questPartTableView.removeAllViewsInLayout();
            questPartTableView.setAdapter(null);
            questPartTableView = null;
        }

        if (questCashImageView != null) {
            questCashImageView.setBackgroundDrawable(null);
            questCashImageView = null;
        }

        if (questXPImageView != null) {
            questXPImageView.setBackgroundDrawable(null);
            questXPImageView = null;
        }

        if (backButton != null) {
            backButton.setBackgroundDrawable(null);
            backButton = null;
        }

        if (closeButton != null) {
            closeButton.setBackgroundDrawable(null);
            closeButton = null;
        }

        if (tutorialArrowImageView != null) {
            tutorialArrowImageView.setBackgroundDrawable(null);
            tutorialArrowImageView = null;
        }

        super.onStop();
        System.gc();
    }

    /**
     * Notifications are matched by name. A progress notification triggers at most one redraw: the
     * loop stops at the first task that belongs to this quest.
     */
    public void questManagerNotification(QuestManager.Notification notification)
	{
		if (notification.name().equals("progressedQuestTasks"))
		{
			List<QuestTask> tasks = (List<QuestTask>)notification.info().getArray("progressedQuestTasks");
			for (QuestTask task : tasks)
			{
				if (task.quest().equals(quest))
				{
					getAdapter().notifyDataSetChanged();
					break;
				}
			}
		}
		if (notification.name().equals("completedQuests"))
		{
			// When the completed list contains this quest, the activity jumps to the game page,
			// records QuestMenuActivity for the completion dialog, and posts another dismissal
			// 1000 ms later.
			List<Quest> quests = (List<Quest>)notification.info().getArray("completedQuests");
			// When this quest is complete
			if (quests.contains(quest)){
				//exit out to the game page
				dismissed();
				QuestCompleteDialogView.onCollectPageName = "QuestMenuActivity";
				
				Runnable r = new Runnable(){
					public void run(){
						dismissed();
					}
				};
				if(handler == null) handler = new Handler();
				handler.postDelayed(r, 1000);
			}
		}
    }
	
	/**
	 * A guided quest is registered as the active guided quest before the slide-left jump to
	 * GameActivity.
	 */
	private void dismissed() 
	{
		if (quest.isGuided()) {
			QuestManager.instance().setActiveGuidedQuest(quest);
		}
		AppBase.jumpToPage("GameActivity", 0,ResourceHelper.getAnim("slide_left"), 0);
	}
	
	/**
	 * Guided quests return to the game page instead of the quest menu. Only the quest-menu path
	 * plays the tap sound.
	 */
	private void goBack() 
	{
		if (quest.isGuided()) {
			dismissed();
		} else {
			AppBase.instance().playTapSound();
			AppBase.jumpToPage("QuestMenuActivity", ResourceHelper.getAnim("flip_show"), ResourceHelper.getAnim("flip_hide"), 0);
		}
	}

    /**
     * An open overlay gets the back press first, through ViewUtil.handleBackPressed. goBack runs
     * only when the overlay does not handle it.
     */
    public void onBackPressed()
    {
        if (!ViewUtil.handleBackPressed())
        {
			goBack();
        }
    }
}
