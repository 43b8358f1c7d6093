/*
 * One listener serves the password field and both buttons and routes on the action command.
 * Pressing Enter in the field counts as OK because the field carries the OK command. A match hides
 * the frame and runs the task, and Cancel hides it and calls the task's cancel. A mismatch shows
 * an error dialog and leaves the frame open for another try. The window's close button does
 * nothing, so only OK, Enter or Cancel end the dialog.
 */
package com.cydezo.megamouth.core;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class ProtectedModePasswordFrame extends JFrame {
	/* This component is a password
	   dialog. It checks the
	   password against the one set
	   in the station's settings
	   (cts.protectedMode.password),
	   then runs the
	   given task on success or
	   cancels it on cancel.
	*/
	private static final long serialVersionUID = 5214594879876594686L;
	private static final String OK = "ok";
	private static final String CANCEL = "cancel";
	private final MegamouthProperties properties_;
	private JPasswordField passwordField_;
	private ApplicationControlRunnable task_;

	/**
	 * Any command other than OK is handled as Cancel.
	 */
	private ActionListener listener_ = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					String cmd = e.getActionCommand();

					if (OK.equals(cmd)) {
						char[] input = passwordField_.getPassword();
						if (isPasswordCorrect(input)) {
							// The frame is only hidden here, not disposed.
							setVisible(false);
							task_.run();
						} else {
							JOptionPane.showMessageDialog(
									ProtectedModePasswordFrame.this, properties_.
									getMessage(
											"mm.ui.login.invalid.password"),
									properties_.getMessage(
											"mm.ui.login.error.message"),
									JOptionPane.ERROR_MESSAGE);
							// On a wrong entry the typed characters are overwritten with '0' after
							// the error dialog closes, and the field text is selected so the next
							// attempt replaces it.
							Arrays.fill(input, '0');
							passwordField_.selectAll();
							resetFocus();
						}
					} else {
						setVisible(false);
						task_.cancel();
					}
				}
			};

	//---------------------------------------------------------------------------

	public ProtectedModePasswordFrame(MegamouthProperties properties, String title,
			ApplicationControlRunnable task) {
		super(properties.getMessage(title));

		properties_ = properties;

		// With the close button disabled, the task's run or cancel is reached only through the
		// listener.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		JComponent panel = createPasswordPanel();
		panel.setOpaque(true);
		setContentPane(panel);

		// Each time the frame gains focus, keyboard focus returns to the password field so typing
		// goes straight into it.
		addWindowListener(new WindowAdapter() {

					@Override
					public void windowActivated(WindowEvent e) {
						resetFocus();
					}
				});

		task_ = task;
	}

	//---------------------------------------------------------------------------
	public JComponent createPasswordPanel() {
		JPanel passwordPanel = new JPanel();
		// Ten columns wide; its OK command lets Enter submit.
		passwordField_ = new JPasswordField(10);
		passwordField_.setActionCommand(OK);
		passwordField_.addActionListener(listener_);

		JLabel label = new JLabel(properties_.getMessage(
				"mm.ui.login.input.password"));
		label.setLabelFor(passwordField_);

		JComponent buttonPane = createButtonPanel();

		JPanel textPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		textPane.add(label);
		textPane.add(passwordField_);
		passwordPanel.add(textPane);
		passwordPanel.add(buttonPane);

		return passwordPanel;
	}

	//---------------------------------------------------------------------------
	protected JComponent createButtonPanel() {
		// Zero rows and one column stacks the buttons vertically, with as many rows as they need.
		JPanel p = new JPanel(new GridLayout(0, 1));

		JButton okButton = new JButton(properties_.getMessage(
				"mm.ui.login.button.ok"));
		JButton cancelButton = new JButton(properties_.getMessage(
				"mm.ui.login.button.cancel"));
		okButton.setActionCommand(OK);
		cancelButton.setActionCommand(CANCEL);

		okButton.addActionListener(listener_);
		cancelButton.addActionListener(listener_);

		p.add(okButton);
		p.add(cancelButton);

		return p;
	}

	//---------------------------------------------------------------------------
	private boolean isPasswordCorrect(char[] input) {
		boolean isCorrect = true;
		// The setting must be present, because toCharArray is called on the returned value.
		char[] correctPassword = properties_.getProperty("cts.protectedMode.password").toCharArray();

		// Differing lengths fail at once; for example, "abc" against "abcd" is false without
		// comparing characters.
		if (input.length != correctPassword.length) {
			isCorrect = false;
		} else {
			isCorrect = Arrays.equals(input, correctPassword);
		}

		// Zero out the possible password, for safety.
		Arrays.fill(correctPassword, '0');

		return isCorrect;
	}

	//---------------------------------------------------------------------------
	private void resetFocus() {
		passwordField_.requestFocusInWindow();
	}

	//---------------------------------------------------------------------------
	public static void main(String[] args) {
		MegamouthProperties properties = new CoreProperties();
		properties.loadDevice("<__invalid-device-name__>");

		// OK with the right password and Cancel both close the demo window.
		final JFrame[] frame = new JFrame[1];
		frame[0] = new ProtectedModePasswordFrame(properties,
				"mm.ui.login.maintenance.title", new ApplicationControlRunnable() {
					@Override
					public void run() {
						frame[0].dispose();
					}

					@Override
					public void cancel() {
						frame[0].dispose();
					}
				});
		frame[0].pack();
		frame[0].setVisible(true);
	}
}
