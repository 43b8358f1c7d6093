package com.cydezo.talon.rawmouse;

/**
 * Convenience class for accessing Windows input capabilities.
 */
public final class RawWindows
{
	private RawWindows()
	{}

	/**
	 * Move mouse in screen coordinates
	 * 
	 * @param dx x delta in pixels
	 * @param dy y delta in pixels
	 */
	public static native void moveMouse(int dx, int dy);

	/**
	 * Move mouse in screen coordinates
	 * 
	 * @param dx x delta in pixels
	 * @param dy y delta in pixels
	 */
	public static native void moveCursor(int dx, int dy);

	/**
	 * Set mouse position in screen coordinates.
	 * 
	 * @param x x position in pixels
	 * @param y y position in pixels
	 */
	public static native void setCursor(int x, int y);

	/**
	 * Get mouse position in screen coordinates
	 * 
	 * @param position position
	 * @return true if succeeded
	 */
	public static native boolean getCursor(int[] position);

	/**
	 * Send a key event.
	 * 
	 * @param keyCode keyCode for key event
	 */
	public static native void sendKey(int keyCode);

	/**
	 * Send a command.
	 * 
	 * @param command command value for appCommand event
	 */
	public static native void sendAppCommand(int command);
}
