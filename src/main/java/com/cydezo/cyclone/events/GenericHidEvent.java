package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * Event version of the generic HID message. 
 */
public class GenericHidEvent extends Event {

	/**
	 * Transmit flag.
	 */
	public static final boolean TRANSMIT = true;

	/**
	 * Receive flag.
	 */
	public static final boolean RECEIVE = false;

	/**
	 * Report ID value for invalid message.
	 */
	public static final int INVALID_REPORT_ID = 0;

	/**
	 * Interface Indexes.
	 */
	public static final int DEFAULT_INTERFACE = 0;
	public static final int ZEBRA_BOOTLOADER_INTERFACE = 1;
	public static final int CONSUMER_PAGE_INTERFACE = 2;
	public static final int MULTI_AXIS_INTERFACE = 3;

	private static final boolean TOSTRING_CONDENSED = false;

	/**
	 * Interface types.
	 */
	public enum Interface {DEFAULT, BOOTLOADER, FACTORY_CALIBRATION};

	/**
	 * Interface index.
	 */
	private int interface_ = DEFAULT_INTERFACE;

	private String pid_ = null;

	/**
	 * Message direction (transmit/receive).
	 */
	private boolean direction_;

	/**
	 * Generic HID message (or null if not yet set).
	 */
	private byte[] message_ = null;

	/**
	 * Builds an empty message generic HID message.
	 */
	public GenericHidEvent(boolean direction) {
		super(EventType.GENERIC_HID_TRANSMIT);

		this.setDirection(direction);
	}

	/**
	 * Gets the generic HID message.
	 * @return Generic HID message (or null).
	 */
	public byte[] getMessage() {
		return message_;
	}

	/**
	 * Sets the generic HID message.
	 * @param message Message byte array.
	 */
	public void setMessage(byte[] message) {
		// Keeps a copy, so later changes to the caller's array have no effect here. A null message
		// throws.
		message_ = message.clone();
	}
	
	/**
	 * Convenience method to set message from string. Values are parsed as hex,
	 * optionally prefaced with '0x'. Spaces and commas are acceptable field
	 * separators.
	 * @param message Event string message.
	 */
	public void setMessage(String message) {
		// Accepts "time:T,0x01,ff". Anything before the first colon is dropped, and a leading T or
		// R sets the direction. Other text after a second colon is ignored.
		String msg = message;
		String[] halves = msg.split(":");
		
		// Skip the timestamp
		if(halves.length >= 2) {
			msg = halves[1];
		}
		
		msg = msg.trim();
		if(msg.equals("")) {
			// Looks like T:
			return;
		}
		String[] parts = msg.split("[,\\s]+");
		
		int startIndex = 0;
		if(parts[startIndex].equals("T")) {
			this.setDirection(TRANSMIT);
			startIndex++;
		}
		else if(parts[startIndex].equals("R")) {
			this.setDirection(RECEIVE);
			startIndex++;
		}
		else if(parts[startIndex].matches("^[^0-9a-fA-F]")) {
			// Looks like we just have a direction. Nothing to do.
			startIndex++;
		}
		
		
		message_ = new byte[parts.length - startIndex];
		
		for(int i = startIndex; i < parts.length; i++) {
			if(parts[i].startsWith("0x")) {
				parts[i] = parts[i].substring(2);
			}
			// Each value is parsed as hex and cut to its low 8 bits, so "1ff" is stored as 0xff. A
			// token that is not hex throws NumberFormatException after message_ has already been
			// replaced.
			message_[i - startIndex] = (byte) Integer.parseInt(parts[i], 16);
		}
	}


	/**
	 * Gets the HID message report ID (or zero if message hasn't been set).
	 * @return Message report ID.
	 */
	public byte getReportId() {
		if (message_ == null) {
			return INVALID_REPORT_ID;
		}
		
		// An empty message array throws here.
		return message_[0];
	}

	/**
	 * Gets the message direction (transmit/receive).
	 * @return Message direction.
	 */
	public boolean getDirection() {
		return direction_;
	}

	/**
	 * Changes the message direction (transmit/receive).
	 * Also updates the event type.
	 * @param direction Message direction.
	 * @return Message direction.
	 */
	public boolean setDirection(boolean direction) {
		
		this.direction_ = direction;
		// The event type follows the direction: TRANSMIT gives GENERIC_HID_TRANSMIT, RECEIVE gives
		// GENERIC_HID_RECEIVE.
		if(direction) {
			this.setType(EventType.GENERIC_HID_TRANSMIT);
		}
		else {
			this.setType(EventType.GENERIC_HID_RECEIVE);
		}
		
		return direction_;
	}
	
	/**
	 * Reinitializes from string.
	 * @param message Event string message.
	 */
	@Override
	public boolean fromString(String message) {
		this.setMessage(message);
		return true;
	}

	/**
	 * Converts message to string with values as comma separated hex values. 
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("GenericHidEvent: ");
		
		if(direction_) {
			buf.append("T");
		}
		else {
			buf.append("R");
		}
		
		buf.append("(" + interface_ + ")");
		if(message_ != null) {
			for(int i = 0; i < message_.length; i++) {
				// Masking gives unsigned hex, so the byte -1 prints as 0xff.
				buf.append(",0x" + Integer.toHexString(((int)message_[i]) & 0x00ff));
			}
		}
		
		return buf.toString();
	}

	/************************************************************/	

	/**
	 * Gets the interface index.
	 * @return Interface index.
	 */
	public int getInterface() {
		return interface_;
	}

	/**
	 * Sets the interface index.
	 * @param interfaceIndex Interface index.
	 */
	public void setInterface(int interfaceIndex) {
		interface_ = interfaceIndex;
	}
	
	public String getProductId() {
		return pid_;
	}
	
	public void setProductId(String pid) {
		pid_ = pid;
	}

	/************************************************************/

	/**
	 * Determines if two messages are equal.
	 * @param that Message to compare with this one.
	 * @return True if the two messages are equal, false otherwise.
	 */
	public boolean areEqual(GenericHidEvent that) {
		// Compare direction
		if(this.direction_ != that.direction_) {
			return false;
		}
		
		// Compare interface
		if(this.interface_ != that.interface_) {
			return false;
		}
		
		// Compare product IDs
		if(this.pid_ == null ? that.pid_ != null : !this.pid_.equals(that.pid_)) {
			return false;
		}
		
		// Compare message bytes
		if(this.message_.length != that.message_.length) {
			return false;
		}
		for(int i = 0; i < this.message_.length; i++) {
			if(this.message_[i] != that.message_[i]) {
				return false;
			}
		}
		
		return true;
	}
}
