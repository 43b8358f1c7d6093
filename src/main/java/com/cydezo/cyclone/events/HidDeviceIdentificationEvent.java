/*
 * Carries a DeviceIdentification as a HID_DEVICE_IDENTIFICATION event, together with a flag saying
 * whether that identification is invalid. The no-argument constructor builds an invalid event with
 * no identification.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;

public class HidDeviceIdentificationEvent extends Event {
	private DeviceIdentification deviceId_;
	private boolean isInvalid_ = false;
	
	public HidDeviceIdentificationEvent(DeviceIdentification deviceId){
		super(EventType.HID_DEVICE_IDENTIFICATION);
		deviceId_ = deviceId;
		isInvalid_ = false;
	}
	
	public HidDeviceIdentificationEvent(){
		super(EventType.HID_DEVICE_IDENTIFICATION);
		deviceId_ = null;
		isInvalid_ = true;
	}
	
	/**
	 * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public HidDeviceIdentificationEvent(DeviceIdentification deviceId, Boolean isInvalid){
		super(EventType.HID_DEVICE_IDENTIFICATION);
		deviceId_ = deviceId;
		isInvalid_ = isInvalid;
	}
	
	public DeviceIdentification getDeviceId(){
		return deviceId_;
	}
	
	/**
	 * Replacing the identification leaves the invalid flag unchanged.
	 */
	public void setDeviceId(DeviceIdentification deviceId){
		deviceId_ = deviceId;
	}
	
	/**
	 * Reads seven fields from deviceId_, so it needs a non-null identification.
	 */
	public String toString(){
		return "DeviceIdentification: " + deviceId_.getSoftwarePartNumber() + "," + deviceId_.getSoftwareBuildNumber() + "," +
		deviceId_.getSoftwareInterfaceContractNumber() + "," + deviceId_.getSoftwareVersion() + "," + deviceId_.getHardwarePlatformId() + "," +
		deviceId_.getHardwareRevision() + "," + deviceId_.getDeviceSerialNumber();  
	}
	
	public synchronized boolean isInvalid(){
		return isInvalid_;
	}
}
