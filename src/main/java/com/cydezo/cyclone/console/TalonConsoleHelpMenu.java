/*
 * Builds the console's Help menu of four items in two groups split by a separator. The first two
 * items hand fixed web and mail addresses to HtmlHelpPanel.followUrl, and the last two hand the
 * addresses of pages bundled beside TalonConsole to HtmlHelpBrowser.openUrl. The console and
 * properties passed to initMenu are not used. cleanup only clears the item fields; the items stay
 * attached to the menu.
 */
package com.cydezo.cyclone.console;

import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class TalonConsoleHelpMenu extends TalonConsoleMenu {

	/** Serialization support. */
	private static final long serialVersionUID = -5936565972224923829L;
	
	/** Web address to browse for freespace products. */
	private static final String FREESPACE_URL = "http://vendor.example/products/";

	/** Web address to send support emails to. */
	private static final String SUPPORT_URL = "mailto:support@vendor.example";
	
	/** Web address to direct browser to to see license terms. */
	private static final String LICENSE_URL = TalonConsole.class.getResource("license_boomerang.html").toString();

	/** Web address to direct browser to to see about terms. */
	private static final String ABOUT_URL = TalonConsole.class.getResource("about.html").toString();

	/**
	 * Created anew on each initMenu call and referenced only so cleanup can clear them; the
	 * listeners use the address constants, not these fields.
	 */
	private JMenuItem helpFreespace_;
	private JMenuItem helpSupport_;
	private JMenuItem helpLicense_;
	private JMenuItem helpAbout_;
	
	@Override
	public void cleanup() {
		helpFreespace_ = null;
		helpSupport_ = null;
		helpLicense_ = null;
		helpAbout_ = null;
	}

	@Override
	public void initMenu(TalonConsole console, Map<String, String> properties) {

		helpFreespace_ = new JMenuItem();
		helpSupport_ = new JMenuItem();
		helpLicense_ = new JMenuItem();
		helpAbout_ = new JMenuItem();

		// Unlike the File menu, no mnemonic is set, so the title is the only label configured.
		this.setText("Help");

		helpFreespace_.setText("Freespace Product Site");
		helpFreespace_.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				HtmlHelpPanel.followUrl(FREESPACE_URL);
			}
		});
		this.add(helpFreespace_);

		helpSupport_.setText("Freespace Support Contact");
		helpSupport_.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				HtmlHelpPanel.followUrl(SUPPORT_URL);
			}
		});
		this.add(helpSupport_);

		// Separates the external links above from the bundled license and about pages below.
		add(new JSeparator());

		helpLicense_.setText("License Information");
		helpLicense_.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				HtmlHelpBrowser.openUrl(LICENSE_URL);
			}
		});
		this.add(helpLicense_);

		helpAbout_.setText("About");
		helpAbout_.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				HtmlHelpBrowser.openUrl(ABOUT_URL);
			}
		});
		this.add(helpAbout_);
	}

}
