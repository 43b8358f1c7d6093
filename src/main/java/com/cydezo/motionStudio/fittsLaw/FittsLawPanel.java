/*
 * A control panel that shows a UsabilityManager's GUI at the top of its extra panel and hands the
 * manager every property change that the base panel does not handle.
 */
package com.cydezo.motionStudio.fittsLaw;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.tatsu.client.manager.UsabilityManager;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

public class FittsLawPanel extends ControlPanel {
	private static final long serialVersionUID = 7164202047953114100L;
	
	private UsabilityManager manager_ = null;

	public FittsLawPanel() {
		super();
		setAutomaticPropertyCreation(false);
		manager_ = new UsabilityManager(false);
	
		JPanel panel = getExtraPanel();
		panel.setLayout(new BorderLayout());
		panel.add(manager_.getGuiPanel(), BorderLayout.NORTH);
	}

	@Override
	protected boolean propertyChangeProtected(PropertyChangeEvent evt) {
		if (super.propertyChangeProtected(evt)) {
			return true;
		}

		// Any change the base class declines is reported as handled once a manager exists, so
		// false comes back only while manager_ is still null.
		if (manager_ != null) {
			manager_.propertyChange(evt);
			return true;
		}

		return false;
	}

}
