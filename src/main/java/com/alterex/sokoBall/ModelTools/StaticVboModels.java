/*
 * Loads 3D models from raw resources holding a serialized SerialModel3d array, uploads the first
 * sub-model into a VboModel, and caches the result by name in a static map shared by every caller.
 * getVboModel resolves the name to a resource id and calls createVboModel once per name, so a null
 * entry marks a load that failed or found no sub-model and is never retried. addModel, removeModel
 * and removeAllModels release a model's GL buffers before its entry is replaced or dropped.
 */
package com.alterex.sokoBall.ModelTools;

import com.alterex.sokoBall.Others.MyLog;
import com.alterex.sokoBall.RenderTools.ObjectRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

public class StaticVboModels
{
	private static String tag = "[StaticVboModels]";
	
	private static Map<String, VboModel> vboMap = new HashMap<String, VboModel>();
	
			
	
	private static VboModel createVboModel(int modelSourceID) throws Exception
	{
		VboModel vboModel = null;
		
		try (InputStream is = ObjectRenderer.context.getResources().openRawResource(modelSourceID);
				ObjectInputStream ois = new ObjectInputStream(is))
		{
			// Only the first sub-model is used and any others are ignored; an empty array yields
			// null, which the caller then caches.
			SerialModel3d[] subModels = (SerialModel3d[]) ois.readObject();
			SerialModel3d model = null;
			
			if (subModels.length > 0) model = subModels[0];
			
			if (model != null)
			{
				float[] orgPosition = model.getVertexCoords();
				float[] orgTextureCoords = model.getTextureCoords();
				float[] orgNormalCoords = model.getNormalCoords();
				int faceCount = model.getFaceCount();
				
				vboModel = new VboModel(faceCount, orgPosition, orgNormalCoords, orgTextureCoords);
			}
			
			return vboModel;
		}
		catch (Exception e)
		{
			MyLog.e(tag, e.getMessage(), e);
			throw e;
		}
	}
	
	
	public static VboModel getVboModel(String modelName) throws StreamCorruptedException, IOException, ClassNotFoundException
	{
		try {
			if (!vboMap.containsKey(modelName))
			{
				// Cached before loading, so a failed load stays cached as null.
				vboMap.put(modelName, null);
				// An unknown name gives id 0, so openRawResource throws; that exception is logged,
				// rethrown, and caught below, leaving the null entry in place.
				int modelResId = ObjectRenderer.context.getResources().getIdentifier(modelName, "raw", "com.des.sokoball");
				VboModel vboModel = createVboModel(modelResId);
				
				vboMap.put(modelName, vboModel);
			}
 		} catch (Exception e) {
			MyLog.e(tag, "Blad podczas ladowania modelu: " + modelName + ". ERROR:" + e.getMessage(), e);
		}
		
		// Returns null for a failed or empty load, here and on every later call, because the key
		// already exists.
		return vboMap.get(modelName);
	}
	
	public static boolean isModelLoaded(String modelName)
	{
		return vboMap.containsKey(modelName);
	}
	
	public static void addModel(String modelName, VboModel vboModel)
	{
		// Replacing a name frees the old model's buffers first, so they are not orphaned.
		if (vboMap.containsKey(modelName))
		{
			removeModel(modelName);
		}
		
		vboMap.put(modelName, vboModel);
	}
	
	public static void removeModel(String modelName)
	{
		VboModel model = vboMap.get(modelName);
		// A failed load is cached as null and has no buffers to free.
		if (model != null)
		{
			model.release();
		}
		
		vboMap.remove(modelName);
	}
	
	public static void removeAllModels()
	{
		// Keys are copied first because removeModel changes the map while this loop runs.
		Object[] keys = vboMap.keySet().toArray();
		
		for (Object modelId : keys)
		{
			removeModel((String) modelId);
			MyLog.d(tag, "Usunięto z pamięci model: "+modelId);
		}
	}
}
