/*
 * Builds a running event channel from a parsed config tree and tears it down again. instantiate
 * creates the channel and router, then passes work to the channel's execute, which builds a
 * DefaultMutableTreeNode tree of EventChannelGroup objects. Each target is created by reflection
 * and registered with the router under its group name, and its properties are then routed. The
 * console shows a copy of that tree holding only visible groups, rebuilt after each change. As a
 * PushProcessor the manager reacts to application and channel control events and sends routable
 * property changes through the consumer given to link; start reads tree_, so it needs instantiate
 * first.
 */
package com.cydezo.cyclone.eventChannelManager;

import com.cydezo.cyclone.console.ConsoleJTree;
import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.console.HtmlHelpPanel;
import com.cydezo.cyclone.console.TalonConsole;
import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.cyclone.eventchannel.EventChannelSubscriber;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.ApplicationControlEvent;
import com.cydezo.cyclone.events.DeviceSelectionEvent;
import com.cydezo.cyclone.events.EventChannelControlEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.cyclone.router.PropertyChangeRouter;

import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds an EventChannel, its console and its targets from a parsed config,
 * and handles their shutdown.
 */
public class EventChannelManager implements PushProcessor {
	/**
	 * Reserved property names. In this file ENABLE is routed to targets by setAllEnable and
	 * VISIBLE is sent to top-level groups by setNodeVisible.
	 */
	public static final String ACTIVE = "__active__";
	public static final String ENABLE = "__enable__";
	public static final String VISIBLE = "__visible__";
	public static final String FOCUS = "__focus__";

	private static final Event.EventType[] EVENTS_SUPPLIED = { Event.EventType.PROPERTY_CHANGE_ROUTABLE };
	/**
	 * push handles exactly these two event types and ignores any other.
	 */
	private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.APPLICATION_CONTROL, Event.EventType.EVENT_CHANNEL_CONTROL };
	/**
	 * getInstance prepends this prefix to every configured class name.
	 */
	private static final String BASE_CLASSNAME = "com.cydezo.";

	private static Logger log_ = Logger.getLogger(EventChannelManager.class.getName());

	private EventChannel eventChannel_ = null;
	private TalonConsole console_ = null;
	private PropertyChangeRouter router_ = null;
	private DefaultMutableTreeNode tree_ = null;
	private ConsoleJTree jtree_ = null;
	private XmlParser parser_ = null;
	private XmlConfig config_ = null;
    /**
     * Only decides whether close may end the JVM.
     */
    private boolean isRoot_ = false;
	/**
	 * Set by link and cleared by unlink; while null, route drops events and instantiateInternal
	 * skips the reselect push.
	 */
	private PushConsumer consumer_ = null;

	public EventChannelManager(boolean isRoot) {
        isRoot_ = isRoot;
    }

	/**
	 * Needs to be called after setting up the EventChannel
	 */
	public void start() {
		eventChannel_.execute(new Runnable() {
			@Override
			public void run() {
				// The root user object is the group that createNode built from the top-level
				// config.
				EventChannelGroup group = (EventChannelGroup)tree_.getUserObject();
				setVisible(group.getConfig().isVisible());
			}
		});
	}

	public void setVisible(boolean isVisible) {
		// Called before instantiateInternal has made the console, this does nothing.
		if (console_ == null) {
			return;
		}
		console_.setVisible(isVisible);
	}

	public void close(boolean doExit) {
        // Each part is released and nulled in turn, so a second close skips those parts.
        setVisible(false);

        if (eventChannel_ != null) {
			eventChannel_.finalizeChannel();
			eventChannel_ = null;
		}
		if (console_ != null) {
			console_.cleanUp();
			console_ = null;
		}
		if (router_ != null) {
			router_.cleanUp();
			router_ = null;
		}
		if (jtree_ != null) {
			jtree_.cleanUp();
			jtree_ = null;
		}
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		// CLOSE requests pass doExit false, so only an EXIT on the root manager ends the process.
		if (isRoot_ && doExit) {
			System.exit(0);
		}
	}

	public void instantiate(XmlConfig config, XmlParser parser) {
		log_.info("Instantiate: " + config.getName());
		// These are stored before the runnable is handed over because instantiateInternal reads
		// them rather than the arguments.
		parser_ = parser;
		config_ = config;
		eventChannel_ = new EventChannel();
		router_ = new PropertyChangeRouter(eventChannel_);

		eventChannel_.execute(new Runnable() {
			@Override
			public void run() {
				// tree_ must be assigned before instantiateInternal, which hangs every child node
				// under it and builds the console tree from it.
				tree_ = createNode(config_);
				instantiateInternal();
			}
		});
	}

    private void instantiateInternal() {
        long startTime = System.currentTimeMillis();

        eventChannel_.subscribeObject(EventChannelManager.this);
        eventChannel_.subscribeObject(router_);

        console_ = new TalonConsole(this, config_.getProperties());
        // Applies the top config's visibility at once; start applies the same flag again from the
        // root group.
        setVisible(config_.isVisible());
        eventChannel_.subscribeObject(console_);
        // The first rebuild gives the console a select panel before any target exists; the one
        // after the loop adds all instantiated nodes.
        updateJTree();

        Map<String, XmlInstance> targets = parser_.getTargets();
        Iterator<XmlConfig> childConfig = config_.getChildren().iterator();
        while (childConfig.hasNext()) {
            instantiateOne(tree_, childConfig.next(), targets);
        }
        updateJTree();

        if (consumer_ != null) {
            consumer_.push(new DeviceSelectionEvent(DeviceSelectionEvent.Type.RESELECT, null));
        }
        long stopTime = System.currentTimeMillis();
        log_.info("Instantiate took " + (stopTime - startTime) + " ms");
    }

	private void updateJTree() {
		// The copy shares the original group objects, so property changes made through the router
		// show in the displayed tree.
		DefaultMutableTreeNode treeVisibleOnly = new DefaultMutableTreeNode();
		treeVisibleOnly.setUserObject(tree_.getUserObject());
		treeCopyVisibleOnly(tree_, treeVisibleOnly);
		if (jtree_ != null) {
			// The old tree is unsubscribed so only the newest tree receives channel events.
			eventChannel_.unsubscribeObject(jtree_);
			jtree_ = null;
		}
		jtree_ = new ConsoleJTree(treeVisibleOnly, console_);
		console_.setSelectPanel(jtree_.getTree());
		eventChannel_.subscribeObject(jtree_);
	}

	/**
	 * Searches only the root's direct children, by group name, and stops at the first match. For
	 * target "Scope" with a SHOW request, that group gets VISIBLE "true" and the tree is rebuilt.
	 * It returns false when no child matches.
	 */
	private boolean setNodeVisible(EventChannelControlEvent event) {
		String nodeName = event.getTarget();
		// Any request type other than SHOW hides the node.
		boolean isVisible = (event.getRequestType() == EventChannelControlEvent.RequestType.SHOW);
		String visible = isVisible ? "true" : "false";
		Enumeration<DefaultMutableTreeNode> nodeList = tree_.children();
		while (nodeList.hasMoreElements()) {
			DefaultMutableTreeNode node = nodeList.nextElement();
			EventChannelGroup group = (EventChannelGroup)node.getUserObject();
			if (nodeName.equals(group.toString())) {
				group.propertyChange(new PropertyChangeEvent(
					this, VISIBLE, null, visible));
				updateJTree();
				return true;
			}
		}
		return false;
	}

	/**
	 * The visibility test covers only children, and recursion enters only visible ones. A hidden
	 * group therefore drops its whole subtree from the copy, even visible descendants.
	 */
	private void treeCopyVisibleOnly(DefaultMutableTreeNode src, DefaultMutableTreeNode dst) {
		Enumeration<DefaultMutableTreeNode> children = src.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode childNode = children.nextElement();
			EventChannelGroup group = (EventChannelGroup)childNode.getUserObject();
			if (group.isVisible()) {
				DefaultMutableTreeNode newChild = new DefaultMutableTreeNode();
				newChild.setUserObject(childNode.getUserObject());
				dst.add(newChild);
				treeCopyVisibleOnly(childNode, newChild);
			}
		}
	}

	/**
	 * With "init", ENABLE "true" is routed only to targets whose config sets enable. The others
	 * receive nothing.
	 */
	public void enableDefaults() {
		eventChannel_.execute(new Runnable() {
			@Override
			public void run() {
				setAllEnable(tree_, "init");
			}
		});
	}

	public void execute(Runnable runnable) {
		eventChannel_.execute(runnable);
	}

	/**
	 * Walks the whole tree. Only nodes with a target route anything, but children of plain nodes
	 * are still visited. Null sends each target its configured value, "init" sends only the true
	 * ones, and "true" or "false" in any case is sent unchanged, e.g. "TRUE". Any other argument
	 * logs one warning per target node.
	 */
	private void setAllEnable(DefaultMutableTreeNode tree, String enabled) {
		EventChannelGroup group = (EventChannelGroup)tree.getUserObject();
		if (group.getTarget() != null) {
			if (enabled == null) {
				String en = Boolean.toString(group.getConfig().isEnabled());
				route(new PropertyChangeRoutable(this, ENABLE, null, en, group.toString()));
			} else if (enabled.equals("init")) {
				if (group.getConfig().isEnabled()) {
					route(new PropertyChangeRoutable(this, ENABLE, null, "true", group.toString()));
				}
			} else if (enabled.equalsIgnoreCase("true") || enabled.equalsIgnoreCase("false")) {
				route(new PropertyChangeRoutable(this, ENABLE, null, enabled, group.toString()));
			} else {
				log_.warning("Invalid setAllEnable argument: " + enabled);
			}
		}
		Enumeration<DefaultMutableTreeNode> children = tree.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode thisNode = children.nextElement();
			setAllEnable(thisNode, enabled);
		}
	}

	/**
	 * Routes every property the instance defines, using the config's value when the same key
	 * exists there. With instance {rate=10} and config {rate=20, x=1}, only rate=20 is routed,
	 * because config-only keys are never sent.
	 */
	private void updateProperty(XmlConfig config, XmlInstance instance) {
		Map<String, String> configProperties = config.getProperties();
		Map <String, String> properties = instance.getProperties();

		log_.info(instance.getName() + " : Number of properties = " + properties.size());
		Iterator <Map.Entry<String, String>> iter = properties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> curEntry = iter.next();

			String key = curEntry.getKey();
			String value = curEntry.getValue();

			if (configProperties.containsKey(key)) {
				value = configProperties.get(key);
			}
			route(new PropertyChangeRoutable(this, key, null, value, config.getName()));
		}
	}

	/**
	 * Builds one config subtree under node. A target gets a group with its target and panel, a
	 * plain node gets an html-only group, and a config element returns at once, so its children
	 * are never visited.
	 */
	private void instantiateOne(DefaultMutableTreeNode node, XmlConfig config, Map<String, XmlInstance> targets) {
		long startTime = System.currentTimeMillis();
		DefaultMutableTreeNode thisNode = null;
		if (config.getNodeType() == XmlConfig.NodeType.target) {
			// The instance key is the config's instance attribute, which XmlConfig defaults to its
			// name.
			XmlInstance instance = targets.get(config.getInstance());
			if (instance == null) {
				throw new RuntimeException("Instance name not found: " + config.getName());
			}

			// Target and panel classes come from the instance definition; a class name of null or
			// "null" yields no object.
			EventChannelSubscriber target = (EventChannelSubscriber)getInstance(instance.getSubscriberClassName());
			// Extended targets get the manager and parser before their panel is attached or any
			// property arrives.
			if (target instanceof ExtendedTargetInterface) {
			    ((ExtendedTargetInterface) target).setExtendedTargetProperties(this, getParser());
			}
			ControlPanel panel = (ControlPanel)getInstance(instance.getPanelClassName());
			EventChannelGroup group = new EventChannelGroup(config, target, panel);

			thisNode = new DefaultMutableTreeNode();
			thisNode.setUserObject(group);
			node.add(thisNode);

			if (panel != null) {
				//The panel's enable control is shown only when the target
				//is not enabled on focus.
				panel.setEnableVisible(!config.isEnableOnFocus());
				panel.setPropertyControls(instance.getPropertyControls());
				eventChannel_.subscribeObject(panel);
				panel.propertyChange(new PropertyChangeEvent(this, "label", null, instance.getLabel()));
				panel.propertyChange(new PropertyChangeEvent(this, "description", null, instance.getDescription()));

				//Pass the panel to the target as a property change.
				target.propertyChange(new PropertyChangeEvent(this, "panel", null, panel));

				//Set the help before updating properties.
				String helpResource = instance.getHelp();
				try {
					// getResource returns null for a missing resource, and a null resource name
					// also fails, so either case ends in the catch and the panel keeps no help.
					String helpUri = target.getClass().getResource(helpResource).toString();
					panel.setHelp(helpUri);
				} catch (java.lang.NullPointerException e) {
					//Fall through
				}
			}

			//Subscribe the target and it's panel to the router using the target name.
			//This name is shown in the tree, and needs to be unique.
			String targetName = group.toString();
			// Target, panel and group all share one router name, so a routable property reaches
			// all three.
			router_.addListener(target, targetName);
			router_.addListener(panel, targetName);
			router_.addListener(group, targetName);

			//Need to update property after subscription to router,
			//otherwise the default properties do not work.
			updateProperty(config, instance);

		} else if (config.getNodeType() == XmlConfig.NodeType.node) {
			//Node in the config tree.
			thisNode = createNode(config);
			node.add(thisNode);
		} else {
			//Skip the "config" tag.
			return;
		}
	    long stopTime = System.currentTimeMillis();
	    log_.fine("Instantiated " + config.getName() + " in "
                + (stopTime - startTime) + " ms");

		// Recurses in document order under the node made above.
		Iterator<XmlConfig> childConfig = config.getChildren().iterator();
		while (childConfig.hasNext()) {
			instantiateOne(thisNode, childConfig.next(), targets);
		}
	}

	/**
	 * Makes a group with no target. Its pane is an HTML help component only when the config names
	 * a non-empty html resource; otherwise the pane is null.
	 */
	private DefaultMutableTreeNode createNode(XmlConfig config) {
		JComponent pane = null;
		String html = config.getHtml();
		if (html != null  && !html.isEmpty()) {
			String htmlFile = DriverUtilities.getUri(getClass(), html);
			HtmlHelpPanel help = new HtmlHelpPanel(htmlFile);
			help.setLocalHyperlinkMode(true);
			pane = help.getComponent();
		}
		EventChannelGroup group = new EventChannelGroup(config, null, pane);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node.setUserObject(group);
		return node;
	}

	/**
	 * Names are relative to "com.cydezo."; for example "foo.Bar" loads com.cydezo.foo.Bar through
	 * its public no-arg constructor. A null name or the text "null" means no object.
	 */
	public Object getInstance(String className) {
		if (className == null || className.equals("null")) {
			return null;
		}
		String cname = BASE_CLASSNAME + className;
		try {
			Class<?> c = Class.forName(cname);
			return c.newInstance();
		} catch (ClassNotFoundException e) {
			// Every lookup or construction failure becomes an unchecked exception naming the full
			// class, and it propagates out of instantiateOne with no catch there.
			throw new RuntimeException("Unknown class: " + cname);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Could not instantiate " + cname);
		} catch (InstantiationException e) {
			throw new RuntimeException("Could not instantiate " + cname);
		}
	}

	public void route(PropertyChangeRoutable event) {
		// Before link, or after unlink, routable events are logged and discarded rather than
		// queued.
		if (consumer_ == null) {
			log_.warning("Not subscribed.  Dropping routable event: " + event.toString());
			return;
		}
		consumer_.push(event);
	}

	public EventChannel getEventChannel() {
		return eventChannel_;
	}

	public XmlParser getParser() {
		return parser_;
	}

	//==========================================================================
	//Push Interface
	@Override
	 public void push(Event event) {
		// EXIT and CLOSE both run close, but only EXIT may end the process; SHOW and HIDE only
		// toggle the console.
		switch (event.getType()) {
			case APPLICATION_CONTROL:
				ApplicationControlEvent ev = (ApplicationControlEvent)event;
				switch (ev.getRequestType()) {
					case EXIT:
						close(true);
						break;
					case CLOSE:
						close(false);
						break;
					case SHOW:
						setVisible(true);
						break;
					case HIDE:
						setVisible(false);
						break;
					default:
						break;
				}
				break;
			case EVENT_CHANNEL_CONTROL:
				setNodeVisible((EventChannelControlEvent)event);
				break;
			default:
				break;
		}
	}
	//PushInterface
	//==========================================================================

	@Override
	public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	@Override
	public Event.EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}

	@Override
	public void link(PushConsumer consumer) {
		consumer_ = consumer;
	}

	@Override
	public void unlink() {
		consumer_ = null;
	}

	//Implement EventChannelSubscriber.
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

}
