/*
 * Holds one shared game status in a static field that any code can set and compare against.
 */
package com.alterex.sokoBall;

/**
 * The game's status: 0 while playing, 8 in the map view.
 */
public class GameEngine {

	private static int status = 0;

	public static void setStatus(int newStatus) {
		status = newStatus;
	}

	public static boolean equalsStatus(int otherStatus) {
		return status == otherStatus;
	}
}
