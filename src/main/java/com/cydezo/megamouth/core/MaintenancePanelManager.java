package com.cydezo.megamouth.core;

import com.cydezo.cyclone.eventchannel.EventRedirector;

import javax.swing.JPanel;

/**
 * A class that defines menu structure for the maintenance mode.
 * <p>
 * This is an abstract class, meaning that an application using megamouth
 * should derive its versions to customize the menu content for its 
 * purposes.
 */
public abstract class MaintenancePanelManager {
    /**
     * The set of maintenance mode panels.  Each one is used to define
     * a different component of the menu.  The order of the elements
     * in the array are the order in which the panels will be 
     * displayed
     * @param redirector  Event redirector used to push events
     * @param properties  Configuration parameters
     * @return Array of panels to display
     */
    public abstract JPanel[] getMaintenancePanels(EventRedirector redirector, MegamouthProperties properties);
}
