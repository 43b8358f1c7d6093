package com.cydezo.cyclone.console;

import com.cydezo.cyclone.driver.DriverUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Dialog for selecting a toolkit configuration. Configurations are enabled
 * according to the entered user name and password.
 */
public class ToolkitConfigurationDialog extends javax.swing.JDialog {
	
	/**
	 * Property file that supplies both the dialog text and the configuration list handled by
	 * ToolkitPassword.
	 */
	static final String PROPERTY_FILE = "jar:file:!ToolkitConfiguration.properties";

	/** Serialization support. */
	private static final long serialVersionUID = 5706089096630129585L;

	/** Pane that this configuration panel is made of. */
	private JPanel pane_ = null;

	private JButton okButton_ = null;
	private JButton cancelButton_ = null;
	private ButtonGroup buttons_ = null;

	private Font titleFont_ = null;
	private Font bodyFont_ = null;
	private JTextField usernameField_ = null;
	private JPasswordField passwordField_ = null;

	/** Map of names to text GUI entries for updating visibility. */
	private Map<String,ArrayList<JComponent>> values_ = new HashMap<String,ArrayList<JComponent>>();
	
	/** Management of stored model. */
	private final ToolkitPassword model_ = new ToolkitPassword(this.getClass(), PROPERTY_FILE);

	/**
	 * Constructor that initializes the dialog.
	 * 
	 * @param parent Frame to be this dialog's parent
	 * @param modal Boolean indicating whether or not dialog is modal
	 */
	public ToolkitConfigurationDialog(Frame parent, boolean modal) {
		
		super(parent, modal);
		
		initialize();
		
		return;
	}

	/**
	 * Initialize the dialog.
	 */
	private void initialize() {
	    // Text comes from the property file under "text.*" and "<name>.*" keys, with placeholders
	    // when a key is missing.
	    this.setTitle(model_.getProperty("text.title", "Title"));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setContentPane(this.getPane());
		Dimension screenSize = this.getToolkit().getScreenSize();
		// Places the dialog one tenth of the screen in from the top-left corner, for example at
		// (192,108) on a 1920x1080 screen.
		this.setLocation(screenSize.width/10, screenSize.height/10);
		this.pack();
		
		return;
	}
	
	private JPanel getPane() {
		
		// Built once; later calls return the same panel.
		if (pane_ != null) {
			return pane_;
		}
		
		pane_ = new JPanel();
		pane_.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(10, 0, 0, 0);
		pane_.setLayout(new GridBagLayout());
		
		Font label = new JLabel().getFont();
		// Fonts must be set before createTextTitle and createTextBody run below, or those labels
		// get a null font.
		titleFont_ = label.deriveFont(Font.BOLD);
		bodyFont_ = label.deriveFont(Font.PLAIN);
		
		// Add text area
		c.gridy = 0;
		pane_.add(createTextTitle("text"),c);
		c.gridy++;
		pane_.add(createTextBody("text"),c);
		
		// Add select panel.
		JPanel selectPanel = initializeSelectPanel();
		c.gridy++;
		pane_.add(selectPanel, c);
		
		// Add user name panel.
		JPanel usernamePanel = initializeUsernamePanel();
		c.gridy++;
		pane_.add(usernamePanel, c);
		
		// Button panel.
		JPanel buttonPanel = new JPanel();
		initializeButtons();
		buttonPanel.add(cancelButton_);
		buttonPanel.add(okButton_);
		c.gridy++;
		pane_.add(buttonPanel, c);
		
		// Flush everything to top
		c.gridy++;
		// An empty last row takes all extra vertical space, keeping the content packed at the top.
		c.weighty = 1.0;
		pane_.add(new JPanel(), c);
		
		return pane_;
	}

	/**
	 * Initializes select panel for the available configurations.
	 * 
	 * @return panel containing select entries.
	 */
	private JPanel initializeSelectPanel() {
		
		JPanel selectPanel = new JPanel();
		selectPanel.setBorder(new LineBorder(Color.BLACK));
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		selectPanel.setLayout(new GridBagLayout());
		selectPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		
		String[] selections = model_.getConfigurations();
		buttons_ = new ButtonGroup();
		String current = model_.getConfiguration();
		for (String s : selections) {
			
			ArrayList<JComponent> list = new ArrayList<JComponent>();
			
			JRadioButton r = new JRadioButton(); 
			r.setName(s);
			r.setActionCommand(s);
			c.anchor = GridBagConstraints.LINE_START;
			c.weightx = 0.0;
			c.gridx = 0;
			// gridy starts at RELATIVE (-1) in a fresh GridBagConstraints, so the first increment
			// makes it 0; each configuration then takes two rows: the radio button spans both,
			// while title and body stack in column 1.
			c.gridy++;
			c.gridheight = 2;
			c.insets = new Insets(0, 0, 10, 0);
			buttons_.add(r);
			// The previously saved configuration is preselected; if none matches, no button is
			// selected.
			if (s.equals(current)) {
				r.setSelected(true);
			}
			list.add(r);
			selectPanel.add(r, c);
			
			c.anchor = GridBagConstraints.LINE_END;
			c.weightx = 1.0;
			c.gridheight = 1;
			c.gridx = 1;
			c.insets = new Insets(0, 0, 0, 0);
			JComponent component = createTextTitle(s);
			list.add(component);
			selectPanel.add(component,c);
			
			c.gridy++;
			c.insets = new Insets(0, 0, 10, 0);
			component = createTextBody(s);
			list.add(component);
			selectPanel.add(component,c);
			
			// Duplicate configuration names would replace the earlier component list, leaving
			// those components untouched by updateAvailable.
			values_.put(s, list);
		}
		// Runs once with the stored credentials so that the initial enabling matches them.
		updateAvailable();		
		
		return selectPanel;
	}

	/**
	 * Initializes user name panel for login section.
	 * 
	 * @return panel containing user name and password fields.
	 */
	private JPanel initializeUsernamePanel() {
		
		JPanel usernamePanel = new JPanel();
		usernamePanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		usernamePanel.add(new JLabel("User Name:"), c);
		
		c.gridx = 1;
		c.gridy = 0;
		usernameField_ = new JTextField(model_.getUserName());
		usernameField_.setColumns(20);
		usernamePanel.add(usernameField_, c);
		
		KeyListener usernameListener = new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent evt) {
			}
			
			@Override
			public void keyReleased(KeyEvent evt) {
				
				// Each key release stores the text and rechecks every configuration, so
				// availability follows typing live.
				model_.setUserName(usernameField_.getText());
				
				updateAvailable();
			}
			
			@Override
			public void keyPressed(KeyEvent evt) {
			}
		};
		usernameField_.addKeyListener(usernameListener);
		
		c.gridx = 0;
		c.gridy = 1;
		usernamePanel.add(new JLabel("Password:"), c);
		
		c.gridx = 1;
		c.gridy = 1;
		passwordField_ = new JPasswordField(model_.getPassword());
		passwordField_.setColumns(20);
		usernamePanel.add(passwordField_, c);
		
		KeyListener passwordListener = new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent evt) {
			}
			
			@Override
			public void keyReleased(KeyEvent evt) {
				// The password is turned into a String so it can be stored in the model.
				model_.setPassword(new String(passwordField_.getPassword()));
				
				updateAvailable();
			}
			
			@Override
			public void keyPressed(KeyEvent evt) {
			}
		};
		passwordField_.addKeyListener(passwordListener);
		
		return usernamePanel;
	}

	/**
	 * Creates a title text label using one key of name
	 * @return created title label.
	 */
	private JLabel createTextTitle(String property) {
		
		JLabel title = new JLabel(model_.getProperty(property+".header", "<Select>"));
		title.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		title.setFont(titleFont_);
		
		return title;
	}
	
	/**
	 * Creates a one keyed body text.
	 * @param property key prefix of the body text.
	 * 
	 * @return created text area.
	 */
	private JTextArea createTextBody(String property) {
		
		JTextArea body = new JTextArea();
		body.setWrapStyleWord(true);
		body.setLineWrap(true);
		body.setColumns(60);
		body.setRows(4);
		body.setText(model_.getProperty(property+".body", "<Description>"));
		body.setEditable(false);
		body.setAlignmentX(JTextArea.LEFT_ALIGNMENT);
		body.setBackground((new JLabel()).getBackground());
		body.setFont(bodyFont_);

		return body;
	}

	/**
	 * Initialize the dialog window 'OK' and 'cancel' buttons object.
	 */
	private void initializeButtons() {
		
		if (okButton_ == null) {
			okButton_ = new JButton();
			// Bounds have no effect under the FlowLayout of the button panel, which sets its own
			// sizes.
			okButton_.setBounds(273, 130, 150, 26);
			okButton_.setText("OK");
			
			okButton_.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// getSelection returns null when no button is selected, so pressing OK with
					// nothing chosen leaves the dialog open without saving.
					if (buttons_.getSelection() == null) {
						return;
					}
					model_.setConfiguration(buttons_.getSelection().getActionCommand());
					model_.save();

					ToolkitConfigurationDialog.this.setVisible(false);
					ToolkitConfigurationDialog.this.dispose();
				}
			});
		}
		
		if (cancelButton_ == null) {
			cancelButton_ = new JButton();
			cancelButton_.setBounds(273, 130, 150, 26);
			cancelButton_.setText("Cancel");
		
			cancelButton_.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
	
					ToolkitConfigurationDialog.this.setVisible(false);
					ToolkitConfigurationDialog.this.dispose();
				}
			});
		}
		
		return;
	}

	/** Updates the availability of fields based on user name and password. */
	private void updateAvailable() {
		
		for (Map.Entry<String, ArrayList<JComponent>> v : values_.entrySet()) {
			boolean enabled = false;
			// Each configuration is enabled only when checkPassword accepts it for the current
			// name and password; its button, title and body change together.
			if (model_.checkPassword(v.getKey())) {
				enabled = true;
			}
			for (JComponent c : v.getValue()) {
				c.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * The main method for the panel so it can be run as an application.
	 * Used to try out the panel quickly.
	 */
	public static void main(String[] args) {
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				DriverUtilities.setLookAndFeel();

				ToolkitConfigurationDialog dialog = new ToolkitConfigurationDialog(null, true);
				dialog.setVisible(true);

				return;
			}
		});
		
		return;
	}
}
