package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.Vertex;

/** A player action waiting in the action queue: what, where (in cells), with which item, and its extra info. */
public class ActionWrapper {
    public int action;
    public Vertex targetPoint;
    public int itemId;
    /** Action details, e.g. "pen,YES" for collecting a baby. */
    public String info;
    /** How long the action takes in seconds; 0 = the action's usual time. */
    public float time;
    public int itemRotation;
    /** The cell the action waits on (a phantom one while it is not on the board). */
    public Cell cell;

    public ActionWrapper(int action, Vertex targetPoint, int itemId) {
        this(action, targetPoint, itemId, "", 0);
    }

    public ActionWrapper(int action, Vertex targetPoint, int itemId, String info, float time) {
        this.action = action;
        this.targetPoint = Vertex.make(targetPoint);
        this.itemId = itemId;
        this.info = info;
        this.time = time;
    }

    public static ActionWrapper wrapperWithAction(int action, Vertex point, int itemId) {
        return new ActionWrapper(action, point, itemId);
    }

    public Vertex getTargetPoint() {
        return Vertex.make(targetPoint);
    }
}
