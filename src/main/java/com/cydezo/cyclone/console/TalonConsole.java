package com.cydezo.cyclone.console;

import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.ApplicationControlEvent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Implements a console with menu, status, select, and information panels. 
 */
public class TalonConsole extends JFrame implements PushProcessor {

	// --- Fields ---

	/** Serialization support. */
	private static final long serialVersionUID = 1L;

	/** List of event types supplied. */
	private static final Event.EventType[] EVENTS_SUPPLIED =
			{ Event.EventType.APPLICATION_CONTROL, Event.EventType.PROPERTY_CHANGE_ROUTABLE };

	/** List of event types desired. */
	private static final Event.EventType[] EVENTS_DESIRED = {};

	/** Object to push events out with. */
	private PushConsumer consumer_ = null;
	
	/** Array containing menus. */
	private final TalonConsoleMenu[] menus_;
	
	/** Logging management. */
	private final Logger log_ = Logger.getLogger(TalonConsole.class.getName());

	/* GUI elements. */
	private JPanel configPanel_;
	private JScrollPane configScrollPane_;
	private JMenuBar menuBar_;
	private JPanel selectPanel_;
	private JScrollPane selectScrollPane_;
	private JSplitPane splitPane_;
	private JLabel statusLabel_;
	private JPanel statusPanel_;
	
	/**
	 * Public constructor for console.
	 * @param properties
	 *            Properties to load components with.
	 */
	public TalonConsole(EventChannelManager manager, Map<String, String> properties) {
		// A missing "consoleMenus" key selects the built-in File and Help menus; an empty or blank
		// value does not, and each name it yields is looked up as given.
		String menuProperty = properties.get("consoleMenus");
		log_.info("consoleMenus: "+menuProperty);
		
		// Discover menu list.
		ArrayList<TalonConsoleMenu> menus = new ArrayList<TalonConsoleMenu>();
		if (menuProperty != null) {
			// Names are separated by ';' and trimmed, so "a; b" yields "a" and "b". A name whose
			// instance is not a TalonConsoleMenu fails the cast with ClassCastException.
			String[] menuList = menuProperty.split(";");
			for (String name : menuList) {
				TalonConsoleMenu menu = (TalonConsoleMenu)manager.getInstance(name.trim());
				menus.add(menu);
			}
		}
		else {
			// Default menus
			menus.add(new TalonConsoleFileMenu());
			menus.add(new TalonConsoleHelpMenu());
		}
		
		// Subscribe menus.
		for (TalonConsoleMenu menu : menus) {
			// Each menu is subscribed to the event channel before the frame is built, so menus can
			// exchange events independently of this console.
			manager.getEventChannel().subscribeObject(menu);
		}
		
		// Make array for iterating.
		menus_ = menus.toArray(new TalonConsoleMenu[menus.size()]);

		// Finally initialize graphics components.
		initComponents(properties);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents(Map<String, String> properties) {
		statusPanel_ = new JPanel();
		statusLabel_ = new JLabel();
		splitPane_ = new JSplitPane();
		selectPanel_ = new JPanel();
		selectScrollPane_ = new JScrollPane();
		configPanel_ = new JPanel();
		configScrollPane_ = new JScrollPane();
		menuBar_ = new JMenuBar();

		// The 1-pixel gaps separate the status bar at SOUTH from the split pane at CENTER.
		getContentPane().setLayout(new BorderLayout(1, 1));

		// Set logo
		ImageIcon cydezoPointerIcon = DriverUtilities.createImageIcon(getClass(),
				"jar:file:!HillcrestPointerLogo.jpg", "Acme pointer logo");
		// The icon must load; a null result from createImageIcon would stop construction here.
		setIconImage(cydezoPointerIcon.getImage());

		// Dispose the frame when it is closed.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// Set title name via the Jar.
		final Package pkg = this.getClass().getPackage();
		// The title comes from the jar manifest's specification title; when running outside a jar,
		// or without that entry, the fixed default is used.
		String name = pkg.getSpecificationTitle();
		if (name == null) {
			name = "Boomerang Application";
		}
		setTitle(name);

		// Closing the window does not exit directly: it asks the event channel for an exit, and
		// only does so once link has supplied a consumer.
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
		});

		statusPanel_.setLayout(new BorderLayout());

		statusPanel_.setBorder(new EtchedBorder());
		statusLabel_.setHorizontalAlignment(SwingConstants.LEFT);
		statusLabel_.setFont(statusLabel_.getFont().deriveFont(Font.PLAIN));
		statusLabel_.setHorizontalTextPosition(SwingConstants.LEFT);
		statusLabel_.setBorder(new EmptyBorder(1, 3, 1, 3));
		statusPanel_.add(statusLabel_, BorderLayout.CENTER);

		JLabel icon = DriverUtilities.createImageLabel(getClass(),
				"jar:file:!/com/cydezo/HillcrestLabsLogoSmall.png", "Acme logo");

		statusPanel_.add(icon, BorderLayout.EAST);

		getContentPane().add(statusPanel_, BorderLayout.SOUTH);

		// The divider sits 250 pixels from the left, inside an 800x600 preferred size, leaving 550
		// pixels for the configuration side.
		splitPane_.setDividerLocation(250);
		splitPane_.setOpaque(false);
		splitPane_.setPreferredSize(new java.awt.Dimension(800, 600));

		selectPanel_.setLayout(new BorderLayout());

		selectScrollPane_.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		selectPanel_.add(selectScrollPane_, BorderLayout.CENTER);

		splitPane_.setLeftComponent(selectPanel_);

		configPanel_.setLayout(new BorderLayout());

		// A unit increment of 16 pixels makes wheel scrolling on long configuration panels move at
		// a usable pace; the default is one pixel.
		configScrollPane_.getVerticalScrollBar().setUnitIncrement(16);

		configPanel_.add(configScrollPane_, BorderLayout.CENTER);

		splitPane_.setRightComponent(configPanel_);

		getContentPane().add(splitPane_, BorderLayout.CENTER);

		// Add menus.
		for (TalonConsoleMenu menu : menus_) {
			// initMenu runs after all panels exist and in configured order, so menus may call back
			// into the console and appear left to right as listed.
			menu.initMenu(this, properties);
			menuBar_.add(menu);
		}
		
		setJMenuBar(menuBar_);

		// pack must come last so the frame is sized with the menu bar included.
		pack();
	}

	private void exitForm(WindowEvent evt) {
		applicationClose();
	}

	/**
	 * A null component is not accepted here, unlike setConfigurationPanel.
	 */
	public void setSelectPanel(JComponent c) {
		c.setBorder(new EmptyBorder(3, 3, 3, 3));
		selectScrollPane_.setViewportView(c);
	}

	public void setConfigurationPanel(JComponent c) {
		// A null component clears the configuration view; the border is only applied to a real
		// component.
		if (c != null) {
			c.setBorder(new EmptyBorder(3, 3, 3, 3));
		}
		
		configScrollPane_.setViewportView(c);
	}

	// --- PushProcessor Methods ---

	/**
	 * Retrieves the constant list of types that this class supplies events for.
	 * @return The constant list of types that this class supplies events for.
	 */
	@Override
	public Event.EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}

	/**
	 * Retrieves the constant list of types that this class desires events for.
	 * @return The constant list of types that this class desires events for.
	 */
	@Override
	public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	/**
	 * Stores the object that this class is to push events out with.
	 * @param consumer
	 *            the object that this class is to push events out with
	 */
	@Override
	public void link(PushConsumer consumer) {
		consumer_ = consumer;
	}

	/**
	 * Removes any object that this class was to push events out with.
	 */
	@Override
	public void unlink() {
		consumer_ = null;
	}

	/**
	 * Pushes the specified event onto this object.
	 * @param event
	 *            the event to be pushed onto this object
	 */
	@Override
	public void push(Event event) {
	}

	/** Runs the protected property change handler on the event dispatch thread. */
	private class DoRun implements Runnable {

		private final PropertyChangeEvent evt_;
		
		public DoRun(PropertyChangeEvent evt) {
			evt_ = evt;
		}
		
		@Override
		public void run() {
			propertyChangeProtected(evt_);
		}
		
	}
	
	/**
	 * Pushes the specified property change event from this object.
	 * 
	 * @param evt
	 *            the property change event to push from this object
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Property changes may arrive on any thread; the handler is deferred to the Swing event
		// thread so subclasses can touch components directly.
		SwingUtilities.invokeLater(new DoRun(evt));
	}

	/**
	 * Pushes the specified property change event from this object.
	 * 
	 * @param evt
	 *            the property change event to push from this object
	 */
	protected void propertyChangeProtected(PropertyChangeEvent evt) {
	}

	/**
	 * Sets text on status label.
	 * @param text
	 */
	public void setStatusLabel(String text) {
		statusLabel_.setText(text);
	}

	/**
	 * Disposes of the console.
	 */
	public void cleanUp() {
		
		// Release frame and contained resources.
		dispose();
		// Components are released after dispose, so the frame must not be shown again after
		// cleanUp.
		removeAll();
		
		// Release components.
		configPanel_ = null;
		configScrollPane_ = null;
		menuBar_ = null;
		selectPanel_ = null;
		selectScrollPane_ = null;
		splitPane_ = null;
		statusLabel_ = null;
		statusPanel_ = null;
		
		// Release menus.
		for (TalonConsoleMenu menu : menus_) {
			// Menus are cleaned last, after the frame no longer delivers their actions.
			menu.cleanup();
		}
	}

	/**
	 * Generates an event to shut down the system.
	 */
	public void applicationClose() {
		// Without a linked consumer there is nowhere to send the request, so the call is silently
		// ignored.
		if (consumer_ == null) {
			return;
		}

		ApplicationControlEvent ev = new ApplicationControlEvent(ApplicationControlEvent.RequestType.EXIT,
				ApplicationControlEvent.RequestCause.USER, this);

		consumer_.push(ev);
	}
	
	/**
	 * Generates an event to close the main GUI.
	 */
	public void applicationHide() {
		// As with applicationClose, nothing happens while unlinked.
		if (consumer_ == null) {
			return;
		}

		ApplicationControlEvent ev = new ApplicationControlEvent(ApplicationControlEvent.RequestType.HIDE, 
				ApplicationControlEvent.RequestCause.USER, this);

		consumer_.push(ev);
	}
}
