package com.cydezo.tatsu.client.trial;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

// This class is the main graphical part of the client.
// === Notes ===
// This class - reflects the current target to the user and updates the 
// CursorAnalyzer

// This class does no calculations on the target, but is simply a function of
// the current target, sized via TargetScaler, with selectivity determined in
// CursorAnalyzer.
// ============
public class TrialPanel extends JPanel implements MouseListener, MouseMotionListener, KeyListener {
	private static final long serialVersionUID = -8820634583925113403L;

	private Color backgroundColor_ = new Color(255, 255, 255); // Default to white.
	private BufferedImage backgroundImage_;
	private boolean playSoundOnHit_ = false;
	private boolean playSoundOnMiss_ = true;
	private AudioClip audioHit_;
	private AudioClip audioMiss_;
	private StatusPanel statusPanel_;
	private CursorAnalyzer cursorAnalyzer_;
	private ParseTrialConfigXML parser_;
	private TargetGetter targetGetter_;
	private TrialExecutor trialExecutor_;
	private boolean markClick_ = true;
	private TargetScaler targetScaler_;
	private Logger logger_ = Logger.getLogger(getClass().getName());
	private boolean wasCursorOverTarget_ = false;
	private ClickMark clickMark_;
	private TargetInterface target_;
	private long timeOnFirstErrorForATarget_ = 0;
	private int screenWidth_ = 100;
	private int screenHeight_ = 100;

	/**
	 * Fields are assigned before initialize() because it reads parser_, statusPanel_ and
	 * cursorAnalyzer_.
	 */
	public TrialPanel(ParseTrialConfigXML parser,
																							StatusPanel stP,
																							TrialExecutor tx,
																							CursorAnalyzer ca) {
		this.parser_ = parser;
		this.statusPanel_ = stP;
		this.trialExecutor_ = tx;
		this.cursorAnalyzer_ = ca;

		initialize();
	}

	private void initialize() {
		targetScaler_ = new TargetScaler();

		setPreferredSize(new Dimension(this.screenWidth_, this.screenHeight_));

		// Load the audio clips.
		// Whether they are played is set in the configuration file :
		// <targetBehavior playSoundOnHit="true" playSoundOnMiss="false" .../>

		try {
			// A failed load leaves the clip null, and playback always checks for null before
			// playing.
			this.audioHit_ = Applet.newAudioClip(getClass().getResource("clickHit.wav"));
		} catch (NullPointerException e) {
			logger_.info("audioHit clip problem");
		}
		try {
			this.audioMiss_ = Applet.newAudioClip(getClass().getResource("clickMissed.wav"));
		} catch (NullPointerException e) {
			logger_.info("audioMiss clip problem");
		}
		// Set background.
		String temp = parser_.getParameter("backgroundColor");
		if (temp != null) {
			backgroundColor_ = parser_.parseColor(temp);
		}

		this.setBackground(backgroundColor_);

		// Placeholder image; the real one is loaded at the panel size in paint().
		temp = parser_.getParameter("backgroundImage");
		if (temp != null) {
			if (!temp.isEmpty()) {
				// Any non-empty backgroundImage makes paint() take the image branch. An empty
				// value keeps the plain background colour.
				this.backgroundImage_ = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY);
			}
		}
		// Set up audio clips.
		temp = parser_.getParameter("playSoundOnHit");
		if (temp != null) {
			playSoundOnHit_ = temp.equalsIgnoreCase("true");
		}
		temp = parser_.getParameter("playSoundOnMiss");
		if (temp != null) {
			playSoundOnMiss_ = temp.equalsIgnoreCase("true");
		}
		// Show mouse clicks?
		temp = parser_.getParameter("markClick");
		if (temp != null) {
			markClick_ = temp.equalsIgnoreCase("true");
		}

		// Panel is its own mouse and key listener.
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);

		// Start out at 0, just in case of weirdness in the first draw.
		targetGetter_ = new TargetGetter(parser_, targetScaler_);
		// The first target is fetched here so the analyzer and the progress display are set before
		// the first paint.
		target_ = targetGetter_.advanceTarget(0, 0);
		cursorAnalyzer_.resetForNext(target_);
		statusPanel_.setProgress(targetGetter_.getCurrent(), targetGetter_.getMax());
		clickMark_ = new ClickMark(parser_);
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		if (backgroundImage_ == null) {
			g2.setColor(this.getBackground());
			g2.fillRect(0, 0, this.getWidth(), this.getHeight());
		} else {
			int x = this.getSize().width;
			int y = this.getSize().height;
			// The image is reloaded at the current panel size on every paint.
			this.backgroundImage_ = ImageLoader.loadImage(parser_.getParameter("backgroundImage"), x, y);

			// This centres the image. For an 800x600 panel and a 600x600 image, the offsets are
			// (100, 0).
			int backgroundOffsetX = (x - backgroundImage_.getWidth()) / 2;
			int backgroundOffsetY = (y - backgroundImage_.getHeight()) / 2;
			g2.drawImage(backgroundImage_, backgroundOffsetX, backgroundOffsetY, this);

		}
		// Update the scaling and screen size info whenever the panel size changes.
		Dimension size = this.getSize();
		// The scaler and executor are told only when the size differs from the last recorded one,
		// which starts at the preferred 100x100.
		if (size.width != this.screenWidth_ || size.height != this.screenHeight_) {
			targetScaler_.setPanelSize(size.width, size.height);
			Point loc = this.getLocation();
			trialExecutor_.updateScreenSizeInfo(loc.x, loc.y, size.width, size.height);
			this.screenWidth_ = size.width;
			this.screenHeight_ = size.height;
		}
		targetGetter_.paint(g2);
		if (markClick_)
			clickMark_.paint(g2);
	}

	// Since the CursorAnalyzer is not registered as MouseListener, specifically
	// select which events to pass on here.
	@Override
	public void mouseClicked(MouseEvent e) {
		// The mouse controlling the program (most frequent case) works by
		// using press and release.
		// Don't want to do everything twice if another mouse were used.
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {
		// Presses are ignored while disabled, which is the case during a lock-out.
		if (!this.isEnabled())
			return;

		// Only button 1 -- often this will be the tracker, and possible
		// incorrectly-connected devices might register for some other number.
		if (e.getButton() == MouseEvent.BUTTON1) {
			boolean cursorOverTarget = cursorAnalyzer_.storeCoord(e.getX(), e.getY());
			cursorAnalyzer_.mouseClickEvent("pressed");
			// The hit result from storeCoord also flags the click mark as a miss when off target.
			clickMark_.update(e.getX(), e.getY(), !cursorOverTarget);

			if (cursorOverTarget) {
				// Sound is played only if specified in the configuration file
				// <targetBehavior playSoundOnHit="true" .../>.
				if (playSoundOnHit_ && audioHit_ != null)
					audioHit_.play();
				advance(e.getX(), e.getY());
			} else { // Clicked off the target.
				handleErrorClick(e.getX(), e.getY());
			}
			repaint();
		}
	}

	/**
	 * This runs from the lock-out timer. No mouse event exists here, so the pointer's screen
	 * position is converted into panel coordinates before advancing.
	 */
	private void unlockDisplay() {
		setBackground(this.backgroundColor_);
		setEnabled(true);
		// Advance to the next target using the current pointer location.
		Point p = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(p, this);
		advance((int) p.getX(), (int) p.getY());
		logger_.fine("mouse location after lock out: " + p.getX() + ", " + p.getY());
		repaint();
	}

	private void handleErrorClick(int x, int y) {
		if (playSoundOnMiss_ && audioMiss_ != null)
			audioMiss_.play();
		switch (parser_.getBehaviorOnError()) {
			case LOCK_OUT :
				// Disabling first makes presses and moves ignored until the timer calls
				// unlockDisplay().
				setEnabled(false);
				Color lockOutBackgroundColor = new Color(70, 70, 70);
				String temp = parser_.getParameter("lockOutBackgroundColor");
				if (temp != null) {
					lockOutBackgroundColor = parser_.parseColor(temp);
				}
				setBackground(lockOutBackgroundColor);
				repaint();
				// getTime() is used as the Swing Timer delay in milliseconds. The timer fires
				// once.
				Timer timer = new Timer(parser_.getBehaviorOnError().getTime(), new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						unlockDisplay();
					}
				});
				timer.setRepeats(false);
				timer.start();
				break;
			case MOVE_ON :
				advance(x, y);
				break;
			case WAIT_TIME :
				// A value of 0 means no miss yet on this target. The first miss only records the
				// time. A later miss advances once more than getTime() ms have passed. With 2000
				// ms and misses at 0, 1500 and 2100 ms, the third miss advances.
				if (timeOnFirstErrorForATarget_ == 0) {
					timeOnFirstErrorForATarget_ = System.currentTimeMillis();
				} else {
					long timeNow = System.currentTimeMillis();
					long waitTime = parser_.getBehaviorOnError().getTime();
					if ((timeNow - timeOnFirstErrorForATarget_) > waitTime) {
						advance(x, y);
						timeOnFirstErrorForATarget_ = 0; // reset
					} // waited long enough
				} // not the first error
				break;
			default :
				break;
		} // end switch
	}

	/**
	 * Every advance clears the first-miss time, so the WAIT_TIME window restarts for each target.
	 */
	private void advance(int x, int y) {
		// Do the advance.
		timeOnFirstErrorForATarget_ = 0;
		target_ = targetGetter_.advanceTarget(x, y);
		statusPanel_.setProgress(targetGetter_.getCurrent(), targetGetter_.getMax());

		// Finished?
		if (target_ == null) {
			statusPanel_.repaint();
			repaint();
			trialExecutor_.terminateTrial();
		} else {
			cursorAnalyzer_.resetForNext(target_);
		}
	} // end advance

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// Once the last target is done, releases are no longer reported.
			if (target_ == null) {
				return;
			}
			cursorAnalyzer_.mouseClickEvent("released");
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Dragging is identical to motions for this -- make all the same.
		mouseMoved(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// If disabled,return.
		if (!this.isEnabled())
			return;

		boolean cursorOverTarget = cursorAnalyzer_.storeCoord(e.getX(), e.getY());
		// Need to re-paint if we reveal/hide the target -- transition.
		// This saves processor since otherwise need to repaint for every
		// mouse move.
		if (cursorOverTarget != this.wasCursorOverTarget_) {
			repaint();
			this.wasCursorOverTarget_ = cursorOverTarget;
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Key presses are handled by the trial frame, not by this panel.
		trialExecutor_.getTrialFrame().keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
	// NOP
	}

	@Override
	public void keyTyped(KeyEvent e) {
	// NOP
	}
}
