package com.cydezo.cyclone.console;

import com.cydezo.cyclone.driver.DriverUtilities;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * A simple HTML panel usable from other applications.
 * The formatting of the panel is provided by the file style.css.
 * This can be modified by deriving from this panel.
 */
public class HtmlHelpPanel implements HyperlinkListener
{
	/** The JEditorPane which handles HTML rendering. */
	private JEditorPane htmlPane_;

	/** The URI of the html file to display. */
	private String url_;

	/** True to open hyperlinks in a new window. */
	private boolean newWindow_ = false;
	
	/** Logger used to record errors. */
	private Logger log_ = Logger.getLogger(HtmlHelpPanel.class.getName());

	/**
	 * Pages left through in-place link navigation, most recent last; right-click goes back through
	 * them.
	 */
	private ArrayList<String> history_ = new ArrayList<String>();

	/** Windows command that opens a link in the default browser. */
	private static final String WIN_FOLLOW_LINK =
			"rundll32 url.dll,FileProtocolHandler ";

	public HtmlHelpPanel(String url)
	{
		url_ = url;

		htmlPane_ = new JEditorPane("text/html", "");
		htmlPane_.setEditable(false);
		htmlPane_.addHyperlinkListener(this);
		configureMouse();

		// Load the URI as a simple html file
		setSource(url_);
		loadStyleSheet();
	}

	private void configureMouse()
	{
		htmlPane_.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent e){}
			@Override
			public void mousePressed(MouseEvent e){}
			@Override
			public void mouseExited(MouseEvent e){}
			@Override
			public void mouseEntered(MouseEvent e){}
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A right click (BUTTON3) goes back one page.
				if (e.getButton() == MouseEvent.BUTTON3)
					back();
			}
		});
	}

	/**
	 * Loads and applies the default style sheet for help text.
	 */
	private void loadStyleSheet()
	{
		StyleSheet styleSheet = ((HTMLDocument)htmlPane_.getDocument()).getStyleSheet();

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
	 * Writes a 'file not found' message into the help panel.
	 */
	private void setFileNotFound()
	{
		htmlPane_.setText("<html><body><p>File not found:<br>\n" +
						url_ + "</p>" +
						"</body></html>\n");
		htmlPane_.setCaretPosition(0);
	}

	/**
	 * Loads and formats the content of a help file into the panel.
	 * If the file cannot be loaded, this method writes a "file not found"
	 * message to the panel.
	 * @param url URL of the html file to display.
	 */
	public void setSource(String url)
	{
		url_ = url;
		URL urlObj = null;

		String content;

		try {
			urlObj = new URL(url_);
			content = "";
		} catch (MalformedURLException ex) {
			setFileNotFound();
			return;
		}
		
		try {
			// Load the URI as a text file
			content = DriverUtilities.loadUriString(url_);
		} catch (IOException ex) {
			setFileNotFound();
			return;
		}

		// Replace tags with product specific info
		
		// Get the base html URI
		String imgUrl = url_.replaceAll("com/cydezo/.*",
										"com/cydezo/HillcrestLabsLogo.png");
		
		// The substitutions are done only when the URL contains com/cydezo/ and so yields a logo
		// path. Name and version fall back to "UNRELEASED" when the jar manifest lacks them.
		if (! imgUrl.equals(url_))
		{
			// We succeeded in getting a new URI
			content = content.replaceAll("\\$\\{header\\}",
					"<img src=\"" + imgUrl + "\"/>\n");
			content = content.replaceAll("\\$\\{footer\\}",
					"<br><hr><p align=\"center\">Copyright 2005-2013 " +
					"Acme Devices, Inc<br/>" +
					"All rights reserved.</p>\n");
			Package pkg = this.getClass().getPackage();
			String name = pkg.getSpecificationTitle();
			if (name == null || name.isEmpty())
				name = "UNRELEASED";
			content = content.replaceAll("\\$\\{applicationName\\}", name);
			String ver = pkg.getSpecificationVersion();
			if (ver == null || ver.isEmpty()) 
				ver = "UNRELEASED";
			content = content.replaceAll("\\$\\{applicationVersion\\}", ver);
		}

		if (content == null) {
			setFileNotFound();
			return;
		}
		
		htmlPane_.setText(content);

		HTMLDocument doc = (HTMLDocument) htmlPane_.getDocument();
		doc.setBase(urlObj);
		htmlPane_.setCaretPosition(0);
	}

	public JComponent getComponent()
	{
		return htmlPane_;
	}

	/**
	 * Enables (or disables) a new window for local hyperlink navigation.
	 * If no new window is enabled, the current window will be updated.
	 * 
	 * @param newWindow
	 *            Creates/updates a stand-alone browser. Off-site links
	 *            will still open in the browser.
	 */
	public void setLocalHyperlinkMode(boolean newWindow)
	{
		newWindow_ = newWindow;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent event)
	{
		// We only care about activation (not entering or exiting)
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			String urlString = "";
			try
			{
				// getURL returns null when the link cannot form a URL, so the null case shows the
				// not-found page.
				urlString = event.getURL().toString();
			}
			catch (NullPointerException ex)
			{
				setFileNotFound();
				return;
			}
			log_.info("Hyperlink to " + urlString);

			// Links inside the com/cydezo/ tree stay in the help viewer; all other links are
			// passed to the system browser.
			if (urlString.matches(".+com/cydezo/.+"))
			{
				// Open a new browser window or reset the original window
				if (newWindow_)
					HtmlHelpBrowser.openUrl(urlString);
				else
				{
					// The current page is pushed before loading the new one, so back() can return
					// to it.
					history_.add(url_);
					setSource(urlString);
				}
			}
			else
			{
				// Off-site links are handed to the system browser
				followUrl(urlString);
			}
		}
	}
	
	public String back()
	{
		// Returns null and changes nothing when there is no history.
		if (history_.size() <= 0)
			return null;
		String last = history_.remove(history_.size() - 1);
		setSource(last);
		return last;
	}
	
	
	/**
	 * A wrapper around the command line to try to open a link in a web 
	 * browser.
	 * @param link String a web link to open.
	 * 
	 * @return whether or not the command could be started.
	 */
	public static boolean followUrl(String link)
	{
		try
		{
			// Only http and https links are launched; other schemes and unparsable links return
			// false without running anything.
			String scheme = new URI(link).getScheme();
			if (scheme == null || !(scheme.equalsIgnoreCase("http")
					|| scheme.equalsIgnoreCase("https")))
				return false;
			String[] base = WIN_FOLLOW_LINK.trim().split(" ");
			// The link is passed as a separate argument so spaces in it do not split the command.
			String[] cmd = Arrays.copyOf(base, base.length + 1);
			cmd[base.length] = link;
			Runtime.getRuntime().exec(cmd);
		} catch (URISyntaxException ex) {
			return false;
		} catch (IOException ex) {
			return false;
		}
		
		return true;
		
	}
}
