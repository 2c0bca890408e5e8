/*
 * Drives the scene display of one factory cell through up to three lazily built billboards: the
 * item image, a status badge and a bobbing water icon. On each `refresh()` it sets the frame
 * texture from the cell's frame id, then the status badge (only when the item view sets
 * "usesReady"), then water visibility and the queued tint, and finally runs the superclass
 * refresh. `billboardList()` hands the scene a fixed three-slot array. `selfRefresh()` moves the
 * water icon up and down on each call, and `dealloc()` releases whichever billboards were built.
 */
package com.belratix.animal.view;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

import java.util.List;

public class FactoryDriveStar extends FarmDriveStar {
	/**
	 * Badge states: None hides the badge, and the other states choose the "factoryReady",
	 * "contractReady" or "contractExpired" entry in driveStarData.
	 */
	enum FactoryState {
		FactoryStateNone,
		FactoryStateReady,
		FactoryStateContractReady,
		FactoryStateContractExpired
	}
	
	private FarmBillboardPrimitive billboard;
	private FarmBillboardPrimitive statusBillboard;
	private FarmBillboardPrimitive waterBillboard;
	/**
	 * Set only by `updateStatus`; `statusBillboard()` reads it to pick the badge texture.
	 */
	protected FactoryState state;
	/**
	 * Dead state seen at the previous `updateFrameState`, so the withered texture is applied only
	 * when the cell first turns dead.
	 */
	protected boolean contractExpired = false;
	/**
	 * Index into "textures" shown last, or -1 when the cell is dead or the view has no textures;
	 * `haloTexture` raises -1 to 0.
	 */
	protected int showingFrameId  = -1;
	/**
	 * Last applied water visibility. It starts false, so the water billboard is first built when
	 * water first has to be shown.
	 */
	protected boolean showingWater;
	protected int contractId = -1;
	/**
	 * Bob phase in radians, seeded from the cell's x + z so neighbouring cells bob out of step,
	 * and advanced by 0.5 per `selfRefresh`.
	 */
	private float bounceAnimation;
	
	public FactoryDriveStar(DriveModel iworld) {
		super(iworld);
	}
	
    @Override  
    public void dealloc() {        
		// Each billboard is released and nulled before `super.dealloc()`; a later accessor call
		// would then build a fresh one.
		if (billboard != null) {
			billboard.dealloc();
			billboard = null;
		}
		if (waterBillboard != null) {
			waterBillboard.dealloc();
			waterBillboard = null;
		}
		if (statusBillboard != null) {
			statusBillboard.dealloc();
			statusBillboard = null;
		}

		super.dealloc();        
    }

	@Override
	public FarmBillboardPrimitive billboard() {
		if (billboard == null) {
			billboard = new FarmBillboardPrimitive(this);
			StormHashMap itemView = itemView();
			float offsetX = itemView.getFloat("offsetX");
			float offsetZ = itemView.getFloat("offsetZ");
			billboard.setOffset(Vertex.make(offsetX, 0.0f, offsetZ));
			billboard.width = itemView.getFloat("width"); 
			billboard.height = itemView.getFloat("height"); 
			billboard.priority = 1; 
			billboard.setLayer(100);
		}
		return billboard;
	}
	
	/**
	 * The offset is fixed when the badge is built, but its size and texture are re-read from
	 * driveStarData on every call for the current state; if that entry is missing, the previous
	 * size and texture stay.
	 */
	public FarmBillboardPrimitive statusBillboard() {
		if (statusBillboard == null) {
			statusBillboard = new FarmBillboardPrimitive(this);  
			statusBillboard.setOffset(Vertex.make(itemView().getFloat("readyOffsetX"), 0.0f, itemView().getFloat("readyOffsetZ")));
			statusBillboard.setLayer(100);
			statusBillboard.priority = 2;
		}
		// Both None and Ready fall through to "factoryReady"; None is hidden by `updateStatus`
		// anyway.
		String key = "factoryReady";
		if (state == FactoryState.FactoryStateContractReady)
			key = "contractReady";
		else if (state == FactoryState.FactoryStateContractExpired){
			key = "contractExpired";
		}
		StormHashMap data = (StormHashMap)GameContext.instance().driveStarData.get(key);
		if (data != null) {
			statusBillboard.width = data.getFloat("width"); 
			statusBillboard.height = data.getFloat("height"); 
			statusBillboard.setTextureFile(data.getString("texture"));
		}
		return statusBillboard;
	}

	public FarmBillboardPrimitive waterBillboard() {
		if (waterBillboard == null) {
			waterBillboard = new FarmBillboardPrimitive(this);

			// The "watered" entry is read only at creation, so the water texture and size do not
			// change afterwards.
			StormHashMap data = (StormHashMap)GameContext.instance().driveStarData.get("watered");
			if (data != null) {
				waterBillboard.setOffset(Vertex.make(data.getFloat("offsetX"), 0.0f, data.getFloat("offsetZ")));
				waterBillboard.width = data.getFloat("width"); 
				waterBillboard.height = data.getFloat("height"); 
				waterBillboard.setTextureFile(data.getString("texture"));
			}
			waterBillboard.setLayer(100);
			waterBillboard.priority = 3;

			Cell cell = cell();
			// Example: a cell at x 3, z 4 starts with phase 7.
			bounceAnimation = cell.x + cell.z;
		}
		return waterBillboard;
	}
		
	public void updateStatus() {
		// A non-contract secondary item is always Ready. A contract is ContractReady if it can be
		// harvested, ContractExpired if it can be cleared, and otherwise None.
		FactoryState status = FactoryState.FactoryStateNone;
		
		Cell cell = cell();
		if (cell.getSecondaryItem().isContract()) {
			if (cell.canHarvestContract()) {
				status = FactoryState.FactoryStateContractReady;
			}
			else if (cell.canClearContract()) {
				status = FactoryState.FactoryStateContractExpired;
			}
		}
		else {
			status = FactoryState.FactoryStateReady;
		}

		state = status;
		statusBillboard().setHidden(state == FactoryState.FactoryStateNone || cell.isUnderConstruction() || cell.isBeingBuilt());
	}
	
	@Override
	public StormHashMap itemView() {
		Cell cell = cell();
		// The secondary item's view wins whenever `secondaryItemId` is positive; every key the
		// billboards and status read comes from this map.
		return cell.secondaryItemId > 0 ? cell.getSecondaryItem().itemView : cell.getItem().itemView;
 	}
	
	public void updateFrameState() {
		int frameNumber = -1;
		Cell cell = cell();
		
		// This local shadows the field; the field still holds the previous value for the
		// comparison and is overwritten at the end.
		boolean contractExpired = cell.isDead();
		if (contractExpired) {
			if (contractExpired != this.contractExpired) {
				billboard().setTextureFile(itemView().getString("witheredTexture"));
			}
		}
		else {
			List<?> frameNames = itemView().getArray("textures");
			if (frameNames != null) {
				frameNumber = cell.frameId();
				// An "empty" frame is skipped by moving one ahead unless it is the last name.
				// Example: ["empty","a","b"] with frame 0 shows "a" and records 1.
				if (frameNumber < frameNames.size() - 1 && frameNames.get(frameNumber).toString().equals("empty")) {
					++frameNumber;
				}
				
				billboard().setTextureFile(frameNames.get(frameNumber).toString());
			}	
		}
		
		this.contractExpired = contractExpired;
		// Stays -1 when the cell is dead or has no texture list.
		showingFrameId = frameNumber;
	}

	public boolean showWater() {
		GameActivity gvc = CallCenter.getGameActivity();
		// Water is hidden when the game activity's mode is any of the four listed values.
		return gvc.mode != 10 && gvc.mode != 8 && gvc.mode != 6 && gvc.mode != 9;
	}

	public void updateWaterState() {
 		boolean showWater;
		if (cell().isWatered() && showWater())
			showWater = true;
		else
			showWater = false;
		
		// The water billboard is touched only when visibility changes, which avoids building it
		// while no water is shown.
		if (showingWater != showWater) {
			waterBillboard().setHidden(!showWater);			
			showingWater = showWater;
		}
	}

	
    @Override
    public String haloTexture() {
    	String texture;
    	
    	// A clearable contract uses the withered halo; otherwise the halo uses the same index as
    	// the main frame, and a missing "haloTextures" list gives null.
    	if (cell().canClearContract())
    		texture = itemView().getString("witheredHaloTexture");
    	else {	
       		List<?> names = itemView().getArray("haloTextures");
			if (showingFrameId < 0)
				showingFrameId = 0;
			
			texture = (String)(names == null ? null : names.get(showingFrameId));
    	}
		
		return texture;
    }

	public void refresh() {
		updateFrameState();
		if (itemView().getBoolean("usesReady"))
			updateStatus();
		
		updateWaterState();
		updateColor();

		// Runs last, after all three billboards are updated for this pass.
		super.refresh();
	}

	public void updateColor() {
    	Color color;
    	// Queued cells get a light-green tint at alpha 200, and all other cells get opaque white,
    	// copied into the billboard's color.
    	if (cell().queued)
        	color = new Color(150, 255, 150, 200);
		else
        	color = new Color(255, 255, 255, 255);

        billboard().color.set(color);	
	}
	

	@Override
	public BillboardPrimitive[] billboardList() {
		// The main billboard fills slot 0 whenever it exists. Absent or hidden billboards leave
		// null in their slot, so callers must skip nulls.
		BillboardPrimitive b1 = null, b2 = null, b3 = null;
		if (billboard != null)
			b1 = billboard;

		if (statusBillboard != null && statusBillboard.isHidden() == false)
			b2 = statusBillboard;
		
		if (waterBillboard != null && waterBillboard.isHidden() == false)
			b3 = waterBillboard;
		
		BillboardPrimitive[] list = {b1, b2, b3};
		return list;
	}

	public void selfRefresh() {
		if (waterBillboard != null && waterBillboard.isHidden() == false) {
			// The configured offset is the base, so x and z stay fixed. Example: phase 7 becomes
			// 7.5, and y = 0.1 × cos(7.5) ≈ 0.035.
			Vertex vertex = waterBillboard.originalOffset();
			
			bounceAnimation += 0.5;
			vertex.y =  (float)(Math.cos(bounceAnimation) * 0.1);
			waterBillboard.setOffset(vertex);
		}
	}
}
