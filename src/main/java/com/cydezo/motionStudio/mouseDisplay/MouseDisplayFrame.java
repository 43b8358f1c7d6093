/*
 * Shows a frame that counts the mouse reports and button and wheel actions it receives, with the
 * pointer trail drawn by a MouseDisplayPanel below a row of counters. Mouse listeners on the frame
 * and the panel update the shared reportTotal_ and the counter fields, while a one-second Swing
 * timer turns the change in reportTotal_ into a rate. The constructor builds the layout and starts
 * the timer, but begin() must follow to show the frame and attach the listeners. panelExit() stops
 * the timer, disposes the frame and tells the parent, if any, that the display is gone.
 */
package com.cydezo.motionStudio.mouseDisplay;

import com.cydezo.cyclone.driver.DriverUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * GUI class to display the mouse signals received by the device.
 * The mouse buttons are rendered as representing a press. Likewise,
 * the mouse wheel buttons are represented as pulses.
 */
public class MouseDisplayFrame extends JFrame implements KeyListener,
		MouseWheelListener, MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1348513701074807228L;

	/**
	 * Indices into labels_, so they must stay in the same order as the fields created there.
	 */
	private static final int LBL_REPORT_TOTAL = 0;
	private static final int LBL_REPORT_RATE = 1;
	
	private static final int LBL_REPORT_LEFT = 2;
	private static final int LBL_REPORT_MIDDLE = 3;
	private static final int LBL_REPORT_RIGHT = 4;

	private static final int LBL_REPORT_UP = 5;
	private static final int LBL_REPORT_DOWN = 6;

	private long reportTotal_ = 0;
	private long tsLast_ = 0;
	
	private Timer timer_ = null;
	
	private GraphicsDevice device_;
	
	private boolean isFullScreen_ = false;
	
	private final MouseDisplayPanel panel_;
	
	private final MousePanelParent parent_;
	
	/**
	 * initialize() adds every text label and then every value label, so with seven fields the
	 * two-row grid puts the names on the first row and their counts under them on the second.
	 */
	private MouseDisplayField[] labels_ = {
			new MouseDisplayField("Report Total"),
			new MouseDisplayField("Report Rate"),
			new MouseDisplayField("Left"),
			new MouseDisplayField("Middle"),
			new MouseDisplayField("Right"),
			new MouseDisplayField("Up"),
			new MouseDisplayField("Down")
	};

	public MouseDisplayFrame(GraphicsDevice device, MousePanelParent parent) {
		super(device.getDefaultConfiguration());
		parent_ = parent;
		setTitle("Mouse Display");
		// Closing this frame leaves the display rather than exiting the application.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				panelExit();
			}
		});
		device_ = device;
		panel_ = new MouseDisplayPanel();
		initialize();
		restartTimer();
	}

	/**
	 * Each new listener copies the current reportTotal_ and clock time when it is created, so its
	 * first tick measures only from this restart.
	 */
	private void restartTimer() {
		if (timer_ != null){
			timer_.stop();
			timer_ = null;
		}
		timer_ = new Timer(1000, new ActionListener() {
			private long reportTotalLast_ = reportTotal_;
			private long lastTime_ = System.currentTimeMillis();
			@Override
			public void actionPerformed(ActionEvent e) {
				long currentTime = System.currentTimeMillis();
				// Reports per second over the elapsed milliseconds; for example 250 new reports in
				// 1100 ms gives 227.27, shown as 227.
				double rate = ((double) (reportTotal_ - reportTotalLast_) * 1000) / (double) (currentTime - lastTime_);
				
				labels_[LBL_REPORT_RATE].setValue((int) rate);
				labels_[LBL_REPORT_TOTAL].setValue((int) reportTotal_);
				
				reportTotalLast_ = reportTotal_;
				lastTime_ = currentTime;
				repaint();
			}
			
		});
		timer_.start();
	}
	
	private void initialize() {
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		
        JLabel logo = DriverUtilities.createImageLabel(getClass(),
                "jar:file:!logo.png", "Acme Corp Logo");
        topPanel.add(logo, BorderLayout.WEST);

		JPanel infoPanel = new JPanel();
		// With the rows fixed at two, GridLayout works out the columns from the component count,
		// so the 14 labels fill seven columns and the column count given here is not what sets the
		// width.
		GridLayout layout = new GridLayout(2, 8);
		layout.setHgap(20);
		layout.setVgap(5);
		infoPanel.setLayout(layout);
		
		for (int i = 0; i < labels_.length; i ++) {
			infoPanel.add(labels_[i].getTextLabel());
		}
		for (int i = 0; i < labels_.length; i ++) {
			infoPanel.add(labels_[i].getValueLabel());
		}
		
		topPanel.add(infoPanel, BorderLayout.EAST);
		
		JLabel instructions = new JLabel("<html><p>Press 'C' to clear<br>Press 'Esc' to exit</p></html>");
		instructions.setHorizontalAlignment(SwingConstants.CENTER);
		topPanel.add(instructions, BorderLayout.CENTER);
		
		c.add(topPanel, BorderLayout.NORTH);
		c.add(panel_, BorderLayout.CENTER);
	}

	/**
	 * Create the listeners and activate the display.
	 */
	public void begin() {
		// The decoration and resize settings are made before the frame is shown, since a frame
		// that is already displayable cannot change its decoration.
		isFullScreen_ = device_.isFullScreenSupported();
		setUndecorated(isFullScreen_);
		setResizable(! isFullScreen_);
		if (isFullScreen_) {
			device_.setFullScreenWindow(this);
			validate();
		} else {
			pack();
			setVisible(true);
		}
		// Listeners go on both the frame and the panel, so input is counted whichever of them
		// receives the event.
		addKeyListener(this);
		addMouseWheelListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		panel_.addKeyListener(this);
		panel_.addMouseWheelListener(this);
		panel_.addMouseListener(this);
		panel_.addMouseMotionListener(this);
		
		clear();
		validate();
		repaint();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			panelExit();
			break;
		// Restarting the timer after the clear gives the rate a new baseline taken from the zeroed
		// total.
		case KeyEvent.VK_C:
			clear();
			restartTimer();
			break;
		}
	}

	/**
	 * Reached from Escape, from the window close button and from outside callers; the parent
	 * callback lets the owner drop its reference so that a new frame can be opened.
	 */
	public void panelExit() {
		timer_.stop();
		setVisible(false);
		dispose();
		if (parent_ != null) {
			parent_.notifyPanelExit();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Count the wheel rotation as up or down steps, showing the
		// relative magnitude. Consumed, so the frame does not count it again.
		e.consume();
		// A positive rotation counts as Down and anything else as Up, with the magnitude added; a
		// rotation of -3 adds 3 to Up, and a rotation of 0 adds nothing but still lights Up.
		if (e.getWheelRotation() > 0) {
			labels_[LBL_REPORT_DOWN].incrementValue(e.getWheelRotation());
			labels_[LBL_REPORT_DOWN].setActiveTimer();
		} else {
			labels_[LBL_REPORT_UP].incrementValue(-e.getWheelRotation());
			labels_[LBL_REPORT_UP].setActiveTimer();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// A press only lights the button; the count is added on release.
		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			labels_[LBL_REPORT_LEFT].setActive(true);
			break;
		case MouseEvent.BUTTON2:
			labels_[LBL_REPORT_MIDDLE].setActive(true);
			break;
		case MouseEvent.BUTTON3:
			labels_[LBL_REPORT_RIGHT].setActive(true);
			break;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			labels_[LBL_REPORT_LEFT].incrementValue(1);
			labels_[LBL_REPORT_LEFT].setActive(false);
			break;
		case MouseEvent.BUTTON2:
			labels_[LBL_REPORT_MIDDLE].incrementValue(1);
			labels_[LBL_REPORT_MIDDLE].setActive(false);
			break;
		case MouseEvent.BUTTON3:
			labels_[LBL_REPORT_RIGHT].incrementValue(1);
			labels_[LBL_REPORT_RIGHT].setActive(false);
			break;
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Events sharing the timestamp of the previous one are
		// duplicates and are not counted.
		if (tsLast_ == e.getWhen()) {
			return;
		}
		tsLast_ = e.getWhen();
		reportTotal_ ++;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// tsLast_ is shared with mouseDragged, so a move and a drag with the same timestamp are
		// counted only once.
		if (tsLast_ == e.getWhen()) {
			return;
		}
		tsLast_ = e.getWhen();
		reportTotal_ ++;
	}

	/**
	 * Resets every counter and the trail, but leaves tsLast_ unchanged.
	 */
	private void clear() {
		reportTotal_ = 0;
		for (int i = 0; i < labels_.length; i ++) {
			labels_[i].clear();
		}
		validate();
		panel_.clear();
	}

	/**
	 * Create and show a new Mouse Frame on the first screen device.
	 * 
	 * @param parent
	 * 			The callback.
	 * 
	 * @return
	 * 			The frame, or null if no screen device is available.
	 */
	public static MouseDisplayFrame createGui(MousePanelParent parent) {
		// Always uses the first screen device, and returns null when the environment reports no
		// screens.
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = env.getScreenDevices();
		if (devices == null || devices.length == 0) {
			return null;
		}
		MouseDisplayFrame frame = new MouseDisplayFrame(devices[0], parent);
		frame.begin();
		return frame;
	}
	
	/**
	 * Runs the display on its own with no parent, so exiting only disposes the frame.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				createGui(null);
			}
			
		});
	}
}
