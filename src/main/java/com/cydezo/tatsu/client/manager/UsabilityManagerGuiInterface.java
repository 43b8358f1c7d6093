package com.cydezo.tatsu.client.manager;

import javax.swing.JPanel;

/**
 * The view of a UsabilityManager: something that can hand out the Swing panel to embed.
 */
public interface UsabilityManagerGuiInterface {

    /**
     * @return the panel that shows the manager's controls
     */
    JPanel getPanel();
}
