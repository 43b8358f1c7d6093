/*
 * Maintenance window built as a split pane: the left side lists the panels supplied by the test
 * station's MaintenancePanelManager, and the right side shows the panel currently selected.
 * Selecting a list entry swaps that panel into the right scroll pane and, for property editor
 * panels, calls onEnter. The frame hands itself to the panels as their EventRedirector, so events
 * they send go up to the station. Events pushed into the frame go down only to the selected panel,
 * and only if it is a PushConsumer. Closing the window hides it and tells the station to stop
 * maintenance mode.
 */
package com.cydezo.megamouth.core;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventRedirector;
import com.cydezo.cyclone.eventchannel.PushConsumer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MaintenanceMode extends JFrame implements ListSelectionListener, EventRedirector {
    /**
     * Property key under which the constructor stores the station's version before the panels are
     * created, so the version is already in the properties they receive.
     */
    public static final String MM_VERSION = "mm.version";
    private static final long serialVersionUID = 1652416026358952761L;
    /**
     * Preferred widths of the list side and panel side and their shared height; LEFT_PANE_SIZE
     * also sets the divider position.
     */
    private static final int LEFT_PANE_SIZE = 200;
    private static final int RIGHT_PANE_SIZE = 500;
    private static final int PANE_HEIGHT = 500;
    private static Logger log_ = Logger.getLogger(MaintenanceMode.class.getName());

    private final MegamouthProperties properties_;
    private JPanel configPanel_;
    private JScrollPane configScrollPane_;
    private JPanel selectPanel_;
    private JScrollPane selectScrollPane_;
    private JSplitPane splitPane_;
    /**
     * Panels in the order returned by the manager, which is also the order shown in the list.
     */
    private JPanel[] panes_;
    private JList<JPanel> list_;
    private MegamouthTestStation upstream_;
    private MaintenancePanelManager panelMgr_;
    
    public MaintenanceMode() {
        this(null);
    }

    /**
     * Without an upstream station nothing is built: properties_ stays null and initialize is
     * skipped, so the frame has no content, as when main shows it.
     */
    public MaintenanceMode(MegamouthTestStation upstream) {
        upstream_ = upstream;
        if (upstream != null) {
            properties_ = upstream.getProperties();
            // Set before initialize so the version is present in the properties passed to the
            // panel manager.
            properties_.setProperty(MM_VERSION, upstream.getVersion());
            panelMgr_ = upstream.getMaintenancePanelManager();
            initialize();
        } else {
            properties_ = null;
        }
    }

    private void initialize() {
        splitPane_ = new JSplitPane();
        selectPanel_ = new JPanel();
        selectScrollPane_ = new JScrollPane();
        configPanel_ = new JPanel();
        configScrollPane_ = new JScrollPane();
        if (panelMgr_ != null) {
            // The frame itself is passed as the redirector, so panels route their events through
            // sendEvent.
            panes_ = panelMgr_.getMaintenancePanels(this, properties_);
        }
        list_ = new JList<>(panes_);
        list_.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        list_.setLayoutOrientation(JList.VERTICAL);
        selectPanel_.setLayout(new BorderLayout());
        selectScrollPane_.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        selectPanel_.add(selectScrollPane_, BorderLayout.CENTER);
        splitPane_.setLeftComponent(selectPanel_);
        splitPane_ = new JSplitPane();
        selectPanel_ = new JPanel();
        selectScrollPane_ = new JScrollPane();
        configPanel_ = new JPanel();
        configScrollPane_ = new JScrollPane();
        getContentPane().setLayout(new BorderLayout(1, 1));
        // Closing hides rather than disposes the frame, so it can be shown again; the listener
        // below also tells the station to stop maintenance mode.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle(properties_.getMessage("mm.ui.title"));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                upstream_.stopMaintenanceMode();
            }
        });

        splitPane_.setDividerLocation(LEFT_PANE_SIZE);
        splitPane_.setOpaque(false);

        selectPanel_.setLayout(new BorderLayout());
        selectPanel_.setPreferredSize(new Dimension(LEFT_PANE_SIZE, PANE_HEIGHT));

        selectScrollPane_.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        selectScrollPane_.setViewportView(list_);

        selectPanel_.add(selectScrollPane_, BorderLayout.CENTER);

        splitPane_.setLeftComponent(selectPanel_);

        configPanel_.setLayout(new BorderLayout());

        configScrollPane_.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        configPanel_.setPreferredSize(new Dimension(RIGHT_PANE_SIZE, PANE_HEIGHT));

        configPanel_.add(configScrollPane_, BorderLayout.CENTER);
        splitPane_.setRightComponent(configPanel_);
        getContentPane().add(splitPane_, BorderLayout.CENTER);
        // The listener is registered before the first selection so that selecting index 0 runs
        // valueChanged and fills the right side with the first panel.
        list_.addListSelectionListener(this);
        list_.setSelectedIndex(0);
        pack();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        JComponent panel = list_.getSelectedValue();
        // Skipping the panel already shown keeps repeated selection events from resetting its
        // viewport or calling onEnter a second time.
        if (panel != configScrollPane_.getViewport().getView()) {
            log_.info("Select new panel: " + panel.toString());
            // Marks the panel's layout for recalculation before it is placed in the viewport.
            panel.revalidate();
            configScrollPane_.setViewportView(panel);
            // onEnter runs after the panel is in view, on every switch to it, so an editor panel
            // can prepare itself on each visit.
            if (panel instanceof MegamouthPropertyEditorPanel) {
                ((MegamouthPropertyEditorPanel)panel).onEnter();
            }
        }
    }

    public static void main(String[] args) {
        new MaintenanceMode().setVisible(true);
    }

    @Override
    public void sendEvent(Event ev) {
        // Events from panels are forwarded to the station; with no station they are dropped.
        if (upstream_ != null) {
            upstream_.sendEvent(ev);
        }
    }

    @Override
    public void push(Event event) {
        // Incoming events reach only the panel currently selected, and only if it is a
        // PushConsumer; otherwise they are dropped.
        if (list_.getSelectedValue() instanceof PushConsumer)
            ((PushConsumer)list_.getSelectedValue()).push(event);
    }

    @Override
    public Event.EventType[] getEventsDesired() {
        return null;
    }

    /**
     * No consumer is kept here; events leave this frame only through sendEvent.
     */
    @Override
    public void link(PushConsumer consumer) {
    }

    @Override
    public void unlink() {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }
}
