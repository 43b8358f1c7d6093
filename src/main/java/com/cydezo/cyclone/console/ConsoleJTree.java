/*
 * Wraps a single-selection JTree whose nodes may carry EventChannelGroup user objects, and keeps
 * the console's configuration area and the event channel in step with the selection. On each
 * selection change it first pushes focus-off (and enable-off for enable-on-focus groups) events
 * for the previously selected group, then focus-on (and enable-on) events for the new group, and
 * shows that group's control panel in the frame. As a PushProcessor it receives property-change
 * routables and repaints the tree when "__enable__" or "__active__" changes, so the renderer's
 * state icons are redrawn. cleanUp walks the whole model to release every group and its panel.
 */
package com.cydezo.cyclone.console;

import com.cydezo.cyclone.eventChannelManager.EventChannelGroup;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

public class ConsoleJTree implements TreeSelectionListener, PushProcessor
{
	private static Logger log_ = Logger.getLogger(ConsoleJTree.class.getName());

	private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.PROPERTY_CHANGE_ROUTABLE };
	private static final Event.EventType[] EVENTS_SUPPLIED = { Event.EventType.PROPERTY_CHANGE_ROUTABLE };

	private static final Icon ENABLE_ICON = new ImageIcon(ConsoleJTree.class.getResource("enabled.gif"));
	private static final Icon DISABLE_ICON = new ImageIcon(ConsoleJTree.class.getResource("disabled.gif"));
	private static final Icon INACTIVE_ICON = new ImageIcon(ConsoleJTree.class.getResource("inactive.gif"));
	private static final Icon PAUSED_ICON = new ImageIcon(ConsoleJTree.class.getResource("paused.gif"));
	private static final Icon CHECKED_ICON = new ImageIcon(ConsoleJTree.class.getResource("checked.gif"));

	private final JTree tree_;
	private final TalonConsole frame_;
	/**
	 * Set by link and cleared by unlink; while it is null, selection changes still update the
	 * frame and lastGroup_ but push no events.
	 */
	private PushConsumer consumer_ = null;
	/**
	 * The group selected most recently; it receives the focus-off events on the next selection
	 * change and is never reset when a non-group node is chosen.
	 */
	private EventChannelGroup lastGroup_ = null;

	public ConsoleJTree(TreeNode tree, TalonConsole frame)
	{
		frame_ = frame;
		tree_ = new JTree(tree);
		tree_.addTreeSelectionListener(this);
		tree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree_.setCellRenderer(new MyRenderer());
		// The listener is attached before this call, so selecting row 0 runs valueChanged at once;
		// consumer_ is still null then, so only lastGroup_ and the frame's panel are set.
		tree_.setSelectionRow(0);
	}

	public JTree getTree()
	{
		return tree_;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e)
	{
		log_.info("Selecting new node");
		// Safe to cast because every node in the model is expected to be a DefaultMutableTreeNode;
		// a null result means the selection was cleared.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree_.getLastSelectedPathComponent();

		if (node == null) return;

		// The old group is released before the new one is announced, so listeners see focus move
		// off one group before it lands on another.
		if (lastGroup_ != null && consumer_ != null)
		{
			// Old value "true", new value "false", carrying the group's config name as the last
			// argument.
			consumer_.push(
				new PropertyChangeRoutable(this, "__focus__", "true", "false", lastGroup_.getConfig().getName()));

			if (lastGroup_.getConfig().isEnableOnFocus())
			{
				consumer_
					.push(new PropertyChangeRoutable(
						this,
						"__enable__",
						"true",
						"false",
						lastGroup_.getConfig().getName()));
			}
		}

		Object userObj = node.getUserObject();

		// Only group nodes have a control panel; selecting any other node clears the configuration
		// area by passing null.
		if (userObj instanceof EventChannelGroup)
		{
			EventChannelGroup treeNode = (EventChannelGroup) userObj;
			lastGroup_ = treeNode;
			if (consumer_ != null)
			{
				// Enable is pushed before focus, the reverse of the order used when leaving the
				// old group.
				if (treeNode.getConfig().isEnableOnFocus())
					consumer_.push(new PropertyChangeRoutable(
						this,
						"__enable__",
						"false",
						"true",
						treeNode.getConfig().getName()));

				consumer_.push(new PropertyChangeRoutable(
					this,
					"__focus__",
					"false",
					"true",
					treeNode.getConfig().getName()));
			}
			frame_.setConfigurationPanel(treeNode.getControlPanel());
			log_.info("Selected " + treeNode.toString());
		}
		else
			frame_.setConfigurationPanel(null);
	}

	private class MyRenderer extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public MyRenderer()
		{
		}

		@Override
		public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean focus)
		{

			// The superclass call resets the text and the default icon for every cell, so nodes
			// that skip the branches below keep the standard leaf or folder icon even though the
			// renderer instance is reused.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);

			if (leaf)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				Object obj = node.getUserObject();

				if (obj instanceof EventChannelGroup)
				{
					EventChannelGroup treeNode = (EventChannelGroup) obj;

					// Only groups with a target get a state icon
					if (treeNode.getTarget() != null)
					{
						// Worked case: enabled, active and enable-on-focus gives ENABLE_ICON;
						// enabled and active only gives CHECKED_ICON; enabled but inactive gives
						// INACTIVE_ICON; disabled with enable-on-focus gives PAUSED_ICON;
						// otherwise DISABLE_ICON.
						if (treeNode.isEnabled())
						{
							if (treeNode.isActive())
							{
								if (treeNode.getConfig().isEnableOnFocus())
									setIcon(ENABLE_ICON);
								else
									setIcon(CHECKED_ICON);
							}
							else
								setIcon(INACTIVE_ICON);
						}
						else if (treeNode.getConfig().isEnableOnFocus())
							setIcon(PAUSED_ICON);
						else
							setIcon(DISABLE_ICON);
					}
				}
			}
			return this;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{

	}

	@Override
	public Event.EventType[] getEventsDesired()
	{
		return EVENTS_DESIRED;
	}

	@Override
	public Event.EventType[] getEventsSupplied()
	{
		return EVENTS_SUPPLIED;
	}

	@Override
	public void push(Event event)
	{
		// Every incoming event is cast without a check; this relies on the channel delivering only
		// the PROPERTY_CHANGE_ROUTABLE type declared in EVENTS_DESIRED.
		PropertyChangeRoutable evt = (PropertyChangeRoutable) event;
		if (evt.getEvent().getPropertyName().equals("__enable__")
			|| evt.getEvent().getPropertyName().equals("__active__"))
		{
			// Repaints the whole tree rather than one row, because the event does not identify
			// which row to refresh.
			tree_.repaint();
		}
	}

	@Override
	public void link(PushConsumer consumer)
	{
		consumer_ = consumer;
	}

	@Override
	public void unlink()
	{
		consumer_ = null;
	}

	/**
	 * Releases every group in the model and then detaches the renderer and this listener from the
	 * tree.
	 */
	public void cleanUp()
	{
		TreeModel model = tree_.getModel();
		if (model != null)
		{
			Object root = model.getRoot();
			cleanUp(model, root);
		}
		tree_.setCellRenderer(null);
		tree_.removeTreeSelectionListener(this);
		tree_.removeAll();
	}

	/**
	 * Depth-first, parent before children; every node reached must be a DefaultMutableTreeNode, or
	 * the cast throws.
	 */
	private void cleanUp(TreeModel model, Object root)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) root;
		Object obj = node.getUserObject();

		if (obj instanceof EventChannelGroup)
		{
			EventChannelGroup treeNode = (EventChannelGroup) obj;

			// The panel reference is read before the group's own cleanUp runs, and its contents
			// are removed afterwards.
			JComponent panel = treeNode.getControlPanel();
			treeNode.cleanUp();
			if (panel != null)
				panel.removeAll();
		}

		int numChildren = model.getChildCount(root);
		for (int count = 0; count < numChildren; count++)
		{
			Object nextChild = model.getChild(root, count);
			cleanUp(model, nextChild);
		}
	}
}
