/*
 * Button event carrying a button number and a pressed flag, with a name table used when printing.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

public class ButtonEvent extends Event {

    /**
     * Mouse button definitions (must start at 0)
     */
    public static final int UNKNOWN_BUTTON = 0;
    public static final int MOUSE_LEFT_BUTTON = 1;
    public static final int MOUSE_MIDDLE_BUTTON = 2;
    public static final int MOUSE_RIGHT_BUTTON = 3;
    public static final int MOUSE_PAUSE_BUTTON = 4;
    public static final int MOUSE_RECENTER_BUTTON = 5;
    public static final int MOUSE_PAUSE_PRESENTATION_BUTTON = 6;

    // Game controller buttons
    // Do not subscribe to these buttons in game mode
    public static final int SELECT_BUTTON = 1;
    /**
     * These game-controller values reuse 1 to 3, and FREEZE_BUTTON reuses 4, so they share numbers
     * and printed names with the mouse buttons.
     */
    public static final int SCROLL_WHEEL_BUTTON = 2;
    public static final int BACK_BUTTON = 3;

    // Presentation controller buttons
    public static final int FREEZE_BUTTON = 4;

    // Media buttons
    public static final int POWER_BUTTON = 7;
    public static final int MUTE_BUTTON = 8;
    public static final int VOLUME_UP_BUTTON = 9;
    public static final int VOLUME_DOWN_BUTTON = 10;
    public static final int CHANNEL_UP_BUTTON = 11;
    public static final int CHANNEL_DOWN_BUTTON = 12;
    public static final int LAST_BUTTON = 13;

    public static final int HOME_BUTTON = 14;

    /**
     * Button value and string definition
     */
    public static final boolean BUTTON_RELEASED = false;
    public static final boolean BUTTON_PRESSED = true;
    /**
     * Indexed directly by button number, so entry n names value n: index 7 is the power button and
     * 14 the home button. Values 1 to 4 print mouse names even for controller buttons, e.g.
     * SELECT_BUTTON prints Left mouse button.
     */
    private static final String[] BUTTON_NAME = {"None",
            "Left mouse button",               // 1
            "Middle mouse button",             // 2
            "Right mouse button",
            "Pause cursor",
            "Recenter cursor",
            "Pause cursor (presentations)",   // 6
            "Power button",                   // 7
            "Mute button",
            "Volume up button",
            "Volume down button",
            "Channel up button",
            "Channel down button",
            "Last button",                    // 13
            "Home button"
    };


    private int button_;
    private boolean status_;

    public ButtonEvent(int button, boolean status) {
        // The event type is MOUSE_BUTTON for every button, including media and controller ones.
        super(Event.EventType.MOUSE_BUTTON);
        this.button_ = button;
        this.status_ = status;
    }

    public int getButton() {
        return button_;
    }

    public boolean getStatus() {
        return status_;
    }

    public void setButton(int button) {
        this.button_ = button;
    }

    public void setStatus(boolean status) {
        this.status_ = status;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // button_ must be 0 to 14, or the array lookup throws; e.g. button 9 pressed gives
        // "Button[9]: Volume up button Pressed".
        buf.append("Button[" + button_ + "]: " + BUTTON_NAME[button_]);
        if (status_) {
            buf.append(" Pressed");
        } else {
            buf.append(" Released");
        }
        return buf.toString();
    }

}
