/*
 * Lists three target devices; toString returns each one's display label rather than its constant
 * name.
 */
package com.cydezo.fsp.hid.frs;

public enum FrsTargetDevice {

	LOOP("FSPxxx"),
	DONGLE("WPxxx"),
	EFLASH("FSPxxx External Flash");
	
	private String name_ = null;
	
	FrsTargetDevice(String n){
		name_ = n;
	}
	
	@Override
	public String toString() {
		return name_;
	}
}
