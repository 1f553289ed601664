/*
 * Plain serializable holder for one model's material values and geometry arrays, read back as an
 * array with ObjectInputStream. Field names and types form part of the stored format, so changing
 * them breaks loading of the existing resource files. The coordinate arrays have no setters and
 * get their values only through deserialization; the counts are kept separately and are not
 * derived from the arrays.
 */
package com.alterex.sokoBall.ModelTools;

import java.io.Serializable;

/**
 * A model as it is serialized in res/raw: its material, its counts and its coordinate arrays, three
 * floats a vertex and a normal, two a texture coordinate. Texture and normal arrays may be null.
 */
public class SerialModel3d implements Serializable {

	/**
	 * Must match the value in the stored files, or deserialization fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private double ns;
	private double[] ka;
	private double[] kd;
	private double[] ks;
	private double ni;
	private double d;
	private int illum;
	private String map_Kd;
	private int faceCount = 0;
	private int vertexCount = 0;
	private float[] vertexCoords;
	private float[] textureCoords;
	private float[] normalCoords;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getNs() {
		return ns;
	}
	public void setNs(double ns) {
		this.ns = ns;
	}
	public double[] getKa() {
		return ka;
	}
	public void setKa(double[] ka) {
		this.ka = ka;
	}
	public double[] getKd() {
		return kd;
	}
	public void setKd(double[] kd) {
		this.kd = kd;
	}
	public double[] getKs() {
		return ks;
	}
	public void setKs(double[] ks) {
		this.ks = ks;
	}
	public double getNi() {
		return ni;
	}
	public void setNi(double ni) {
		this.ni = ni;
	}
	public double getD() {
		return d;
	}
	public void setD(double d) {
		this.d = d;
	}
	public int getIllum() {
		return illum;
	}
	public void setIllum(int illum) {
		this.illum = illum;
	}
	public String getMap_Kd() {
		return map_Kd;
	}
	public void setMap_Kd(String map_Kd) {
		this.map_Kd = map_Kd;
	}
	public int getFaceCount() {
		return faceCount;
	}
	public void setFaceCount(int faceCount) {
		this.faceCount = faceCount;
	}
	public int getVertexCount() {
		return vertexCount;
	}
	public void setVertexCount(int vertexCount) {
		this.vertexCount = vertexCount;
	}
	/**
	 * The getters hand out the arrays themselves, so a caller changing one changes the model.
	 */
	public float[] getVertexCoords() {
		return vertexCoords;
	}
	public float[] getTextureCoords() {
		return textureCoords;
	}
	public float[] getNormalCoords() {
		return normalCoords;
	}
}
