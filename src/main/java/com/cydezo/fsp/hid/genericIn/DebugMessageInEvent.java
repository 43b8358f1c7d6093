/*
 * Event carrying a debug payload as an int array, filled from a response message, from an array or
 * from text; toString prints it as comma-separated low bytes, which fromString reads back.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDebugResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class DebugMessageInEvent extends FspHidEvent{
	
	private int[] message_ = null;
	
	public DebugMessageInEvent() {
		// The no-argument form starts with an empty array.
		this(new int[0]);
	}
	
	public DebugMessageInEvent(int[] message) {
		super(EventType.DEBUG_MESSAGE_RECEIVE);
		message_ = message;
	}
	
	public DebugMessageInEvent(HidInMsg msgIn) {
        super(EventType.DEBUG_MESSAGE_RECEIVE);
        super.setHidInMsg(msgIn);
        FreespaceMsgInDebugResponse msg = (FreespaceMsgInDebugResponse) msgIn;
        // The first payload is preferred over the V2 one; when both are null, message_ stays null.
        if(msg.getPayload() != null){
	        message_ = new int[msg.getPayload().length];
	        System.arraycopy(msg.getPayload(), 0, message_, 0, message_.length);
        }else if(msg.getPayloadV2() != null){
	        message_ = new int[msg.getPayloadV2().length];
	        System.arraycopy(msg.getPayloadV2(), 0, message_, 0, message_.length);
        }
    }
    
	public int[] getMessage() {
		return message_;
	}
	
	//--------------------------------------------------------------------------
	@Override
	public boolean fromString(String string){
		// The prefix stripped here is the one toString writes, so its own output round-trips.
		string = string.replaceFirst("^DebugMessageInEvent:\\s*","");
		
		// Skips an optional 0x leader and splits on commas or whitespace; pieces are parsed as
		// decimal.
		String[] pieces = string.replaceFirst("^0[xX]", "") // 0x is the leader, if present
								.split("[,\\s]");
		
		// The array is replaced before parsing, so on a false result it keeps the pieces parsed so
		// far and zeros after them.
		message_ = new int[pieces.length];
		
		for(int i=0; i<pieces.length; i++){
			try{
				// Splitting on one character means ", " leaves an empty piece, which fails to
				// parse and returns false.
				message_[i] = Integer.parseInt(pieces[i]);
			}catch(NumberFormatException ex){
				return false;
			}
		}
		
		return true;
	}
	//--------------------------------------------------------------------------
	
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("DebugMessageInEvent: ");
		for(int i=0; i<message_.length; i++){
			if(i>0){ buf.append(","); }
			// Masking keeps the low eight bits, so -1 prints as 255.
			buf.append(message_[i] & 0xFF);
		}
		return buf.toString();
	}
}
