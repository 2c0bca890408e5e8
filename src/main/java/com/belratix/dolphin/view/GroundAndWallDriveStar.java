/*
 * Draws a board cell's ground tile, wall tile or wall decoration: a 3D model primitive for tiles
 * and decoration selection, and a billboard for the decoration's image. refresh runs only while
 * the cursor is attached to this cell, and it updates the position, then the billboard, then the
 * model. Order matters because the decoration branch of the model reads the orientation the
 * billboard step has just cached. The cached item id, wall type and orientation let each step
 * rebuild a primitive or reload a texture only when something changed. At position (0,0) the wall
 * type and orientation come from the touch point currently being processed instead of from the
 * coordinates.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.WallFeatureManager;

import java.util.List;

public class GroundAndWallDriveStar extends FarmDriveStar {

  /**
   * Written by both the model and billboard paths to detect a change of item.
   */
  protected int cachedItemId;
  /**
   * 1 for a wall along the x axis, 2 for one along the z axis, as chosen in updateModelPrimitive.
   */
  protected int cachedWallType;
  /**
   * Decoration orientation set by updateItemBillboard and read by getItemOrientation and the
   * decoration model branch.
   */
  protected int cachedItemOrientation;

  protected ModelPrimitive modelPrimitive;
  protected BillboardPrimitive itemBillboard;

  public GroundAndWallDriveStar(DriveModel model) {
    super(model);
  }

  /**
   * Both primitives are released and nulled before the parent cleanup, so a later itemBillboard()
   * call builds a fresh billboard.
   */
  public void dealloc() {
    if (modelPrimitive != null) {
      modelPrimitive.dealloc();
      modelPrimitive = null;

    }
    if (itemBillboard != null) {
      itemBillboard.dealloc();
      itemBillboard = null;
    }
    super.dealloc();
  }

  public BillboardPrimitive itemBillboard() {
    // Created lazily on layer 2 with the "empty" texture until a decoration supplies one.
    if (itemBillboard == null) {
      itemBillboard = new BillboardPrimitive(this);
      itemBillboard.setLayer(2);
      itemBillboard.setTextureFile("empty");
    }

    return itemBillboard;
  }

  public void updatePosition() {
    Cell cell = this.cell();
    if (cell != null) {
      Vertex point = cell.getPoint();
      // setPosition is called only when the cell point actually differs.
      if (!position.equals(point))
        this.setPosition(point);
    }
  }

  public int getItemOrientation() {
    Cell cell = this.cell();
    // For wall tiles, wall type 1 or 2 maps to orientation 0 or 1; anything else reports the
    // cached decoration orientation.
    if (cell != null && cell.getItem().isWallTile()) {
      return cachedWallType - 1;
    }
    else
      return cachedItemOrientation;
  }

  public String haloTexture() {
    Cell cell = this.cell();
    if (cell == null) {
      return "empty";
    }

    Item item = cell.getItem();
    // Ground tiles use the first "haloTextures" entry; every other case falls back to "empty".
    if (item.isGroundTile()) {
      return item.itemView.getArray("haloTextures").get(0).toString();
    }

    return "empty";
  }

  public void updateModelPrimitive() {
    Cell cell = this.cell();
    if (cell == null) {
      if (modelPrimitive != null) {
        modelPrimitive.setHidden(true);
      }
      return;
    }

    Item item = cell.getItem();
    if (item.isGroundTile()) {
      // The ground model is rebuilt only on first use or when the item changes; its position is
      // refreshed on every call.
      if ((modelPrimitive == null) || (cachedItemId != item.id)) {
        cachedItemId = item.id;

        if (modelPrimitive != null)
          modelPrimitive.dealloc();

        modelPrimitive = new ModelPrimitive("ground.obj");
        modelPrimitive.setOwner(this);
        List<?> textures = item.itemView.getArray("textures");
        if (textures != null && textures.size() > 0) {
          modelPrimitive.setTextureFile(textures.get(0).toString());
        }
      }

      // y = 0.01 puts the ground model just above the y = 0 plane.
      modelPrimitive.setPosition(Vertex.make(position.x, 0.01f, position.z));
      modelPrimitive.setHidden(false);
    }
    else if (AppBase.HAS_WALLS_AND_GROUND()
        && item.isWallTile()) {
      int wallType;

      // at the origin, take the wall type from the current touch point
      if (position.x == 0.0f && position.z == 0.0f) {
        GameInputHandler fih = GameInputHandler.instance();
        CGPoint point = fih.currentlyProcessingScreenTouchPoint;

        wallType = WallFeatureManager.instance()
            .wallTypeForWallIntersection(point);
      }
      else {
        // Away from the origin, the larger coordinate decides: (3,1) gives 1 and (1,3) or (2,2)
        // give 2. The extra clause keeps type 1 along z = 0 when it was already 1.
        if (position.z < position.x || (cachedWallType == 1 && position.z == 0.0f))
          wallType = 1;
        else
          wallType = 2;
      }

      // A change of wall type or item disposes the old model before building the new one.
      if ((modelPrimitive == null) || (wallType != cachedWallType) ||
          (cachedItemId != item.id)) {

        if (modelPrimitive != null)
          modelPrimitive.dealloc();

        cachedWallType = wallType;
        cachedItemId = item.id;

        Board board = Board.currentBoard();
        // Board dimensions are in server points; dividing by points per cell gives the far edge in
        // cells, where walls use the corner or right-side model.
        int boardX = (int)(board.width / Vertex.SERVER_POINTS_PER_CELL);
        int boardZ = (int)(board.height / Vertex.SERVER_POINTS_PER_CELL);

        if (cachedWallType == 1) {
          if (position.z == boardZ)
            // corner wall
            modelPrimitive = new ModelPrimitive("wallix.obj");
          else
            // front wall
            modelPrimitive = new ModelPrimitive("wallx.obj");

        }
        else {
          if (position.x == boardX)
            // right side wall
            modelPrimitive = new ModelPrimitive("walli.obj");
          else
            // left side wall
            modelPrimitive = new ModelPrimitive("wall.obj");
        }
        modelPrimitive.setOwner(this);

        List<?> textures = item.itemView.getArray("textures");
        if (textures != null && textures.size() > 0) {
          modelPrimitive.setTextureFile(textures.get(0).toString());
        }
      }

      // The model is pulled back 0.56 along the axis perpendicular to the wall: z for type 1, x
      // for type 2.
      if (cachedWallType == 1)
        // x-axis
        modelPrimitive.setPosition(Vertex.make(position.x, 0.0f, position.z -
            0.56f));
      else
        // y-axis
        modelPrimitive.setPosition(Vertex.make(position.x - 0.56f,
            0.0f, position.z));

      modelPrimitive.setHidden(false);
    }
    else if (item.isWallDecoration()
        && !CallCenter.getGameActivity().isPlacingWallItems()) {
      // The wall type is derived from the orientation updateItemBillboard cached earlier in the
      // same refresh. This branch is skipped while wall items are being placed.
      int wallType;
      wallType = BoardManager.instance().wallTypeForItemRotation(
          cachedItemOrientation);

      // Unlike the wall-tile branch, a change of item alone does not rebuild this model.
      if ((modelPrimitive == null) || (wallType != cachedWallType)) {

        if (modelPrimitive != null)
          modelPrimitive.dealloc();

        cachedWallType = wallType;

        Board board = Board.currentBoard();
        int boardX = (int)(board.width / Vertex.SERVER_POINTS_PER_CELL);
        int boardZ = (int)(board.height / Vertex.SERVER_POINTS_PER_CELL);

        if (cachedWallType == 1) {
          if (position.z == boardZ)
            // corner wall
            modelPrimitive = new ModelPrimitive("wallix.obj");
          else
            // front wall
            modelPrimitive = new ModelPrimitive("wallx.obj");

        }
        else {
          if (position.x == boardX)
            // right side wall
            modelPrimitive = new ModelPrimitive("walli.obj");
          else
            // left side wall
            modelPrimitive = new ModelPrimitive("wall.obj");
        }

        modelPrimitive.setOwner(this);
        // Decorations use their selection texture, scaled to 1.05 only when such a texture exists.
        List<?> textures = item.itemView.getArray("wallDecorationSelectionTextures");
        if (textures != null && textures.size() > 0) {
          modelPrimitive.setTextureFile(textures.get(0).toString());
          modelPrimitive.setScale(1.05f);
        }
      }

      // y = -0.01 sits just below the wall-tile height of 0.
      if (cachedWallType == 1)
        // x-axis
        modelPrimitive.setPosition(Vertex.make(position.x, -0.01f, position.z -
            0.56f));
      else
        // y-axis
        modelPrimitive.setPosition(Vertex.make(position.x - 0.56f,
            -0.01f, position.z));
      modelPrimitive.setHidden(false);
    }
    else {
      if (modelPrimitive != null) {
        modelPrimitive.setHidden(true);
      }
    }

  }

  /**
   * Shows and configures the billboard only for wall decorations and hides it for other items;
   * with no cell nothing changes.
   */
  public void updateItemBillboard() {
    Cell cell = this.cell();
    if (cell != null) {
      Item item = cell.getItem();
      if (item.isWallDecoration()) {
        itemBillboard().setHidden(false);

        int itemOrientation;
        if (position.x == 0.0f && position.z == 0.0f) {
          // at the origin, take the orientation from the current touch point
          GameInputHandler fih = GameInputHandler.instance();
          CGPoint point = fih.currentlyProcessingScreenTouchPoint;
          int wallType = WallFeatureManager.instance().wallTypeForWallIntersection(point);
          itemOrientation = BoardManager.instance()
              .getItemRotationForWallType(wallType);
        }
        else {
          // Away from the origin, (1,3) gives orientation 1 and (3,1) gives 0. On x = 0 a previous
          // non-zero orientation is kept as 1.
          if (position.z > position.x || (cachedItemOrientation != 0 && position.x == 0.0f))
            itemOrientation = 1;
          else
            itemOrientation = 0;
        }

        // The texture and offset are recomputed only when the item or orientation changed.
        if ((cachedItemId != item.id) || (cachedItemOrientation != itemOrientation)) {
          cachedItemId = item.id;
          cachedItemOrientation = itemOrientation;

          String textureName = null;

          // Doors use textures[0] for orientation 0 and zTextures[0] otherwise. Other decorations
          // index textures by orientation, so orientation 1 with a single-entry list leaves
          // textureName null.
          if (item.isDoor()) {
            if (cachedItemOrientation == 0) {
              List<?> textures = item.itemView.getArray("textures");
              if (textures != null && textures.size() > 0)
                textureName = textures.get(0).toString();
            }
            else {
              // get zTextures
              List<?> textures = item.itemView.getArray("zTextures");
              if (textures != null && textures.size() > 0)
                textureName = textures.get(0).toString();
            }
          }
          else
          {
            List<?> textures = item.itemView.getArray("textures");
            if (textures != null && textures.size() > cachedItemOrientation)
              textureName = textures.get(cachedItemOrientation).toString();
          }


          float offsetX = item.itemView.getFloat("offsetX");
          float offsetZ = item.itemView.getFloat("offsetZ");

          // Items at least 2 tall get a larger pull-back. For example, an offsetX of 0.5 becomes
          // -0.18 at height 2.5 and 0.15 at height 1.
          if (item.itemView.getFloat("height") >= 2.0f) {
            offsetX -= 0.68f;
            offsetZ -= 0.80f;
          }
          else {
            offsetX -= 0.35f;
            offsetZ -= 0.35f;
          }

          // Orientation 1 swaps the x and z offsets; the 0.01 nudge always goes to the component
          // taken from offsetZ.
          if (cachedItemOrientation != 0)
            // y-axis
            itemBillboard().setOffset(Vertex.make(offsetZ + 0.01f, 0.0f, offsetX));
          else
            // x-axis
            itemBillboard().setOffset(Vertex.make(offsetX, 0.0f, offsetZ + 0.01f));

          // With no texture found, the billboard keeps its previous texture and size.
          if (textureName != null) {
            itemBillboard().setTextureFile(textureName);
            itemBillboard().width = item.itemView.getFloat("width");
            itemBillboard.height = item.itemView.getFloat("height");
          }
        }

      }
      else {

        if (itemBillboard != null) {
          itemBillboard.setHidden(true);
        }
      }
    }
  }

  public void refresh() {
    // Local updates happen only for the cell under the cursor; super.refresh runs in every case.
    if (Cursor.instance().getAttachedCell() == this.cell()) {
      this.updatePosition();
      this.updateItemBillboard();
      this.updateModelPrimitive();
    }

    super.refresh();
  }

  @Override
  public BillboardPrimitive[] billboardList() {
    // Reads the field rather than the lazy getter, so the entry is null until itemBillboard() has
    // run.
    return new BillboardPrimitive[] {
      itemBillboard,
    };
  }
}
