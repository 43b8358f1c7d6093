package com.cydezo.fsp.hid.genericIn;

import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInButtonTestModeResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class ButtonTestModeResponseEvent extends FspHidEvent{

	//=========================================================================
	// S U B - C L A S S E S
	//=========================================================================
	public enum ButtonTestModeStatus {
		DISABLED,
		ENABLED,
		UPDATE		
	}
	
	public enum ButtonTestModePress {
		RELEASED,
		PRESSED
	}
	
	//=========================================================================
	// M E M B E R   S T O R A G E
	//=========================================================================
	private final ButtonTestModeStatus status_;
	private final int button_;
	private final ButtonTestModePress press_;
	
	//=========================================================================
	// C O N S T R U C T O R
	//=========================================================================
	public ButtonTestModeResponseEvent(HidInMsg msg){
		super(EventType.GENERIC_IN_BUTTON_TEST_MODE_RESPONSE);
		FreespaceMsgInButtonTestModeResponse msgIn = (FreespaceMsgInButtonTestModeResponse)msg;
		setHidInMsg(msgIn);
		// Status and press map by ordinal, so an out-of-range value from the device throws
		// ArrayIndexOutOfBoundsException.
		status_ = ButtonTestModeStatus.values()[msgIn.getStatus()];
		button_ = msgIn.getButton();
		press_ = ButtonTestModePress.values()[msgIn.getPress()];
	}
	
	//=========================================================================
	// M E T H O D S
	//=========================================================================
	public ButtonTestModeStatus getStatus(){
		return status_;
	}
	
	public int getButton(){
		return button_;
	}
	
	public ButtonTestModePress getPress(){
		return press_;
	}
	
	@Override
	public String toString(){
		// Prints only the class name; status, button and press are left out.
		return getClass().getSimpleName() + ":";
	}
}
