/*
 * Builds an outbound debug HID event from an int array and converts that array to and from
 * comma-separated text. The constructor keeps the caller's array as is, while the HID message gets
 * two payload copies cut to different maximum lengths.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDebugRequest;

public class DebugMessageOutEvent extends FspHidEvent {

    public static final boolean TRANSMIT = true;
    public static final boolean RECEIVE = false;
    private static final int PAYLOAD_MAX_V1 = 6;
    private static final int PAYLOAD_MAX_V2 = 7;

    private boolean direction_ = true;
    private int[] message_ = null;

    public DebugMessageOutEvent() {
        this(new int[0]);
    }

    public DebugMessageOutEvent(int message[]){
        this(message,0x04);
    }

    public DebugMessageOutEvent(int message[], int dest) {
        super(Event.EventType.DEBUG_MESSAGE_TRANSMIT);
        message_ = message;
        final FreespaceMsgOutDebugRequest msg = new FreespaceMsgOutDebugRequest();
        //Ensure we cannot send beyond our capacity
        if(message.length > PAYLOAD_MAX_V1){
            int []messageTruncated = new int[PAYLOAD_MAX_V1];
            System.arraycopy(message, 0, messageTruncated, 0, PAYLOAD_MAX_V1);
            msg.setPayload(messageTruncated);
        }else{
            msg.setPayload(message);
        }
        
        if(message.length > PAYLOAD_MAX_V2){
            int []messageTruncated = new int[PAYLOAD_MAX_V2];
            System.arraycopy(message, 0, messageTruncated, 0, PAYLOAD_MAX_V2);
            msg.setPayloadV2(messageTruncated);
        }else{
            msg.setPayloadV2(message);
        }
    
        msg.setDest(dest);
        setHidOutMsg(msg);
    }

    public int[] getMessage() {
        return message_;
    }

    public boolean fromString(String string){

        // Parsing mirrors toString: from "DebugMessageEvent: T,1,2,3" the prefix is removed and
        // substring(2) skips the direction letter and comma, leaving "1,2,3". Only message_
        // changes; direction and the HID payloads stay as built.
        string = string.replaceFirst("^DebugMessageEvent:\\s*","");

        final String[] pieces = string.substring(2).split("[,\\s]");

        message_ = new int[pieces.length];

        for( int i = 0; i < pieces.length; ++i ) {
            try {
                message_[i] = Integer.parseInt(pieces[i]);
            }
            catch (NumberFormatException ex){
                // A non-numeric piece, including an empty one from two adjacent separators, stops
                // parsing with message_ left partly filled.
                return false;
            }
        }
        return true;
     }

    public String toString(){

        final StringBuffer buf = new StringBuffer();
        buf.append( "DebugMessageEvent: " );

        buf.append(this.direction_ ? 'T' : 'R' );
        buf.append(",");

        for( int i = 0; i < message_.length; ++i ) {
            if(i > 0) {
                buf.append(",");
            }
            // Only the low byte is printed, so -1 appears as 255.
            buf.append(message_[i] & 0xff);
        }

        return buf.toString();
    }

}
