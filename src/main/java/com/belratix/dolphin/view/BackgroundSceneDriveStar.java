/*
 * Builds the static background of a board scene from a binary asset file: billboards, 3D
 * billboards, models, a ground plane and grey tints over expansions the board does not own. The
 * constructor sets the draw flags, creates the three primitive lists and only then calls
 * loadFromLocalDrive, because every reader method checks the flags and appends to those lists.
 * loadFromLocalDrive walks the file in a fixed order: library, instances, ground, tints.
 * readObject picks a reader by type tag, each reader decodes a shared Header plus its own fields,
 * and instantiate places and multiplies a prototype into the target list.
 */
package com.belratix.dolphin.view;

import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLStateManager;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.utilities.DataReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BackgroundSceneDriveStar extends DriveStar {
	
	/**
	 * Fields are listed in the order readHeader reads them from the file, except type, which the
	 * calling reader sets and the file does not supply.
	 */
	public static class Header {
		public String name;
		public int lod;
		public int uniqueId;
		public int instanceArray_enabled;
		public int instanceArray_limitToMapWidth;
		public int instanceArray_limitToMapHeight;
		public int instanceArray_count;
		public float instanceArray_stepSizeX;
		public float instanceArray_stepSizeZ;	
		public int anchoredX;
		public int anchoredZ;
		public int sortInFront;
		public float x, y, z;
		public float mapOffsetX, mapOffsetY, mapOffsetZ;
		public int type;
	}
	
	/**
	 * These flags are read only while the file loads, inside the constructor, so changing them
	 * later does not add or remove anything already built.
	 */
	public boolean drawBillboards    = true;
	public boolean draw3dBillboards  = true;
	public boolean drawModels 		  = true;
	
	public BackgroundSceneDriveStar(DriveModel d) {
		super(d);
		
		// If the override of shouldShowBackground returns false under this story check, 3D
		// billboards are kept while flat billboards and models are turned off.
		if(AppBase.ANIMAL_STORY()) {
			if(!shouldShowBackground()) {
				drawBillboards    = false;
				draw3dBillboards   = true;
				drawModels 		  = false;
			}
		}
		
		this.setPosition(Vertex.make(0,0,0));
		
		billboards = new ArrayList<Primitive>();
		billboards3d = new ArrayList<Primitive>();
		models = new ArrayList<Primitive>();
                
        Board board = Board.currentBoard();
        
		// A named background is loaded from "<name>.s8s". Otherwise weather 0 picks the day file
		// and any other value picks the night file.
		if (board.background != null && board.background.length() > 0) {
			String filename = String.format(Locale.ENGLISH, "%s.s8s", board.background);
			this.loadFromLocalDrive(filename);
		}
		else {
            if (board.weather == 0) {
                this.loadFromLocalDrive("backgroundDay.s8s");
            }
            else {
                this.loadFromLocalDrive("backgroundNight.s8s");
            }
		}
	}
	
	public boolean shouldShowBackground() { return true; }
	
	protected List<Primitive> billboards;	
	protected List<Primitive> billboards3d;	
	protected List<Primitive> models;
	
	/**
	 * Each primitive is deallocated before the list is emptied, so the list is left empty and
	 * reusable. After dealloc nulls the lists, these clear methods must not be called.
	 */
	public void clearBillboards() {
		for(Primitive p : billboards) {
			p.dealloc();
		}
		billboards.clear();
	}
	
	public void clearModels() {
		for(Primitive p : models) {
			p.dealloc();
		}
		models.clear();
	}
	
	public void clearBillboard3ds() {
		for(Primitive p : billboards3d) {
			p.dealloc();
		}
		billboards3d.clear();
	}

	/**
	 * Each list is cleared and then nulled before the base dealloc runs.
	 */
	@Override
	public void dealloc() {
		this.clearBillboards();
		this.billboards = null;
		
		this.clearBillboard3ds();
		this.billboards3d = null;

		this.clearModels();
		this.models = null;
		
		super.dealloc();
	}
        
	/**
	 * Refresh does nothing. The contents are fixed once the constructor's load has run.
	 */
	@Override
	public void refresh() {
	}
	
	/**
	 * Each value is read in sequence from the stream, so a change here shifts every later read of
	 * that object and of the whole file.
	 */
	protected void readHeader(Header header, DataReader reader) throws IOException {
		header.name = reader.readLine();
		header.lod = reader.readInt();
		header.uniqueId = reader.readInt();
		header.instanceArray_enabled = reader.readInt();
		header.instanceArray_limitToMapWidth = reader.readInt();
		header.instanceArray_limitToMapHeight = reader.readInt();
		header.instanceArray_count = reader.readInt();
		header.instanceArray_stepSizeX = reader.readFloat();
		header.instanceArray_stepSizeZ = reader.readFloat();
		header.anchoredX = reader.readInt();
		header.anchoredZ = reader.readInt();
		header.sortInFront = reader.readInt();
		header.x = reader.readFloat();
		header.y = reader.readFloat();
		header.z = reader.readFloat();
		header.mapOffsetX = reader.readFloat();
		header.mapOffsetY = reader.readFloat();
		header.mapOffsetZ = reader.readFloat();
	}
    
	/**
	 * The prototype is never stored. A deep copy is placed and either added directly or used as
	 * the template for an array of copies. The caller keeps ownership of obj and deallocates it
	 * afterwards. If deepCopy returns null, nothing is added.
	 */
	protected void instantiate(Primitive obj, Header header, List<Primitive> theArray) {
	    obj = obj.deepCopy();
        if(null != obj) {
            Rect boundingBox = BoardManager.instance().expansionBoundingBox();
            Vertex pos = obj.getPosition();
            // An anchored axis is pinned to the far edge of the expansion bounding box plus the
            // header's map offset. For a box 20 cells wide and mapOffsetX -1, x becomes 19. An
            // unanchored axis keeps the prototype's position.
            if(header.anchoredX == 0) {
            }
            else {
                pos.x = (boundingBox.width /Vertex.SERVER_POINTS_PER_CELL) + header.mapOffsetX;
            }
            
            if(header.anchoredZ == 0) {
            }
            else {
                pos.z = (boundingBox.height /Vertex.SERVER_POINTS_PER_CELL) + header.mapOffsetZ;
            }
            
            obj.setPosition(pos);
            
            // Without instancing the placed copy itself goes into the list and is not deallocated
            // here.
            if(header.instanceArray_enabled == 0) {
            	theArray.add(obj);
            	return;
            }
            
            // Copy i is shifted by i steps from the placed position, and y comes from the header.
            // Example: start x 5, stepSizeX 2, count 3 gives x = 5, 7, 9. With limitToMapWidth set
            // on an 8-cell map, 9 >= 8 fails, so that copy and the template are released and the
            // method returns. The first copy past an edge ends the whole run.
            if(header.instanceArray_count > 0) {
                for(int i=0; i<header.instanceArray_count; i++) {
                    Primitive instance = obj.deepCopy();
                    if(null != instance) {
                    	Vertex vec = Vertex.make(pos);
                    	vec.x += i * header.instanceArray_stepSizeX;
                    	vec.y = header.y;
                    	vec.z += i * header.instanceArray_stepSizeZ;
                        instance.setPosition(vec);
                        
                        boolean canAdd = true;
                        if(header.instanceArray_limitToMapWidth != 0) {
                        	if(instance.getPosition().x >= (boundingBox.width/Vertex.SERVER_POINTS_PER_CELL)) {
                        		canAdd = false;
                        	}
                        }
                        
                        if(header.instanceArray_limitToMapHeight != 0) {
                        	if(instance.getPosition().z >= (boundingBox.height/Vertex.SERVER_POINTS_PER_CELL)) {
                        		canAdd = false;
                        	}
                        }

                        if(!canAdd) {
                        	instance.dealloc();
                        	obj.dealloc();
                        	return;
                        }
                        else {
                        	theArray.add(instance);
                        }
                    }
                }
            }
            // The template is released once every copy is made. A count of zero or less adds
            // nothing.
            obj.dealloc();
        }
	}
	
	/**
	 * Only the text after the last '/' is kept, so "dir/sub/tex.png" becomes "tex.png". A string
	 * with no slash comes back unchanged, and one ending in '/' becomes empty.
	 */
	protected String stringWithPathRemoved(String string)
	{
		int lastPathSlash = string.lastIndexOf('/');
		
		if(-1 != lastPathSlash)
		{
			string = string.substring(lastPathSlash + 1);
		}
		
		return string;
	}
	
	/**
	 * Type tags as they appear at the start of each object record in the file.
	 */
	public static final int BILLBOARD = 0;
	public static final int CUSTOM_BILLBOARD = 1;
	public static final int MODEL_3D = 2;
	public static final int MODEL_PRIMITIVE = 3;

	protected void readBillboard(DataReader reader, boolean shouldInstance) throws IOException
	{
		Header header = new Header();
		header.type = BILLBOARD;
		readHeader(header, reader);
		
		// Texture size is read even when nothing is built, so the stream stays aligned with the
		// next record.
		int textWidth  = reader.readInt();
		int textHeight = reader.readInt();
		if(drawBillboards && shouldInstance) {
	    	BillboardPrimitive billboard = new BillboardPrimitive(this);
	    	
	    	// A sortInFront value of exactly 1 selects layer 101. Any other value selects layer
	    	// 100.
	    	if (header.sortInFront == 1)
	    	{
	    		billboard.setLayer(101);
	    	}
	    	else
	    	{
	    		billboard.setLayer(100);
	    	}
	    	billboard.priority = 0;
	    	billboard.setPosition(Vertex.make(header.x, header.y, header.z));
	    	billboard.setOffset(Vertex.make(0, 0, 0));
	    	
	    	// instantiate works on copies, so the prototype built here is released right after.
	    	this.instantiate(billboard, header, billboards);
	    	
	    	billboard.dealloc();
		}
	}
	
	/**
	 * All fields are read before the build check so that skipped records still consume their
	 * bytes. The offsets from the file are shifted by fixed amounts before use.
	 */
	protected void readCustomBillboard(DataReader reader, boolean shouldInstance) throws IOException
	{
		Header header = new Header();
		header.type = CUSTOM_BILLBOARD;
		readHeader(header, reader);
		
		String texture = reader.readLine();
		float x_offset = reader.readFloat();
		float y_offset = reader.readFloat();
		float z_offset = reader.readFloat();
		x_offset += 0.65f;
		y_offset += 0.5f;
		z_offset += 0.65f;
		float width = reader.readFloat();
		float height = reader.readFloat();
		
		int red = reader.readInt();
		int green = reader.readInt();
		int blue = reader.readInt();
		int alpha = reader.readInt();
		
		int uniqueId = header.uniqueId;
		
		// Ids accepted by isWall, isEntrance or isFlower are built even when flat billboards are
		// turned off. shouldInstance must still be true.
		if((drawBillboards || isWall(uniqueId) || isEntrance(uniqueId) || isFlower(uniqueId)) && shouldInstance ) {
			texture = this.stringWithPathRemoved(texture);
			
	    	BillboardPrimitive billboard = new BillboardPrimitive(this);
	    	
	    	if (header.sortInFront == 1)
	    	{
	    		billboard.setLayer(101);
	    	}
	    	else
	    	{
	    		billboard.setLayer(100);
	    	}
	    	
	    	billboard.priority = 0;
	
	    	billboard.setTextureFile(texture);
	    	billboard.setPosition(Vertex.make(header.x, header.y, header.z));
	    	billboard.setOffset(Vertex.make(x_offset, y_offset, z_offset));
	    	billboard.width = width;
	    	billboard.height = height;
	    	billboard.color.set(red, green, blue, alpha);
	    	
	    	this.instantiate(billboard, header, billboards);
	    	billboard.dealloc();
		}
	}
	
	/**
	 * A sorted value of 1 produces a Billboard3DPrimitive for billboards3d, gated by
	 * draw3dBillboards. Any other value produces a ModelPrimitive for models, gated by drawModels.
	 * Texture and model paths are reduced to bare file names first.
	 */
	public void readModel(DataReader reader, boolean shouldInstance) throws IOException
	{
		Header header = new Header();
		readHeader(header, reader);
		
		String texture = reader.readLine();
		String model = reader.readLine();
		
		float x_offset = reader.readFloat();
		float y_offset = reader.readFloat();
		float z_offset = reader.readFloat();
		
		float scale = reader.readFloat();
		
		int sorted = reader.readInt();
		
		if (shouldInstance)
		{
			texture = this.stringWithPathRemoved(texture);
			model = this.stringWithPathRemoved(model);
		    
			if ( 1 == sorted )
			{
				if (draw3dBillboards)
				{
					header.type = MODEL_3D;
				    Billboard3DPrimitive obj = new Billboard3DPrimitive(this);
				    if (header.sortInFront == 1)
				    {
					    obj.setLayer(101);
				    }
				    else
				    {
					    obj.setLayer(100);
				    }
				    
				    obj.priority = 0;
					
				    Model3D model3d = new Model3D();
				    model3d.loadWithFileName(model);
				    obj.addModel( model3d );
				    
				    obj.setTextureFile(texture);
				    obj.setPosition(Vertex.make(header.x, header.y, header.z));
				    obj.setOffset(Vertex.make(x_offset, y_offset, z_offset));
                    obj.setScale(Vertex.make(scale, scale, scale));
                    
                    this.instantiate(obj, header, billboards3d);
                    obj.dealloc();
				}
			}
			else
			{
				if (drawModels)
				{
					header.type = MODEL_PRIMITIVE;
					ModelPrimitive obj = new ModelPrimitive(model);
					obj.setOwner(this);
                    // Only the ModelPrimitive path has its x and z offsets lowered by 0.5 before
                    // placement.
                    x_offset -= 0.5f;
                    z_offset -= 0.5f;
                    obj.setTextureFile(texture);
                    obj.setPosition(Vertex.make(header.x, header.y, header.z));
                    obj.setOffset(Vertex.make(x_offset, y_offset, z_offset));
                    obj.setScale(scale);
                    
                    this.instantiate(obj, header, models);
                    obj.dealloc();
				}
			}
		}
		
	}
    
	/**
	 * The tag picks the reader, and each reader consumes its whole record. Tags outside 0 to 2 hit
	 * the default branch, which reads nothing more.
	 */
	protected void readObject(DataReader reader, boolean shouldInstance) throws IOException
	{
		int objectType = reader.readInt();
		
		switch (objectType)
		{
			case BILLBOARD:
				readBillboard(reader, shouldInstance);
				break;
			case CUSTOM_BILLBOARD:
				readCustomBillboard(reader, shouldInstance);
				break;
			case MODEL_3D:
				readModel(reader, shouldInstance);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Instance records are the ones that produce scene objects. Library records are read with
	 * shouldInstance false.
	 */
	protected void readAndInstanceObject(DataReader reader) throws IOException
	{
		readObject(reader, true);
	}
    
    /**
     * Holds the area of an expansion block.
     */
    private static class Block {
        public float x;
        public float z;
        public float width;
        public float height;
        
        /**
         * Creates a block.
         */
        public static Block make(float x, float z, float width, float height) {
            Block result = new Block();
            result.x = x;
            result.z = z;
            result.width = width;
            result.height = height;
            return result;
        }
    }
	
	public void loadFromLocalDrive(String filename)
	{
		// try-with-resources closes the asset stream on every path. Any exception, including a
		// missing file or a short read, is logged, and loading stops with whatever was already
		// added kept in the lists.
		try (DataInputStream input = new DataInputStream(CallCenter.getGameActivity().getAssets().open(filename)))
		{
			
			if (input != null)
			{
				DataReader reader = new DataReader(input);
				
				// Signature, version numbers and the packaged flag are read only to advance the
				// stream and are not checked.
				String signature = reader.readLine();
				int majorVersion = reader.readInt();
				int minorVersion = reader.readInt();
				
				int packaged = reader.readInt();

				//Read Library
				int libraryCount = reader.readInt();
				// Library records are parsed but not built, only to move the reader past them.
				for(int i=0; i<libraryCount; i++) {
					this.readObject(reader, false);
				}
				
				//Read Assets
				int instanceCount = reader.readInt();
				for(int i=0; i<instanceCount; i++) {
					this.readAndInstanceObject(reader);
				}
				
				String groundTexture = reader.readLine();
				float uScale = reader.readFloat();
				float vScale = reader.readFloat();
				
				// The ground is sized to the expansion bounding box in cells. Texture repeat is
				// the file's u/v scale times that size, and it is centred at half the width and
				// depth, just below y 0.
				Billboard3DPrimitive obj = new Billboard3DPrimitive(this);
				obj.setLayer(1);
			    Model3D model3d = new Model3D();
                model3d.loadWithFileName("ground.obj");
                obj.addModel( model3d );
                
                groundTexture = this.stringWithPathRemoved(groundTexture);
				obj.setTextureFile(groundTexture);
				
				Rect boundingBox = BoardManager.instance().expansionBoundingBox();
				float scaleX = boundingBox.width/Vertex.SERVER_POINTS_PER_CELL;
				float scaleZ = boundingBox.height/Vertex.SERVER_POINTS_PER_CELL;
				
				obj.setTextureScaleX(uScale*scaleX);
				obj.setTextureScaleY(vScale*scaleZ);
				
				obj.setScale(Vertex.make(scaleX, 1, scaleZ));
				obj.setPosition(Vertex.make(scaleX/2, -0.01f, scaleZ/2));
				
				// The ground is added directly rather than through instantiate, so no copy is
				// made.
				billboards3d.add(obj);
                
                // Tint expansions the current board does not own, on home, foreign and rival boards only.
                GameContext gc = GameContext.instance();
                if (!gc.isCurrentBoardHome() && !gc.isCurrentBoardForeign() && !gc.isCurrentBoardRival()) {
                    return;
                }
                
                for (String key : gc.expansions.keySet()) {
                    Expansion expansion = (Expansion) gc.expansions.get(key);
                    
                    // Expansions the board already has a user record for get no tint.
                    if (Board.currentBoard().userExpansion(expansion.id) != null) {
                        continue;
                    }
                    
                    Block block = Block.make(expansion.x, expansion.z, expansion.width, expansion.height);
                    
                    // If the block does not exist within the current visible board region, then skip it.
                    if (!Board.rectIntersectsRect(boundingBox, new Rect(block.x, block.z, block.width, block.height))) {
                        continue;
                    }
                    
                    // Convert block to OpenGL units.
                    block.x /= Vertex.SERVER_POINTS_PER_CELL;
                    block.z /= Vertex.SERVER_POINTS_PER_CELL;
                    block.width /= Vertex.SERVER_POINTS_PER_CELL;
                    block.height /= Vertex.SERVER_POINTS_PER_CELL;
                    
                    // Create tint object.
                    Billboard3DPrimitive colorObj = new Billboard3DPrimitive(this);
                    // Each tint is a grey ground quad on layer 99, at colour alpha 0x7F (127 of
                    // 255) under alpha blending. It is sized and centred on the block in cells.
                    colorObj.setLayer(99);
                    Model3D colorModel3d = new Model3D();
                    colorModel3d.loadWithFileName("ground.obj");
                    colorObj.addModel(colorModel3d);
                    colorObj.setTextureFile("gray_hq.s8i");
                    colorObj.setTextureScaleX(uScale * block.width);
                    colorObj.setTextureScaleY(vScale * block.height);
                    colorObj.setScale(Vertex.make(block.width, 1, block.height));
                    colorObj.setColor(0xFF, 0xFF, 0xFF);
                    colorObj.setAlpha((short)0x7F);
                    colorObj.blendMode = GLStateManager.BlendMode.BlendAlpha;
                    colorObj.setPosition(Vertex.make(block.x + (block.width/2), 0, block.z + (block.height/2)));
                    
                    billboards3d.add(colorObj);
                }
			}
		}
		catch (Exception e)
		{
			Log.e("Storm8", "BackgroundSceneDriveStar.loadFromLocalDrive failed! File not found.", e);
		}
	}
	
	/**
	 * Like isEntrance and isFlower, this matches fixed id values only when the RootAppBase story
	 * check holds, and otherwise always returns false.
	 */
	private boolean isWall(int uniqueId) {
		return ((uniqueId >= 12 && uniqueId <= 15) && RootAppBase.ZOO2_STORY());
	}
	
	private boolean isEntrance(int uniqueId) {
		return (uniqueId == 7 && RootAppBase.ZOO2_STORY());
	}
	
	private boolean isFlower(int uniqueId) {
		return (uniqueId == 3 && RootAppBase.ZOO2_STORY());
	}
}
