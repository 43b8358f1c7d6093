/*
 * Receives pushed input events and turns their pointer deltas, raw button bitmasks and wheel
 * deltas into cursor motion, synthetic mouse or key presses, native key or app-command sends, and
 * wheel scrolling. The current movement type, set through propertyChange, decides which event
 * types may move the cursor and feed buttons. The four frame and motion-engine paths move
 * natively, read back the real displacement, pass it through the shared sub-pixel accumulator and
 * correct with the Robot only if the target differs. Raw bitmasks are diffed against the stored
 * button state to build ButtonEvents, which the lookup tables route. link must run before any
 * native call, because it loads the native library.
 */
package com.cydezo.talon.rawmouse;

import com.cydezo.cyclone.driver.JarFileExtractor;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.events.ButtonEvent;
import com.cydezo.cyclone.events.MouseMovementEvent;
import com.cydezo.cyclone.events.MouseScrollWheelEvent;
import com.cydezo.cyclone.events.sensor.SensorEvent;
import com.cydezo.fsp.hid.hidRoot.BodyFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.BodyUserFrameMotionReportEvent;
import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

/**
 * Converts raw mouse movement and button presses into windows cursor movement
 */
public class RawMouseRobot implements PushConsumer
{
	/**
	 * Property name for user selected mouse movement
	 */
	public static final String MOVEMENT_TYPE_PROPERTY = "moveType";

	/**
	 * Mouse movement types
	 */
	public static enum MOVEMENT_TYPE
	{
		/**
		 * Do not move the mouse
		 */
		MOVE_NONE("None"),
		/**
		 * Move the mouse using Talon mouse movement algorithm
		 */
		MOVE_ALGORITHM("Algorithm"),
		/**
		 * Move the mouse using SDA data
		 */
		MOVE_SDA("SDA"),
		/**
		 * Move the mouse using User Frame data
		 */
		MOVE_USER_FRAME("UserFrame"),
		/**
		 * Move the mouse using Body Frame data
		 */
		MOVE_BODY_FRAME("BodyFrame"),
		/**
		 * Move the mouse using combined User Frame and Body Frame data.
		 */
		MOVE_USER_FRAME_BODY_FRAME("UserFrameBodyFrame"),		
		/**
		 * Move the mouse using Motion Engine output data
		 */
		MOTION_ENGINE_OUT("MotionEngineOut");		
		
		/**
		 * The string given here is the exact value propertyChange compares against, so "BodyFrame"
		 * selects MOVE_BODY_FRAME but "bodyframe" matches nothing.
		 */
		private MOVEMENT_TYPE(String s)
		{
			toString_ = s;
		}
		
		/**
		 * Get the PropertyChangeEvent property name for this movement type
		 * @return PropertyChangeEvent property name
		 */
		public String propertyName()
		{
			return toString_;
		}
		
		private final String toString_;
	}
	
	/**
	 * Events desired by this consumer
	 */
	private static final EventType[] EVENTS_DESIRED = new EventType[] {
			EventType.BODY_FRAME_MOTION_REPORT,
			EventType.BODY_USER_FRAME_MOTION_REPORT,
			EventType.MOTIONENGINE_OUTPUT,
			EventType.MOUSE_BUTTON,
			EventType.MOUSE_MOVEMENT,
			EventType.MOUSE_SCROLL_WHEEL, 
			EventType.SENSOR,
			EventType.USER_FRAME_POSITION_REPORT };

	/**
	 * Button ids for raw button bits 0 to 7
	 */
	private static final int[] BUTTON_MAP = new int[] {
		1,
		3,
		2,
		4,
		5,
		6,
		7,
		8 
	};

	/**
	 * Sizes the four lookup tables, which are indexed directly by button id, so any id handled by
	 * handleButtonEvent must lie between 0 and 100.
	 */
	private static final int BUTTON_COUNT = 101;

	/**
	 * @link java.awt.event.InputEvent
	 */
	private static final int[] BUTTON_TO_MASK = new int[BUTTON_COUNT];

	/**
	 * @link java.awt.event.KeyEvent
	 */
	private static final int[] BUTTON_TO_KEYPRESS = new int[BUTTON_COUNT];

	/**
	 * @link com.cydezo.talon.rawmouse.RawWindows
	 */
	private static final int[] BUTTON_TO_WINDOWS_KEYPRESS = new int[BUTTON_COUNT];
	
	/**
	 * @link com.cydezo.talon.rawmouse.RawWindows
	 */
	private static final int[] BUTTON_TO_APPCOMMAND = new int[BUTTON_COUNT];
	
	private static final String LIBRARY_32 = "RawMouse.dll";
	private static final String LIBRARY_64 = "RawMouse64.dll";	
	
	/**
	 * Static, so it is shared by every instance and only the first link call loads the native
	 * library.
	 */
	private static boolean libLoaded_ = false;
	
	/**
	 * A zero entry means "no mapping" and sends handleButtonEvent on to the next table. For
	 * example, button 1 has entries in all four tables but only its mask is used, while button 7
	 * has no mask and so gets the VK_P key press.
	 */
	static
	{
		BUTTON_TO_MASK[1] = InputEvent.BUTTON1_MASK;
		BUTTON_TO_MASK[2] = InputEvent.BUTTON2_MASK;
		BUTTON_TO_MASK[3] = InputEvent.BUTTON3_MASK;
		
		BUTTON_TO_KEYPRESS[1] = KeyEvent.VK_COMMA;
		BUTTON_TO_KEYPRESS[2] = KeyEvent.VK_PERIOD;
		BUTTON_TO_KEYPRESS[3] = KeyEvent.VK_SLASH;
		BUTTON_TO_KEYPRESS[7] = KeyEvent.VK_P;
		BUTTON_TO_KEYPRESS[8] = KeyEvent.VK_M;
		BUTTON_TO_KEYPRESS[9] = KeyEvent.VK_B;
		BUTTON_TO_KEYPRESS[10] = KeyEvent.VK_V;
		BUTTON_TO_KEYPRESS[11] = KeyEvent.VK_C;
		BUTTON_TO_KEYPRESS[12] = KeyEvent.VK_X;
		BUTTON_TO_KEYPRESS[13] = KeyEvent.VK_L;
		BUTTON_TO_KEYPRESS[14] = KeyEvent.VK_H;
		
		// Codes passed to the native sendKey; a button reaches this table only if it has neither a
		// mask nor an AWT key entry.
		BUTTON_TO_WINDOWS_KEYPRESS[1] = 0xA7;
		BUTTON_TO_WINDOWS_KEYPRESS[2] = 0xA8;
		BUTTON_TO_WINDOWS_KEYPRESS[3] = 0xA6;
		BUTTON_TO_WINDOWS_KEYPRESS[8] = 0xAD;
		BUTTON_TO_WINDOWS_KEYPRESS[9] = 0xAF;
		BUTTON_TO_WINDOWS_KEYPRESS[10] = 0xAE;
		BUTTON_TO_WINDOWS_KEYPRESS[13] = 0xAB;
		BUTTON_TO_WINDOWS_KEYPRESS[14] = 0xAC;
		
		// Values passed to the native sendAppCommand; this is the last table tried for a button.
		BUTTON_TO_APPCOMMAND[1] = 2;
		BUTTON_TO_APPCOMMAND[2] = 3;
		BUTTON_TO_APPCOMMAND[3] = 1;
		BUTTON_TO_APPCOMMAND[7] = 13;
		BUTTON_TO_APPCOMMAND[8] = 8;
		BUTTON_TO_APPCOMMAND[9] = 10;
		BUTTON_TO_APPCOMMAND[10] = 9;
		BUTTON_TO_APPCOMMAND[11] = 51;
		BUTTON_TO_APPCOMMAND[12] = 52;
		BUTTON_TO_APPCOMMAND[13] = 6;
		BUTTON_TO_APPCOMMAND[14] = 7;
	}

	/**
	 * Enables mouse button to left, middle and right mouse buttons
	 */
	private final boolean enableMouseButtons_ = true;

	/**
	 * These fixed flags gate the branches of handleButtonEvent, which are tried in the order mask,
	 * AWT key, native key, app command.
	 */
	private final boolean enableKeypress_ = true;

	private final boolean enableWindowsKeypress_ = true;

	private final boolean enableWindowsCommand_ = true;

	private final Robot robot_;

	/**
	 * Starts at MOVE_NONE, so no event moves the cursor until a moveType property arrives; only
	 * MOUSE_BUTTON and MOUSE_SCROLL_WHEEL events act in that state.
	 */
	private MOVEMENT_TYPE moveType_ = MOVEMENT_TYPE.MOVE_NONE;

	/**
	 * Holds the fractional x and y remainder left by quantizePointer, in [0, 1) after each call;
	 * every movement path shares it.
	 */
	private float[] pointerAccum_ = new float[] { 0f, 0f };

	/**
	 * Bitmask of the last raw buttons seen; bit i stands for button BUTTON_MAP[i].
	 */
	private int buttonState_ = 0;
	
	/**
	 * Only the MOVE_ALGORITHM path checks this; buttons 4 and 6 toggle it and button 5 holds it
	 * false while pressed.
	 */
	private boolean enabled_ = true;
	
	private static Logger log_ = Logger.getLogger(RawMouseRobot.class.getName());

	/**
	 * Constructor
	 */
	public RawMouseRobot()
	{
		Robot r;
		// AWTException is rethrown unchecked, so construction fails instead of leaving robot_
		// unset.
		try
		{
			r = new Robot();
		}
		catch (AWTException e)
		{
			throw new RuntimeException("Bad robot!", e);
		}
		robot_ = r;
	}

	@Override
	public void push(Event event)
	{
		// Each cast relies on the event's type tag matching its concrete class.
		switch (event.getType())
		{
		case MOTIONENGINE_OUTPUT:
			{
				MotionEngineOutputEvent meOutEvt = (MotionEngineOutputEvent) event;
				if (moveType_ == MOVEMENT_TYPE.MOTION_ENGINE_OUT)
				{
					Point pointerDelta = meOutEvt.getPointerData();

					if (pointerDelta != null)
					{
						// The position is read before the native move so the real displacement can
						// be measured afterwards, not assumed from the delta.
						Point currXy = getMouseLocation();
						float[] dXy = null;
						Point dXyQuant = null;
						Point reqXy = null;
						RawWindows.moveMouse(pointerDelta.x, pointerDelta.y);
						Point windowsXy = getMouseLocation();
						dXy = new float[] {
								(windowsXy.x - currXy.x),
								(windowsXy.y - currXy.y) };
						// Folds in any fractional remainder in the accumulator; the Robot moves
						// the cursor only when the resulting target differs from where the native
						// move left it.
						dXyQuant = quantizePointer(dXy);
						reqXy = new Point(
								(currXy.x + dXyQuant.x),
								(currXy.y + dXyQuant.y));
						if (reqXy.x != windowsXy.x
								|| reqXy.y != windowsXy.y)	robot_.mouseMove(reqXy.x, reqXy.y);

						// Buttons and wheel are processed only when pointer data is present and
						// the mode matches.
						handleRawButtons(meOutEvt.getButtons());
						handleScrollWheel(meOutEvt.getDeltaWheel());
					}						
				}
			}
			break;
		// Accepted only in the combined mode; in that mode body frame and user frame reports also
		// move the cursor and feed buttons, so all three types act together.
		case BODY_USER_FRAME_MOTION_REPORT:
			{
				BodyUserFrameMotionReportEvent buEvt = (BodyUserFrameMotionReportEvent) event;
				if (moveType_ == MOVEMENT_TYPE.MOVE_USER_FRAME_BODY_FRAME)
				{
					Point pointerDelta = buEvt.getPointerData();
					if (pointerDelta != null)
					{
						Point currXy = getMouseLocation();
						float[] dXy = null;
						Point dXyQuant = null;
						Point reqXy = null;
						RawWindows.moveMouse(pointerDelta.x, pointerDelta.y);
						Point windowsXy = getMouseLocation();
						dXy = new float[] {
								(windowsXy.x - currXy.x),
								(windowsXy.y - currXy.y) };
						dXyQuant = quantizePointer(dXy);
						reqXy = new Point(
								(currXy.x + dXyQuant.x),
								(currXy.y + dXyQuant.y));
						if (reqXy.x != windowsXy.x
								|| reqXy.y != windowsXy.y)	robot_.mouseMove(reqXy.x, reqXy.y);

						handleRawButtons(buEvt.getButtons());
						handleScrollWheel(buEvt.getDeltaWheel());
					}				
				}				
			}
			break;
		case BODY_FRAME_MOTION_REPORT:
			{
				BodyFrameMotionReportEvent bfEvt = (BodyFrameMotionReportEvent) event;
				if (moveType_ == MOVEMENT_TYPE.MOVE_BODY_FRAME
						|| moveType_ == MOVEMENT_TYPE.MOVE_USER_FRAME_BODY_FRAME)
				{					
					Point pointerDelta = bfEvt.getPointerData();
					if (pointerDelta != null)
					{
						Point currXy = getMouseLocation();
						float[] dXy = null;
						Point dXyQuant = null;
						Point reqXy = null;
						RawWindows.moveMouse(pointerDelta.x, pointerDelta.y);
						Point windowsXy = getMouseLocation();
						dXy = new float[] {
								(windowsXy.x - currXy.x),
								(windowsXy.y - currXy.y) };
						dXyQuant = quantizePointer(dXy);
						reqXy = new Point(
								(currXy.x + dXyQuant.x),
								(currXy.y + dXyQuant.y));
						if (reqXy.x != windowsXy.x
								|| reqXy.y != windowsXy.y)	robot_.mouseMove(reqXy.x, reqXy.y);
	
						handleRawButtons(bfEvt.getButtons());
						handleScrollWheel(bfEvt.getDeltaWheel());
					}					
				}
			}
			break;
		case USER_FRAME_POSITION_REPORT:
			{
				UserFramePositionReportEvent userEvt = (UserFramePositionReportEvent) event;
				if (moveType_ == MOVEMENT_TYPE.MOVE_USER_FRAME
						|| moveType_ == MOVEMENT_TYPE.MOVE_USER_FRAME_BODY_FRAME)
				{					
					Point pointerDelta = userEvt.getPointerData();
					if (pointerDelta != null)
					{
						Point currXy = getMouseLocation();
						float[] dXy = null;
						Point dXyQuant = null;
						Point reqXy = null;
						RawWindows.moveMouse(pointerDelta.x, pointerDelta.y);
						Point windowsXy = getMouseLocation();
						dXy = new float[] {
								(windowsXy.x - currXy.x),
								(windowsXy.y - currXy.y) };
						dXyQuant = quantizePointer(dXy);
						reqXy = new Point(
								(currXy.x + dXyQuant.x),
								(currXy.y + dXyQuant.y));
						if (reqXy.x != windowsXy.x
								|| reqXy.y != windowsXy.y)	robot_.mouseMove(reqXy.x, reqXy.y);
	
						handleRawButtons(userEvt.getButtons());
						handleScrollWheel(userEvt.getDeltaWheel());
					}				
				}
			}
			break;
		case SENSOR:
			{
				SensorEvent sensorEvt = (SensorEvent) event;
				// The SDA path sends the first two elements straight to the native move, with no
				// read-back or accumulator, and expects the array to have at least two entries.
				int[] move = sensorEvt.getMove();
				if (move != null
						&& moveType_ == MOVEMENT_TYPE.MOVE_SDA)
				{
					RawWindows.moveMouse(move[0], move[1]);
					handleRawButtons(sensorEvt.getButtons());
					handleScrollWheel(sensorEvt.getWheel());
				}
			}
			break;
		case MOUSE_BUTTON:
			// Handled in every mode and regardless of enabled_.
			handleButtonEvent((ButtonEvent) event);
			break;

		case MOUSE_MOVEMENT:
			MouseMovementEvent mouseEvt = (MouseMovementEvent) event;
			// enabled_ gates only this path, so buttons 4, 5 and 6 can pause algorithm movement
			// without affecting the others.
			if (enabled_ && moveType_ == MOVEMENT_TYPE.MOVE_ALGORITHM)
			{
				float[] dXy = new float[] {
					(float) mouseEvt.getDx(),
					(float) mouseEvt.getDy()
				};
				handleMovementEvent(dXy);
				handleRawButtons(mouseEvt.getButtons());
				handleScrollWheel(mouseEvt.getDeltaWheel());
			}
			break;

		case MOUSE_SCROLL_WHEEL:
			// Wheel events act in every mode.
			MouseScrollWheelEvent scrollEvent = (MouseScrollWheelEvent) event;
			handleScrollWheel(scrollEvent.getAmount());
			break;

		default:
			break;
		}
	}

	/**
	 * Falls back to the origin (0,0) when no pointer info is available.
	 */
	private Point getMouseLocation()
	{
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		Point currXy = pointerInfo != null ? pointerInfo.getLocation() : new Point();
		return currXy;
	}

	/**
	 * Adds the delta to the accumulator, returns the floor of each sum and keeps the remainder.
	 * Example: from (0,0), input (1.7,-0.4) gives (1,-1) and leaves (0.7,0.6); then (0.5,0.5)
	 * gives (1,1) and leaves (0.2,0.1). Returns null for a null or non-two-element array.
	 */
	private Point quantizePointer(float[] dXy)
	{
		if (dXy == null || dXy.length != 2) return null;
		
		pointerAccum_[0] += dXy[0];
		pointerAccum_[1] += dXy[1];

		Point dXyQuant = new Point(
				(int) Math.floor(pointerAccum_[0]),
				(int) Math.floor(pointerAccum_[1]));
		pointerAccum_[0] -= dXyQuant.x;
		pointerAccum_[1] -= dXyQuant.y;
		return dXyQuant;
	}

	/**
	 * Returns true if a branch consumed the event. Buttons 4, 5 and 6 have no table entries, so
	 * after updating enabled_ they fall through and return false.
	 */
	private boolean handleButtonEvent(ButtonEvent event)
	{
		int button = event.getButton();
		// Only a press toggles, so each press flips the state and releases are ignored.
		if (event.getStatus() && (4 == button
				|| 4 == button
				|| 6 == button))
		{
			enabled_ = !enabled_;
		}
		
		
		if(button == 2)
		{
			return true; // middle button events are swallowed
		}
		
		// button 5 suspends algorithm movement while held
		if(button == 5)
				if(event.getStatus())
					enabled_ = false;
				else
					enabled_ = true;

			
		
		if (enableMouseButtons_
				&& BUTTON_TO_MASK[button] != 0)
		{
			// Press and release follow the event status, so a Robot press is paired with its later
			// release.
			if (event.getStatus())
			{
				robot_.mousePress(BUTTON_TO_MASK[button]);
			}
			else
			{
				robot_.mouseRelease(BUTTON_TO_MASK[button]);
			}
			return true;
		}
		else if (enableKeypress_
				&& BUTTON_TO_KEYPRESS[button] != 0)
		{
			if (event.getStatus())
			{
				robot_.keyPress(BUTTON_TO_KEYPRESS[button]);
			}
			else
			{
				robot_.keyRelease(BUTTON_TO_KEYPRESS[button]);
			}
			return true;
		}
		else if (enableWindowsKeypress_
				&& BUTTON_TO_WINDOWS_KEYPRESS[button] != 0)
		{
			// sendKey has no release form, so the key is sent on press only; a release is consumed.
			if (event.getStatus())
			{
				RawWindows.sendKey(BUTTON_TO_WINDOWS_KEYPRESS[button]);
			}
			return true;
		}
		else if (enableWindowsCommand_
				&& BUTTON_TO_APPCOMMAND[button] != 0)
		{
			if (event.getStatus())
			{
				RawWindows.sendAppCommand(BUTTON_TO_APPCOMMAND[button]);
			}
			return true;
		}

		return false;
	}

	/**
	 * Diffs the new bitmask against the stored one and handles only changed bits. Example: old
	 * 0b0001 and new 0b0100 give active 0b0101, so bit 0 becomes ButtonEvent(1,false) and bit 2
	 * becomes ButtonEvent(2,true); the method returns 1, the count of newly pressed buttons. Bits
	 * above 7 are not dispatched but are still stored.
	 */
	protected int handleRawButtons(int newButtons)
	{
		int totalPressed = 0;
		int active = buttonState_ ^ newButtons;
		if (active == 0) { return 0; }
		for (int i = 0; i < BUTTON_MAP.length; i++)
		{
			int mask = 1<<i;
			if ((active & mask) != 0)
			{
				ButtonEvent ev;
				if ((newButtons & mask) == 0)
				{
					ev = new ButtonEvent(BUTTON_MAP[i], false);
				}
				else
				{
					ev = new ButtonEvent(BUTTON_MAP[i], true);
					totalPressed++;
				}
				if (ev.getButton() != 0) handleButtonEvent(ev);
			}
		}
		// Stored only after dispatch, so the next call diffs against this state.
		buttonState_ = newButtons;
		return totalPressed;
	}
	
	private void handleScrollWheel(int deltaScroll)
	{
		// The sign is inverted because Robot.mouseWheel treats positive as toward the user, so a
		// positive delta scrolls up.
		if (deltaScroll != 0)
			robot_.mouseWheel(-deltaScroll);			
	}

	private void handleMovementEvent(float[] dXy)
	{
		// The accumulator is updated and the cursor is moved by the quantized result.
		Point dXyQuant = quantizePointer(dXy);
		RawWindows.moveCursor(dXyQuant.x, dXyQuant.y);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// The new value is converted by toString before the property name is checked.
		String value = evt.getNewValue().toString();
		if (evt.getPropertyName().equals(MOVEMENT_TYPE_PROPERTY))
		{
			boolean foundType = false;
			for (MOVEMENT_TYPE type : MOVEMENT_TYPE.values())
			{
				if (type.propertyName().equals(value))
				{
					moveType_ = type;
					foundType = true;
				}
			}
			// An unmatched value resets the mode to MOVE_NONE instead of keeping the previous
			// mode.
			moveType_ = foundType ? moveType_ : MOVEMENT_TYPE.MOVE_NONE;	
		}
	}

	@Override
	public void link(PushConsumer consumer)
	{
		if(libLoaded_ == false)
		{	
			final String osArchSpecificLibrary;
		
			// Selects the 64-bit library only when the data model property is exactly "64"; a
			// missing or any other value selects the 32-bit library.
			if(System.getProperty("sun.arch.data.model") != null && System.getProperty("sun.arch.data.model").equals("64"))
			{
				log_.info("Loading 64 bit architecture version of " + LIBRARY_32);
				osArchSpecificLibrary = LIBRARY_64;
			}
			else
			{
				log_.info("Loading 32 bit architecture version of " + LIBRARY_32);
				osArchSpecificLibrary = LIBRARY_32;
			}
			
			// The library is extracted from resources beside RawMouse and then loaded. The flag is
			// set only after loading returns, so if either step throws, the next link call tries
			// again.
			String libFilename = JarFileExtractor.getInstance().extract(RawMouse.class, osArchSpecificLibrary, osArchSpecificLibrary);
			JarFileExtractor.getInstance().loadLibrary(libFilename);
			libLoaded_ = true;
		}
	}
	
	@Override
	public void unlink()
	{

	}

	@Override
	public EventType[] getEventsDesired()
	{
		// Subscribes this consumer to these eight event types; push ignores any others.
		return EVENTS_DESIRED;
	}
}
