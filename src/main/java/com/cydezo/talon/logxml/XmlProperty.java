/*
 * Names each property key used by the logging XML code and pairs it with a default string, which
 * XmlDeviceIdentification puts into its map when built from a list of these constants. The key
 * string is what the map holds, so renaming a key changes what is stored and looked up. Defaults
 * for numeric entries are plain decimal strings that the typed getters parse. The two arrays at
 * the end select the tags in active use and, within them, the sensor-channel subset.
 */
package com.cydezo.talon.logxml;

public enum XmlProperty
{
	FACTORY                          ("factory", "Unknown"),
	STATION_OWNER                    ("cts.station.owner", "Unknown"),
    DEVICE_NAME	                     ("cts.station.device", "Unknown"),
    DEVICE_SERIAL_NUMBER             ("device.serialnumber", "0000000000"),
    /**
     * Stored as a DEVICE_CLASS ordinal, so "0" maps to the first constant in
     * XmlDeviceIdentification.getDeviceClass.
     */
    DEVICE_CLASS_TYPE                ("device.class", "0"),
    USB_PRODUCT_ID                   ("usb.productid", String.valueOf(0)),
    VENDOR_ID                        ("usb.vendorid", String.valueOf(0)),
    /**
     * The default "0" reads as 0 under the hex parse in XmlDeviceIdentification.getHidVer.
     */
    HID_VERSION                      ("usb.hidversion", String.valueOf(0)),
	/**
	 * Long.valueOf(0L) yields "0", which Long.parseLong in the getters accepts.
	 */
	SOFTWARE_PART_NUMBER             ("software.partnumber", String.valueOf(0L)),
	SOFTWARE_BUILD_NUMBER            ("software.buildnumber", String.valueOf(0L)),
	SOFTWARE_VERSION                 ("software.version", "INVALID"),
	SOFTWARE_SWICN                   ("software.swicn", String.valueOf(0L)),
	HARDWARE_PLATFORM_ID             ("hardware.platformid", "0"),
	HARDWARE_REVISION                ("hardware.revision", "0"),
	/**
	 * The default list names channels by the suffixes of the per-channel keys below, so acc.x
	 * matches cts.dut.acc.x.
	 */
	SENSOR_SET                       ("cts.dut.sensors", "acc.x, acc.y, acc.z, rs.x, rs.y, rs.z, t.x"),
	FREQUENCY                        ("cts.dut.frequency", "125"),
	TIME_BASE_ERROR                  ("cts.dut.timeBase.error", "0.01"),
	TRIM_HEAD_SAMPLES                ("cts.dut.trimHeadSamples", "0"),
	ORIENTATION                      ("cts.dut.orientation", "1 0 0 0"),
	TEMPERATURE                      ("cts.dut.temperature", "25"),
	LOGGING_INTENT                   ("logging.intent", "Logging"),
	ACCELEROMETER_X                  ("cts.dut.acc.x", "Unknown"),
	ACCELEROMETER_Y                  ("cts.dut.acc.y", "Unknown"),
	ACCELEROMETER_Z                  ("cts.dut.acc.z", "Unknown"),
	ACCELEROMETER_ORIENTATION        ("cts.dut.acc.orientation", "1 0 0 0"),
	ACCELEROMETER_FREQUENCY          ("cts.dut.acc.frequency", "0"),
	ACCELEROMETER_VREF_POS           ("cts.dut.acc.vrefp", "0.0"),
	ACCELEROMETER_VREF_NEG           ("cts.dut.acc.vrefn", "0.0"),
	ACCELEROMETER_NUM_BITS           ("cts.dut.acc.bits", "0"),
	ACCELEROMETER_GIMBAL_NOISE_THRESHOLD  ("cts.dut.gimbalAccNoiseThreshold", "0.02"),
	ROTATIONAL_SENSOR_X              ("cts.dut.rs.x", "Unknown"),
	ROTATIONAL_SENSOR_Y              ("cts.dut.rs.y", "Unknown"),
	ROTATIONAL_SENSOR_Z              ("cts.dut.rs.z", "Unknown"),
	ROTATIONAL_SENSOR_MAPPING        ("cts.dut.rs.xyz", ""),
	ROTATIONAL_SENSOR_ORIENTATION    ("cts.dut.rs.orientation", "1 0 0 0"),
	ROTATIONAL_SENSOR_FREQUENCY      ("cts.dut.rs.frequency", "0"),
	ROTATIONAL_SENSOR_POWER_POLARITY ("cts.dut.rs.powerPolarity", "0"),
	ROTATIONAL_SENSOR_VREF_POS       ("cts.dut.rs.vrefp", "0.0"),
	ROTATIONAL_SENSOR_VREF_NEG       ("cts.dut.rs.vrefn", "0.0"),
	ROTATIONAL_SENSOR_NUM_BITS       ("cts.dut.rs.bits", "0"),
	TEMPERATURE_SENSOR               ("cts.dut.t.x", "Unknown"),
	TEMPERATURE_SENSOR_ORIENTATION   ("cts.dut.t.orientation", "1 0 0 0"),
	TEMPERATURE_SENSOR_FREQUENCY     ("cts.dut.t.frequency", "0"),
	TEMPERATURE_SENSOR_VREF_POS      ("cts.dut.t.vrefp", "0.0"),
	TEMPERATURE_SENSOR_VREF_NEG      ("cts.dut.t.vrefn", "0.0"),
	TEMPERATURE_SENSOR_NUM_BITS      ("cts.dut.t.bits", "0"),
	TEMPERATURE_SENSOR_CONST         ("cts.dut.allowConstTemp", "0"),
	/**
	 * None of the three deprecated keys appears in ALL_ACTIVE_PROPERTY_TAGS.
	 */
	@Deprecated
    HWID    ("hwid", "0"),
	@Deprecated
	SWID    ("swid", "0"),
	@Deprecated
	SERIAL_NUMBER   ("serialnumber", "0000000000");


	/**
	 * Key string used in the map; getName returns it unchanged.
	 */
	private final String name_;
	private final String defaultValue_;

	XmlProperty(String name, String defaultValue)
	{
		name_ = name;
		defaultValue_ = defaultValue;
	}

	/**
	 * @return the name of the property
	 */
	public String getName()
	{
		 return name_;
	}

	/**
	 * @return the default value of the property if it is not set
	 * otherwise.
	 */
	public String getDefaultValue()
	{
		return defaultValue_;
	}

	/**
	 * Active tags, leaving out VENDOR_ID, HID_VERSION, TRIM_HEAD_SAMPLES and the deprecated HWID,
	 * SWID and SERIAL_NUMBER. NEW_ACTIVE_PROPERTY_TAGS below is a subset of this array. Both
	 * arrays come after the constants, as Java requires, and are built once the constants exist.
	 */
	public static final XmlProperty[] ALL_ACTIVE_PROPERTY_TAGS = {
		STATION_OWNER, FACTORY, DEVICE_NAME,
		SOFTWARE_PART_NUMBER, SOFTWARE_BUILD_NUMBER,  SOFTWARE_SWICN, SOFTWARE_VERSION,
		HARDWARE_PLATFORM_ID, HARDWARE_REVISION, DEVICE_SERIAL_NUMBER, DEVICE_CLASS_TYPE, LOGGING_INTENT,
		TEMPERATURE, SENSOR_SET, ACCELEROMETER_X, ACCELEROMETER_Y, ACCELEROMETER_Z,
		ROTATIONAL_SENSOR_MAPPING, ROTATIONAL_SENSOR_X, ROTATIONAL_SENSOR_Y,
		ROTATIONAL_SENSOR_Z, TEMPERATURE_SENSOR,
		ORIENTATION, ACCELEROMETER_ORIENTATION, ROTATIONAL_SENSOR_ORIENTATION,
		TEMPERATURE_SENSOR_ORIENTATION, FREQUENCY, ACCELEROMETER_FREQUENCY,
		ROTATIONAL_SENSOR_FREQUENCY, TEMPERATURE_SENSOR_FREQUENCY,
		ACCELEROMETER_VREF_POS, ACCELEROMETER_VREF_NEG, ACCELEROMETER_NUM_BITS,
		ROTATIONAL_SENSOR_POWER_POLARITY,
		ROTATIONAL_SENSOR_VREF_POS, ROTATIONAL_SENSOR_VREF_NEG, ROTATIONAL_SENSOR_NUM_BITS,
		TEMPERATURE_SENSOR_VREF_POS, TEMPERATURE_SENSOR_VREF_NEG,
		TEMPERATURE_SENSOR_NUM_BITS, USB_PRODUCT_ID, TIME_BASE_ERROR, ACCELEROMETER_GIMBAL_NOISE_THRESHOLD, TEMPERATURE_SENSOR_CONST };

	// properties considered as new, i.e. sensor channel tags
	public static final XmlProperty[] NEW_ACTIVE_PROPERTY_TAGS = {
			ACCELEROMETER_X,
			ACCELEROMETER_Y,
			ACCELEROMETER_Z,
			ROTATIONAL_SENSOR_X,
			ROTATIONAL_SENSOR_Y,
			ROTATIONAL_SENSOR_Z,
			TEMPERATURE_SENSOR,
			ORIENTATION,
			FREQUENCY,
			TEMPERATURE,
			ACCELEROMETER_ORIENTATION,
			ACCELEROMETER_FREQUENCY,
			ROTATIONAL_SENSOR_ORIENTATION,
			ROTATIONAL_SENSOR_FREQUENCY,
			TEMPERATURE_SENSOR_ORIENTATION,
			TEMPERATURE_SENSOR_FREQUENCY
	};
}
