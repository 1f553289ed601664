/*
 * Keeps the GL buffer ids of one model: positions with 3 floats per vertex, texture coordinates
 * with 2, and optional normals with 3, each uploaded once as GL_STATIC_DRAW. render binds each
 * buffer to ObjectRenderer's attribute handles, binds the texture, optionally turns on blending,
 * and draws faceCount triangles. changePositionsBuffer rewrites the positions in place, and
 * release deletes the two or three buffers.
 */
package com.alterex.sokoBall.ModelTools;

import android.opengl.GLES20;

import com.alterex.sokoBall.Others.MyLog;
import com.alterex.sokoBall.RenderTools.ObjectRenderer;
import com.alterex.sokoBall.SokoBallActivity;
import com.alterex.sokoBall.Tools;

import java.nio.FloatBuffer;

public class VboModel {
	private static String tag = "[VboModel]";
	/**
	 * Triangle count; render draws faceCount * 3 vertices, so 12 faces give 36.
	 */
	int faceCount;

	int mPositionsBufferIdx;
	int mTexCoordsBufferIdx;
	int mNormalsBufferIdx;

	private final static int BYTES_PER_FLOAT = 4;

	public VboModel(int faceCount, float[] positions, float[] normals, float[] textureCoordinates) throws Exception {
		createModel(faceCount, positions, normals, textureCoordinates);
	}

	private void createModel(int faceCount, float[] positions, float[] normals, float[] textureCoordinates)
			throws Exception {
		try {
			this.faceCount = faceCount;
			FloatBuffer positionsBuffer = Tools.makeFloatBuffer(positions);
			FloatBuffer textureCoordinatesBuffer = Tools.makeFloatBuffer(textureCoordinates);

			// Positions and texture coordinates always get a buffer. A non-empty normals array adds
			// a third.
			int buforCount = 2;

			if (normals != null && normals.length > 0) {
				buforCount++;
			}

			int[] buffers = new int[buforCount];

			GLES20.glGenBuffers(buforCount, buffers, 0);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
			// Size is in bytes: 36 vertices with 3 floats each give 108 floats, or 432 bytes.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, positionsBuffer.capacity() * BYTES_PER_FLOAT, positionsBuffer,
					GLES20.GL_STATIC_DRAW);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, textureCoordinatesBuffer.capacity() * BYTES_PER_FLOAT,
					textureCoordinatesBuffer, GLES20.GL_STATIC_DRAW);

			if (normals != null && normals.length > 0) {
				FloatBuffer normalsBuffer = Tools.makeFloatBuffer(normals);

				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, normalsBuffer.capacity() * BYTES_PER_FLOAT, normalsBuffer,
						GLES20.GL_STATIC_DRAW);

				mNormalsBufferIdx = buffers[2];
				normalsBuffer.limit(0);
			} else {
				// -1 marks a model without normals; render and release both check it.
				mNormalsBufferIdx = -1;
			}

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			mPositionsBufferIdx = buffers[0];
			mTexCoordsBufferIdx = buffers[1];

			positionsBuffer.limit(0);
			textureCoordinatesBuffer.limit(0);
		} catch (Exception e) {
			MyLog.e(tag, e.getMessage(), e);
			throw e;
		}
	}

	public void changePositionsBuffer(float[] newPositions, int usage) {
		FloatBuffer positionsBuffer = Tools.makeFloatBuffer(newPositions);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mPositionsBufferIdx);
		// Data is written from offset 0 into the existing buffer, so by GL rules the new array may
		// be no longer than the original.
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, positionsBuffer.capacity() * BYTES_PER_FLOAT, positionsBuffer);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public void render(int textureId) throws Exception {
		render(textureId, -1, -1);
	}

	public void render(String textureName, boolean assetsPath) throws Exception {
		render(Textures.getTextureId(textureName, assetsPath), -1, -1);
	}

	public void render(String textureName, boolean assetsPath, int sfactor, int dfactor) throws Exception {
		render(Textures.getTextureId(textureName, assetsPath), sfactor, dfactor);
	}

	/**
	 * Blending is switched on only when both factors differ from -1, and switched off again after
	 * the draw.
	 */
	public void render(int textureId, int sfactor, int dfactor) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mPositionsBufferIdx);

		GLES20.glEnableVertexAttribArray(ObjectRenderer.mPositionHandle);
		// With stride and offset 0 the data is tightly packed; each pointer records the buffer
		// bound just before it, which is why every attribute binds its own buffer first.
		SokoBallActivity.mGlEs20.glVertexAttribPointer(ObjectRenderer.mPositionHandle,
				3,
				GLES20.GL_FLOAT,
				false,
				0,
				0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordsBufferIdx);

		GLES20.glEnableVertexAttribArray(ObjectRenderer.mTextureCoordinateHandle);
		SokoBallActivity.mGlEs20.glVertexAttribPointer(ObjectRenderer.mTextureCoordinateHandle,
				2,
				GLES20.GL_FLOAT,
				false,
				0,
				0);

		if (mNormalsBufferIdx != -1) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mNormalsBufferIdx);

			GLES20.glEnableVertexAttribArray(ObjectRenderer.mNormalHandle);
			SokoBallActivity.mGlEs20.glVertexAttribPointer(ObjectRenderer.mNormalHandle,
					3,
					GLES20.GL_FLOAT,
					false,
					0,
					0);
		}

		if (sfactor != -1 && dfactor != -1) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(sfactor, dfactor);
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		// Unbinding here is safe because the attribute pointers already hold their buffers.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, faceCount * 3);


		if (sfactor != -1 && dfactor != -1) {
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}

	public void release() {
		// Deletes whichever two or three buffers createModel made; the order does not matter to
		// glDeleteBuffers.
		if (mNormalsBufferIdx != -1) {
			int[] buffers = { mPositionsBufferIdx, mNormalsBufferIdx, mTexCoordsBufferIdx };
			GLES20.glDeleteBuffers(buffers.length, buffers, 0);
		} else {
			int[] buffers = { mPositionsBufferIdx, mTexCoordsBufferIdx };
			GLES20.glDeleteBuffers(buffers.length, buffers, 0);
		}
	}
}
