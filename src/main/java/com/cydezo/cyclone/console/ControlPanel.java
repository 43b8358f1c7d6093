/*
 * Swing panel for one module: a header with name, description, help button and an Enable checkbox,
 * above a three-column grid of property fields built on demand. Incoming changes reach
 * propertyChange, are moved to the event dispatch thread by DoRun, and go to
 * propertyChangeProtected, which updates either the header or a field through addProperty.
 * Outgoing changes from the fields and the Enable box go through setProperty, which checks
 * propertyValueCache_, and then through setPropertyIgnoreCache, which pushes a
 * PropertyChangeRoutable into the consumer given to link. Both directions write the same cache, so
 * a value just received is not sent back unless it is a different object.
 */
package com.cydezo.cyclone.console;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushSupplier;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ControlPanel extends JPanel implements PropertyChangeListener, PushSupplier
{
	private static final long serialVersionUID = 1L;

	private static Logger log_ = Logger.getLogger(ControlPanel.class.getName());

	/**
	 * Reserved property names handled by the header instead of by a field in the grid.
	 */
	public final static String LABEL = "label";
	public final static String NAME = "name";
	public final static String DESCRIPTION = "description";
	public final static String PANEL = "panel";

	/**
	 * Last value received or sent for each property name; both directions compare against it by
	 * reference (==), not with equals.
	 */
	private final Map<String, Object> propertyValueCache_ = new HashMap<String, Object>();
	/**
	 * Fields already built, keyed by property name, so a later value for the same name updates the
	 * existing field instead of adding a new row.
	 */
	private final Map<String, ControlPanelField> properties_ = new HashMap<String, ControlPanelField>();
	/**
	 * Maps a property name to a control spec whose first comma-separated part picks the field
	 * type; it is read only when a field is first created, so replacing it does not change fields
	 * already built.
	 */
	private Map<String, String> propertyControls_ = new HashMap<String, String>();

	/**
	 * When false, any property that is not one of the header names is cached but no field is
	 * created for it.
	 */
	private boolean automaticPropertyCreation_ = true;

	private PushConsumer eventChannel_;

	private String helpUrl_ = null;

	protected void setAutomaticPropertyCreation(boolean value)
	{
		automaticPropertyCreation_ = value;
	}

	/**
	 * Show or hide a enable checkbox for the module on this panel. True
	 * indicates that the checkbox should be shown, false that it should be
	 * hidden.
	 * 
	 * @param aFlag
	 */
	public void setEnableVisible(boolean aFlag)
	{
		enableCheckBox_.setVisible(aFlag);
	}

	public void setHelp(String uri)
	{
		helpUrl_ = uri;
		// The button is shown only for a non-null, non-empty URI; a null URI hides it.
		help_.setVisible(helpUrl_ != null && !helpUrl_.isEmpty());
	}

	public void setPropertyControls(Map<String, String> map)
	{
		propertyControls_ = map;
	}

	/*
	 * Wraps a property change so that it is handled on the event dispatch
	 * thread, even if the change was reported from another thread.
	 */
	private class DoRun implements Runnable
	{
		private final PropertyChangeEvent evt_;

		public DoRun(PropertyChangeEvent evt)
		{
			evt_ = evt;
		}

		@Override
		public void run()
		{
			propertyChangeProtected(evt_);
		}
	}

	/**
	 * Returns false when the value object is unchanged or automatic creation is off; otherwise it
	 * applies the change and returns true, even for names it ignores.
	 */
	protected boolean propertyChangeProtected(PropertyChangeEvent evt)
	{
		// The cache is updated before any check, so a value is recorded even if it is later
		// ignored.
		Object oldValue = propertyValueCache_.put(evt.getPropertyName(), evt.getNewValue());
		
		// Value hasn't changed
		if (oldValue == evt.getNewValue()) return false;
		
		if (evt.getPropertyName().equals("__enable__"))
		{
			// The value must be non-null here and is matched on its text, so Boolean.TRUE and
			// "true" both tick the box.
			String value = evt.getNewValue().toString();
			
			// setSelected fires the checkbox's ItemListener when the state changes, so an incoming
			// value also runs enableCheckBoxActionHandler and reaches setProperty, where the cache
			// check stops it from being pushed again when the object is the one just cached.
			if (value.equals("true"))
				enableCheckBox_.setSelected(true);
			else
				enableCheckBox_.setSelected(false);
		}
		else if (evt.getPropertyName().equals("__active__") || evt.getPropertyName().equals(NAME))
		{

		}
		else if (evt.getPropertyName().equals(LABEL))
		{
			nameLabel_.setText(evt.getNewValue().toString());
		}
		else if (evt.getPropertyName().equals(DESCRIPTION))
		{
			String description = evt.getNewValue().toString();
			// Example: "\n  Reads   input\n files" loses its leading whitespace and becomes "Reads
			// input\n files"; the next line collapses every whitespace run into one space, giving
			// "Reads input files".
			description = description.replaceFirst("^\\s+", "");
			description = description.replaceAll("[\\n\\s]+", " ");

			descriptionLabel_.setText(description);
		}
		else if (evt.getPropertyName().equals(PANEL) || evt.getPropertyName().equals("__focus__"))
		{

		}
		else
		{
			if (!automaticPropertyCreation_) return false;

			// A null value creates no field, but it is still cached and the method returns true.
			if (evt.getNewValue() != null)
				addProperty(evt.getPropertyName(), evt.getNewValue().toString());
		}
		
		return true;
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Returns at once; changes are applied later on the event dispatch thread, in the order
		// they were posted.
		SwingUtilities.invokeLater(new DoRun(evt));
	}

	public JPanel getConfigPanel()
	{
		return configPanel_;
	}

	public JPanel getExtraPanel()
	{
		return extraPanel_;
	}

	/**
	 * Builds a field the first time a name appears and only updates it after that.
	 */
	private void addProperty(String name, String value)
	{
		if (properties_.containsKey(name))
		{
			ControlPanelField field = properties_.get(name);
			field.setFieldValue(value);
			return;
		}
		
		ControlPanelField entry = null;
		String control = propertyControls_.get(name);
		// A name with no spec, or an empty one, falls back to a read-only label field.
		if (control == null || control.equals("")) control = LABEL;

		// Only the first part picks the type; textarea and slider also receive the full spec
		// string.
		String[] parts = control.split(",");
		if (parts[0].equals("textfield"))
		{
			log_.finer("Textfield: " + name + "=" + value);
			entry = new ControlPanelTextField(this, name, value);
		}
		else if (parts[0].equals("textarea"))
		{
			log_.finer("Textarea: " + name + "=" + value);
			entry = new ControlPanelTextArea(this, name, value, control);
		}
		else if (parts[0].equals("slider"))
		{
			log_.finer("Slider: " + name + "=" + value);
			entry = new ControlPanelSlider(this, name, value, control);
		}
		else if (parts[0].equals(LABEL))
		{
			log_.finer("Label: " + name + "=" + value);
			entry = new ControlPanelFieldLabel(this, name, value);
		}
		else if (parts[0].equals("checkbox"))
		{
			log_.finer("Checkbox: " + name + "=" + value);
			entry = new ControlPanelCheckBox(this, name, value);
		}
		else if (parts[0].equals("togglebutton"))
		{
			log_.finer("ToggleButton: " + name + "=" + value);
			entry = new ControlPanelToggleButton(this, name, value);
		}
		else if (parts[0].equals("combobox"))
		{
			log_.finer("ComboBox: " + name + "=" + value);
			entry = new ControlPanelComboBox(this, name, value);
		}
		else if (parts[0].equals("button"))
		{
			log_.finer("Button: " + name + "=" + value);
			entry = new ControlPanelButton(this, name, value);
		}
		else if (parts[0].equals("invisible"))
		{
			log_.finer("Invisible: " + name + "=" + value);
			entry = new ControlPanelInvisible(this, name, value);
		}
		else if(parts[0].equals("image"))
		{
			log_.finer("Image: " + name + "=" + value);
			entry = new ControlPanelImage(this, name, value);
		}
		else if(parts[0].equals("progressbar"))
		{
			log_.finer("ProgressBar: " + name + "=" + value);
			entry = new ControlPanelProgressBar(this, name, value);
		}
		else if(parts[0].equals("table"))
		{
			log_.finer("Table: " + name + "=" + value);
			entry = new ControlPanelTable(this, name, value);
		}
		else if (parts[0].equals("filename"))
		{
			log_.finer("Filename: " + name + "=" + value);
			entry = new ControlPanelFilename(this, name, value);
		}
		else if (parts[0].equals("spinner"))
		{
			log_.finer("Spinner: " + name + "=" + value);
			entry = new ControlPanelSpinner(this, name, value);
		}
		else if (parts[0].equals("directorycombo"))
		{
			log_.finer("ComboBox: " + name + "=" + value);
			entry = new ControlPanelDirectoryComboBox(this, name, value);
		}
		else
		{
			// Nothing is stored for an unknown type, so each later value for that name tries again
			// and is dropped again.
			log_.finer("Unknown Type: " + parts[0] + " for " + name);
			return;
		}

		properties_.put(name, entry);
		// Each field appends its own components to the grid; the two field classes shown add
		// exactly three, one per grid column.
		entry.add(configPanel_);

		updatePanelLayout();
	}

	/**
	 * Places every component by its index in a three-column grid: i = 4 gives column 1, row 1;
	 * only the middle column has weightx 1.0, so it takes the spare width.
	 */
	private void updatePanelLayout()
	{
		GridBagLayout bag;
		// The first call replaces the two-column GridLayout set in initComponents; later calls
		// reuse the same GridBagLayout.
		if (configPanel_.getLayout() instanceof GridBagLayout)
			bag = (GridBagLayout) configPanel_.getLayout();
		else
		{
			bag = new GridBagLayout();
			configPanel_.setLayout(bag);
		}

		Component[] components = configPanel_.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			int x = i % 3, y = i / 3;
			GridBagConstraints gbc;

			// Label
			if (x == 0)
				gbc = new GridBagConstraints(x, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 5, 5);
			// Fields
			else if (x == 1)
				gbc = new GridBagConstraints(x, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 5, 5);
			// Value
			else
				gbc = new GridBagConstraints(x, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 5, 5);

			bag.setConstraints(components[i], gbc);
		}

		// The whole region is revalidated so that the extra panel below also moves when rows are
		// added.
		configRegion_.validate();
		configRegion_.repaint();
	}

	public ControlPanel()
	{
		initComponents();
	}

	/**
	 * Builds the layout: the header (name and description on the left, help and Enable on the
	 * right) goes NORTH, and the config region (property grid above the extra panel) goes CENTER.
	 */
	private void initComponents()
	{
		// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
		headerPanel_ = new JPanel();
		namePanel_ = new JPanel();
		nameLabel_ = new JLabel();
		descriptionLabel_ = new JLabel();
		buttonAreaPanel_ = new JPanel();
		buttonPanel_ = new JPanel();
		enableCheckBox_ = new JCheckBox();
		configRegion_ = new JPanel();
		configPanel_ = new JPanel();
		extraPanel_ = new JPanel();
		setLayout(new BorderLayout());

		Font defaultFont = nameLabel_.getFont();

		headerPanel_.setLayout(new BorderLayout(5, 5));

		namePanel_.setLayout(new BorderLayout(5, 5));

		nameLabel_.setFont(defaultFont.deriveFont(14f).deriveFont(Font.BOLD));
		nameLabel_.setHorizontalAlignment(SwingConstants.LEFT);
		nameLabel_.setText("Name");
		nameLabel_.setHorizontalTextPosition(SwingConstants.CENTER);
		nameLabel_.setBorder(new EmptyBorder(2, 2, 2, 2));
		namePanel_.add(nameLabel_, BorderLayout.NORTH);

		descriptionLabel_.setFont(defaultFont.deriveFont(Font.PLAIN));
		descriptionLabel_.setText("Description.");
		descriptionLabel_.setAutoscrolls(false);
		descriptionLabel_.setOpaque(false);
		descriptionLabel_.setBorder(new EmptyBorder(2, 2, 10, 2));
		namePanel_.add(descriptionLabel_, BorderLayout.CENTER);

		headerPanel_.add(namePanel_, BorderLayout.CENTER);

		help_ = new JHelpButton();
		help_.setVisible(false);
		help_.setToolTipText("Help");
		help_.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				// Reads helpUrl_ when clicked, so a later setHelp call changes where the button
				// leads.
				HtmlHelpBrowser.openUrl(helpUrl_);
			}
		});
		buttonPanel_.add(help_);

		enableCheckBox_.setText("Enable");
		enableCheckBox_.setHorizontalAlignment(SwingConstants.RIGHT);
		enableCheckBox_.setHorizontalTextPosition(SwingConstants.LEFT);
		enableCheckBox_.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(java.awt.event.ItemEvent evt)
			{
				enableCheckBoxActionHandler(evt);
			}
		});
		buttonPanel_.add(enableCheckBox_);

		buttonAreaPanel_.add(buttonPanel_);

		headerPanel_.add(buttonAreaPanel_, BorderLayout.EAST);

		add(headerPanel_, BorderLayout.NORTH);

		configRegion_.setLayout(new BorderLayout());

		configPanel_.setLayout(new GridLayout(0, 2, 5, 5));
		configRegion_.add(configPanel_, BorderLayout.NORTH);

		configRegion_.add(extraPanel_, BorderLayout.CENTER);

		add(configRegion_, BorderLayout.CENTER);
		// </editor-fold>
	}

	/**
	 * The event itself is not used; the handler reads the current selection and sends it as the
	 * text "true" or "false".
	 */
	private void enableCheckBoxActionHandler(ItemEvent event)
	{
		if (enableCheckBox_.isSelected())
		{
			log_.finer("Enabled");
			setProperty("__enable__", "true");
		}
		else
		{
			log_.finer("Disabled");
			setProperty("__enable__", "false");
		}
	}
	
	public boolean isPanelEnabled()
	{
		return enableCheckBox_.isSelected();
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension pref = super.getPreferredSize();
		// Width is capped at the config region's preferred width, so a long description or name
		// does not widen the panel past its fields.
		return new Dimension(Math.min(configRegion_.getPreferredSize().width, pref.width), pref.height);
	}

	@Override
	public void link(PushConsumer consumer)
	{
		eventChannel_ = consumer;
	}

	@Override
	public void unlink()
	{
		eventChannel_ = null;
	}

	/**
	 * Skips the cache check, so the same value can be sent repeatedly; nothing is sent when no
	 * channel is linked or the name is null, and the event's old value is always null.
	 */
	public void setPropertyIgnoreCache(String name, Object send)
	{
		if (eventChannel_ == null) return;
		
		if (name != null)
			eventChannel_.push(new PropertyChangeRoutable(this, name, null, send));
	}

	public void setProperty(String name, Object send)
	{
		// Reference check against the last value stored for this name, whether it was received or
		// sent; the same object is not sent twice in a row.
		if (propertyValueCache_.get(name) == send)
		{
			return;
		}

		propertyValueCache_.put(name, send);
		setPropertyIgnoreCache(name, send);
	}

	public Event.EventType[] getEventsSupplied()
	{
		return new Event.EventType[0];
	}

	/**
	 * Removes all components and releases the panel's component references
	 * and property fields.
	 */
	public void removeAll()
	{
		super.removeAll();
		help_ = null;
		buttonAreaPanel_ = null;
		buttonPanel_ = null;
		configPanel_ = null;
		configRegion_ = null;
		descriptionLabel_ = null;
		extraPanel_ = null;
		headerPanel_ = null;
		nameLabel_ = null;
		namePanel_ = null;
		properties_.clear();
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Variables ">
	private JHelpButton help_;
	private JPanel buttonAreaPanel_;
	private JPanel buttonPanel_;
	private JPanel configPanel_;
	private JPanel configRegion_;
	private JLabel descriptionLabel_;
	private JCheckBox enableCheckBox_;
	private JPanel extraPanel_;
	private JPanel headerPanel_;
	private JLabel nameLabel_;
	private JPanel namePanel_;
	// </editor-fold>
}
