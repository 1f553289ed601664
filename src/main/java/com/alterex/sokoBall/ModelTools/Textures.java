/*
 * Decodes bitmaps from asset files under "textures/" or from drawable resources, uploads them as
 * GL 2D textures, and caches each GL id by name in a static map. A second map records where each
 * name came from, so reloadTextures can upload it again into the same id. getTextureId loads a
 * name on first use, and deleteTextures drops cache entries and frees their GL ids. Every GL call
 * here needs a current GL context on the calling thread.
 */
package com.alterex.sokoBall.ModelTools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.alterex.sokoBall.Others.MyLog;
import com.alterex.sokoBall.RenderTools.ObjectRenderer;
import com.alterex.sokoBall.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Textures {
	private static String tag = "[Textures]";

	private static Map<String, Integer> texturesMap = new HashMap<String, Integer>();

	// Whether each name was loaded from assets, so that a reload reads it from the same place.
	private static Map<String, Boolean> texturesAssetsPath = new HashMap<String, Boolean>();

	public static void loadLevelTextures(String worldName) throws Exception
	{
		// Names passed in through the one-argument getTextureId are read from assets, so these
		// load from textures/levels/<world>/ with linear filtering and stay cached for later
		// lookups.
		getTextureId("levels/"+worldName+"/destination.png");
		getTextureId("levels/"+worldName+"/green_box.jpg");
		getTextureId("levels/"+worldName+"/ground.png");
		getTextureId("levels/"+worldName+"/red_box.jpg");
		getTextureId("levels/"+worldName+"/border.png");
	}
	
	/**
	 * Every cached name already has an id, so each reload overwrites that same texture in place
	 * with texSubImage2D. Reloads read each name from where it was loaded, with linear filters.
	 * Failures are printed and the loop continues.
	 */
	public static void reloadTextures()
	{
		Object[] textures = texturesMap.keySet().toArray();
		
		for (Object texture : textures)
		{
			try {
				loadGLTexture(texture.toString(), texturesAssetsPath.get(texture), GLES20.GL_LINEAR, GLES20.GL_LINEAR);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This overload reads from assets, while the overload with filters reads from drawable
	 * resources.
	 */
	public static void loadGLTexture(String textureName) throws Exception
	{
		loadGLTexture(textureName, true, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
	}
	
	public static void loadGLTexture(String textureName, int filterMin, int filterMag) throws Exception
	{
		loadGLTexture(textureName, false, filterMin, filterMag);
	}

	
	public static void loadGLTexture(String textureName, boolean assetsPath, int filterMin, int filterMag) throws Exception
	{
		// Exceptions are logged in the catch below and not rethrown, so callers never see a
		// failure. A new name that fails never enters the map.
		try
		{
			Bitmap bmp;
	
			// The drawable is found by name; a missing name resolves to id 0.
			if (!assetsPath)
			{
				int resourceId = ObjectRenderer.context.getResources().getIdentifier(textureName, "drawable", "com.des.sokoball");
				bmp = BitmapFactory.decodeResource(ObjectRenderer.context.getResources(), resourceId);
			}
			else
			{
				InputStream is = Tools.getInputStreamFromAssetFiles("textures/"+textureName);
				bmp = BitmapFactory.decodeStream(is);
				is.close();
			}
			
			
			boolean textureToUpdate = false;
			int textureId = -1;
			
			// A cached name keeps its GL id and its pixels are overwritten in place; a new name
			// gets a freshly generated id.
			if (texturesMap.containsKey(textureName))
			{
				textureId = texturesMap.get(textureName);
				textureToUpdate = true;
			}
			else
			{
				int[] textureNr = new int[1];
				GLES20.glGenTextures(1, textureNr, 0);
				textureId = textureNr[0];
			}
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	
			// Filter and clamp-to-edge wrap parameters are set again on every load, reloads
			// included.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filterMin);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filterMag);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	
			if (textureToUpdate)
			{
				// Replaces level 0 without reallocating, so by GL rules the new bitmap must fit
				// within the texture's existing size.
				GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp);
			}
			else
			{
				// New names ending in "_png" get an explicit RGBA internal format; others use the
				// format GLUtils derives from the bitmap.
				if (textureName.endsWith("_png"))
				{
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bmp, 0);
				}
				else
				{
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
				}
			}
	
			// The pixels are already in GL, so the bitmap's memory can be freed.
			bmp.recycle();
			
			// Mipmaps are built only for the four mipmap minification filters, which by GL rules
			// need them for the texture to be complete.
			if (filterMin == GLES20.GL_NEAREST_MIPMAP_NEAREST ||
						filterMin == GLES20.GL_LINEAR_MIPMAP_NEAREST ||
						filterMin == GLES20.GL_NEAREST_MIPMAP_LINEAR ||
						filterMin == GLES20.GL_LINEAR_MIPMAP_LINEAR)
			{
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			}
	
			// Reached only after a successful upload, so the cache never holds a failed name.
			texturesMap.put(textureName, textureId);
			texturesAssetsPath.put(textureName, assetsPath);
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			
			if (textureToUpdate)
			{
				MyLog.d(tag, "Zaktualizowano texture: "+textureName + ", textureId: "+ textureId);
			}
			else
			{
				MyLog.d(tag, "Zaladowano texture: "+textureName + ", textureId: "+ textureId);
			}
		}
		catch (Exception e)
		{
			MyLog.e(tag, "Błąd podczas ładowania textury: "+textureName+", assetsPath="+assetsPath, e);
		}
	}
	
	public static void deleteTexture(String textureName)
	{
		deleteTextures(new Object[]{textureName});
	}
	
	public static void deleteTextures(Object[] textureNames)
	{
		// Slots for skipped names stay 0, and glDeleteTextures ignores zeros, so passing the whole
		// array is harmless.
		int[] textures = new int [textureNames.length];
		
		for (int i=0; i<textureNames.length; i++)
		{
			// Null, empty and unknown names are skipped.
			if (textureNames[i] != null && !textureNames[i].equals("") && texturesMap.containsKey(textureNames[i]))
			{
				textures[i] = texturesMap.get(textureNames[i]);
				texturesMap.remove(textureNames[i]);
				Log.d(tag, "Usunięto texture: " + textureNames[i] + ", textureID: " +  textures[i]);
			}
		}
		
		GLES20.glDeleteTextures(textures.length, textures, 0);
	}

	public static List<String> deleteAllTexture()
	{
		// Names are taken before deletion empties the map, so the list returned holds every name
		// that was cached.
		Object[] texturesName = texturesMap.keySet().toArray();
		List<String> removedTextures = new ArrayList<String>();
		deleteTextures(texturesName);
		
		for (Object textureName : texturesName)
		{
			removedTextures.add((String)textureName);
		}
		
		return removedTextures;
	}
	
	public static void loadTextures(List<String> texturesName, boolean assetsPath)
	{
		for (String name : texturesName)
		{
			// Names already cached are skipped, so calling this again does not reload or duplicate
			// textures.
			if (!texturesMap.containsKey(name))
			{
				try
				{
					loadGLTexture(name, assetsPath, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
					MyLog.d(tag, "Zaladowano texture: "+ name);
				}
				catch (Exception e)
				{
					MyLog.e(tag, "Blad podczas ladowania textury: "+ name, e);
				}
			}
		}
	}

	public static boolean isTextureLoaded(String textureName)
	{
		return texturesMap.containsKey(textureName);
	}
	
	public static int getTextureId(String textureName) throws Exception
	{
		return getTextureId(textureName, true);
	}
	
	public static int getTextureId(String textureName, boolean assetsPath) throws Exception
	{
		// A missing name is loaded with linear filters; a failure leaves it uncached, so the next
		// call tries again.
		if (!texturesMap.containsKey(textureName))
		{
			loadGLTexture(textureName, assetsPath, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		}
		
		// A failed load is not cached: 0, GL's default texture, lets the draw go on untextured.
		Integer textureId = texturesMap.get(textureName);
		return textureId != null ? textureId : 0;
	}
	
}
