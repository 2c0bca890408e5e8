/*
 * Shows cross-breeding pens as paged tiles, one per allowed pen plus one extra tile.
 * breedingPensAllowed gives the pen count from the user's unlock-pen record or from a constant.
 * onCreate runs initialize, which sets up the close button, page count and scroll adapter, and
 * then refresh. While the activity is resumed a game-loop timer keeps calling refresh so the tiles
 * and page count follow changes, and onPause removes it. collectCrossBreedAnimalIfReady either
 * starts collecting a finished pen's animal on the board or shows the breeding actions overlay.
 */
package com.belratix.animal.activity;

import android.view.View;
import android.widget.Button;

import com.belratix.animal.model.UserPen;
import com.belratix.animal.view.BreedingActionsView;
import com.belratix.animal.view.CrossBreedingPenView;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.DriveEngine;

import java.util.ArrayList;

public class CrossBreedingActivity extends StorageActivity
{
    /**
     * Dismisses this activity when tapped.
     */
    protected Button closeButton;
    
    public void onCreate()
    {
        super.onCreate();
        
        initialize();
        refresh();
    }
    
    /**
     * Relies on pageControl, scrollView and the other paging fields inherited from the base class
     * being ready after super.onCreate.
     */
    public void initialize()
    {
        closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismissed();
            }
        });

        currentPage = pageControl.getCurrentPage();
        
        // one slot beyond the allowed pens
        int totalNumberOfPens = breedingPensAllowed() + 1;
        // Placeholders only, one per tile, so the list size matches getNumberOfItems.
        currentItemViewList = new ArrayList<View>();
        for(int i = 0; i < totalNumberOfPens; i++)
        {
            currentItemViewList.add(null);
        }
        
        // Rounds up: 3 allowed pens give 4 tiles, which is 1 page if itemsPerPage is 4 and 2 pages
        // if it is 3.
        int numberOfPages = (int)Math.ceil(totalNumberOfPens / (double)itemsPerPage());        
        pageControl.setNumberOfPages(numberOfPages);
        
        // Falls back to the first page when a remembered page no longer exists because the page
        // count shrank.
        if (currentPage >= pageControl.getNumberOfPages())
        {
            currentPage = 0;
        }
        pageControl.setCurrentPage(currentPage);
        
        scrollView.setAdapter(this, pageControl.getCurrentPage(), 0);
        scrollView.scrollToPage(currentPage, false);
    }
    
    //--------------------------------------------------------------------------
    // Tile View callbacks
    
    public float getItemWidth()
    {
        return CrossBreedingPenView.VIEW_WIDTH;
    }
    
    public float getItemHeight()
    {
        return CrossBreedingPenView.VIEW_HEIGHT;
    }
    
    public float getHorizontalSpacing()
    {
        return 2;
    }
    
    public int rowsPerPage()
    {
        return 2;
    }
    
    public int getLayout()
    {
        return R.layout.cross_breeding_activity;
    }
    
    /**
     * Must agree with the tile count used in initialize and refresh, or pages and tiles fall out
     * of step.
     */
    public int getNumberOfItems()
    {
        return breedingPensAllowed() + 1;
    }
    
    public Class<? extends View> getItemViewClass(int position)
    {
        return CrossBreedingPenView.class; 
    }
    
    /**
     * Tiles are zero-based but pens are one-based, so position 0 shows pen 1. During the tutorial
     * only that first pen is enabled; otherwise all are.
     */
    public void setupView(int position, View view)
    {   
        if (view instanceof CrossBreedingPenView)
        {
            CrossBreedingPenView penView = (CrossBreedingPenView)view;

            penView.setup(position + 1);
            penView.refresh();
            
            boolean isInTutorial = TutorialParser.instance().isUserInTutorial();
            if (((position != 0)) && (isInTutorial))
            {
                penView.enabled(!isInTutorial);
            }   
            else      
            {
                penView.enabled(true);   
            }
        }
    }
    
    /**
     * Left empty because the tiles come from getNumberOfItems, not from market categories or an
     * item list.
     */
    public void setupCategories(int selectedCategory)
    {
    }

    public void populateCurrentItemList(int selectedCategory, int selectedSubcategory)
    {
    }
    
    public S8ScrollView.FillingOrder getScrollViewFillingOrder()
    {
        return S8ScrollView.FillingOrder.RowFirst;
    }
    
    public float getContentPaddingLeft()
    {
        return 32;
    }
    
    /**
     * Uses the pen field of the first unlock-pen record in the map's iteration order as the count
     * of allowed pens. With no such record, or no pen map, numberOfFreeCrossBreedingSlots is used.
     */
    public static int breedingPensAllowed()
    {
        
        UserPen unlockPen = null;
        
        if (GameContext.instance().userPens != null)
        {
            for(Object object : GameContext.instance().userPens.values())
            {
                UserPen userPen = (UserPen)object;
                if (userPen.isForUnlockPens())
                {
                    unlockPen = userPen;
                    break;
                }
            }
        }
        
        return unlockPen != null ? unlockPen.pen : GameContext.instance().appConstants.numberOfFreeCrossBreedingSlots;
    }
    
    /**
     * Skipped until paging exists. Recomputing the page count on each call lets newly unlocked
     * pens appear, while the user's current page is kept.
     */
    public void refresh()
    {
        if (pageControl != null)
        {
            int totalNumberOfPens = breedingPensAllowed() + 1;
            
            int numberOfPages = (int)Math.ceil(totalNumberOfPens / (float)itemsPerPage());
            pageControl.setNumberOfPages(numberOfPages);
            
            currentPage = pageControl.getCurrentPage();
            scrollView.updateViews(true);        
            scrollView.scrollToPage(currentPage, false);
        } 
    }
    
    /**
     * Returns the lowest pen number from 1 to the allowed count whose record is missing or has
     * childId 0. Keys are pen numbers as strings. It returns -1 when every pen is occupied or none
     * are allowed.
     */
    public int firstEmptyBreedingPen()
    {    
        int result = -1;     
        for(int i = 1; i <= breedingPensAllowed(); i++)
        {
            String key = Integer.toString(i);
            UserPen penInfo = GameContext.instance().userPens == null ? null : (UserPen)GameContext.instance().userPens.get(key);
            if ((penInfo == null) || (penInfo.childId == 0))
            {
                result = i;
                break;
            }
        }
        return result;
    }
    
    /**
     * For a ready pen that may be collected, an animal already on the board gets queued action 18
     * with "pen,YES" and the camera moves to it. Otherwise the child is placed in the world in
     * mode 23. A ready pen that cannot be collected does nothing, and a pen not yet ready opens
     * the actions overlay.
     */
    public void collectCrossBreedAnimalIfReady(UserPen penInfo)
    {
        if (penInfo.readyToCollect())
        {
            boolean canCollect = BoardManager.instance().canCollectCrossBreedAnimal(penInfo.pen);
            Cell cell = GameContext.instance().board.firstCellWithItemId(penInfo.childId);
            if ((canCollect) && (cell != null))
            {
                // Closes whichever cross-breeding activity is current, which need not be the
                // instance handling the call.
                if (AppBase.instance().currentActivity() instanceof CrossBreedingActivity)
                {
                    CrossBreedingActivity viewController = (CrossBreedingActivity)AppBase.instance().currentActivity();
                    viewController.dismissed();
                }
                
                SelectionHelper.instance().addToQueueAction(18, cell.getPoint(), cell.itemId, penInfo.pen + ",YES");
                DriveEngine.currentScene.focusCameraOnPoint(cell.getCenter());
            }
            else if ((canCollect) && (cell == null))
            {
                if (AppBase.instance().currentActivity() instanceof CrossBreedingActivity)
                {
                    CrossBreedingActivity viewController = (CrossBreedingActivity)AppBase.instance().currentActivity();
                    viewController.dismissed();
                }
                GameActivity gameActivity = CallCenter.getGameActivity();
                gameActivity.setCurrentItemId(penInfo.childId);
                gameActivity.placeItemInWorldWithGameMode(23, Integer.toString(penInfo.pen));
            }
        } 
        else
        {
            BreedingActionsView overlayView = new BreedingActionsView(getContext());
            overlayView.initWithUserPen(penInfo);
            ViewUtil.showOverlay(overlayView);
        }
    }
    
    /**
     * Passes the focused view to the base dismissal.
     */
    public void dismissed()
    {
        super.dismissed(getCurrentFocus());
    }
    
    private GameLoopTimerSelector timerSelector;
    
    /**
     * The hash code makes the name unique per instance, so onPause removes only this activity's
     * timer.
     */
    private String timerName()
    {
        return "CrossBreedingActivity.refresh." + Integer.toString(hashCode());
    }
    
    protected void onResume()
    {
        super.onResume();
        
        // Only one timer is registered per resume, and it calls refresh from the game loop.
        if (timerSelector == null)
        {
            timerSelector = new GameLoopTimerSelector(timerName(),
                    new Runnable(){
                    public void run() {
                        refresh();
                    }},
                    1, 1,
                    true);
            GameController.instance().addGameLoopTimerSelector(timerSelector, true);
        }
    }
    
    protected void onPause()
    {
        super.onPause();
        
        // The timer is removed by name and the field cleared so the next onResume registers a
        // fresh one.
        if (timerSelector != null)
        {
            GameController.instance().removeGameLoopTimerSelector(timerName());
            timerSelector = null;
        }
    }
    
}
