package com.cydezo.cyclone.eventChannelManager;

import com.cydezo.cyclone.eventchannel.EventChannelSubscriber;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Represents a group of event channel elements (suppliers, consumers, and
 * modules). The group may be enabled or disabled. It is initially disabled. Only
 * enabled groups are included as either consumers or suppliers in the event
 * channel topology. They are configurable via a control panel.
 */
public class EventChannelGroup implements PropertyChangeListener
{

    /**
     * Constructor for an EventChannelGroup object.
     *
     * @param config Configuration from application XML file
     * @param target EventChannelSubscriber object for the control panel
     * @param controlPanel Optional control panel object
     */
    public EventChannelGroup(XmlConfig config, EventChannelSubscriber target, JComponent controlPanel)
    {
        config_ = config;
        label_ = config.getName();
        this.visible_ = config.isVisible();
        // A group always starts disabled, whatever the configuration says. Only a later
        // "__enable__" change can enable it.
        this.enabled_ = false;
        target_ = target;
        controlPanel_ = controlPanel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Each control flag becomes true only if the new value's text is exactly "true"; any other
        // value sets it false. A null new value throws.
        if (evt.getPropertyName().equals("__enable__"))
        {
            String value = evt.getNewValue().toString();
            if (value.equals("true"))
            {
                this.enabled_ = true;
            }
            else
            {
                this.enabled_ = false;
            }
        }
        else if (evt.getPropertyName().equals("__active__"))
        {
            String value = evt.getNewValue().toString();

            if (value.equals("true"))
            {
                this.active_ = true;
            }
            else
            {
                this.active_ = false;
            }
        }
        else if (evt.getPropertyName().equals("__visible__"))
        {
            String value = evt.getNewValue().toString();
            if (value.equals("true"))
            {
                visible_ = true;
            }
            else
            {
                visible_ = false;
            }
        }
    }

    /**
     * Only enabled groups are included as either consumers or suppliers in the
     * event channel topology.
     *
     * @return true if the group is enabled
     */
    public boolean isEnabled()
    {
        return this.enabled_;
    }

    /**
     * Active groups participate in the flow and consumed/produced events flow
     * through them
     *
     * @return true if the group is active
     */
    public boolean isActive()
    {
        return this.active_;
    }

    /**
     * Get the control panel associated with the group
     *
     * @return the control panel associated with the group
     */
    public JComponent getControlPanel()
    {
        return this.controlPanel_;
    }

    @Override
    public String toString()
    {
        return this.label_;
    }

    /**
     * Determines if the Group Panel is to be visible in the control panel
     *
     * @return true if the group should be displayed in the control panel
     */
    public boolean isVisible()
    {
        return visible_;
    }

    /**
     * Access the Consumer to feed produced events to
     *
     * @return The event channel consumer associated with this group
     */
    public EventChannelSubscriber getTarget()
    {
        return this.target_;
    }

    /**
     * Access the configuration.
     *
     * @return The event channel group configuration
     */
    public XmlConfig getConfig()
    {
        return this.config_;
    }

    /**
     * Clean up associated resources.
     */
    public void cleanUp()
    {
        // After cleanUp, getTarget and getControlPanel return null, while the configuration and
        // label are kept.
        target_ = null;
        controlPanel_ = null;
    }

    /**
     * The group label
     */
    private final String label_;


    /**
     * Whether the group is enabled
     */
    private boolean enabled_ = false;

    /**
     * Whether the group is active (can process events)
     */
    private boolean active_ = true;

    /**
     * Whether the group is visible
     */
    private boolean visible_ = true;

    /**
     * The control panel of the group
     */
    private JComponent controlPanel_;

    /**
     * The group's target subscriber
     */
    private EventChannelSubscriber target_;

    /**
     * The configuration element from the application XML file
     */
    private final XmlConfig config_;
}
