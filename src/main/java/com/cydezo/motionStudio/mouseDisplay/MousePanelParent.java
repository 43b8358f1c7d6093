package com.cydezo.motionStudio.mouseDisplay;

/**
 * Small interface to allow the panel to tell the processor that there is no panel.
 */
public interface MousePanelParent {

	/**
	 * Called by the frame after it has closed and been disposed.
	 */
	public void notifyPanelExit();
	
}
