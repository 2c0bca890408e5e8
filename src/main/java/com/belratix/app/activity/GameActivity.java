/*
 * Game screen that registers itself with CallCenter and sets the GL clear colour when constructed.
 * After leaving edit mode, it recomputes the current board's path-finding data.
 */
package com.belratix.app.activity;

import android.view.View;

import com.belratix.animal.activity.AnimalGameActivity;
import com.belratix.app.model.Board;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.GLWrapper;

public class GameActivity extends AnimalGameActivity {
	
	public GameActivity () {
		super();
		CallCenter.registerGameActivity (this);
		GLWrapper.SetClearColor (148, 178, 82);
	}
    
	public void exitEditMode(View sender) {
		super.exitEditMode(sender);
		// This runs after the superclass handling, so it sees the board as edit mode left it.
		Board.currentBoard().refreshPathFindingInfo();
	}

}
