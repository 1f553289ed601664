/*
 * Small helpers: direct float buffers for GL, asset streams opened through the renderer's context,
 * and rounding to a number of decimals.
 */
package com.alterex.sokoBall;

import com.alterex.sokoBall.RenderTools.ObjectRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Tools {

	/**
	 * A direct buffer in the platform's byte order, as GL reads it, positioned at 0.
	 */
	public static FloatBuffer makeFloatBuffer(float[] values) {
		// Four bytes a float, so a nine-float triangle takes 36 bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	public static InputStream getInputStreamFromAssetFiles(String fileName) throws IOException {
		return ObjectRenderer.context.getAssets().open(fileName);
	}

	public static float round(float value, int decimals) {
		float factor = (float) Math.pow(10, decimals);
		// round(2.346f, 2) gives Math.round(234.6) = 235, then 235 / 100 = 2.35; Math.round on a
		// float returns an int, so value * factor must fit in int range.
		return Math.round(value * factor) / factor;
	}
}
