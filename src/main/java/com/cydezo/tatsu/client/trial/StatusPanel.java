/*
 * Builds a dark status bar with a logo on the left, an optional progress bar in the middle and an
 * optional score display on the right. The constructor flags decide which of the two optional
 * widgets exist at all. initComponents lays out only the ones that are non-null, so it has to run
 * after both fields are assigned. setProgress and setScore return quietly when their widget was
 * not created, so callers can report progress and score whatever the panel was built with.
 */
package com.cydezo.tatsu.client.trial;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/*
 * Status bar showing the logo, an optional progress bar and an optional score
 */
public class StatusPanel extends JPanel {
	private static final long serialVersionUID = 1577952495275263898L;

	// User progression
	private JProgressBar progressBar_;
	private JTextField scoreField_;

	public StatusPanel(boolean displayScore, boolean displayProgress) {

		if (displayProgress)
			progressBar_ = new JProgressBar();
		else
			progressBar_ = null;
		if (displayScore) {
			// The text field starts out showing 0 and is sized for about four characters; setScore
			// later wraps each value in spaces, so a score of 12 is shown as " 12 ".
			scoreField_ = new JTextField("0 ", 4);
			// The score field can never take keyboard focus, so clicks and keys go to the other
			// components.
			scoreField_.setFocusable(false);
			scoreField_.setRequestFocusEnabled(false);
		} else
			scoreField_ = null;

		initComponents();

	}

	public void setProgress(int current, int max) {

		if (progressBar_ == null)
			return;
		// Both bounds are set on every call, so the bar always runs from 0 to the given max:
		// current 3 with max 10 fills about 30%.
		progressBar_.setMinimum(0);
		progressBar_.setMaximum(max);
		progressBar_.setValue(current);
	}

	public void setScore(int score) {
		if (scoreField_ == null)
			return;
		scoreField_.setText(" " + score + " ");
	}

	private void initComponents() {
		Font font = new Font("SansSerif", Font.PLAIN, 30);
		Color background = new Color(31, 31, 31);
		Color highlight = new Color(255, 255, 255);

		setLayout(new BorderLayout());
		setBackground(background);
		setBorder(new LineBorder(new Color(0, 0, 0)));

		// company logo
		JPanel logoPanel = new JPanel();
		logoPanel.setBackground(background);
		ImageIcon cydezoIcon = ImageLoader.createImageIcon("Hillcrest_logo_black.jpg", "Examplecorp logo");
		JLabel lCydezo = new JLabel(cydezoIcon);
		logoPanel.add(lCydezo);
		add(logoPanel, BorderLayout.WEST);

		if (progressBar_ != null) {
			JPanel progressBarPanel = new JPanel();

			// A GridBagLayout holding a single component with default constraints keeps it
			// centered in the middle area.
			progressBarPanel.setLayout(new GridBagLayout());
			progressBarPanel.setBackground(background);

			progressBar_.setForeground(new Color(255, 204, 102));
			progressBar_.setBackground(highlight);

			Dimension progressBarSize = new Dimension(300, 25);

			// The minimum, preferred and maximum sizes are all fixed at 300 by 25, so resizing the
			// window does not stretch the bar.
			progressBar_.setMinimumSize(progressBarSize);
			progressBar_.setPreferredSize(progressBarSize);
			progressBar_.setMaximumSize(progressBarSize);

			progressBar_.setAlignmentX(Component.CENTER_ALIGNMENT);
			progressBar_.setAlignmentY(Component.CENTER_ALIGNMENT);

			progressBarPanel.add(progressBar_);
			progressBar_.setEnabled(true);

			add(progressBarPanel, BorderLayout.CENTER);
		}

		if (scoreField_ != null) {
			JPanel scorePanel = new JPanel();
			scorePanel.setBackground(background);

			JLabel scoreLabelText = new JLabel();

			scoreLabelText.setFont(font);
			scoreLabelText.setForeground(highlight);
			scoreLabelText.setText("Score: ");
			scorePanel.add(scoreLabelText);

			scoreField_.setFont(font);
			scoreField_.setBackground(highlight);
			scoreField_.setHorizontalAlignment(JTextField.RIGHT);
			// The field is read-only and borderless, and it is made opaque so its white background
			// is actually painted against the dark panel.
			scoreField_.setEditable(false);
			scoreField_.setBorder(null);
			scoreField_.setOpaque(true);

			scorePanel.add(scoreField_);

			add(scorePanel, BorderLayout.EAST);
		}
	}
}
