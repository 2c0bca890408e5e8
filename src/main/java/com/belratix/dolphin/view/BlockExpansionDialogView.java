/*
 * Builds the dialog offered for buying a blocked board expansion. The private constructor is
 * reached through getViewWithBlockExpansion and fills the inflated layout with the expansion's
 * cost texts. The buy button validates neighbors and then cash before asking BoardManager to add
 * the expansion. On success the dialog closes and may open the fertilize dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;

public class BlockExpansionDialogView extends DialogView {
    
    protected Context context;
    protected int expansionId;
    
    protected TextView description;
    protected TextView coinsLabel1;
    protected TextView coinsLabel2;
    protected TextView gemsLabel;
    
    protected Button buyButton;
    protected ImageButton closeButton;
    
    private BlockExpansionDialogView(Context context, int expansionId) {
        super(context);

        this.context = context;
        
        initWithBlockExpansion(expansionId);
    }
    
    /**
     * The id must be a key in GameContext's expansions map, since the looked-up expansion is
     * dereferenced for its costs without a null check.
     */
    protected void initWithBlockExpansion(int expansionId) {
    	this.expansionId = expansionId;
 
    	GameContext gc = GameContext.instance();
        Expansion expansion = (Expansion) gc.expansions.get(String.valueOf(expansionId));

        LayoutInflater li = S8LayoutInflater.getInflater(getContext());
        li.inflate(ResourceHelper.getLayout("block_expansion_dialog_view"), this,  true);
        
        description = (TextView) findViewById(ResourceHelper.getId("description"));
        buyButton = (Button) findViewById(ResourceHelper.getId("buy_button"));
        closeButton = (ImageButton) findViewById(ResourceHelper.getId("close_button"));
        coinsLabel1 = (TextView) findViewById(ResourceHelper.getId("coins_label_1"));
        coinsLabel2 = (TextView) findViewById(ResourceHelper.getId("coins_label_2"));
        gemsLabel = (TextView) findViewById(ResourceHelper.getId("gems_label"));
        
        if (description != null)	description.setText("Block Expansion");
        
        int coins = expansion.cost;
        int gems = expansion.favorCost;
       
        String itemiseString = AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("s_expansion_msg"));
 
        coinsLabel1.setText(itemiseString);
        // Layouts without a second coins label show message, amount and cash name on one line, for
        // example "<msg> 500 <cash>". Otherwise the amount goes into the second label, formatted
        // by stringWithAmount.
        if (coinsLabel2 == null) {
        	// move to one line
        	coinsLabel1.setText(itemiseString + " " +coins+ " " + AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("s_cash")));
        } else {
        	coinsLabel1.setText(itemiseString);
        	coinsLabel2.setText(StringUtil.stringWithAmount(coins));
        }
        
        gemsLabel.setText(itemiseString + " " + gems + " " + AppBase.instance().getBaseContext().getResources().getString(R.string.favor_points));
        
        // Buying runs through buyExpansion. Close only dismisses.
        buyButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                buyExpansion(view);
            }
        });

        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    
    public static BlockExpansionDialogView getViewWithBlockExpansion(Context context, int expansionId) {
        return new BlockExpansionDialogView(context, expansionId);
    }
    
    ////////////
    // Actions
    private void buyExpansion(View sender) {
    	GameContext gc = GameContext.instance();
        Expansion expansion = (Expansion) gc.expansions.get(String.valueOf(expansionId));
    	UserInfo userInfo = gc.userInfo;
        
        if (userInfo.groupSize < expansion.groupSize) {
        	DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
        }
        else if (userInfo.cash < expansion.cost) {
        	DialogManager.instance().showDialog(context, "dialogInsufficientCash");	
        } else {
            	      	
        	// add expansion
        	com.belratix.dolphin.model.UserExpansion availableExpansion = BoardManager.instance().addExpansion(expansionId, false);
            // When addExpansion returns null the dialog stays open.
            if (null != availableExpansion) {
                dismiss();

                // Show the fertilize dialog if needed
                if (expansion.maturity > 0) {
                	FertilizeBlockExpansionDialogView dialog  = FertilizeBlockExpansionDialogView.getViewWithId(context, expansionId, false);
                     dialog.show();
                }
            }      
        }
    }
}
