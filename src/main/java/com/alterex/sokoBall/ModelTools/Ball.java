/*
 * Moves and draws one ball on a grid level. Each frame calcCurrPos advances at most one of four
 * animations: a quarter turn in place, a one-cell roll that may push a box, an undo of the last
 * move, or a two-unit jump. draw then renders the shadow and the spinning sphere at pos. All state
 * is static and shared, so the class acts as a single global ball whose flags are raised by
 * callers and cleared here when an animation ends. Each roll is pushed onto rememberedPositions
 * before it starts, and moveBack replays these records newest first. At rest angleY is 0, 90, 180
 * or 270, and it picks the axis and sign of travel.
 */
package com.alterex.sokoBall.ModelTools;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alterex.sokoBall.GameEngine;
import com.alterex.sokoBall.Level.LevelsManager;
import com.alterex.sokoBall.Menu.ControlEle;
import com.alterex.sokoBall.Menu.MapScreen;
import com.alterex.sokoBall.Others.MyLog;
import com.alterex.sokoBall.RenderTools.Camera;
import com.alterex.sokoBall.RenderTools.ObjectRenderer;
import com.alterex.sokoBall.RenderTools.Render2dModel;
import com.alterex.sokoBall.Tools;

import java.util.ArrayList;
import java.util.List;

public class Ball {

	private static String tag = "[Ball]";
	
	/**
	 * Rebuilt on every draw, first as the translation to pos and then with the rolling rotation
	 * added, so it holds the transform of the last drawn frame.
	 */
	public static float[] mModelMatrix = new float[16];

	/**
	 * Ball radius in world units; the rolling rotation pivots about a point r above the ground,
	 * and obwod is derived from it.
	 */
	private static float r = 0.30f;

	/**
	 * Completed steps and undos. Each change also refreshes the String copy, so the getters can
	 * return either form.
	 */
	private static int stepCounter = 0;
	private static int revertCounter = 0;
	private static String sStepCounter = "0";
	private static String sRevertCounter = "0";

	/**
	 * Travel speed in units per millisecond: at 0.003 a one-unit step takes about 333 ms.
	 */
	private static float v = 0.003f;

	private static boolean run = false;
	private static float stepLength = 1f;
	/**
	 * Null means the next calcRunEvent call must plan the target cell; it is set back to null
	 * whenever a step stops.
	 */
	private static float runDestPos[] = null;
	/**
	 * True while the current step also pushes the box movedKeyBoxId toward runDestKeyBoxPos.
	 */
	private static boolean runKeyBox = false;
	private static String movedKeyBoxId;
	private static float runDestKeyBoxPos[] = null;

	private static boolean jump = false;
	/**
	 * A jump covers jumpLength units in jumpLengthTime seconds and peaks at jumpHeight;
	 * jumpStartPos stays null until the first frame of a jump.
	 */
	private static float jumpLength = 2f;
	private static float jumpLengthTime = 1f;
	private static float currentJumpTime = 0f;
	private static Float jumpStartPos = null;
	private static float jumpHeight = 0.5f;

	public static boolean isChangeAngleY = false;
	public static int angleYDirectionChange = 1; // 1 lub -1
	public static float angleYChangeSpeed = 0.6f; // ile sekund ma się
													// obracać
	public static float angleY = 0;
	public static float angleYDestination = 0;
	public static float defaultAngleY = 0;

	/**
	 * Set when a planned cell has no ground or a push is blocked. A run then stops in place, while
	 * a jump resets the level on landing.
	 */
	private static boolean fall = false;

	private static int runAxis; // 0-x i 2-z
	private static int runDir; // -1 lub 1

	String textureName = "balls/star.jpg";
	/**
	 * Ground id at the destination tested last; null means there is no ground there.
	 */
	static String currGroundId = "g1";

	public static float pos[] = new float[] { 0, 0, 0 };
	/**
	 * Scratch target for multiplyMM, whose result must not overlap its inputs; the product is then
	 * copied back.
	 */
	static float[] mTemporaryMatrix = new float[16];
	/**
	 * Total rolling rotation built up over all frames. It is not cleared by a level reset.
	 */
	static float[] mAccumulatedRotation = new float[16];
	/**
	 * Undo history, oldest first, capped at 100 records by rememberPos.
	 */
	static List<BallAndBoxPos> rememberedPositions = new ArrayList<BallAndBoxPos>();

	/**
	 * Starts the ball tilted 89 degrees about x around its centre: translate up by r, rotate,
	 * translate back. It also sets obwod to 2*pi*r, about 1.885 for r = 0.30.
	 */
	public Ball() throws Exception {
		Matrix.setIdentityM(mAccumulatedRotation, 0);
		Matrix.translateM(mAccumulatedRotation, 0, 0.0f, r, 0.0f);
		Matrix.rotateM(mAccumulatedRotation, 0, 89, 1.0f, 0.0f, 0.0f);
		Matrix.translateM(mAccumulatedRotation, 0, 0.0f, -r, 0.0f);
		obwod = 2 * Math.PI * r;
	}

	/**
	 * The state is advanced before the translation so the frame shows the new pos. Exceptions are
	 * logged and rethrown.
	 */
	public void draw(long deltaT) throws Exception {
		try {
			Matrix.setIdentityM(mModelMatrix, 0);

			calcCurrPos(deltaT);
			Matrix.translateM(mModelMatrix, 0, pos[0], pos[1], pos[2]);

			// This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
			// (which currently contains model * view).
			Matrix.multiplyMM(ObjectRenderer.mMVPMatrix, 0, Camera.mViewMatrix, 0, mModelMatrix, 0);

			// Pass in the modelview matrix.
			GLES20.glUniformMatrix4fv(ObjectRenderer.mMVMatrixHandle, 1, false, ObjectRenderer.mMVPMatrix, 0);

			// This multiplies the modelview matrix by the projection matrix, and stores the result in the MVP
			// matrix
			// (which now contains model * view * projection).
			Matrix.multiplyMM(ObjectRenderer.mMVPMatrix, 0, ObjectRenderer.mProjectionMatrix, 0, ObjectRenderer.mMVPMatrix, 0);

			// Pass in the combined matrix.
			GLES20.glUniformMatrix4fv(ObjectRenderer.mMVPMatrixHandle, 1, false, ObjectRenderer.mMVPMatrix, 0);

			// Cień
			// ---------------------------------------------------------------------

			VboModel shadow = StaticVboModels.getVboModel("plane_1x1_h003_clobj");
			// The shadow is drawn with only the translation applied, so it moves with the ball but
			// does not spin.
			shadow.render("shadows/sphere_shadow.jpg", true, GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// Status 8 sets the object-type uniform to 0; every other status sets it to 1.
			if (GameEngine.equalsStatus(8)) {
				GLES20.glUniform1i(ObjectRenderer.mObjType, 0);
			} else {
				GLES20.glUniform1i(ObjectRenderer.mObjType, 1);
			}

			// The rotation is multiplied in after the translation, so the sphere spins about its
			// own centre and is then placed at pos.
			Matrix.multiplyMM(mTemporaryMatrix, 0, mModelMatrix, 0, mAccumulatedRotation, 0);
			System.arraycopy(mTemporaryMatrix, 0, mModelMatrix, 0, 16);

			// MV and MVP are recomputed because the uniforms still hold the shadow's unrotated
			// matrices.
			Matrix.multiplyMM(ObjectRenderer.mMVPMatrix, 0, Camera.mViewMatrix, 0, mModelMatrix, 0);
			GLES20.glUniformMatrix4fv(ObjectRenderer.mMVMatrixHandle, 1, false, ObjectRenderer.mMVPMatrix, 0);
			Matrix.multiplyMM(ObjectRenderer.mMVPMatrix, 0, ObjectRenderer.mProjectionMatrix, 0, ObjectRenderer.mMVPMatrix, 0);
			GLES20.glUniformMatrix4fv(ObjectRenderer.mMVPMatrixHandle, 1, false, ObjectRenderer.mMVPMatrix, 0);

			VboModel ballModel = StaticVboModels.getVboModel("ballb_clobj");
			ballModel.render(Textures.getTextureId(textureName));
		} catch (Exception e) {
			MyLog.e(tag, e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Called when an undo finishes, to take back the step that the undone move had counted.
	 */
	public static void lessStepCount() {
		stepCounter--;
		sStepCounter = String.valueOf(stepCounter);
		Render2dModel.removeStaticText("steps_score_count");
	}

	public static void increaseStepCount() {
		stepCounter++;
		sStepCounter = String.valueOf(stepCounter);
		Render2dModel.removeStaticText("steps_score_count");
	}

	public static String getStepCount() {
		return sStepCounter;
	}

	public static int getStepCountInt() {
		return stepCounter;
	}

	public static void increaseRevertCount() {
		revertCounter++;
		sRevertCounter = String.valueOf(revertCounter);
		Render2dModel.removeStaticText("revert_score_count");
	}

	public static String getRevertCount() {
		return sRevertCounter;
	}

	public static int getRevertCountInt() {
		return revertCounter;
	}

	/**
	 * Called from setBallStartPosAndResetLevel, so every restart begins with both counters at
	 * zero.
	 */
	private static void clearStepAndRevertCount() {
		stepCounter = 0;
		sStepCounter = "0";
		revertCounter = 0;
		sRevertCounter = "0";
		Render2dModel.removeStaticText("steps_score_count");
		Render2dModel.removeStaticText("revert_score_count");
	}

	/**
	 * Priority is turn, run, undo, jump, and only one runs per frame. The rolling spin is applied
	 * only if the run or jump is still active after its update. Exceptions are logged and
	 * swallowed so drawing continues.
	 */
	public static void calcCurrPos(long deltaT) {
		try {

			if (isChangeAngleY) {
				calcRotateEvent(deltaT);
			} else if (isRun()) {
				calcRunEvent(deltaT);
				if (isRun()) {
					calcRotateBallEvent(deltaT);
				}
			} else if (isMoveBack()) {
				calcMoveBack(deltaT);
			} else if (isJump()) {
				calcJumpEvent(deltaT);
				if (isJump()) {
					calcRotateBallEvent(deltaT);
				}
			}
		} catch (Exception e) {
			MyLog.e(tag, e.getMessage(), e);
		}
	}

	private static double obwod;

	/**
	 * The spin angle equals the distance travelled divided by obwod, times 360. For example,
	 * deltaT 16 ms gives 0.048 units and about 9.17 degrees. The sign flips for facings 0 and 270
	 * and flips again during an undo. The axis is x for 0 and 180, and z for 90 and 270.
	 */
	static void calcRotateBallEvent(float deltaT) {
		float mCurrentRotation[] = new float[16];

		Matrix.setIdentityM(mCurrentRotation, 0);
		Matrix.translateM(mCurrentRotation, 0, 0.0f, r, 0.0f);

		float angle = (float) ((360 * v * deltaT) / obwod);

		if ((angleY == 0) || (angleY == 270)) {
			angle = -angle;
		}

		if (isMoveBack()) {
			angle = -angle;
		}

		if ((angleY == 0) || (angleY == 180)) {
			Matrix.rotateM(mCurrentRotation, 0, angle, 1.0f, 0.0f, 0.0f);
		} else {
			Matrix.rotateM(mCurrentRotation, 0, angle, 0f, 0f, 1f);
		}

		Matrix.translateM(mCurrentRotation, 0, 0.0f, -r, 0.0f);

		// The new rotation multiplies the accumulated one from the left, so it is applied after
		// all earlier spins and about a fixed world axis.
		Matrix.multiplyMM(mTemporaryMatrix, 0, mCurrentRotation, 0, mAccumulatedRotation, 0);
		System.arraycopy(mTemporaryMatrix, 0, mAccumulatedRotation, 0, 16);
	}

	/**
	 * The level supplies the start as (x, z), which fills pos[0] and pos[2]. Flags, jump progress,
	 * facing, counters and history are cleared before the level and camera are reset. Also used
	 * when a jump lands on no ground.
	 */
	public static void setBallStartPosAndResetLevel() {
		try {
			float[] startPos = LevelsManager.getCurrStartPos();
			// A new array is created, so records that captured the old pos array are not changed.
			pos = new float[] { startPos[0], 0f, startPos[1] };
			setFall(false);
			setRun(false);
			setJump(false);
			jumpStartPos = null;
			currentJumpTime = 0f;
			angleY = 0;
			clearStepAndRevertCount();
			rememberedPositions.clear();
			if (LevelsManager.getCurrLevel() != null) {
				LevelsManager.getCurrLevel().resetLevel();
			}
			Camera.calcPositionForBall();
			MapScreen.setDefaultPosCamera();
		} catch (Exception e) {
			MyLog.e(tag, e.getMessage(), e);
		}
	}

	public static void setRun(boolean bRun) {
		run = bRun;
	}

	public static boolean isRun() {
		return run;
	}

	public static void setJump(boolean jump) {
		Ball.jump = jump;
	}

	public static boolean isJump() {
		return jump;
	}

	public static void setFall(boolean fall) {
		Ball.fall = fall;
	}

	public static boolean isFall() {
		return fall;
	}

	static void calcJumpEvent(float deltaT) {

		// On the first frame of a jump the start coordinate on the facing axis is fixed, and the
		// fall flag is set by whether the point jumpLength ahead has ground.
		if (jumpStartPos == null) {
			if ((angleY == 0) || (angleY == 180)) {
				jumpStartPos = pos[2];
			}
			if ((angleY == 90) || (angleY == 270)) {
				jumpStartPos = pos[0];
			}
			float[] destPos = new float[] { pos[0], pos[1], pos[2] };
			if (angleY == 0) {
				destPos[2] = jumpStartPos - jumpLength;
			}
			if (angleY == 90) {
				destPos[0] = jumpStartPos - jumpLength;
			}
			if (angleY == 180) {
				destPos[2] = jumpStartPos + jumpLength;
			}
			if (angleY == 270) {
				destPos[0] = jumpStartPos + jumpLength;
			}
			currGroundId = LevelsManager.getCurrLevel().getGroundId(destPos);
			if (currGroundId != null) {
				setFall(false);
			} else {
				setFall(true);
			}
		}

		// Height follows jumpHeight * sin(pi * t / jumpLengthTime) while horizontal travel is
		// linear. At t = 0.5 s the ball is 0.5 high and 1 unit along.
		currentJumpTime += deltaT / 1000f;

		// While t is below jumpLengthTime the ball follows the arc; after that it lands.
		if (currentJumpTime < jumpLengthTime) {

			float etapSkoku = currentJumpTime / jumpLengthTime;
			double angle = Math.PI * etapSkoku;
			pos[1] = (float) (jumpHeight * Math.sin(angle));
			float s = jumpLength * etapSkoku;
			if (angleY == 0) {
				pos[2] = jumpStartPos - s;
			}
			if (angleY == 90) {
				pos[0] = jumpStartPos - s;
			}
			if (angleY == 180) {
				pos[2] = jumpStartPos + s;
			}
			if (angleY == 270) {
				pos[0] = jumpStartPos + s;
			}

		} else {
			// If the landing cell had no ground, the whole level restarts instead of landing.
			if (isFall()) {
				setBallStartPosAndResetLevel();
			} else {
				// The landing is snapped exactly jumpLength from the start, e.g. from z = 5 facing
				// 0 to z = 3, so timing overshoot is discarded.
				setJump(false);
				pos[1] = 0f;
				currentJumpTime = 0f;
				if (angleY == 0) {
					pos[2] = jumpStartPos - jumpLength;
				}
				if (angleY == 90) {
					pos[0] = jumpStartPos - jumpLength;
				}
				if (angleY == 180) {
					pos[2] = jumpStartPos + jumpLength;
				}
				if (angleY == 270) {
					pos[0] = jumpStartPos + jumpLength;
				}
				jumpStartPos = null;
			}

		}
	}

	/**
	 * Maps the facing to a travel direction: 0 gives -z, 90 gives -x, 180 gives +z and 270 gives
	 * +x. It then sets the fall flag to tell whether the step is possible.
	 */
	static void calcRunEvent_calcDestPos() {
		if (angleY == 0) {
			runAxis = 2;
			runDir = -1;
		}
		if (angleY == 90) {
			runAxis = 0;
			runDir = -1;
		}
		if (angleY == 180) {
			runAxis = 2;
			runDir = 1;
		}
		if (angleY == 270) {
			runAxis = 0;
			runDir = 1;
		}

		// The start is rounded to the nearest cell so overshoot does not build up, e.g. z = 4.02
		// facing 0 targets 3.
		float runStartPos = Math.round(pos[runAxis]);
		runDestPos = new float[] { pos[0], pos[1], pos[2] };
		runDestPos[runAxis] = Math.round(runStartPos + (runDir * stepLength));

		currGroundId = LevelsManager.getCurrLevel().getGroundId(runDestPos);
		if (currGroundId == null) {
			setFall(true);
		} else {
			setFall(false);
			runKeyBox = false;
			movedKeyBoxId = LevelsManager.getCurrLevel().getKeyBoxId(runDestPos);
			// A box in the target cell must move to the cell beyond it. The push is blocked if
			// another box is there or the cell has no ground.
			if (movedKeyBoxId != null) {
				float keyBoxDestPos[] = new float[] { pos[0], pos[1], pos[2] };
				keyBoxDestPos[runAxis] = (runDir * stepLength * 2) + runStartPos;

				String keyBox = LevelsManager.getCurrLevel().getKeyBoxId(keyBoxDestPos);
				if (keyBox != null) {
					setFall(true);
				} else {
					currGroundId = LevelsManager.getCurrLevel().getGroundId(keyBoxDestPos);
					if (currGroundId == null) {
						setFall(true);
					} else {
						runKeyBox = true;
						runDestKeyBoxPos = keyBoxDestPos;
					}
				}
			}

		}
	}

	/**
	 * The target is planned once per step, and the undo record is saved only if the step can go
	 * ahead. Each frame shift = v*deltaT*runDir, with the new position rounded to 2 decimals.
	 * Arrival means reaching or passing the target along runDir.
	 */
	static void calcRunEvent(long deltaT) {

		if (runDestPos == null) {
			calcRunEvent_calcDestPos();
			if (!isFall()) {
				rememberPos(pos, null, movedKeyBoxId);
			}
		}

		if (isFall()) {
			setRun(false);
			runDestPos = null;
		} else {

			float shift = v * deltaT * runDir;
			float newAxisPos = Tools.round(pos[runAxis] + shift, 2);

			boolean cdt1 = (runDir == -1) && (newAxisPos <= runDestPos[runAxis]);
			boolean cdt2 = (runDir == 1) && (newAxisPos >= runDestPos[runAxis]);

			if (cdt1 || cdt2) {
				// With forward still held, the next cell is planned from the one just reached, so
				// state that calcRunEvent_calcDestPos overwrites is saved first. If blocked, the
				// ball and box snap to the reached cell. Otherwise the snapshot records the ideal
				// cell positions while the ball keeps its overshoot, so motion stays smooth.
				boolean cdtGoBeyond = ControlEle.isPushTop;

				if (cdtGoBeyond) {
					float currBallIdealPos[] = runDestPos.clone();
					float currBoxIdealPos[] = null;
					boolean runKeyBoxBuf = runKeyBox;
					int runAxisBuf = runAxis;
					String movedKeyBoxIdBuf = movedKeyBoxId;

					if (runKeyBoxBuf) {
						currBoxIdealPos = runDestKeyBoxPos.clone();
					}
						
					// Re-planning starts from pos, which has not yet taken newAxisPos. For
					// example, pos 2.97 toward target 3 rounds to 3, so the next target is 4.
					calcRunEvent_calcDestPos();
					
					if (isFall()) {
						setRun(false);
						pos[runAxisBuf] = currBallIdealPos[runAxisBuf];
						if (runKeyBoxBuf) {
							LevelsManager.getCurrLevel().setKeyBoxPos(movedKeyBoxIdBuf, runAxisBuf, currBoxIdealPos[runAxisBuf]);
							runKeyBox = false;
							runDestKeyBoxPos = null;
						}
						runDestPos = null;
					} else {
						setRun(true);
						if (currBoxIdealPos == null) {
							// With a null position, the record reads the current position of the
							// box the new step will push, if there is one, from the level.
							rememberPos(currBallIdealPos,  null, movedKeyBoxId);
						} else {
							rememberPos(currBallIdealPos,  currBoxIdealPos, movedKeyBoxIdBuf);
							// A box has just reached its cell, so the level status is checked.
							LevelsManager.getCurrLevel().checkLevelStatus();
						}
						pos[runAxis] = newAxisPos;
						if (runKeyBox) {
							LevelsManager.getCurrLevel().moveKeyBox(movedKeyBoxId, runAxis, shift);
						}
					}
					
				} else {
					setRun(false);
					pos[runAxis] = runDestPos[runAxis];
					if (runKeyBox) {
						LevelsManager.getCurrLevel().setKeyBoxPos(movedKeyBoxId, runAxis, runDestKeyBoxPos[runAxis]);
						runKeyBox = false;
						runDestKeyBoxPos = null;
					}
					runDestPos = null;
				}

				// One step is counted on each arrival, whether the ball stops or carries on.
				increaseStepCount();

			} else {
				// Mid-step, a pushed box moves by the same shift so it stays one cell ahead.
				pos[runAxis] = newAxisPos;
				if (runKeyBox) {
					LevelsManager.getCurrLevel().moveKeyBox(movedKeyBoxId, runAxis, shift);
				}
			}
		}
	}

	/**
	 * Turns 90 degrees per angleYChangeSpeed seconds, so 16 ms gives 2.4 degrees. Destination 0
	 * counts as reached at 360 when turning left, and 270 counts as reached at -90 when turning
	 * right. On arrival a held direction key starts the next quarter turn; left wins if both are
	 * held.
	 */
	static void calcRotateEvent(float deltaT) {

		angleY += (angleYDirectionChange * 90 * deltaT / 1000f) / angleYChangeSpeed;

		boolean cdt1 = (angleYDirectionChange == 1) && ((angleYDestination != 0 && angleY >= angleYDestination) || (angleYDestination == 0 && angleY >= 360));
		boolean cdt2 = (angleYDirectionChange == -1) && ((angleYDestination != 270 && angleY <= angleYDestination) || (angleYDestination == 270 && angleY <= -90));
		if (cdt1 || cdt2) {
			angleY = angleYDestination;
			if (ControlEle.isPushLeft) {
				isChangeAngleY = true;
				angleYDirectionChange = 1;
				angleYDestination = angleYDestination + 90;
				if (angleYDestination == 360) {
					angleYDestination = 0;
				}
			} else {
				if (ControlEle.isPushRight) {
					isChangeAngleY = true;
					angleYDirectionChange = -1;
					angleYDestination = angleYDestination - 90;
					if (angleYDestination == -90) {
						angleYDestination = 270;
					}

				} else {
					isChangeAngleY = false;
				}
			}
		}
	}

	/**
	 * Czy piłka jest w trakcie cofania poruszenia
	 */
	private static boolean ballMoveBack = false;
	/**
	 * Ostatnia pozycja
	 */
	private static BallAndBoxPos lastMove = null;
	
	
	/**
	 * Kierunek obrotu przy cofaniu: 1 lub -1, 0 gdy jeszcze nieustalony
	 */	
	public static float moveBackAngleYDirection = 0f;
	
	/**
	 * Works in two phases: first it turns to the facing stored in the record, then it rolls
	 * backward. The record is removed only once the ball is back at its stored position.
	 */
	static void calcMoveBack(float deltaT) {
		if (lastMove != null) {			
			// Działanie podobne jak obracanie osi, tyle, że kąty są ogólne
			if (lastMove.angleY != angleY) {					
				float destAngleY = lastMove.angleY;
				
				// The direction is chosen once per undo and kept until the undo ends. It is -1
				// when the stored facing is 90 degrees clockwise of the current one; otherwise it
				// is +1, which includes half turns.
				if (moveBackAngleYDirection == 0f) {
					if ((angleY == 0 && destAngleY == 270) ||
						(angleY == 90 && destAngleY == 0) ||
						(angleY == 180 && destAngleY == 90) ||
						(angleY == 270 && destAngleY == 180)) {
						moveBackAngleYDirection = -1f;
					} else {
						moveBackAngleYDirection = 1f;
					}
				}
				
				angleY += (moveBackAngleYDirection * 90f * deltaT / 1000f) / angleYChangeSpeed;
				boolean cdt1 = (moveBackAngleYDirection == 1f) && (
						(destAngleY == 0 && angleY >= 360 ) ||
						(destAngleY == 90 && (((angleY < 270 && angleY >= 90) || (angleY > 270 && angleY >= 450)) )) ||
						(destAngleY == 180 && angleY >= destAngleY ) ||
						(destAngleY == 270 && angleY >= destAngleY ) 
						);	
				boolean cdt2 = (moveBackAngleYDirection == -1f) && (
						(destAngleY == 0 && (angleY < 0)) ||
						(destAngleY == 90 && (angleY < 90)) ||
						(destAngleY == 180 && (angleY < 180)) ||
						(destAngleY == 270 && (angleY < -90))
						);
				if (cdt1 || cdt2) {
					angleY = lastMove.angleY;
				}							
			} else {				
				// Each facing rolls opposite to its forward direction in calcRunEvent_calcDestPos,
				// e.g. facing 0 moves toward +z.
				if (angleY == 0) {
					runAxis = 2;
					runDir = 1;
				} else if (angleY == 90) {
					runAxis = 0;
					runDir = 1;
				} else if (angleY == 180) {
					runAxis = 2;
					runDir = -1;
				} else if (angleY == 270) {
					runAxis = 0;
					runDir = -1;
				}
				
				float shift = Tools.round(v * deltaT * runDir,2);
				pos[runAxis] += shift;
				
				// calcRotateBallEvent sees isMoveBack and reverses the spin to match the backward
				// roll.
				calcRotateBallEvent(deltaT);
				if (lastMove.keyBoxId != null) {
					LevelsManager.getCurrLevel().moveKeyBox(lastMove.keyBoxId, runAxis, shift);
				}
				
				if ((runDir == -1 && pos[runAxis] <= lastMove.ballPos[runAxis]) || 
					(runDir == 1 && pos[runAxis] >= lastMove.ballPos[runAxis])) {
					// pos now shares the record's array; the record is dropped from the history
					// just below.
					pos = lastMove.ballPos;
					
					if (lastMove.keyBoxId != null) {
						MyLog.d("LOAD", "LOAD: keyBoxPos[0]= " + lastMove.keyBoxPos[0] + ", keyBoxPos[1]=" + lastMove.keyBoxPos[1]);
						// The box is restored to the exact (x, z) saved in the record, so
						// per-frame drift is discarded.
						LevelsManager.getCurrLevel().setKeyBoxPos(lastMove.keyBoxId, lastMove.keyBoxPos);
					}
					lastMove = null;
					ballMoveBack  = false;
					moveBackAngleYDirection = 0f;
					rememberedPositions.remove(rememberedPositions.size() - 1);
					lessStepCount();
					increaseRevertCount();
				}
			}		
		}
	}

	/**
	 * Captures the current facing with the position. The 101st record drops the oldest, so undo
	 * reaches back at most 100 steps.
	 */
	static void rememberPos(float _ballPos[], float _keyBoxPos[], String _keyBoxId) {
		rememberedPositions.add(new BallAndBoxPos(_ballPos, _keyBoxId, _keyBoxPos, angleY));
		if (rememberedPositions.size() > 100) {
			rememberedPositions.remove(0);
		}
	}
	
	/**
	 * Starts an undo of the newest record without removing it; calcMoveBack removes it on
	 * completion. With an empty history the flag is cleared and nothing moves.
	 */
	public static void moveBack() {
		if (rememberedPositions.size() > 0) {
			ballMoveBack = true;
			lastMove = rememberedPositions.get(rememberedPositions.size() - 1);
		} else {
			ballMoveBack = false;
			lastMove = null;
		}
	}
	
	public static boolean isMoveBack() {
		return ballMoveBack;
	}
}
