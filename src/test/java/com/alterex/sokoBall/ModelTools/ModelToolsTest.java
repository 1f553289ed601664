/*
 * Checks the model and texture caches and the undo history against real resources under
 * Robolectric, with only the application context set. Textures are cached by name and keep their
 * ids across a reload, and a missing one gives id 0; models are cached, a missing one as null, and
 * a model replaced under the same name is released. Normals are optional in both Model3d and
 * VboModel, and the undo history is capped at 100 entries.
 */
package com.alterex.sokoBall.ModelTools;

import android.opengl.GLES20;

import com.alterex.sokoBall.RenderTools.ObjectRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelToolsTest {

	@Before
	public void setUp() {
		ObjectRenderer.context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void texturesAreCachedByNameAndReloadedUnderTheirIds() throws Exception {
		int star = Textures.getTextureId("balls/star.jpg");
		assertEquals(star, Textures.getTextureId("balls/star.jpg"));
		// Still the same id after reloadTextures, so reloading keeps each name's id.
		Textures.reloadTextures();
		assertEquals(star, Textures.getTextureId("balls/star.jpg"));
		Textures.loadGLTexture("icon", GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR);
		assertTrue(Textures.isTextureLoaded("icon"));
		// Id 0 is what a missing texture gives.
		assertEquals(0, Textures.getTextureId("balls/no_such.jpg"));
	}

	@Test
	public void texturesAreDeletedOneSomeOrAll() throws Exception {
		// Starts from an empty cache, since other tests in the same process may have filled the
		// static maps.
		Textures.deleteAllTexture();
		Textures.loadLevelTextures("world1");
		Textures.loadTextures(Arrays.asList("balls/star.jpg", "shadows/sphere_shadow.jpg"), true);
		Textures.deleteTexture("balls/star.jpg");
		// The array also holds a null entry, and the call must get through it.
		Textures.deleteTextures(new Object[] { "levels/world1/ground.png", null, "" });
		assertFalse(Textures.isTextureLoaded("balls/star.jpg"));
		assertFalse(Textures.isTextureLoaded("levels/world1/ground.png"));
		// deleteAllTexture returns the names it removed, here 5.
		assertEquals(5, Textures.deleteAllTexture().size());
		assertFalse(Textures.isTextureLoaded("shadows/sphere_shadow.jpg"));
	}

	@Test
	public void modelsAreCachedAndAMissingOneIsCachedAsNull() throws Exception {
		VboModel ball = StaticVboModels.getVboModel("ballb_clobj");
		assertNotNull(ball);
		assertSame(ball, StaticVboModels.getVboModel("ballb_clobj"));
		// A missing model comes back null yet counts as loaded, cached as null until
		// removeAllModels.
		assertNull(StaticVboModels.getVboModel("no_such_clobj"));
		assertTrue(StaticVboModels.isModelLoaded("no_such_clobj"));
		StaticVboModels.removeAllModels();
		assertFalse(StaticVboModels.isModelLoaded("no_such_clobj"));
	}

	@Test
	public void aReplacedModelIsFreed() throws Exception {
		final boolean[] released = { false };
		float[] triangle = { 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		// The subclass records release, so the test sees the first model freed when the second
		// takes its name; new float[6] gives two texture coordinates for each of the triangle's
		// three vertices.
		StaticVboModels.addModel("triangle", new VboModel(1, triangle, null, new float[6]) {
			@Override
			public void release() {
				released[0] = true;
			}
		});
		StaticVboModels.addModel("triangle", new VboModel(1, triangle, null, new float[6]));
		assertTrue(released[0]);
		StaticVboModels.removeModel("triangle");
		assertFalse(StaticVboModels.isModelLoaded("triangle"));
	}

	@Test
	public void normalsAreOptional() throws Exception {
		Model3d plane = new Model3d(readModel("plane_1x1_h003_clobj"));
		Model3d ball = new Model3d(readModel("ballb_clobj"));
		assertNull(plane.getFbNormalBuffer());
		// Three floats a normal, one normal a vertex.
		assertEquals(ball.getVertexCount() * 3, ball.getFbNormalBuffer().capacity());
		float[] triangle = { 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		// -1 in mNormalsBufferIdx marks a VboModel built without normals.
		assertEquals(-1, new VboModel(1, triangle, null, new float[6]).mNormalsBufferIdx);
		assertNotEquals(-1, new VboModel(1, triangle, triangle, new float[6]).mNormalsBufferIdx);
	}

	private SerialModel3d readModel(String name) throws Exception {
		int id = ObjectRenderer.context.getResources().getIdentifier(name, "raw", "com.des.sokoball");
		ObjectInputStream in = new ObjectInputStream(ObjectRenderer.context.getResources().openRawResource(id));
		// The resource holds an array of SerialModel3d; only the first entry is used.
		return ((SerialModel3d[]) in.readObject())[0];
	}

	@Test
	public void undoHistoryKeepsTheLast100Moves() {
		Ball.rememberedPositions.clear();
		// 101 entries, x running from 0 to 100.
		for (int i = 0; i <= 100; i++) {
			Ball.rememberPos(new float[] { i, 0, 0 }, null, null);
		}
		assertEquals(100, Ball.rememberedPositions.size());
		// The first entry has x = 1, so the oldest, x = 0, was dropped when the 101st was added.
		assertEquals(1f, Ball.rememberedPositions.get(0).ballPos[0], 0f);
	}
}
