package com.belratix.app.model;

import com.belratix.animal.model.AnimalCell;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * A grid cell that sits on the board, holding a single item
 */
public class Cell extends AnimalCell
{
   /**
    * Constructor for cells with a secondary item and state
    */
	public Cell(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags)
   {
      super(x, z, itemId, secondaryItemId, state, startTime, flags);
   }

   /**
    * Constructor for creating brand new instances of cells
    */
	public Cell(int x, int z, int itemId, int startTime, int flags)
   {
      super(x, z, itemId, startTime, flags);
   }

   /**
    * Constructor for creating brand new instances of cells
    */
	public Cell(int x, int z, int itemId, int startTime)
   {
      super(x, z, itemId, startTime);
   }

   /** Initializes a cell at the given position with the given item.
    */
	public Cell(Vertex position, int itemId)
   {
      super(position, itemId);
   }
}
