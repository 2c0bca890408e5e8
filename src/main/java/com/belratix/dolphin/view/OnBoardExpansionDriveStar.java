/*
 * Draws six arrow billboards on the board edge for an on-board expansion model: indexes 0 to 2 on
 * one side and 3 to 5 on the other. refresh builds the arrows from the "onBoardExpansion" drive
 * star data when none exist, sets visibility from the model's shouldShowArrow, and repositions the
 * arrows when the board size divided by 120 changes. The first two arrows stay hidden while the
 * promotion ad billboard shows. refresh sets arrowsVisible and updatePosition reads it; a GL
 * refresh clears it.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;

import java.util.Vector;

public class OnBoardExpansionDriveStar extends DriveStar {
	protected Vector<BillboardPrimitive> arrows = new Vector<BillboardPrimitive>(6);
	protected boolean arrowsVisible = false; //!< Flag used to synchronize visibility. Set during @refresh and used during @updatePosition.

	/**
	 * Starting at -1 means the first refresh sees a size change for any non-negative board size
	 * and places the arrows.
	 */
	protected int currentWidth = -1;
	protected int currentHeight = -1;


	public OnBoardExpansionDriveStar(DriveModel model) {
		super(model);
	}

	public void dealloc() {
		for (BillboardPrimitive bp : arrows) {
			if (bp != null) {
				bp.dealloc();
			}
		}
		arrows.clear();

		super.dealloc();
	}

	// configure internals
	protected void setupArrows() {
		// Frees old arrows before rebuilding. Without drive star data the list stays empty, so the
		// next refresh tries setup again.
		for (BillboardPrimitive bp : arrows) {
			bp.dealloc();
		}
		arrows.clear();

		if (GameContext.instance().driveStarData != null) {
			// common configuration
			StormHashMap itemView = GameContext.instance().driveStarData.getDictionary("onBoardExpansion");
			for (int i = 0; i < 6; i++) {
				// instantiate arrow
				BillboardPrimitive billboard = new BillboardPrimitive(this);
				// Index 0 to 2 gets the south texture, and 3 to 5 the east texture.
				String textureName = itemView.getString((i < 3) ? "southTexture" : "eastTexture");
				billboard.setTextureFile(textureName);

				billboard.width = itemView.getFloat("width");
				billboard.height = itemView.getFloat("height");

				// Arrows start hidden until refresh applies the model's visibility.
				billboard.setHidden(true);
				billboard.setLayer(3);

				arrows.add(billboard);
			}

			arrowsVisible = false;
		}
	}

	protected void updatePosition() {
		// configure current width adn height
		currentWidth = BoardManager.instance().allowedWidth() / 120;
		currentHeight = BoardManager.instance().allowedHeight() / 120;

		// position the arrows
		for (int i = 0; i < this.arrows.size(); i++) {
			BillboardPrimitive arrow = this.arrows.get(i);

			// With a width of 10, indexes 0, 1 and 2 sit at x = 1.0, about 5.44 and about 9.89,
			// and z is the height plus 1.2; the second half mirrors this along z.
			if (i < (arrows.size() / 2)) {
				// north-south arrow
				Vertex p = Vertex.make((i % 3) * currentWidth / 2.25f + 1.0f, 0, currentHeight + 1.2f);
				arrow.setPosition(p);
			} else {
				// east-west arrow
				Vertex p = Vertex.make(currentWidth + 1.2f, 0, (i % 3) * currentHeight / 2.25f + 1.0f);
				arrow.setPosition(p);
			}
		}

		// Shows indexes 2 onward and hides indexes 0 and 1 only while the promotion ad shows.
		if (arrowsVisible) {
			for (BillboardPrimitive bp : arrows) {
				bp.setHidden(arrows.indexOf(bp) < 2 && PromotionAdBillboardModel.instance().shouldShow());
			}
		}
	}

	public void refresh() {
		// do we need to create the arrows?
		if (arrows == null || arrows.isEmpty()) {
			setupArrows();
		}

		boolean shouldBeVisible = ((OnBoardExpansion) getModel()).shouldShowArrow();
		if (shouldBeVisible != arrowsVisible) {
			arrowsVisible = shouldBeVisible;
		}

		// update arrows visibility
		updateArrowsVisibility();

		// reset position if board size changed
		int areaWidth = BoardManager.instance().allowedWidth() / 120;
		int areaHeight = BoardManager.instance().allowedHeight() / 120;
		// Positions are recomputed only when the size differs from the one stored by the last
		// updatePosition.
		if (areaWidth != currentWidth || areaHeight != currentHeight) {
			updatePosition();
		}
	}

	protected void updateArrowsVisibility() {
		for (int i = 0; i < arrows.size(); i++) {
			BillboardPrimitive arrow = arrows.get(i);
			// Each arrow first takes the model's visibility, then indexes 0 and 1 are also hidden
			// while the ad shows, so the ad can hide them but never reveal them.
			arrow.setHidden(((OnBoardExpansion) this.model).shouldShowArrow() == false);

			// if showing promotion ad, do not show the first two south arrows
			if (i < 2) {
				arrow.setHidden(arrow.isHidden() || PromotionAdBillboardModel.instance().shouldShow());
			}
		}
	}

	@Override
	public BillboardPrimitive[] billboardList() {
		// Includes hidden arrows, unlike the overload below.
		return arrows.toArray(new BillboardPrimitive[arrows.size()]);
	}

	@Override
	public int billboardList(BillboardPrimitive[] billboardList) {
		// The base class fills the front of the array and returns the next free index; visible
		// arrows are appended while room remains, and the total count is returned.
		int i = super.billboardList(billboardList);
		if (arrows != null) {
			for (BillboardPrimitive billboard : arrows) {
				if (billboard != null && !billboard.isHidden() && i < billboardList.length)
					billboardList[i++] = billboard;
			}
		}
		return i;
	}

	@Override
	public void billboardClearedByGLRefresh(BillboardPrimitive billboard) {
		// Clearing the flag stops updatePosition from unhiding the arrows until refresh sets it
		// again.
		arrowsVisible = false;
	}
}
