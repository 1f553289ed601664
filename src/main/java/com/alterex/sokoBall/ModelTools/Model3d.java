/*
 * Builds a render-side model from a SerialModel3d by copying its material and count fields and
 * converting its coordinate arrays to FloatBuffers through Tools.makeFloatBuffer. The texture and
 * normal buffers stay null when the source has no such data, so users must check for null before
 * binding them. textureId is held separately from map_Kd and stays 0 until setTextureId is called.
 */
package com.alterex.sokoBall.ModelTools;

import com.alterex.sokoBall.Tools;

import java.nio.FloatBuffer;

public class Model3d extends SerialModel3d {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Static, so the single value is shared by all instances; it starts at 1.
	 */
	public static int mVertexBufferId = 1;			// This is a handle to our vertex buffer object.
	
	private FloatBuffer fbVertex = null;
	private FloatBuffer fbTextureCoords = null;
    private FloatBuffer fbNormalBuffer = null;
    private int textureId = 0;
	
	/**
	 * Only the texture and normal arrays are checked for null; the vertex coordinates are
	 * converted unconditionally.
	 */
	Model3d(SerialModel3d sModel) {
		setName(sModel.getName());									// String name;
		setNs(sModel.getNs());										// double ns;
		setKa(sModel.getKa());										// double[] ka;
		setKd(sModel.getKd());										// double[] kd;
		setKs(sModel.getKs());										// double[] ks;
		setNi(sModel.getNi());										// double ni;
		setD(sModel.getD());										// double d;
		setIllum(sModel.getIllum());								// int illum; 
		setMap_Kd(sModel.getMap_Kd());								// String map_Kd;	
		setFaceCount(sModel.getFaceCount());						// int faceCount = 0;
		setVertexCount(sModel.getVertexCount());					// int vertexCount = 0;
		setFbVertex(Tools.makeFloatBuffer(sModel.getVertexCoords()));
		
		if (sModel.getTextureCoords() != null) {		
			setFbTextureCoords(Tools.makeFloatBuffer(sModel.getTextureCoords()));
		} else {
			setFbTextureCoords(null);			
		}
		if (sModel.getNormalCoords() != null) {			
	        setFbNormalBuffer(Tools.makeFloatBuffer(sModel.getNormalCoords()));
		} else {
			setFbNormalBuffer(null);
		}
	}
	

	public void setFbVertex(FloatBuffer fbVertex) {
		this.fbVertex = fbVertex;
	}
	public FloatBuffer getFbVertex() {
		return fbVertex;
	}
	public void setFbTextureCoords(FloatBuffer fbTextureCoords) {
		this.fbTextureCoords = fbTextureCoords;
	}
	public FloatBuffer getFbTextureCoords() {
		return fbTextureCoords;
	}
	public void setFbNormalBuffer(FloatBuffer fbNormalBuffer) {
		this.fbNormalBuffer = fbNormalBuffer;
	}
	public FloatBuffer getFbNormalBuffer() {
		return fbNormalBuffer;
	}
	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}
	public int getTextureId() {
		return textureId;
	}

}
