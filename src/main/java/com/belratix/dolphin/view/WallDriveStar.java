package com.belratix.dolphin.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of one wall of the shop: wall x runs along x at z = 0, wall z along z at x = 0, one tile a cell and
 * WALL_HEIGHT cells high; draws the tiles' models and their decorations and finds the tile under a tap.
 */
public class WallDriveStar extends DriveStar {
    static final float WALL_HEIGHT = 2.5f;

    public WallDriveStar(DriveModel model) {
        super(model);
    }

    private Wall wall() {
        return (Wall) model;
    }

    /** True for wall x (of the current board's wall feature). */
    private boolean alongX() {
        Board board = Board.currentBoard();
        WallFeature feature = board == null ? null : (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        return feature == null || feature.wallx() == model;
    }

    /** A point of the wall plane: d cells along the wall, h cells up. */
    private Vertex wallPoint(boolean alongX, float d, float h) {
        return alongX ? Vertex.make(d, h, 0) : Vertex.make(0, h, d);
    }

    /** The index of the wall tile seen at the screen point, or -1 when the point is off the wall. */
    public int wallIntersectionAt(CGPoint point) {
        if (point == null) {
            return -1;
        }
        boolean alongX = alongX();
        DriveScene scene = DriveScene.instance();
        for (int i = 0; i < wall().getWidth(); i++) {
            CGPoint[] q = { scene.screenCoordinatesForVertex(wallPoint(alongX, i, 0)), scene.screenCoordinatesForVertex(wallPoint(alongX, i + 1, 0)),
                    scene.screenCoordinatesForVertex(wallPoint(alongX, i + 1, WALL_HEIGHT)), scene.screenCoordinatesForVertex(wallPoint(alongX, i, WALL_HEIGHT)) };
            if (inside(q, point)) {
                return i;
            }
        }
        return -1;
    }

    /** Point in a convex quad: on the same side of all four edges. */
    private static boolean inside(CGPoint[] q, CGPoint p) {
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            CGPoint a = q[i], b = q[(i + 1) % 4];
            float cross = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            if (s != 0) {
                if (sign != 0 && s != sign) {
                    return false;
                }
                sign = s;
            }
        }
        return true;
    }

    /** Rebuilds the tiles: the wall model with the tile item's texture, the decoration's billboard in front. */
    @Override
    public void refresh() {
        for (Primitive p : new ArrayList<Primitive>(primitives)) {
            p.dealloc();
        }
        boolean alongX = alongX();
        List<Wall.RestaurantWallTile> tiles = wall().tiles();
        for (int i = 0; i < tiles.size(); i++) {
            Item item = Item.loadById(tiles.get(i).itemId);
            if (item != null) {
                ModelPrimitive tile = new ModelPrimitive(alongX ? "wallx.obj" : "wall.obj");
                tile.setOwner(this);
                tile.setTextureFile(FarmDriveStar.frame(item.itemView == null ? null : item.itemView.getArray("textures"), 0));
                tile.setPosition(alongX ? Vertex.make(i, 0, -0.56f) : Vertex.make(-0.56f, 0, i));
            }
            Item decoration = Item.loadById(tiles.get(i).decorationItemId);
            if (decoration != null && decoration.itemView != null) {
                BillboardPrimitive b = new BillboardPrimitive(this);
                b.setLayer(2);
                b.setTextureFile(FarmDriveStar.frame(decoration.itemView.getArray(alongX || !decoration.isDoor() ? "textures" : "zTextures"), alongX ? 0 : 1));
                b.width = decoration.itemView.getFloat("width");
                b.height = decoration.itemView.getFloat("height");
                b.setPosition(wallPoint(alongX, i, 0));
                b.setOffset(alongX ? Vertex.make(0, 0, 0.01f) : Vertex.make(0.01f, 0, 0));
            }
        }
    }
}
