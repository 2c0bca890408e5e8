/*
 * Builds the 3D surroundings of a land model: a ground plane, fixed sidewalk and grass models, and
 * billboards for cars, foliage, fences and brick walls. refresh() is the rebuild path. It frees
 * every primitive and nulls the fields, then calls billboards(), models() and grassPrimitive(),
 * each of which builds only when its field is null. Sizes come from board or bounding-box
 * dimensions divided by 120. Car and foliage textures and offsets come from a 32-bit rolling hash
 * with no random input, so the same board gives the same layout. dealloc() frees these primitives
 * before the base teardown.
 */
package com.belratix.app.view;

import com.belratix.animal.model.Land;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

public class LandDriveStar extends DriveStar {

  public LandDriveStar(Land model) {
    super(model);
    GLWrapper.SetClearColor(110, 110, 110);
    DriveScene.instance().drawBorder = false;
    // Builds all primitives at construction, after the clear colour and border flag are set.
    refresh();
  }

  protected ArrayList<BillboardPrimitive> billboards;
  protected ArrayList<ModelPrimitive> models;
  protected ModelPrimitive grassPrimitive;
  /**
   * Bounding-box size, in units of 120, that the current ground plane was built for;
   * grassPrimitive() rebuilds the plane when either value changes.
   */
  public int currentWidth, currentHeight;

  /**
   * Frees each owned primitive and sets its field to null. The null fields are what make the lazy
   * builders create new primitives on the next refresh. Billboards are released from their owner
   * before they are deallocated.
   */
  private void removeBillboards() {
    if (grassPrimitive != null) {
      grassPrimitive.dealloc();
      grassPrimitive = null;
    }

    if (billboards != null) {
      for (BillboardPrimitive billboard : billboards) {
        billboard.ownerRelease();
        billboard.dealloc();
      }
      billboards = null;
    }

    if (models != null) {
      for (ModelPrimitive model : models) {
        model.dealloc();
      }
      models = null;
    }
  }

  @Override
  public void dealloc() {
    // Frees the primitives this subclass created before the base class teardown runs.
    removeBillboards();
    super.dealloc();
  }

  public Land land() {
    return (Land) model;
  }

  /**
   * Rebuilds the ground plane when none exists or when the size in units of 120 changes. The (int)
   * cast applies before the integer division, so a 960x600 box gives 8x5, and 959 wide gives 7.
   */
  protected ModelPrimitive grassPrimitive() {
    Rect bbbox = BoardManager.instance().allowedBoundingBox();
    int w = (int) bbbox.width / 120, h = (int) bbbox.height / 120;

    if (grassPrimitive == null || currentWidth != w || currentHeight != h) {
      grassPrimitive = new ModelPrimitive("ground.obj");
      grassPrimitive.owner = this;
      currentWidth = w;
      currentHeight = h;
      resize();
    }

    return grassPrimitive;
  }

  @Override
  public void refresh() {
    removeBillboards();
    billboards();
    models();
    grassPrimitive();
  }

  /**
   * Placement is fixed at 39.5 with scale 80 and does not use currentWidth or currentHeight.
   */
  protected void resize() {
    grassPrimitive.setPosition(Vertex.make(  39.5f, -0.02f, 39.5f ) );
    
    grassPrimitive.setScale(80f);
    grassPrimitive.setTextureScale(8);
    grassPrimitive.setTextureFile("grass.s8i");
  }

  /**
   * Values 0 to 3 for carNumber select a texture; any other value leaves the texture unset. Needs
   * billboards to be non-null, which holds only inside billboards().
   */
  protected void addCarDecoration(Vertex position, int carNumber) {
    BillboardPrimitive billboardPrimitive = new BillboardPrimitive(this);

    billboardPrimitive.setLayer(100);
    billboardPrimitive.setPosition(position);
    billboardPrimitive.setOffset(Vertex.make(-0.57f, 0.f, -0.57f));
    billboardPrimitive.width = 3.0f;
    billboardPrimitive.height = 2.9f;
    switch (carNumber) {
      case 0:
        billboardPrimitive.setTextureFile("cars1.s8i");
        break;
      case 1:
        billboardPrimitive.setTextureFile("cars3.s8i");
        break;
      case 2:
        billboardPrimitive.setTextureFile("cars2.s8i");
        break;
      case 3:
        billboardPrimitive.setTextureFile("cars4.s8i");
        break;
    }

    billboards.add(billboardPrimitive);
  }

  /**
   * Adds a unit-sized foliage billboard; values 0 to 5 for tree select rock, shrub or tree
   * textures, matching the hash % 6 range used by the caller.
   */
  protected void addFoliageDecoration(Vertex position, int tree) {
    BillboardPrimitive billboardPrimitive = new BillboardPrimitive(this);

    billboardPrimitive.setLayer(103);
    billboardPrimitive.setPosition(position);
    billboardPrimitive.setOffset(Vertex.make(0.f, 0.f, 0));
    billboardPrimitive.width = 1.f;
    billboardPrimitive.height = 1.f;
    switch (tree) {
      case 0:
        billboardPrimitive.setTextureFile("rock.s8i");
        break;
      case 1:
        billboardPrimitive.setTextureFile("rock2.s8i");
        break;
      case 2:
        billboardPrimitive.setTextureFile("shrub.s8i");
        break;
      case 3:
        billboardPrimitive.setTextureFile("shrub2.s8i");
        break;
      case 4:
        billboardPrimitive.setTextureFile("tree1.s8i");
        break;
      case 5:
        billboardPrimitive.setTextureFile("tree2.s8i");
        break;
    }
    billboards.add(billboardPrimitive);
  }

  /**
   * Built once per refresh: two sidewalk models and three extra grass planes.
   */
  protected ArrayList<ModelPrimitive> models() {
    if (models == null) {
      models = new ArrayList<ModelPrimitive>();

      ModelPrimitive roadPrimitive = new ModelPrimitive("ZooSideWalk.obj");
      roadPrimitive.owner = this;
      roadPrimitive.setPosition(Vertex.make( -1.5f, 0.04f,-1.5f));
      roadPrimitive.setScale( 5.0f  );
      roadPrimitive.setTextureFile("ZooSideWalk.s8i");
      models.add(roadPrimitive);  
      
      
      ModelPrimitive roadPrimitive2 = new ModelPrimitive("ZooSideWalk.obj");
      roadPrimitive2.owner = this;
      roadPrimitive2.setPosition(Vertex.make( -7.0f, 0.04f,-8.3f));
      roadPrimitive2.setScale( 5.0f  );
      roadPrimitive2.setTextureFile("ZooSideWalk.s8i");
      models.add(roadPrimitive2);  
 
      
      // Each index pair shifts a grass plane by GRID_SIZE/1.7 (about 47.06) in x, in z, or in
      // both. For i=0, x = 0.5 - 47.06 = -46.56 and z = -0.8.
      float[] translateX = {1.0f, 0.0f, 1.0f};
      float[] translateZ = {0.0f, 1.0f, 1.0f};
      for (int i = 0; i < translateX.length; i++) {
        // grass plane
        ModelPrimitive grassPrimitive = new ModelPrimitive("ground.obj");
        grassPrimitive.owner = this;
        int GRID_SIZE = 80;
        grassPrimitive.setPosition( Vertex.make(0.5f - GRID_SIZE/1.7f * translateX[i], 0.02f, -0.8f - GRID_SIZE/1.7f * translateZ[i]));
        grassPrimitive.setScale(GRID_SIZE);
        grassPrimitive.setTextureScale(8);
        grassPrimitive.setTextureFile("grass.s8i");
        grassPrimitive.setOffset(Vertex.make(0, 0, 0));
        models.add(grassPrimitive);
      }
    }

    return models;
  }

  protected ArrayList<BillboardPrimitive> billboards() {
    if (billboards == null) {
      billboards = new ArrayList<BillboardPrimitive>();
      
      // Board dimensions in units of 120 drive the car, foliage, fence and wall loops.
      int w = Board.currentBoard().width / 120;
      int h = Board.currentBoard().height / 120;
      
      int carMaxX = w*2;
      int carMaxY = h*2;
      
      Vertex position = Vertex.make(0, 0, 0);
      
//Add the car
      long hash = 0; 
      // The hash advances on every grid step, including skipped ones, so changing the bounds or
      // steps changes which texture each car gets.
      for( int i = -28; i < 100; i += 4 ){
        for( int j = -34; j < 100; j += 5 ){
          
          // 32-bit unsigned hash step
          hash = ( hash << 5 ) - hash + i + j;
          // Masking keeps hash a non-negative value below 2^32, so hash % 4 and, later, % 6 and %
          // 10 are never negative. The first step gives -62, which masks to 4294967234.
          hash = hash & 0xFFFFFFFFL;
          
          // The three filters keep only points with i in {-4, 0, 4, ...} and j in {-4, 1, 6, ...}
          // where i or j equals -4, limited to i < 2w and j < 2h.
          if(i >= carMaxX || j >= carMaxY)
            continue;
          if(i >= -2 && j >= -2)
            continue;
          if(i < -5 || j < -4)
            continue;
          
          addCarDecoration( position.setAndReturn( i, 0, j ), (int)(hash%4) );
        }
      }
      
      int[] lcgParams = { 29, 3 };
      boolean[] patterns = { true, false, true, true, false, true, true };

      int i, j;
      hash = 0;
      
      // Walks odd coordinates up to twice the board size. The inner block up to w+1 by h+1 is
      // skipped, so foliage lands only in the outer band.
      for(i = 1; i < w*2; i += 2){
        for(j = 1; j < h*2; j += 2){
          
          // p picks a slot in the seven-entry pattern. For example, i=3 and j=1 give p=90, and 90
          // % 7 = 6 selects patterns[6], which is true, so foliage is placed.
          int p = lcgParams[0] * i + lcgParams[1] * j;
          hash = (((hash << 5 ) - hash) + j * h*2 + i) & 0xFFFFFFFFL;
          
          if(i <= w+1 && j <= h+1)
            continue;
          
          if(patterns[p % patterns.length]){
            int ind = (int)(hash % 6);
            
            // hash % 10 (0 to 9) maps to an offset from -0.2 to 0.7. X and Y get the same value,
            // so the shift runs along the diagonal.
            float distortionX = ((hash % 10) - 5)/10.f + 0.3f;
            float distortionY = ((hash % 10) - 5)/10.f + 0.3f;
            
            addFoliageDecoration( position.setAndReturn( i + distortionX, 0, j + distortionY), ind );
          }
        }
      }

//Add the fences
      for (i = w-1; i >= 0; i--) {
        Cell cell = GameContext.instance().currentBoard().getCell(position.setAndReturn(i, 0, 0));
        // A fence goes on each cell of the z=0 row unless that cell holds a door wider than it is
        // tall.
        if (cell == null || !cell.getItem().isDoor() ||
            cell.getItem().width < cell.getItem().height) {
          BillboardPrimitive billboardPrimitive = new BillboardPrimitive(this);
          billboardPrimitive.setLayer(100);
          billboardPrimitive.setPosition(position.setAndReturn(i, 0, 0));
          billboardPrimitive.setOffset(position.setAndReturn(0.05f + 0.15f, 0, -0.05f - 0.25f));
          billboardPrimitive.width = 0.65f;
          billboardPrimitive.height = 0.65f;
          billboardPrimitive.setTextureFile("fence2.s8i");
          billboards.add(billboardPrimitive);
        }
      }

      for (i = 0; i < h; i++) {
        Cell cell = GameContext.instance().currentBoard().getCell(position.setAndReturn(0, 0, i));
        // On the x=0 column the gap is left instead for doors taller than they are wide.
        if (cell == null || !cell.getItem().isDoor() ||
            cell.getItem().width >= cell.getItem().height) {
          BillboardPrimitive billboardPrimitive = new BillboardPrimitive(this);
          billboardPrimitive.setLayer(100);
          billboardPrimitive.setPosition(position.setAndReturn(0, 0, i));
          billboardPrimitive.setOffset(position.setAndReturn(-0.05f - 0.25f, 0, 0.05f + 0.15f));
          billboardPrimitive.width = 0.65f;
          billboardPrimitive.height = 0.65f;
          billboardPrimitive.setTextureFile("fence.s8i");
          billboards.add(billboardPrimitive);
        }
      }
      
//Add walls
      final int offset = 1;
      for (i = w-1; i >= 0; i--) {
        Cell cell = GameContext.instance().currentBoard().getCell(position.setAndReturn(i, 0, h-1));
        // Wall bricks along the row z=h-1 skip doors wider than tall. Position and height are both
        // shifted by offset.
        if (cell == null || !cell.getItem().isDoor() ||
            cell.getItem().width <= cell.getItem().height) {
          BillboardPrimitive billboardPrimitive = new BillboardPrimitive(this);
          billboardPrimitive.setLayer(102);
          billboardPrimitive.setPosition(position.setAndReturn(i + offset, 0, h + offset));
          billboardPrimitive.setOffset(position.setAndReturn(0.05f + 0.15f, -0.3f + offset, -0.05f - 0.25f));
          billboardPrimitive.width = 0.65f;
          billboardPrimitive.height = 0.65f;
          billboardPrimitive.setTextureFile("bricks.s8i");
          billboards.add(billboardPrimitive);
        }
      }

      for (i = 0; i < h; i++) {
        Cell cell = GameContext.instance().currentBoard().getCell(position.setAndReturn(w-1, 0, i));
        // The column x=w-1 skips doors taller than wide and uses layer 101, while the far row uses
        // 102.
        if (cell == null || !cell.getItem().isDoor() ||
            cell.getItem().width >= cell.getItem().height) {
          BillboardPrimitive billboardPrimitive = new BillboardPrimitive(this);
          billboardPrimitive.setLayer(101);
          billboardPrimitive.setPosition(position.setAndReturn(w + offset, 0, i+offset));
          billboardPrimitive.setOffset(position.setAndReturn(-0.05f - 0.25f, -0.3f + offset, 0.05f + 0.15f));
          billboardPrimitive.width = 0.65f;
          billboardPrimitive.height = 0.65f;
          billboardPrimitive.setTextureFile("brick2.s8i");
          billboards.add(billboardPrimitive);
        }
      }
    }

    return billboards;
  }
}
