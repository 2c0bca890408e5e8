/*
 * Builds and removes the construction-site scenery drawn over the current board's incomplete user
 * expansion. The scenery is a textured ground quad plus cone, blockade, dirt-pile and
 * digging-worker billboards. updateConstructionBillboards fills the inherited billboard list only
 * while it is null. It reads the expansion rectangle, converts it to tile units, and places each
 * piece relative to the corners, edge midpoints and quarter points. removeConstructionBillboards
 * frees the ground after the inherited cleanup, and intersectsWithRay falls back to testing the
 * ground quad when the inherited test misses.
 */
package com.belratix.app.view;

import com.belratix.app.model.Board;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.view.OnBoardBlockExpansionDriveStarBase;

import java.util.Vector;

public class OnBoardBlockExpansionDriveStar extends OnBoardBlockExpansionDriveStarBase{
	
	/**
	 * Ground quad covering the expansion; null until update builds it and again after removal, in
	 * which case ray tests skip it.
	 */
	protected ModelPrimitive ground;
	
	public OnBoardBlockExpansionDriveStar(DriveModel model_) {
		super(model_);
	}
	
	@Override
	public void  addConstructionBillboard(Vertex pos, Vertex offset, String textureFile, boolean horizontalFlip )
	{
		// Delegates with scale 1, giving a unit-sized billboard.
		addConstructionBillboard(pos, offset, textureFile, horizontalFlip, 1 );
	}
	
	public void  addConstructionBillboard(Vertex pos, Vertex offset, String textureFile, boolean horizontalFlip , int scale)
	{
		BillboardPrimitive billboard = new BillboardPrimitive(this);
		billboard.setLayer(100);
		billboard.setPosition(pos);
		billboard.setOffset(offset);
		// Scale sets both dimensions, so the workers' scale 2 gives a 2 by 2 billboard.
		billboard.width = scale;
		billboard.height  = scale;
		billboard.setTextureFile(textureFile);
		billboard.horizontalFlip = horizontalFlip ;
		constructionBillboards.add(billboard);
	}
	@Override
	public void updateConstructionBillboards()
	{
		// Built only once per non-null list; if no expansion exists, the list stays empty and
		// later calls do nothing until it is nulled again.
		if(constructionBillboards == null)
		{
			constructionBillboards = new Vector <BillboardPrimitive>(20);
			UserExpansion expansion = Board.currentBoard().incompleteUserExpansion();
			if(expansion != null)
			{
				// Integer division by 120 converts to tile units and truncates, e.g. a width of
				// 600 or 650 both give ew = 5.
				int x = expansion.expansion().x / 120;
				int z = expansion.expansion().z / 120;
				int ew = expansion.expansion().width / 120;
				int eh = expansion.expansion().height / 120;
				
				// Two triangles, 0-1-2 and 3-1-2, with slots 4 and 5 sharing the vertex objects of
				// 1 and 2. The u,v values equal x,z, so texture coordinates count tiles.
				InterleavedVertex v[] = new InterleavedVertex[6];
				for(int i = 0; i < v.length ; i++)
				{
					v[i] = new InterleavedVertex();
				}
				//top left is 0,0 top right is ew,0 bottom left 0,eh bottom right ew,eh.
				v[0].x = 0; v[0].y = 0;  v[0].z = 0; v[0].u = 0; v[0].v = 0;
				v[1].x = ew; v[1].y = 0; v[1].z = 0; v[1].u = ew; v[1].v = 0;
				v[2].x = 0; v[2].y = 0; v[2].z = eh; v[2].u = 0; v[2].v = eh;
				
				v[3].x = ew; v[3].y = 0; v[3].z = eh; v[3].u = ew; v[3].v = eh;
				v[4] = v[1];
				v[5] = v[2];
				
				// An existing ground is reused, but its owner, offset, texture and position are
				// still reset below.
				if(ground == null)
					ground = new ModelPrimitive(v, 6, "construction_ground" );
				ground.setOwner(this);

				// Shifts the quad by half a unit on x and z.
				ground.setOffset( Vertex.make(-0.5f, 0, -0.5f));
				ground.setTextureFile("construction-groundloop.s8i");
				ground.setPosition(Vertex.make(x, 0.01f,z));
				
				
				// Corner cones; offsets of 0.25 and -0.9 pull each one inward from its edge.
				addConstructionBillboard(Vertex.make(x, 0.01f,z) , Vertex.make(0.25f,0,0.25f), "construction_cone.s8i", false);
				
				addConstructionBillboard(Vertex.make(x + ew, 0.01f,z) , Vertex.make(-0.9f,0,0.25f), "construction_cone.s8i", false);
				addConstructionBillboard(Vertex.make(x, 0.01f,z + eh) , Vertex.make(0.25f,0,-0.9f), "construction_cone.s8i", false);
				addConstructionBillboard(Vertex.make(x + ew, 0.01f,z + eh) , Vertex.make(-0.9f,0,-0.9f),"construction_cone.s8i", false);

				
				// Edge midpoints use integer halves, e.g. ew = 5 gives x + 2.
				addConstructionBillboard(Vertex.make(x + ew/2 , 0.01f,z) , Vertex.make(0,0,0.25f),"construction_cone.s8i", true);
				addConstructionBillboard(Vertex.make(x, 0.01f,z + eh/2) , Vertex.make(0.25f,0,0),"construction_cone.s8i",false);
				addConstructionBillboard(Vertex.make(x + ew, 0.01f,z + eh/2) , Vertex.make(-0.9f,0,0),"construction_cone.s8i",false);
				addConstructionBillboard(Vertex.make(x + ew/2 , 0.01f,z + eh) , Vertex.make(0,0,-0.9f),"construction_cone.s8i",true);
				
				
				//Add blockades
				
				
				addConstructionBillboard(Vertex.make(x + ew/4 , 0.01f,z) , Vertex.make(0.8f,0,0.25f), "construction_blockade.s8i", true  );
				// Quarter points truncate too: with eh = 5, eh/4 = 1 and 3*eh/4 = 15/4 = 3.
				addConstructionBillboard(Vertex.make(x, 0.01f,z + eh/4) , Vertex.make(0.25f,0,0.8f), "construction_blockade.s8i", false );
				addConstructionBillboard(Vertex.make(x, 0.01f,z +3* eh/4) , Vertex.make(0.25f,0,-0.3f), "construction_blockade.s8i",false );
				addConstructionBillboard(Vertex.make(x + ew/4 , 0.01f,z + eh) , Vertex.make(0.8f,0,-0.9f),"construction_blockade.s8i", true  );
				
				addConstructionBillboard(Vertex.make(x + 3*ew/4 , 0.01f,z ), Vertex.make(-0.3f,0,0.25f),"construction_blockade.s8i", true  );				
				addConstructionBillboard(Vertex.make(x + ew, 0.01f,z + eh/4) , Vertex.make(-0.9f,0,0.8f),"construction_blockade.s8i", false  );
				addConstructionBillboard(Vertex.make(x + ew, 0.01f,z + 3*eh/4) , Vertex.make(-0.9f,0,-0.3f),"construction_blockade.s8i",false  );
				addConstructionBillboard(Vertex.make(x + 3*ew/4 , 0.01f,z + eh) , Vertex.make(-0.3f,0,-0.9f), "construction_blockade.s8i", true  );
					
				//small piles of dirt
				addConstructionBillboard(Vertex.make(x + 5 , 0.01f,z + 2) , Vertex.make(0.2f,0,0.0f), "construction_dirt_pile.s8i", true );
				// Dirt piles use fixed tile offsets from the expansion's origin, independent of
				// its size.
				addConstructionBillboard(Vertex.make(x + 2, 0.01f,z + 4) , Vertex.make(0,0,0.6f), "construction_dirt_pile.s8i" , false);
				addConstructionBillboard(Vertex.make(x + 3, 0.01f,z + 2) , Vertex.make(0.2f,0,0.0f), "construction_dirt_pile.s8i", true );
				
				
				
				
				//construction workers
				
				addConstructionBillboard(Vertex.make(x + 1, 0.01f,z + 2), Vertex.make(0.2f,0,0.2f) , "construction_digging_dog.s8i", true, 2);
							
				// Both workers pass scale 2 through the five-argument overload.
				addConstructionBillboard(Vertex.make(x + 4, 0.01f,z + 4), Vertex.make(0f,0,-0.2f) , "construction_digging_dog.s8i", false, 2 );
				
			}
		}		
	}
	@Override 
	public void removeConstructionBillboards()
	{
		// Inherited billboard cleanup runs before the ground is released.
		super.removeConstructionBillboards();
		if(ground != null)
		{
			ground.ownerRelease();
			ground.dealloc();
			// Nulling lets the next update rebuild the ground and keeps intersectsWithRay from
			// using a deallocated model.
			ground = null;
		}
		
	}
	@Override
	public boolean intersectsWithRay(Line ray, Vertex intersection) {
		
		// A billboard hit wins; the ground model is tested only after a miss, at its own position.
		if(super.intersectsWithRay(ray, intersection))
			return true;
		if(ground != null)
		{
			Vertex model_pos = ground.getPosition();
			return ground.model3D().intersectedLine(ray, model_pos, intersection);
		}
		return false;
	}

}
