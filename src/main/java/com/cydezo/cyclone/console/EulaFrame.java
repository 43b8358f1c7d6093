package com.cydezo.cyclone.console;

import com.cydezo.cyclone.driver.DriverUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Frame that asks once for licence acceptance and remembers the answer in a properties file, so
 * later starts skip the dialog.
 */
public class EulaFrame extends JFrame
{
	private static final long serialVersionUID = -3258349533251178081L;
	private static final Dimension EULA_SIZE = new Dimension(750, 500);
	private static Logger log_ = Logger.getLogger(HtmlHelpPanel.class.getName());

	private static final String EULA_PROPERTY = "Hillcrest.eula.accept";
	private static final String EULA_ACCEPT = "true";

	private JEditorPane eulaPane_;
	private JCheckBox accept_;
	private JCheckBox reject_;
	private JButton acceptButton_;
	private JButton rejectButton_;

	private final String eulaSaveFile_;

	/** The URL of the eula file to display. */
	private String eulaUrl_;

	private Runnable target_;

	
	public EulaFrame(String url, String eulaSaveFile)
	{
		super("License Agreement");

		eulaSaveFile_ = eulaSaveFile;
		// The URL is resolved against this class before init, because init loads the page from
		// eulaUrl_.
		eulaUrl_ = DriverUtilities.getUri(getClass(), "jar:file:!" + url);
		init();
	}
	
	
	/**
	 * Only displays the eula if it hasn't been accepted already, otherwise 
	 * runs the runnable
	 * @param target The runnable to run following acceptance of this
	 * eula.
	 */
	public void showEula(Runnable target)
	{
		if (alreadyAccepted())
		{
			target.run();
		}
		else
		{
			target_ = target;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setVisible(true);
				}
			});
		}
	}


	private void init()
	{
		// Closing the window without accepting ends the whole program, the same as "cancel".
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setAlwaysOnTop(true);

		// Create the text area
		eulaPane_ = new JEditorPane("text/html", "")
		{
			private static final long serialVersionUID = -3258349533251178081L;

			// Returning false keeps the pane at its own width instead of wrapping to the viewport,
			// so wide content scrolls horizontally.
			public boolean getScrollableTracksViewportWidth()
			{
				return false;
			}
		};

		eulaPane_.setEditable(false);

		// Load the eula
		setSource(eulaUrl_);
		loadStyleSheet();
		eulaPane_.setPreferredSize(EULA_SIZE);

		// Accept button
		acceptButton_ = new JButton("ok");
		acceptButton_.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				acceptEula();
			}
		});

		// Reject button
		rejectButton_ = new JButton("cancel");
		rejectButton_.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				rejectEula();
			}
		});

		accept_ = new JCheckBox("I accept the terms of the License Agreement");
		accept_.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The two check boxes act as a pair: choosing one clears the other and sets
				// whether "ok" is enabled.
				reject_.setSelected(false);
				enableEula();
			}
		});
		
		reject_ = new JCheckBox("<html>I do <b>NOT</b> accept the terms of the License Agreement</html>");
		reject_.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accept_.setSelected(false);
				disableEula();
			}
		});

		// The frame starts in the rejected state, so "ok" stays disabled until the user ticks
		// accept.
		reject_.setSelected(true);
		disableEula();

		JPanel topPane = new JPanel();
		topPane.setLayout(new GridBagLayout());

		JLabel license = new JLabel("<html><b>License Agreement</b></html>");
		GridBagConstraints licenseConstraints = new GridBagConstraints(
					0 /* x */, 0 /* y */, 
					1 /* width */, 1 /* height */, 0.0 /* weightx */,
					0.0 /* weighty */,
					GridBagConstraints.WEST /* anchor */,
					GridBagConstraints.HORIZONTAL /* fill */,
					new Insets(5, 0, 5, 0), 0, 0);

		JLabel message = new JLabel("Please review the terms of the License Agreement before accepting");
		GridBagConstraints messageConstraints = new GridBagConstraints(
					0 /* x */, 1 /* y */, 
					1 /* width */, 1 /* height */, 0.0 /* weightx */,
					0.0 /* weighty */,
					GridBagConstraints.WEST /* anchor */,
					GridBagConstraints.HORIZONTAL /* fill */,
					new Insets(5, 5, 5, 0), 0, 0);
		topPane.add(license, licenseConstraints);
		topPane.add(message, messageConstraints);


		JScrollPane scrollPane = new JScrollPane(eulaPane_,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		scrollPane.setPreferredSize(EULA_SIZE);


		JPanel bottomPane = new JPanel();
		bottomPane.setLayout(new GridBagLayout());
		bottomPane.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints acceptConstraints = new GridBagConstraints(
					0 /* x */, 0 /* y */, 
					1 /* width */, 1 /* height */, 0.0 /* weightx */,
					0.0 /* weighty */,
					GridBagConstraints.WEST /* anchor */,
					GridBagConstraints.HORIZONTAL /* fill */,
					new Insets(5, 10, 5, 10), 0, 0);

		GridBagConstraints rejectConstraints = new GridBagConstraints(
					0 /* x */, 1 /* y */, 
					1 /* width */, 1 /* height */, 0.0 /* weightx */,
					0.0 /* weighty */,
					GridBagConstraints.WEST /* anchor */,
					GridBagConstraints.HORIZONTAL /* fill */,
					new Insets(5, 10, 5, 10), 0, 0);

		GridBagConstraints acceptButtonConstraints = new GridBagConstraints(
					1 /* x */, 2 /* y */, 
					1 /* width */, 1 /* height */, 0.0 /* weightx */,
					0.0 /* weighty */,
					GridBagConstraints.EAST /* anchor */,
					GridBagConstraints.HORIZONTAL /* fill */,
					new Insets(5, 10, 5, 10), 0, 0);

		GridBagConstraints rejectButtonConstraints = new GridBagConstraints(
					2 /* x */, 2 /* y */, 
					1 /* width */, 1 /* height */, 0.0 /* weightx */,
					0.0 /* weighty */,
					GridBagConstraints.EAST /* anchor */,
					GridBagConstraints.HORIZONTAL /* fill */,
					new Insets(5, 10, 5, 10), 0, 0);

		bottomPane.add(accept_, acceptConstraints);
		bottomPane.add(reject_, rejectConstraints);
		bottomPane.add(acceptButton_, acceptButtonConstraints);
		bottomPane.add(rejectButton_, rejectButtonConstraints);

		GridBagConstraints centerConstraints = new GridBagConstraints(
					0 /* x */, 0 /* y */, 
					1 /* width */, 1 /* height */, 0.0 /* weightx */,
					0.0 /* weighty */,
					GridBagConstraints.WEST /* anchor */,
					GridBagConstraints.HORIZONTAL /* fill */,
					new Insets(30, 20, 5, 20), 0, 0);

		GridBagConstraints bottomConstraints = new GridBagConstraints(
					0 /* x */, 1 /* y */, 
					1 /* width */, 1 /* height */, 0.0 /* weightx */,
					0.0 /* weighty */,
					GridBagConstraints.WEST /* anchor */,
					GridBagConstraints.HORIZONTAL /* fill */,
					new Insets(5, 10, 5, 10), 0, 0);


		setLayout(new GridBagLayout());
		getContentPane().add(scrollPane, centerConstraints);
		getContentPane().add(bottomPane, bottomConstraints);

		// Packing is deferred to the event thread so it runs after all components are added.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				pack();
			}
		});
	}


	/**
	 * Loads and formats the content of the eula file into the panel.
	 * If the file cannot be loaded, this method writes a "file not found"
	 * message to the panel.
	 * @param url URL of the html file to display.
	 */
	private void setSource(String url)
	{
		eulaUrl_ = url;
		URL urlObj = null;

		String content;

		try {
			urlObj = new URL(eulaUrl_);
			content = "";
		} catch (MalformedURLException ex) {
			setFileNotFound();
			return;
		}
		
		try {
			// Load the URI as a text file
			content = DriverUtilities.loadUriString(eulaUrl_);
		} catch (IOException ex) {
			setFileNotFound();
			return;
		}

		// Replace tags with product specific info
		
		// Get the base html URI
		String imgUrl = eulaUrl_.replaceAll("com/cydezo/.*",
										"com/cydezo/HillcrestLabsLogo.png");
		
		// The header and footer are filled in only when the URL has a com/cydezo/ segment to swap
		// for the logo path; otherwise the placeholders stay in the text.
		if (!imgUrl.equals(eulaUrl_))
		{
			// We succeeded in getting a new URI
			content = content.replaceAll("\\$\\{header\\}",
					"<img src=\"" + imgUrl + "\"/>\n");
			content = content.replaceAll("\\$\\{footer\\}",
					"<br><hr><p align=\"center\">Copyright 2005-2013 " +
					"Acme Devices, Inc<br/>" +
					"All rights reserved.</p>\n");
		}

		if (content == null) {
			setFileNotFound();
			return;
		}
		
		eulaPane_.setText(content);

		HTMLDocument doc = (HTMLDocument) eulaPane_.getDocument();
		// Setting the base lets relative links and images in the page resolve against the page's
		// own URL.
		doc.setBase(urlObj);
		eulaPane_.setCaretPosition(0);
	}

	/**
	 * Loads and applies the default style sheet for help text.
	 */
	private void loadStyleSheet()
	{
		StyleSheet styleSheet = ((HTMLDocument)eulaPane_.getDocument()).getStyleSheet();

		String uri = DriverUtilities.getUri(getClass(), "jar:file:!style.css");
		URL url;

		try {
			url = new URL(uri);
		} catch (MalformedURLException ex) {
			log_.warning("Could not load style sheet");
			return;
		}

		styleSheet.importStyleSheet(url);

		// Set the font to the default for this platform
		// The default font is usually a serif font, and we prefer
		// San Serif fonts for help.
		Font font = UIManager.getFont("Label.font");
		String bodyRule = "body { font-family: " + font.getFamily() + "; " +
					"font-size: " + font.getSize() + "pt; }";
		styleSheet.addRule(bodyRule);
	}

	/**
	 * Writes a 'file not found' message into the panel.
	 */
	private void setFileNotFound()
	{
		eulaPane_.setText("<html><body><p>File not found:<br>\n" +
						eulaUrl_ + "</p>" +
						"</body></html>\n");
		eulaPane_.setCaretPosition(0);
		// A page that cannot be loaded keeps "ok" disabled. Ticking accept afterwards enables it
		// again.
		disableEula();
	}

	
	/**
	 * Once this method is called, the runnable passed in the showEula()
	 * call will be run
	 */
	private void acceptEula()
	{
		saveEulaStatus(true);
		this.setVisible(false);
		target_.run();
	}
	
	/**
	 * Exits this program
	 */
	private void rejectEula()
	{
		System.exit(0);
	}

	private void disableEula()
	{
		acceptButton_.setEnabled(false);
	}
	
	private void enableEula()
	{
		acceptButton_.setEnabled(true);
	}

	
	/**
	 * Checks the save file for an earlier acceptance of the eula.
	 * @return true if the eula has already been accepted
	 */
	private boolean alreadyAccepted()
	{
		try
		{
			// A missing or unreadable file counts as not accepted, so the dialog is shown again.
			Properties eulaProperties = new Properties();
			eulaProperties.load(new FileInputStream(new File(eulaSaveFile_)));
			String status = eulaProperties.getProperty(EULA_PROPERTY);
			if (status != null && status.equals(EULA_ACCEPT))
			{
				return true;
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
		
		return false;
	}

	/**
	 * The status argument is not read; the value stored is always the accept value. Write failures
	 * are dropped, so acceptance may be asked again.
	 */
	private void saveEulaStatus(boolean status)
	{
		Properties eulaProperties = new Properties();
		eulaProperties.setProperty(EULA_PROPERTY, EULA_ACCEPT);
		try
		{
			eulaProperties.store(new FileOutputStream(new File(eulaSaveFile_)),
					null);
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
	}


	public static void main(String[] args)
	{
		// For testing
		EulaFrame eula = new EulaFrame("license_lgpl_2_1.html",
				"C:\\eula.properties");
		eula.showEula(new Runnable(){
			public void run()
			{
				log_.log(Level.INFO, "Accepted EULA");
				System.exit(0);
			}});
	}
}
