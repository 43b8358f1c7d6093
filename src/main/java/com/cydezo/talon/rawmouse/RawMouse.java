package com.cydezo.talon.rawmouse;

/**
 * Anchors the resource lookup of the native cursor library: RawMouseRobot extracts the library
 * that lies beside this class in the same package.
 */
public final class RawMouse
{
	/**
	 * Never instantiated; the class exists only for its package location.
	 */
	private RawMouse()
	{}
}
