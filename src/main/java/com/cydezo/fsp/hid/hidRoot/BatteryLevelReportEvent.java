package com.cydezo.fsp.hid.hidRoot;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.jfreespace.inreport.FreespaceMsgInBatteryLevel;
import com.cydezo.jfreespace.inreport.HidInMsg;

/**
 * Event carrying a battery strength and an ADC reading; built either from plain values or from a
 * decoded Freespace battery message.
 */
public class BatteryLevelReportEvent extends Event {
	 private int batteryStrength_;
	 private int adcReading_;

	 /**
	  * Non-Freespace decoded message constructor
	  * @param strength 
	  * @param adcReading
	  * 
	  */
	 public BatteryLevelReportEvent(int strength, int adcReading) {
		 super(EventType.BATTERY_LEVEL_EVENT);
		 batteryStrength_ = strength;
		 adcReading_ = adcReading;
	 }
	 
	 /**
	  * Freespace decoded message constructor; the ADC reading is set to 0.
	  * @param msgIn 
	  * 
	  */
	 public BatteryLevelReportEvent(HidInMsg msgIn) {
		 super(EventType.BATTERY_LEVEL_EVENT);
		 // The cast throws ClassCastException unless msgIn is a FreespaceMsgInBatteryLevel.
		 FreespaceMsgInBatteryLevel msg = (FreespaceMsgInBatteryLevel)msgIn;
		 batteryStrength_ = msg.getBatteryStrength();
		 // The decoded message supplies no ADC value, so 0 here means "not available", not a
		 // measured zero.
		 adcReading_ = 0;
		 
	 }
	 
	 /**
	  * @return the battery strength
	  */
	 public int getBatteryStrength()
	 {
		 return batteryStrength_;
	 }
	 /**
	  * @return ADC reading
	  */
	 public int getAdcReading()
	 {
		 return adcReading_;
	 }
}
