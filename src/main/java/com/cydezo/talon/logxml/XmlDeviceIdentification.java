/*
 * Holds a device's identification values as strings in one concurrent map keyed by XmlProperty
 * names, while still serving the typed DeviceIdentification getters and setters. Setters store
 * numbers as decimal strings (the HID version as hex) and getters parse them back, so a value put
 * in through setSingleProperty must already be in that form. An instance starts with defaults for
 * a property list, with values converted from any DeviceIdentification, or with another instance's
 * entries; copy replaces the map and importProperties merges into it.
 */
package com.cydezo.talon.logxml;

import com.cydezo.cyclone.driver.DeviceIdentification;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class XmlDeviceIdentification extends DeviceIdentification implements Serializable
{

	private static final long serialVersionUID = 1L;


    /**
     * Keys seeded by the no-argument constructor. VENDOR_ID and HID_VERSION are not among them, so
     * getVendorId and getHidVer need those keys set first; otherwise Integer.parseInt gets null
     * and throws NumberFormatException.
     */
    public static final XmlProperty[] BASIC_ID_PROPERTIES = new XmlProperty[] {
      XmlProperty.SOFTWARE_PART_NUMBER, XmlProperty.SOFTWARE_BUILD_NUMBER,
      XmlProperty.SOFTWARE_VERSION, XmlProperty.SOFTWARE_SWICN, XmlProperty.HARDWARE_PLATFORM_ID,
      XmlProperty.HARDWARE_REVISION, XmlProperty.DEVICE_SERIAL_NUMBER,
      XmlProperty.DEVICE_CLASS_TYPE, XmlProperty.USB_PRODUCT_ID
    };

	/**
	 * Backing store for every value. ConcurrentHashMap refuses null keys and values, which is why
	 * setSingleProperty and getSinglePropertyValue screen out nulls; the typed String setters pass
	 * null straight to put, which throws NullPointerException.
	 */
	private final ConcurrentHashMap<String, String> mapping_ = new ConcurrentHashMap<String, String>();

	public XmlDeviceIdentification()
	{
		this(BASIC_ID_PROPERTIES);
	}

	public XmlDeviceIdentification(XmlProperty[] properties)
	{
		for (XmlProperty property : properties)
			mapping_.put(property.getName(), property.getDefaultValue());
	}

	/**
	 * The map field is initialized before this body runs, so the setters can fill it. The device
	 * class is stored as its ordinal, which getDeviceClass turns back into a constant. The HID
	 * version is stored as hex: 273 becomes "111", and getHidVer parses it with radix 16 back to
	 * 273.
	 */
	public XmlDeviceIdentification(DeviceIdentification copy)
	{
		setSoftwarePartNumber(copy.getSoftwarePartNumber());
		setSoftwareBuildNumber(copy.getSoftwareBuildNumber());
		setSoftwareVersion(copy.getSoftwareVersion());
		setSoftwareInterfaceContractNumber(copy.getSoftwareInterfaceContractNumber());
		setHardwarePlatformId(copy.getHardwarePlatformId());
		setHardwareRevision(copy.getHardwareRevision());
		setDeviceSerialNumber(copy.getDeviceSerialNumber());
		setDeviceClass(copy.getDeviceClass().ordinal());
		setHidVer(Integer.toHexString(copy.getHidVer()));
		setVendorId(copy.getVendorId());
		setUsbProductId(copy.getUsbProductId());
	}

	public XmlDeviceIdentification(XmlDeviceIdentification copy)
	{
		for (String property: copy.getRawPropertyMap().keySet())
		{
			mapping_.put(property, copy.getSinglePropertyValue(property));
		}
	}

	/**
	 * True only when both maps hold the same keys with equal string values; iteration order plays
	 * no part.
	 */
	public boolean isEqualComplete(XmlDeviceIdentification that)
	{
		return that.getRawPropertyMap().equals(this.getRawPropertyMap());
	}

	/**
	 * Replaces this map with the other one's entries and reports whether the two maps now match.
	 * The enumeration is weakly consistent, so if the other map changes during the loop the result
	 * can be false.
	 */
	public boolean copy(XmlDeviceIdentification that)
	{
		this.mapping_.clear();
		ConcurrentHashMap<String, String> thatMap = that.getRawPropertyMap();
		Enumeration<String> keyList = thatMap.keys();
		while (keyList.hasMoreElements())
		{
			String key = keyList.nextElement();
			String value = thatMap.get(key);
			this.setSingleProperty(key, value);
		}
		return isEqualComplete(that);
	}

	/**
	 * Unlike copy, this keeps keys the other map lacks and overwrites only the keys both maps
	 * share.
	 */
	public void importProperties(XmlDeviceIdentification that)
	{
		ConcurrentHashMap<String, String> thatMap = that.getRawPropertyMap();
		Enumeration<String> keyList = thatMap.keys();
		while (keyList.hasMoreElements())
		{
			String key = keyList.nextElement();
			String value = thatMap.get(key);
			this.setSingleProperty(key, value);
		}
	}

	/**
	 *
     * @return The serial number of the device.
     */
    @Override
    public String getDeviceSerialNumber()
    {
      return mapping_.get(XmlProperty.DEVICE_SERIAL_NUMBER.getName());
    }

	@Override
	public void setDeviceSerialNumber(String serialNumber)
	{
		mapping_.put(XmlProperty.DEVICE_SERIAL_NUMBER.getName(), serialNumber);
	}

    /**
     * @return The software part number of the device.
     */
    @Override
    public long getSoftwarePartNumber()
    {
      // Throws NumberFormatException if the stored string is not a decimal long, such as text
      // written through setSingleProperty.
      return Long.parseLong(mapping_.get(XmlProperty.SOFTWARE_PART_NUMBER.getName()));
    }

	@Override
	public void setSoftwarePartNumber(long partNumber)
	{
		mapping_.put(XmlProperty.SOFTWARE_PART_NUMBER.getName(), String.valueOf(partNumber));
	}

    /**
     * @return The build number of the device.
     */
    @Override
    public long getSoftwareBuildNumber()
    {
      return Long.parseLong(mapping_.get(XmlProperty.SOFTWARE_BUILD_NUMBER.getName()));
    }

	@Override
	public void setSoftwareBuildNumber(long buildNumber)
	{
		mapping_.put(XmlProperty.SOFTWARE_BUILD_NUMBER.getName(), String.valueOf(buildNumber));
	}

    /**
     * @return The version of the device.
     */
    @Override
    public String getSoftwareVersion()
    {
      return mapping_.get(XmlProperty.SOFTWARE_VERSION.getName());
    }

	@Override
	public void setSoftwareVersion(String version)
	{
		mapping_.put(XmlProperty.SOFTWARE_VERSION.getName(), version);
	}

    /**
     * @return The software interface contract number
     */
    @Override
    public long getSoftwareInterfaceContractNumber()
    {
      return Long.parseLong(mapping_.get(XmlProperty.SOFTWARE_SWICN.getName()));
    }

	@Override
	public void setSoftwareInterfaceContractNumber(long swicn)
	{
		mapping_.put(XmlProperty.SOFTWARE_SWICN.getName(), String.valueOf(swicn));
	}

    /**
     * @return The platform Id encoding
     */
    @Override
    public int getHardwarePlatformId()
    {
      return Integer.parseInt(mapping_.get(XmlProperty.HARDWARE_PLATFORM_ID.getName()));
    }

	@Override
	public void setHardwarePlatformId(int id)
	{
		mapping_.put(XmlProperty.HARDWARE_PLATFORM_ID.getName(), String.valueOf(id));
	}

    /**
     * @return The hardware version encoding
     */
    @Override
    public int getHardwareRevision()
    {
      return Integer.parseInt(mapping_.get(XmlProperty.HARDWARE_REVISION.getName()));
    }

	@Override
	public void setHardwareRevision(int revision)
	{
		mapping_.put(XmlProperty.HARDWARE_REVISION.getName(), String.valueOf(revision));
	}

    /**
     * @return The class of the device.
     */
    @Override
    public DEVICE_CLASS getDeviceClass()
    {
      // The stored ordinal selects a DEVICE_CLASS constant, and a value at or past the number of
      // constants gives null. For example, the default "0" gives the first constant.
      int devClass = Integer.parseInt(mapping_.get(XmlProperty.DEVICE_CLASS_TYPE.getName()));
      DEVICE_CLASS[] values = DEVICE_CLASS.values();
      if (devClass < values.length)
        return DEVICE_CLASS.values()[devClass];
      return null;
    }

	@Override
	public void setDeviceClass(int deviceClass)
	{
		mapping_.put(XmlProperty.DEVICE_CLASS_TYPE.getName(), String.valueOf(deviceClass));
	}

	/**
	 * Returns the live map, not a copy, so changes made through it alter this object.
	 * isEqualComplete, copy and importProperties read the other instance through this method.
	 */
	public ConcurrentHashMap<String, String> getRawPropertyMap()
	{
		return mapping_;
	}

	/**
	 * Snapshots the map into rows of {name, value}; row order follows the map's iteration order,
	 * not insertion order.
	 */
	public String[][] getPropertyMap()
	{
		Enumeration<String> keyList = mapping_.keys();

		int size = mapping_.size();
		String[][] mapping = new String[size][2];
		int counter = 0;
		while (keyList.hasMoreElements())
		{
			String key = keyList.nextElement();
			String value = mapping_.get(key);
			mapping[counter][0] = key;
			mapping[counter][1] = value;
			counter += 1;
		}
		return mapping;
	}

	/**
	 * sets one of the properties
	 *
	 * @param name  the name of the property to set
	 * @param value the new value of the property
	 */
	public void setSingleProperty(String name, String value)
	{
		// Nulls are dropped without notice because ConcurrentHashMap.put would throw
		// NullPointerException on them.
		if ((name == null) || (value == null))
			return;

		mapping_.put(name, value);
    }


    /**
	 * gets one of the properties
	 *
	 * @param name  the name of the property to get
	 * @return the value of a specific property or null if the property is not found
	 */
	public String getSinglePropertyValue(String name)
	{
		// This guard is needed because ConcurrentHashMap.get throws NullPointerException for a
		// null key.
		if (name == null)
			return null;

		return mapping_.get(name);
    }

    @Override
    public void setUsbProductId(int productId) {
      mapping_.put(XmlProperty.USB_PRODUCT_ID.getName(), String.valueOf(productId));
    }

    @Override
    public int getUsbProductId() {
      return Integer.parseInt(mapping_.get(XmlProperty.USB_PRODUCT_ID.getName()));
    }

    @Override
    public void setVendorId(int vendorId) {
      mapping_.put(XmlProperty.VENDOR_ID.getName(), String.valueOf(vendorId));
    }

    @Override
    public int getVendorId() {
      return Integer.parseInt(mapping_.get(XmlProperty.VENDOR_ID.getName()));
    }

    @Override
    public void setHidVer(String hidVer) {
      mapping_.put(XmlProperty.HID_VERSION.getName(), hidVer);
    }

    @Override
    public int getHidVer() {
      // Parses as hex to match the form the copy constructor stores, so "1a" gives 26.
      return Integer.parseInt(mapping_.get(XmlProperty.HID_VERSION.getName()), 16);
    }

}
