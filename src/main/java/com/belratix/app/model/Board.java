/*
 * Holds the game's wall and ground features and grows them when an expansion is added. It rebuilds
 * the path-finding grid from placed cells and locked expansions, and tracks which grid points
 * avatars occupy. Positions are converted to grid units by dividing by 120. refreshPathFindingInfo
 * first rebuilds the grid, then refreshes door info, then forgets every recorded avatar location.
 * Point queries combine the board's bounding box, locked expansions, placed cells and the avatar
 * set to pick free spots next to attractions.
 */
package com.belratix.app.model;

import com.belratix.animal.model.AnimalBoard;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.GroundFeature;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The board that holds the cells, walls and ground of the game.
 */
public class Board extends AnimalBoard
{
	/**
	 * A convenience static method that returns the current board from the current GameContext
	 * @return the current board for the current GameContext
	 */
	public static Board currentBoard()
	{
		return GameContext.instance().currentBoard();
	}

	/**
	 * The serialized string for the ground tiles.
	 */
	protected String serializedGroundTiles;
	protected String serializedWallx;
	protected String serializedWallz;
	protected Wall wallx;
	protected Wall wallz;
	protected List<Wall.RestaurantDoor> doors;

	/**
	 * Keeps track where the avatars are currently.
	 */
	protected Set<String> avatarLocations;

	/**
	 * Registers one wall and one ground feature, so the later boardFeatureForType lookups and
	 * their casts to WallFeature and GroundFeature find these instances.
	 */
	public Board()
	{
		doors = new ArrayList<Wall.RestaurantDoor>();
		avatarLocations = new HashSet<String>();

		addBoardFeature(new WallFeature(), BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		addBoardFeature(new GroundFeature(), BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
	}
   
	/**
	 * Only points on the two edges through the origin qualify; e.g. with height 2400, height / 120
	 * is 20, so points with x = 0 and z from 0 to 19 are valid.
	 */
	@Override
	public boolean isValidWallPoint(Vertex point)
	{
		// assumes the board starts from 0,0
		return ((point.x == 0.0F && point.z < height / 120) || (point.z == 0.0F && point.x < width / 120));
	}
   
	/**
	 * @param expansionId the id of the expansion to add more walls for.
	 */
	public void addWallsForExpansion(int expansionId)
	{
		// The expansion is looked up by its id as a string; the lengths are the far edges in grid
		// units, e.g. x 1200 and width 480 give 1680 / 120 = 14.
		Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));

		int xLength =  (expansion.x + expansion.width)  / 120;
		int zLength =  (expansion.z + expansion.height)  / 120;

		WallFeature wallFeature = (WallFeature)boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		GameContext gc = GameContext.instance();

		// The x wall only ever grows; slots from the old width up to xLength - 1 get the default
		// wall tile in row 0, e.g. old width 10 and xLength 14 fill slots 10 to 13.
		if (xLength > wallFeature.wallx().getWidth())
		{
			int oldWidth = wallFeature.wallx().getWidth();
			wallFeature.wallx().addExpandedWalls(xLength);
			for (int i = oldWidth; i < xLength; i++)
			{
				wallFeature.wallx().setItem(gc.appConstants.defaultWallTileItemId, 0, i);
			}
		}

		// Same growth for the z wall, checked against the z wall's own width.
		if (zLength > wallFeature.wallz().getWidth())
		{
			int oldWidth = wallFeature.wallz().getWidth();
			wallFeature.wallz().addExpandedWalls(zLength);
			for (int i = oldWidth; i < zLength; i++)
			{
				wallFeature.wallz().setItem(gc.appConstants.defaultWallTileItemId, 0, i);
			}
		}
	}

	/**
	 * @param expansionId the id of the expansion to add more ground blocks for.
	 */
	public void addGroundForExpansion(int expansionId)
	{
		Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));

		// Converts the expansion's position and size to grid units before the ground block is
		// added.
		int x = expansion.x / 120;
		int z = expansion.z / 120;
		int width = expansion.width / 120;
		int height = expansion.height / 120;

		GroundFeature groundFeature = (GroundFeature)boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);

		Ground ground = groundFeature.ground();

		// With no ground yet, nothing is added and the call has no effect.
		if (ground != null)
		{
			ground.addGroundBlock(width, height, x, z, expansionId);
		}
	}

	public void refreshPathFindingInfo()
	{
		fillPathMap();

		WallFeature wallFeature = (WallFeature)boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		wallFeature.refreshDoorsInfo();

		// Clearing runs last, so avatar positions must be recorded again after every refresh.
		emptyAvatarLocations();
	}

	public void fillPathMap()
	{
		// figure out the width and height for the pathfinder
		int gridSize = 120;
		// Starts from the board's own size and widens it to the far edge of any completed user
		// expansion.
		int boardWidthInGridUnits = width / gridSize;
		int boardHeightInGridUnits = height / gridSize;

		for (Object object : currentBoard().userExpansions.values())
		{
			UserExpansion userExpansion = (UserExpansion)object;

			if (userExpansion.isComplete())
			{
				int userExpansionXRightBorderInGridUnits = (userExpansion.expansion().x + userExpansion.expansion().width) / gridSize;
				int userExpansionZRightBorderInGridUnits = (userExpansion.expansion().z + userExpansion.expansion().height) / gridSize;

				if (boardWidthInGridUnits < userExpansionXRightBorderInGridUnits)
				{
					boardWidthInGridUnits = userExpansionXRightBorderInGridUnits;
				}
				if (boardHeightInGridUnits < userExpansionZRightBorderInGridUnits)
				{
					boardHeightInGridUnits = userExpansionZRightBorderInGridUnits;
				}
			}
		}

		// The map is created at the widened size before any square is marked.
		pathFinder().createMap(boardWidthInGridUnits, boardHeightInGridUnits);

		// Marks each cell's item footprint; e.g. x 240 with item width 360 covers grid columns 2,
		// 3 and 4. Squares past the map edge are skipped one by one.
		for (Cell cell: cells)
		{
			int worldXFrom = cell.x / gridSize;
			int worldZFrom = cell.z / gridSize;

			int worldXTo = (cell.x + cell.getItem().width) / gridSize;
			int worldZTo = (cell.z + cell.getItem().height) / gridSize;

			for (int x = worldXFrom; x < worldXTo; x++)
			{
				if (x >= boardWidthInGridUnits)
				{
					continue;
				}

				for (int z = worldZFrom; z < worldZTo; z++)
				{
					if (z >= boardHeightInGridUnits)
					{
						continue;
					}

					pathFinder.setMap(x, z, true);
				}
			}
		}

		// Expansions with no user expansion, or an incomplete one, are marked like item
		// footprints.
		for (Object object : GameContext.instance().expansions.values())
		{
			Expansion expansion = (Expansion)object;

			UserExpansion userExpansion = userExpansion(expansion.id);

			if (userExpansion == null || !userExpansion.isComplete())
			{
				int worldXToExpansionInGridUnits = (expansion.x + expansion.width) / gridSize;
				int worldZToExpansionInGridUnits = (expansion.z + expansion.height) / gridSize;

				// An expansion that reaches past the map in either direction is skipped entirely,
				// not clipped.
				if (worldXToExpansionInGridUnits <= boardWidthInGridUnits && worldZToExpansionInGridUnits <= boardHeightInGridUnits)
				{
					int worldXFromExpansionInGridUnits = expansion.x / gridSize;
					int worldZFromExpansionInGridUnits = expansion.z / gridSize;

					for (int x = worldXFromExpansionInGridUnits; x < worldXToExpansionInGridUnits; x++)
					{
						if (x >= boardWidthInGridUnits)
						{
							continue;
						}

						for (int z = worldZFromExpansionInGridUnits; z < worldZToExpansionInGridUnits; z++)
						{
							if (z >= boardHeightInGridUnits)
							{
								continue;
							}

							pathFinder.setMap(x, z, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Tells the board that no avatar is on any spot
	 */
	public void emptyAvatarLocations()
	{
		avatarLocations.clear();
	}

	/**
	 * The point is in grid units and is scaled by SERVER_POINTS_PER_CELL to a one-cell rectangle
	 * in server points. It must lie inside the bounding box and touch no locked expansion.
	 */
	public boolean isPointOnBoard(Vertex point)
	{
		boolean retVal = false;
		Rect itemRect = new Rect(point.x * Vertex.SERVER_POINTS_PER_CELL, point.z * Vertex.SERVER_POINTS_PER_CELL, Vertex.SERVER_POINTS_PER_CELL, Vertex.SERVER_POINTS_PER_CELL);
		Rect bbox = this.boundingBox();

		if (rectContainsRect(bbox, itemRect))
		{
			retVal = true;

			// With no expansions map, only the bounding-box test decides the result.
			if (GameContext.instance().expansions != null)
			{
				for (String key : GameContext.instance().expansions.keySet())
				{
					Expansion expansion = (Expansion)GameContext.instance().expansions.get(key);

					UserExpansion userExpansion = userExpansion(expansion.id);

					if ((userExpansion == null || !userExpansion.isComplete()) && rectIntersectsRect(itemRect, expansion.rect()))
					{
						retVal = false;
						break;
					}
				}
			}
		}

		return retVal;
	}

	public void avatarLeavePoint(Vertex point)
	{
		// The key truncates both coordinates, e.g. (3.7, 5) becomes "3x5", so occupy and leave
		// must build it the same way. A set holds each key once, so occupying twice and leaving
		// once frees the point.
		String pointKey = new StringBuilder().append((int)point.x).append("x").append((int)point.z).toString();

		avatarLocations.remove(pointKey);
	}

	public void avatarOccupyPoint(Vertex point)
	{
		String pointKey = new StringBuilder().append((int)point.x).append("x").append((int)point.z).toString();

		avatarLocations.add(pointKey);
	}

	public boolean isPointFreeToVisitForAvatar(Vertex point)
	{
		String pointKey = new StringBuilder().append((int)point.x).append("x").append((int)point.z).toString();

		// A point is free only when it is on the board, no cell stands there and no avatar is
		// recorded on it.
		return isPointOnBoard(point) && getCell(point) == null && !avatarLocations.contains(pointKey);
	}

	/**
	 * Checks grid points just outside a three-unit square that starts at the cell's grid origin.
	 * For each offset p from 0 to 2, the sides are tried in order. Example: a level-1 cell at 240,
	 * 360 tries (2, 2) first, and at a level above 1 it tries (2, 6) first.
	 */
	public Vertex pointAroundAttraction(Cell cell)
	{
		Vertex point = null;

		// Above habitat level 1, only the side beyond z and the side beyond x are searched.
		if (cell.currentHabitatLevel() > 1)
		{
			for (int p = 0; p < 3; p++)
			{
				point = Vertex.make(cell.x / 120 + p, 0, cell.z / 120 + 3);

				if (isPointFreeToVisitForAvatar(point))
				{
					return point;
				}

				point = Vertex.make(cell.x / 120 + 3, 0, cell.z / 120 + p);

				if (isPointFreeToVisitForAvatar(point))
				{
					return point;
				}
			}
		}
		else
		{
			for (int p = 0; p < 3; p++)
			{
				// try each of the four sides around the attraction in turn
				point = Vertex.make(cell.x / 120 + p, 0, cell.z / 120 - 1);
                
				if (isPointFreeToVisitForAvatar(point))
				{
					return point;
				}
                
				point = Vertex.make(cell.x / 120 + p, 0, cell.z / 120 + 3);

				if (isPointFreeToVisitForAvatar(point))
				{
					return point;
				}
                
				point = Vertex.make(cell.x / 120 - 1, 0, cell.z / 120 + p);
                
				if (isPointFreeToVisitForAvatar(point))
				{
					return point;
				}

				point = Vertex.make(cell.x / 120 + 3, 0, cell.z / 120 + p);

				if (isPointFreeToVisitForAvatar(point))
				{
					return point;
				}
			}
		}

		// (-1, 0, -1) is returned when no neighbouring point is free.
		point = Vertex.make(-1, 0, -1);

		return point;
	}

	/**
	 * These setters forward the string to the registered feature rather than storing it in this
	 * board's fields.
	 */
	public void setSerializedWallx(String s)
	{
		((WallFeature)boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE)).setSerializedWallx(s);
	}
	public void setSerializedWallz(String s)
	{
		((WallFeature)boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE)).setSerializedWallz(s);
	}
	public void setSerializedGroundTiles(String s)
	{
		((GroundFeature)boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE)).setSerializedGroundTiles(s);
	}
	public void setSerializedBlockExpandedGroundTiles(String s)
	{
		((GroundFeature)boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE)).setSerializedBlockExpandedGroundTiles(s);
	}

	@Override
	public void reconstructScene()
	{
		// Marks the ground view dirty and refreshes it before the base scene rebuild; it acts on
		// the current context's board.
		GroundFeature gf = (GroundFeature)currentBoard().boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
		if (gf.ground() != null)
		{
			gf.ground().associatedViewDirty = true;
			gf.ground().refreshView();
		}
		
		super.reconstructScene();
	}
}
