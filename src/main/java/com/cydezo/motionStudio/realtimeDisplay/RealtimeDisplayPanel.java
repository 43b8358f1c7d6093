/*
 * Swing control panel that shows incoming samples, keeping one child display that matches each
 * sample's type. propertyChange passes every event to ControlPanel first. For SAMPLE_MSG events,
 * validatePanel swaps in a Gen3 or Gen1 child when the type differs, and the sample then goes to
 * that child. changePanel places the child's panel in the extra panel.
 */
package com.cydezo.motionStudio.realtimeDisplay;

import com.cydezo.cyclone.console.ControlPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

public class RealtimeDisplayPanel extends ControlPanel {

	private static final long serialVersionUID = 1L;
	
	private RealtimeDisplayInterface child_;
	
	public RealtimeDisplayPanel() {
		super();
		this.setAutomaticPropertyCreation(false);
		// Starts with the GEN3 display until a sample of the other type arrives.
		child_ = new Gen3DisplayPanel();
		changePanel();
	}
	
	private void validatePanel(RealtimeDisplayData data) {
		switch (data.getType()) {
		case RealtimeDisplayData.TYPE_GEN3:
			if (!(child_ instanceof Gen3DisplayPanel)) {
				child_ = (new Gen3DisplayPanel());
				changePanel();
			}
			break;
		case RealtimeDisplayData.TYPE_GEN1:
			if (!(child_ instanceof Gen1DisplayPanel)) {
				child_ = (new Gen1DisplayPanel());
				changePanel();
			}
			break;
		default:
			throw new RuntimeException("Unknown type: " + data.getType());
		}
	}
	
	private void changePanel() {
		JPanel panel = this.getExtraPanel();
		panel.removeAll();
		panel.setLayout(new BorderLayout());
		panel.add(child_.getPanel(), BorderLayout.CENTER);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if (evt.getPropertyName().equals(RealtimeDisplayData.SAMPLE_MSG) &&
				evt.getNewValue() instanceof RealtimeDisplayData) {
			RealtimeDisplayData data = 
				(RealtimeDisplayData) evt.getNewValue();
			validatePanel(data);
			child_.addSample(data);
		}
	}
	
	@Override
	public void removeAll() {
		super.removeAll();
		// A later sample fails both instanceof checks in validatePanel, so a fresh child is built
		// before addSample runs.
		child_ = null;
	}
}
