package com.cydezo.fsp.hid.bootloader;

import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInUSBBootStatus;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class BootloaderUsbStatusResponseEvent extends FspHidEvent{
	/* 
	 * <p>
	 * Enumeration of States, used in IN_USB_BOOT_STATUS message
	 * </p>
	 */
	public enum States {
		STATE_READY, 
		STATE_ERROR, 
		STATE_VERIFYING, 
		STATE_PROGRAMMING 
	}
	
	
	/* <p>
	 * Enumeration of Errors, used in IN_USB_BOOT_STATUS message
	 * Passed as the "ErrCode" part of the IN_USB_BOOT_STATUS message
	 * </p> 
	 */
	public enum Error{
		ERROR_NONE, 
		ERROR_BAD_FLASH,  // FSP Image failed a basic CRC check.
		ERROR_UNSUPPORTED_VERSION,                     
		ERROR_INCOMPATIBLE_HARDWARE, 
		ERROR_INVALID_IMAGE, 
		ERROR_FLASH_ERASE_ERROR,  // We failed to erase-verify the flash (pages weren't erased).
		ERROR_FLASH_WRITE_ERROR,  // We failed to erase-write the flash (read back was different than expected).
		ERROR_BAD_KEY,
		ERROR_CRC_ERROR,     // Data packet arrived with bad CRC
		ERROR_BAD_WRITE,     // First 8 bytes of flash failed their own internal check; these are to be cleared for 1 or more flash blocks
		ERROR_OVERFLOW       // Attempt was made to write a block out of allowed bounds
	}
	
	 
	//-----------------------------------------
	private States state_;
	private Error error_;
	private int offset_;
	private int window_;
	private boolean flashValid_;
	private boolean writeProtected_;
	private int productId_;
	
	public BootloaderUsbStatusResponseEvent(
			int state,
			int error,
			int offset,
			int window,
			int flashValid,
			int productId
			){
		super(EventType.BOOTLOADER_USB_STATUS_EVENT);
		writeProtected_ = false;
		// The high bit of the state byte is the write-protect flag; the low 7 bits index the
		// state.
		if((state & 0x80) == 0x80){
			writeProtected_ = true;
		}
		try{
			// An unknown state leaves the state null rather than failing; 0x83 gives write
			// protected plus STATE_PROGRAMMING.
			state_ = States.values()[state & 0x7F];
		}catch(ArrayIndexOutOfBoundsException e){
			state_ = null;
		}
		
		try{
			// Error codes map by ordinal, so the enum order must match the wire codes; unknown
			// codes become null.
			error_ = Error.values()[error];
		}catch(ArrayIndexOutOfBoundsException e){
			error_ = null;
		}
		
		productId_ = productId;
		offset_ = offset;
		window_ = window;
		flashValid_ = flashValid != 0;
	}
	
	public BootloaderUsbStatusResponseEvent(HidInMsg msgIn, int productId) {
        super(EventType.BOOTLOADER_USB_STATUS_EVENT);
        super.setHidInMsg(msgIn);
        FreespaceMsgInUSBBootStatus msg = (FreespaceMsgInUSBBootStatus)msgIn;
        // Unlike the other constructor, an out-of-range state or error code throws here, and write
        // protect is always false.
        state_ = States.values()[msg.getState()];
        error_ = Error.values()[msg.getErrCode()];
        offset_ = msg.getOffset();
        // The window holds the window end reported by the message.
        window_ = msg.getWindowEnd();
        flashValid_ = msg.getFlashState() != 0;
        writeProtected_ = false;
        productId_ = productId;
    }
	
	public Error getError(){
		return error_;
	}
	
	public boolean isFlashValid(){
		return flashValid_;
	}
	
	public int getOffset(){
		return offset_;
	}
	
	public States getState(){
		return state_;
	}
	
	public int getWindow(){
		return window_;
	}
	
	@Override
	public String toString(){
		// Product id and write protect are not part of this text.
		return "BootloaderStatusEvent: " 
				+ String.valueOf(state_) + ", " 
				+ String.valueOf(error_) + ", " 
				+ offset_ + ", " 
				+ window_ + ", " 
				+ flashValid_;  
	}
	
	public boolean inProgramming(){
		return state_ == States.STATE_PROGRAMMING;
	}
	
	public boolean inVerifying(){
		return state_ == States.STATE_VERIFYING;
	}
	
	public boolean inReady(){
		return state_ == States.STATE_READY;
	}
	
	// Returns true if flash is valid, even if firmware has not been launched 
	public boolean isLaunchable(){
		return flashValid_;
	}
	
	// Returns true if Write Protect all bit has been set
	public boolean isWriteProtected(){
		return writeProtected_;
	}
	
	// Returns product id
	public int getProductId(){
		return productId_;
	}
}
