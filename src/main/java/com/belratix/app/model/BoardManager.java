/*
 * A lazily created single BoardManager extends the base manager's expansion handling. It is made
 * on the first call to instance(). After the base class adds an expansion, it grows the board's
 * walls and ground, rebuilds path-finding data, and redraws both feature views.
 */
package com.belratix.app.model;

import com.belratix.animal.model.AnimalBoardManager;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.GroundFeature;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.model.WallFeature;

public class BoardManager extends AnimalBoardManager
{
	private static BoardManager instance = null;

	public static BoardManager instance()
	{
		if (instance == null)
		{
			instance = new BoardManager();
		}
		return instance;
	}

	@Override
	public UserExpansion addExpansion(int expansionId, boolean isFavor)
	{
		// When the base class returns null, the board is left untouched and null is passed back.
		UserExpansion userExpansion = super.addExpansion(expansionId, isFavor);

		// rebuild walls, ground and the path map after an expansion is added
		if (userExpansion != null)
		{
			Board.currentBoard().addWallsForExpansion(expansionId);
			Board.currentBoard().addGroundForExpansion(expansionId);
			// Runs after walls and ground have grown, so door info and the path grid see the
			// expansion.
			Board.currentBoard().refreshPathFindingInfo();

			GroundFeature gf = (GroundFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
			// Each view is cleared before refresh, so it is rebuilt with the new tiles.
			gf.clearAssociatedView();
			gf.refreshView();

			WallFeature wf = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
			wf.clearAssociatedView();
			wf.refreshView();
		}

		return userExpansion;
	}
}
