/*
 * Gathers device configuration settings into an ordered string map carried as a
 * FREESPACE_DEVICE_CONFIG event. Values come either one at a time through setProperty or in bulk
 * from an FsmProperties source through setCtsProperties. The map is handed out directly, so
 * callers read and change the same map the event holds.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class FreespaceDeviceConfigEvent extends Event {
	
	private final Map<String, String> properties_;

	public FreespaceDeviceConfigEvent()
	{
		super(EventType.FREESPACE_DEVICE_CONFIG);
		// LinkedHashMap keeps keys in insertion order; putting an existing key again replaces its
		// value but keeps its original position.
		properties_ = new LinkedHashMap<String, String>();
	}

	public Map<String, String> getProperties()
	{
		return properties_;
	}
	
	public void setProperty(String key, String value)
	{
		properties_.put(key, value);
	}
	
	/**
	 * Replaces the whole map: clears it, then copies each key named in "cts.xmldata.properties",
	 * then "cts.dut.<sensor>" for each sensor in "cts.dut.sensors", then the metadata keys. For
	 * example, sensors "acc.x, gyro.y" and metadata ["range"] give cts.dut.acc.x,
	 * cts.dut.acc.range, cts.dut.gyro.y and cts.dut.gyro.range.
	 */
	public void setCtsProperties(FsmProperties properties)
	{
		properties_.clear();
		
		String[] propertyList = properties.getPropertyArray("cts.xmldata.properties", null);
		if (propertyList != null) {
			for (String key : propertyList) {
				this.properties_.put(key, properties.getProperty(key, ""));
			}
		}
		
		String sensorListString = properties.getProperty("cts.dut.sensors", "");
		String[] sensorList = sensorListString.split("[, ]+");
		String[] metadata = properties.getPropertyArray("cts.xmldata.sensorproperties", null);
		if (sensorList != null) {
			for (String sensor : sensorList) {
				String key = "cts.dut." + sensor;
				this.properties_.put(key, properties.getProperty(key, ""));
				if (metadata != null) {
					String[] sensorSplit = sensor.split("\\.");
					// Metadata keys are added only for names with exactly one dot, using the part
					// before the dot.
					if (sensorSplit.length == 2) {
						for (String metaDataKey : metadata) {
							key = "cts.dut." + sensorSplit[0] + "." + metaDataKey;
							this.properties_.put(key, properties.getProperty(key, ""));
						}
					}
				}
			}
		}
	}
}
