/*
 * Screen that shows a habitat cell's current and next rank, income, maturity and upgrade cost, and
 * queues the upgrade. The cell must be set with setCell before refresh shows anything; refresh
 * does nothing while it is null, and didJumpOutOfPage clears it. Upgrade costs come from the
 * habitat's habitatUpgrades dictionary, keyed by the current level as a string; a positive favor
 * cost is shown as gems, otherwise the coin cost is shown. upgradeHabitat checks favor, then cash,
 * then queues action 24 through SelectionHelper, and it returns to GameActivity in every case.
 */
package com.belratix.animal.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.animal.model.Habitat;
import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.List;

public class HabitatUpgradeActivity extends S8Activity
{
    protected TextView headerLabel; 
    protected TextView habitatLabel;
    
    // info labels
    protected TextView currentEarnLabel;
    protected TextView currentTimeLabel;
    protected TextView currentLevelLabel;
    
    protected TextView nextEarnLabel;
    protected TextView nextTimeLabel;
    protected TextView nextLevelLabel;
    
    protected S8ImageView nextLevelImage;
    
    // buttons
    protected TextView coinCostLabel;
    protected TextView gemCostLabel;
    
    protected View coinsView;
    protected View gemsView;
    
    protected View upgradeButton;
    
    /**
     * The cell being upgraded. It is null until setCell is called and again after the page is
     * left.
     */
    public Cell cell;  
    
    
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // init must come first, because refresh writes to the views that init looks up.
        init();
        refresh();
    }
    
    protected void init()
    {
        setContentView(R.layout.habitat_upgraded_activity);
        
        // initialize labels
        habitatLabel = (TextView) findViewById(R.id.habitat_label);
        currentEarnLabel = (TextView) findViewById(R.id.current_earn_label);
        currentTimeLabel = (TextView) findViewById(R.id.current_time_label);
        currentLevelLabel = (TextView) findViewById(R.id.current_level_label);
        
        nextEarnLabel = (TextView) findViewById(R.id.next_earn_label);
        nextTimeLabel = (TextView) findViewById(R.id.next_time_label);
        nextLevelLabel = (TextView) findViewById(R.id.next_level_label);
        
        coinCostLabel = (TextView) findViewById(R.id.coin_cost_label);
        gemCostLabel = (TextView) findViewById(R.id.gem_cost_label);
        
        // initialize item images
        nextLevelImage = (S8ImageView) findViewById(R.id.next_level_image);
        
        coinsView = findViewById(R.id.coins_view);
        gemsView = findViewById(R.id.gems_view);
        
        upgradeButton = findViewById(R.id.upgrade_button);
        
        View closeButton = findViewById(R.id.close_button);
        
        
        // Plays the tap sound, then leaves for GameActivity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                playTapSound();
                dismissed();
                
            }
        });
        
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                playTapSound();
                upgradeHabitat();
            }
        });
    }
    
    @Override
    public void refresh()
    {
        if(cell != null)
        {
            Item item = cell.getItem();
            Habitat habitat = item.habitat;
            
            // Level 1 uses the first name string; every other level uses the second.
            if (cell.currentHabitatLevel() == 1)
            {
                habitatLabel.setText(getResources().getString(R.string.habitat_upgrade_name_1));
            }
            else
            {
                habitatLabel.setText(getResources().getString(R.string.habitat_upgrade_name_2));
            }
            
            // The image and labels show the rank one above the current rank. Example: level 2
            // shows the rank 3 image, "Rank 2" and "Rank 3".
            nextLevelImage.setImageUrl(ImageUtilExtensions.habitatImageUrl(habitat.habitatType, (cell.currentHabitatLevel() + 1), GameContext.instance().appConstants.habitatImagePath));
            
            
            currentLevelLabel.setText("Rank " + cell.currentHabitatLevel());
            nextLevelLabel.setText("Rank " + (cell.currentHabitatLevel() + 1));
            
            // Both time labels show the item's own maturity, so the next rank shows the same time
            // as the current one.
            List<String> maturityStrings = Item.maturityStrings(cell.getItem().maturity);
            currentTimeLabel.setText(maturityStrings.get(0) + " " + maturityStrings.get(1));
            nextTimeLabel.setText(maturityStrings.get(0) + " " + maturityStrings.get(1));
            
            currentEarnLabel.setText(StringUtil.stringWithAmount(cell.income()));
            // Next income comes from incomeHabitatLevel at the current level plus one.
            nextEarnLabel.setText(StringUtil.stringWithAmount(cell.incomeHabitatLevel(cell.currentHabitatLevel() + 1)));
            
            // The entry under the current level gives the cost of the next rank. Example: level 1
            // reads entry "1".
            int upgradeHabitatCost = habitat.habitatUpgrades.getDictionary(String.valueOf(cell.currentHabitatLevel())).getInt("upgradeCost");
            int upgradeHabitatFavorCost = habitat.habitatUpgrades.getDictionary(String.valueOf(cell.currentHabitatLevel())).getInt("upgradeFavorCost");
            
            // A positive favor cost switches the screen to gems and the currency button
            // background; otherwise coins and the positive button background are used.
            if (upgradeHabitatFavorCost > 0)
            {
                coinsView.setVisibility(View.INVISIBLE);
                gemsView.setVisibility(View.VISIBLE);
                gemCostLabel.setText(String.valueOf(upgradeHabitatFavorCost));
                coinCostLabel.setVisibility(View.INVISIBLE);
                gemCostLabel.setVisibility(View.VISIBLE);
                upgradeButton.setBackgroundResource(R.drawable.dialog_button_currency_large);
            }
            else
            {
                coinsView.setVisibility(View.VISIBLE);
                gemsView.setVisibility(View.INVISIBLE);
                coinCostLabel.setText(String.valueOf(upgradeHabitatCost));
                gemCostLabel.setVisibility(View.INVISIBLE);
                coinCostLabel.setVisibility(View.VISIBLE);
                upgradeButton.setBackgroundResource(R.drawable.dialog_button_positive_large);
            }
        }
        
    }
    
    public void dismissed()
    {
        AppBase.jumpToPage("GameActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
    }
    
    /**
     * Costs are read again from the cell instead of reused from refresh. Dialogs are shown on the
     * game activity's context from CallCenter. dismissed runs in every branch, so the screen
     * closes even when funds are short.
     */
    public void upgradeHabitat()
    {
        GameContext gcontext = GameContext.instance();
        
        int upgradeHabitatCost = cell.getItem().habitat.habitatUpgrades.getDictionary(String.valueOf(cell.currentHabitatLevel())).getInt("upgradeCost");
        int upgradeHabitatFavorCost = cell.getItem().habitat.habitatUpgrades.getDictionary(String.valueOf(cell.currentHabitatLevel())).getInt("upgradeFavorCost");
        Context context = CallCenter.getGameActivity();
        
        if (upgradeHabitatFavorCost > gcontext.userInfo.favorAmount)
        {
            DialogManager.instance().showDialog(context, "dialogInsufficientFP");
        }
        else if (upgradeHabitatCost > gcontext.userInfo.cash)
        {
            DialogManager.instance().showDialog(context, "dialogInsufficientCash");
        }
        else
        {
            // Queues action 24 with the cell's point and item id. No currency is taken in this
            // method.
            SelectionHelper.instance().addToQueueAction(24, this.cell.getPoint(), this.cell.itemId);
        }
        
        dismissed();
    }
    
    public void playTapSound()
    {
        AppBase.instance().playTapSound();
    }
    
    protected void didJumpOutOfPage()
    {
        cell = null;
    }

    public void setCell(Cell cell)
    {
        this.cell = cell;
    }
    
    public Cell getCell()
    {
        return cell;
    }
}
