/*
 * Builds the "File" menu with Configure and Exit items and supplies event-channel control events.
 * On link, and after the configuration dialog's setVisible call returns, it walks the toolkit's
 * configurations and pushes a SHOW or HIDE request for each one, so the shown configurations
 * follow the password checks. It consumes nothing: push and propertyChange ignore their input.
 */
package com.cydezo.motionStudio;

import com.cydezo.cyclone.console.TalonConsole;
import com.cydezo.cyclone.console.TalonConsoleMenu;
import com.cydezo.cyclone.console.ToolkitConfigurationDialog;
import com.cydezo.cyclone.console.ToolkitPassword;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.EventChannelControlEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Map;

import javax.swing.JMenuItem;

/**
 * Create and handle events occurring on the "File" menu.
 * 
 */
public class MotionStudioFileMenu extends TalonConsoleMenu implements PushProcessor {

    private static final long serialVersionUID = 4343641565223692992L;
    
    private static final Event.EventType [] EVENTS_SUPPLIED = {Event.EventType.EVENT_CHANNEL_CONTROL};
    private static final Event.EventType [] EVENTS_DESIRED = {};
    
    private PushConsumer consumer_ = null;

    private TalonConsole console_ = null;
    private JMenuItem menuExit_;
    private JMenuItem menuConfigure_;

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.console.TalonConsoleMenu#cleanup()
     */
    @Override
    public void cleanup() {
        // Drops the references so the menu holds neither the console nor the consumer after
        // cleanup; a later updateConfigurations call then returns at once.
        menuExit_ = null;
        menuConfigure_ = null;
        console_ = null;
        consumer_ = null;
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.console.TalonConsoleMenu#initMenu
     * (com.cydezo.cyclone.console.TalonConsole, java.util.Map)
     */
    @Override
    public void initMenu(TalonConsole console, Map<String, String> properties) {
        console_ = console;
        setMnemonic('f');
        setText("File");

        menuExit_ = new JMenuItem();
        menuConfigure_ = new JMenuItem();

        menuConfigure_.setMnemonic('c');
        menuConfigure_.setText("Configure");
        menuConfigure_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Visibility is recomputed once setVisible returns, so it follows whatever the
                // password checks report after the dialog.
                new ToolkitConfigurationDialog(console_, true).setVisible(true);
                updateConfigurations();
            }
        });
        add(menuConfigure_);

        menuExit_.setMnemonic('x');
        menuExit_.setText("Exit");
        menuExit_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {console_.applicationClose();}
        });
        add(menuExit_);
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#link
     * (com.cydezo.cyclone.eventchannel.PushConsumer)
     */
    @Override
    public void link(PushConsumer consumer) {
        consumer_ = consumer;
        // Pushes the initial SHOW/HIDE set as soon as there is a consumer to receive it.
        updateConfigurations();
    }

    @Override
    public void unlink() {consumer_ = null;}

    private void updateConfigurations() {
        // Without a consumer there is nowhere to send the requests, so nothing is computed.
        if (consumer_ == null) return;

        // allow turns false right after the current configuration is handled. That configuration
        // and the ones listed before it are shown if their password check passes, and every later
        // one is hidden. For configurations A, B, C with B current, A and B are shown when their
        // checks pass and C is always hidden.
        boolean allow = true;
        ToolkitPassword password = new ToolkitPassword();
        for (String config : password.getConfigurations()) {
            EventChannelControlEvent ev;
            if (allow && password.checkPassword(config)) {             
                ev = new EventChannelControlEvent(config, EventChannelControlEvent.RequestType.SHOW);
            }
            else {
                ev = new EventChannelControlEvent(config, EventChannelControlEvent.RequestType.HIDE);
            }
            consumer_.push(ev);
            // Checked after pushing, so the current configuration itself can still be shown.
            if (config.equals(password.getConfiguration())) allow = false;
        }
    }

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsDesired()
     */
    @Override
    public Event.EventType[] getEventsDesired() {return EVENTS_DESIRED;}

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#push
     * (com.cydezo.cyclone.eventchannel.Event)
     */
    @Override
    public void push(Event event) {}

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PropertyChangeListener#propertyChange
     * (java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent property) {}

    /* (non-Javadoc)
     * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsSupplied()
     */
    @Override
    public Event.EventType[] getEventsSupplied() {return EVENTS_SUPPLIED;}

}
