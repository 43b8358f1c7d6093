/*
 * Receives display samples through addSample and supplies the Swing panel that shows them.
 */
package com.cydezo.motionStudio.realtimeDisplay;

import javax.swing.JPanel;

public interface RealtimeDisplayInterface {
	public void addSample(RealtimeDisplayData data);
	public JPanel getPanel();
}
