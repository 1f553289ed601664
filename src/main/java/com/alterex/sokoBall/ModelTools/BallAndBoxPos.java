/*
 * Snapshot for one undo step: a copy of the ball position and facing, plus an optional box id and
 * the box's (x, z) position.
 */
package com.alterex.sokoBall.ModelTools;

import com.alterex.sokoBall.Level.LevelsManager;

class BallAndBoxPos {

	float[] ballPos;
	float angleY;
	String keyBoxId;
	float[] keyBoxPos = null;

	BallAndBoxPos(float[] _ballPos, String _keyBox, float[] _keyBoxPos, float _angleY) {
		keyBoxId = _keyBox;
		ballPos = _ballPos.clone();
		angleY = _angleY;
		if (_keyBox != null) {
			if ( _keyBoxPos != null ) {
				// Keeps x and z only: index 2 of the 3-element position goes into slot 1.
				keyBoxPos = new float[2];
				keyBoxPos[0] = _keyBoxPos[0];
				keyBoxPos[1] = _keyBoxPos[2];
			} else {
				keyBoxPos = LevelsManager.getCurrLevel().getKeyBoxPos(_keyBox).clone();
			}
		}
	}

}
