/*
 * Parses a level text file into per-cell grids of ground ids, destination flags and border flags,
 * plus the ball's start and each box's starting position, then tracks the live box positions
 * during play. The setters re-run checkLevelStatus, so isFinished tells whether every box stands
 * on a destination. moveKeyBox skips that check, so finished stays as it was until a setter or
 * checkLevelStatus runs. resetLevel rebuilds the live boxes from the untouched start copies. draw
 * issues GL calls through ObjectRenderer's handles and the camera's view matrix, so it belongs on
 * the render thread after the shader program is set up.
 */
package com.alterex.sokoBall.Level;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alterex.sokoBall.GameEngine;
import com.alterex.sokoBall.ModelTools.StaticVboModels;
import com.alterex.sokoBall.ModelTools.VboModel;
import com.alterex.sokoBall.RenderTools.Camera;
import com.alterex.sokoBall.RenderTools.ObjectRenderer;
import com.alterex.sokoBall.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A board read from assets/levels/<world>/<n>.txt, a character a cell and a line a row: x is the
 * column, z the row. '-' ground, '.' destination, '$' box, '*' box on a destination, '@' the ball's
 * start, '+' the start on a destination, '#' border, a space nothing. Boxes are kept as [x, z].
 */
public class Level {

	private String worldName;
	private String[][] groundIds;
	private boolean[][] destinations;
	private boolean[][] borders;
	private float[] startPos;
	/**
	 * Box positions as read from the file, changed nowhere after the constructor; linked maps keep
	 * ids b1, b2 and on in the order they were read.
	 */
	private Map<String, float[]> startKeyBoxes = new LinkedHashMap<String, float[]>();
	/**
	 * Live positions under the same ids; every array here is a copy, so moving a box never alters
	 * startKeyBoxes.
	 */
	private Map<String, float[]> keyBoxes = new LinkedHashMap<String, float[]>();
	private boolean finished = false;
	/**
	 * Scratch matrix shared by every drawModel call, reset to identity each time before the
	 * translation.
	 */
	private float[] modelMatrix = new float[16];

	public Level(String worldName, int levelNr) throws IOException {
		this.worldName = worldName;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				Tools.getInputStreamFromAssetFiles("levels/" + worldName + "/" + levelNr + ".txt")));
		List<String> rows = new ArrayList<String>();
		int width = 0;
		// First pass keeps all rows and finds the longest, since rows may differ in length: rows
		// "###" and "#@-$.#" give width 6.
		for (String row = reader.readLine(); row != null; row = reader.readLine()) {
			rows.add(row);
			width = Math.max(width, row.length());
		}
		reader.close();

		// Cells past the end of a shorter row keep null and false, so they count as empty: no
		// ground, no destination, no border.
		groundIds = new String[rows.size()][width];
		destinations = new boolean[rows.size()][width];
		borders = new boolean[rows.size()][width];
		int groundCount = 0;
		for (int z = 0; z < rows.size(); z++) {
			for (int x = 0; x < rows.get(z).length(); x++) {
				char cell = rows.get(z).charAt(x);
				borders[z][x] = cell == '#';
				destinations[z][x] = ".*+".indexOf(cell) >= 0;
				if ("-.$*@+".indexOf(cell) >= 0) {
					// Every walkable cell, including those under boxes and the start, gets its own
					// id g1, g2 and on, numbered row by row; cells without ground keep null.
					groundIds[z][x] = "g" + (++groundCount);
				}
				if (cell == '$' || cell == '*') {
					// Box ids count up from b1 in reading order, left to right within a row and
					// rows top to bottom.
					startKeyBoxes.put("b" + (startKeyBoxes.size() + 1), new float[] { x, z });
				}
				if (cell == '@' || cell == '+') {
					// With several start cells the last one read wins; with none, startPos stays
					// null.
					startPos = new float[] { x, z };
				}
			}
		}
		// Fills keyBoxes from the start copies, so a new level begins with its boxes in place and
		// not finished.
		resetLevel();
	}

	public float[] getStartPos() {
		return startPos;
	}

	public int getWidth() {
		// Every row was allocated with the longest width, so row 0 gives it; at least one row is
		// needed.
		return groundIds[0].length;
	}

	public int getDepth() {
		return groundIds.length;
	}

	/**
	 * The id of the ground at the cell of a position [x, y, z], or null where there is none.
	 */
	public String getGroundId(float[] pos) {
		// Rounds to the nearest cell, so x = 2.4 reads column 2 and x = 2.6 column 3; y plays no
		// part.
		int x = Math.round(pos[0]);
		int z = Math.round(pos[2]);
		if (z < 0 || z >= getDepth() || x < 0 || x >= getWidth()) {
			return null;
		}
		return groundIds[z][x];
	}

	/**
	 * The id of the box at the cell of a position [x, y, z], or null where there is none.
	 */
	public String getKeyBoxId(float[] pos) {
		for (Map.Entry<String, float[]> keyBox : keyBoxes.entrySet()) {
			// Compares the box's x and z with the position's x and z, both rounded, so a box
			// mid-slide matches its nearest cell; the first match in id order is returned.
			if (Math.round(keyBox.getValue()[0]) == Math.round(pos[0]) && Math.round(keyBox.getValue()[1]) == Math.round(pos[2])) {
				return keyBox.getKey();
			}
		}
		return null;
	}

	public float[] getKeyBoxPos(String keyBoxId) {
		return keyBoxes.get(keyBoxId);
	}

	/**
	 * Places a box on one axis, 0 for x and 2 for z.
	 */
	public void setKeyBoxPos(String keyBoxId, int axis, float axisPos) {
		// axis / 2 maps an [x, y, z] axis onto the two-slot box array: 0 stays 0 and 2 becomes 1.
		keyBoxes.get(keyBoxId)[axis / 2] = axisPos;
		checkLevelStatus();
	}

	public void setKeyBoxPos(String keyBoxId, float[] keyBoxPos) {
		// Stores a copy, so the caller may reuse its array without moving the box.
		keyBoxes.put(keyBoxId, keyBoxPos.clone());
		checkLevelStatus();
	}

	public void moveKeyBox(String keyBoxId, int axis, float shift) {
		// Same axis mapping as setKeyBoxPos, but finished is not re-checked after a shift.
		keyBoxes.get(keyBoxId)[axis / 2] += shift;
	}

	private boolean isOnDestination(float[] keyBoxPos) {
		// The grids are indexed [z][x] while the box array is [x, z], hence the swapped slots.
		return destinations[Math.round(keyBoxPos[1])][Math.round(keyBoxPos[0])];
	}

	/**
	 * The level is finished when every box stands on a destination.
	 */
	public void checkLevelStatus() {
		// Starts true and ANDs in each box, so a level with no boxes counts as finished.
		finished = true;
		for (float[] keyBoxPos : keyBoxes.values()) {
			finished = finished && isOnDestination(keyBoxPos);
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public void resetLevel() {
		keyBoxes.clear();
		for (Map.Entry<String, float[]> keyBox : startKeyBoxes.entrySet()) {
			keyBoxes.put(keyBox.getKey(), keyBox.getValue().clone());
		}
		// finished is cleared without a check, so it stays false until the next checkLevelStatus.
		finished = false;
	}

	/**
	 * Ground, destinations and the border on the plane model, lowered to y = 0 so that the ball's
	 * shadow, the same plane at its own height, lies over them; boxes on the box model, green on a
	 * destination and red elsewhere.
	 */
	public void draw() throws Exception {
		VboModel plane = StaticVboModels.getVboModel("plane_1x1_h003_clobj");
		// objType 0 draws the tiles in plain texture colour, without lighting.
		GLES20.glUniform1i(ObjectRenderer.mObjType, 0);
		for (int z = 0; z < getDepth(); z++) {
			for (int x = 0; x < getWidth(); x++) {
				if (borders[z][x]) {
					drawModel(plane, x, -0.03f, z, "border.png");
				} else if (destinations[z][x]) {
					drawModel(plane, x, -0.03f, z, "destination.png");
				} else if (groundIds[z][x] != null) {
					drawModel(plane, x, -0.03f, z, "ground.png");
				}
			}
		}

		VboModel box = StaticVboModels.getVboModel("box_clobj");
		// Boxes are lit by their normals while playing and drawn plain in the map view.
		GLES20.glUniform1i(ObjectRenderer.mObjType, GameEngine.equalsStatus(8) ? 0 : 1);
		for (float[] keyBoxPos : keyBoxes.values()) {
			// A box array's second slot is z; every box stands at y = 0.
			drawModel(box, keyBoxPos[0], 0f, keyBoxPos[1], isOnDestination(keyBoxPos) ? "green_box.jpg" : "red_box.jpg");
		}
	}

	private void drawModel(VboModel model, float x, float y, float z, String textureName) throws Exception {
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, x, y, z);
		ObjectRenderer.setMatrices(modelMatrix, Camera.mViewMatrix, ObjectRenderer.mProjectionMatrix);
		// Textures are named by path under the level's world, such as levels/world1/ground.png.
		model.render("levels/" + worldName + "/" + textureName, true);
	}
}
