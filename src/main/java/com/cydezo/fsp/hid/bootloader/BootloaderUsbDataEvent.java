/*
 * Event that packs one bootloader data chunk, with its start offset and length, into a USB boot
 * data message.
 */
package com.cydezo.fsp.hid.bootloader;

import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutUSBBootData;

public class BootloaderUsbDataEvent extends FspHidEvent{

	public BootloaderUsbDataEvent(int offset, byte[] bytes){
		super(EventType.BOOTLOADER_USB_DATA_EVENT);
		// Accepts offsets 0 to 16777216 inclusive and 0 to 64 bytes; the offset is checked first,
		// and anything else, including null bytes, throws RuntimeException.
		if( offset >= 0 && offset <= 16777216){
			if( bytes != null && bytes.length <= 64){
				
				FreespaceMsgOutUSBBootData msg = new FreespaceMsgOutUSBBootData();
				super.setHidOutMsg(msg);
				
				msg.setOffset(offset);
				msg.setDataLen(bytes.length);
				
				// Bytes widen with their sign, so 0xFF is stored as -1.
				int[] dint = new int[bytes.length];
				for(int k=0; k<bytes.length; k++){
					dint[k] = bytes[k];
				}
				msg.setData(dint);
			}else{
				throw new RuntimeException("Bytes.length out of bounds: " + (bytes == null ? "null" : String.valueOf(bytes.length)));
			}
		}else{
			throw new RuntimeException("Offset out of bounds: " + offset);
		}
	}
}
