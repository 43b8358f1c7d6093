package com.cydezo.cyclone.console;

import com.cydezo.cyclone.driver.DriverUtilities;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A simple HTML browser that will open when a help button is pressed.
 */
public class HtmlHelpBrowser extends JFrame
{
	private static HtmlHelpBrowser instance_ = null;

	private static final long serialVersionUID = -3258349533251178081L;

	private JScrollPane scrollPane_ = null;
	private HtmlHelpPanel help_ = null;

	
	/**
	 * Opening the frame makes it visible at once. The window listener clears the shared instance
	 * when the frame is disposed, so the next openUrl builds a new frame.
	 */
	protected HtmlHelpBrowser(String url)
	{
		Package pkg = this.getClass().getPackage();
		String title = pkg.getSpecificationTitle();
		// A jar without a specification title gets a fixed fallback title.
		if (title == null || title.isEmpty())
			title = "Boomerang";
		setTitle(title + " Help");

		ImageIcon cydezoPointerIcon = DriverUtilities.createImageIcon(
				getClass(), "jar:file:!HillcrestPointerLogo.jpg",
				"Acme pointer logo");
		setIconImage (cydezoPointerIcon.getImage());

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Create the text area
		help_ = new HtmlHelpPanel(url);
		scrollPane_ = new JScrollPane(help_.getComponent());
		scrollPane_.setBorder(null);
		getContentPane().add(scrollPane_, java.awt.BorderLayout.CENTER);
		
		// Make a reasonably sized window
		Dimension screenSize = getToolkit().getScreenSize();
		// The window takes 80% of the screen width, but widths above 1000 are cut to 800. For a
		// 1920-wide screen, 1536 becomes 800.
		int width = (screenSize.width * 8) / 10;
		if (width > 1000)
			width = 800;
		int height = (screenSize.height * 8) / 10;
		// The offset is an eighth of the chosen size, not of the screen.
		setBounds(width / 8, height / 8, width, height);

		// Add a listener to make sure static reference goes to null on close
		setVisible(true);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				instance_ = null;
			}
		});
	}
	
	/**
	 * Keeps a single help window: the first call creates it, and later calls reuse it with the new
	 * page.
	 */
	public static void openUrl(String url)
	{
		if (instance_ == null) {
			instance_ = new HtmlHelpBrowser(url);
		} else {
			instance_.help_.setSource(url);
			instance_.requestFocus();
		}
	}

	/**
	 * Create the GUI and show it.  For thread safety,
	 * this method should be invoked from the
	 * event-dispatching thread.
	 */
	private static void createGui()
	{
		String url = "jar:file:!overview.html";
		url = DriverUtilities.getUri(HtmlHelpBrowser.class, url);
		JFrame frame = new HtmlHelpBrowser(url);
		// When run standalone, closing the window exits the JVM instead of only disposing it.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public static void main(String[] args)
	{
		// Schedule a job for the event-dispatching thread:
		// creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createGui();
			}});
	}
}
