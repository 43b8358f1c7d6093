package com.cydezo.cyclone.driver;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Identification of a connected device.
 */
public class DeviceIdentification
	implements Serializable
{
	public static final long SW_PART_NUM_FSRK_GEN4_DONGLE = 10001433L;
	public static final long SW_PART_NUM_FSRK_GEN4_HANDHELD = 10001438L;
	public static final long SW_PART_NUM_FSRK_E20_S2USB = 10001603L;
	public static final long SW_PART_NUM_FSRK_E2X_FSM = 10001602L;
	public static final long SW_PART_NUM_USB_RF_TRANSCEIVER = 10001853L;
	public static final long SW_PART_NUM_BOOTLOADER = 10001652L;
	public static final long SW_PART_NUM_BOOTLOADER_276 = 10002503L;
	public static final long SW_PART_NUM_BOOTLOADER_262_A = 10002928L;
	public static final long SW_PART_NUM_BOOTLOADER_262_B = 10002845L;

	/**
	 * setDeviceClass maps a number to these constants by ordinal (0 UNKNOWN, 1 DONGLE, 2 LOOP, 3
	 * WATERMARK), so reordering or inserting constants changes how every stored or received class
	 * number is read.
	 */
	public static enum DEVICE_CLASS {
		UNKNOWN,
		DONGLE,
		LOOP,
		WATERMARK,
	}
	private long softwarePartNumber_;
	private long softwareBuildNumber_;
	private String softwareVersion_;
	private long watermark_;
	private long softwareSwicn_;
	private int hardwarePlatformId_;
	private int hardwareRevision_;
	private String deviceSerialNumber_;
	private DEVICE_CLASS deviceClass_;
	private String usbHidVersion_;
	private int usbVendorId_;
	private int usbProductId_;
	private boolean startup_;
	public final static String LOWEST_SOFTWARE_VERSION = "0.0.0";
	public final static String LOWEST_SOFTWARE_BUILD = "0";
	
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs and initializes an identification with default values.
	 */
	public DeviceIdentification() {
		softwarePartNumber_ = 0;
		softwareBuildNumber_ = 0;
		// These defaults mark an identification that has not been filled in; isEqual compares the
		// version and serial strings, so two default instances are equal to each other.
		softwareVersion_ = "INVALID";
		watermark_ = 0;
		softwareSwicn_ = 0;
		hardwarePlatformId_ = 0;
		hardwareRevision_ = 0;
		deviceSerialNumber_ = "00000000";
		deviceClass_ = DEVICE_CLASS.UNKNOWN;
		usbHidVersion_ = "0";
		usbVendorId_ = 0;
		usbProductId_ = 0;
		startup_ = false;
	}
	
	// Copy constructor
	public DeviceIdentification(DeviceIdentification copy)
	{
		softwarePartNumber_ = copy.getSoftwarePartNumber();
		softwareBuildNumber_ = copy.getSoftwareBuildNumber();
		softwareVersion_ = copy.getSoftwareVersion();
		softwareSwicn_ = copy.getSoftwareInterfaceContractNumber();
		hardwarePlatformId_ = copy.getHardwarePlatformId();
		hardwareRevision_ = copy.getHardwareRevision();
		deviceSerialNumber_ = copy.getDeviceSerialNumber();
		deviceClass_ = copy.getDeviceClass();
		// The HID version is copied through getHidVer, so it must parse as a decimal int or this
		// constructor throws NumberFormatException; a value such as "007" arrives here as "7".
		usbHidVersion_ = Integer.toString(copy.getHidVer());
		usbVendorId_ = copy.getVendorId();
		usbProductId_ = copy.getUsbProductId();
		startup_ = copy.getStartup();
	}
	
	/*
	 * Copy 'that' DeviceIdentification object into 'this' object
	 */
	public void copy(DeviceIdentification that)
	{
		softwarePartNumber_ = that.getSoftwarePartNumber();
		softwareBuildNumber_ = that.getSoftwareBuildNumber();
		softwareVersion_ = that.getSoftwareVersion();
		softwareSwicn_ = that.getSoftwareInterfaceContractNumber();
		hardwarePlatformId_ = that.getHardwarePlatformId();
		hardwareRevision_ = that.getHardwareRevision();
		deviceSerialNumber_ = that.getDeviceSerialNumber();
		deviceClass_ = that.getDeviceClass();
		usbVendorId_ = that.getVendorId();
		usbProductId_ = that.getUsbProductId();
		startup_ = that.getStartup();
	}
	
	/*
	 * Compare 'this' DeviceIdentification object with 'that' Device Identification object for physical connection 
	 */
	public boolean isEqual( final DeviceIdentification that )
	{
		// Only firmware identity, hardware identity and serial number take part; device class,
		// watermark and startup state do not. A null version or serial on 'that' throws
		// NullPointerException rather than returning false.
		return ((that.getHardwarePlatformId() == this.getHardwarePlatformId()) && 
				(that.getHardwareRevision() == this.getHardwareRevision()) &&
				(that.getSoftwareBuildNumber() == this.getSoftwareBuildNumber()) &&
				(that.getSoftwareInterfaceContractNumber() == this.getSoftwareInterfaceContractNumber()) &&
				(that.getSoftwarePartNumber() == this.getSoftwarePartNumber()) &&
				(that.getSoftwareVersion().equals( this.getSoftwareVersion())) &&
				(that.getDeviceSerialNumber().equals( this.getDeviceSerialNumber())) );
		// Also include usbVendorId_ and/or usbProductId_??
	}

	/**
	 * Returns the device identification.  This is the same format as dumped by the OM interface.
	 */
	public String toString() {
		// USB vendor and product ids, HID version, watermark and startup state are not part of
		// this text.
		return new StringBuilder()
			.append("TrackingNumber: ").append(getDeviceSerialNumber()).append("\n")
			.append("DeviceClass   : ").append(getDeviceClass()).append("\n")
			.append("{{Software}}\n")
			.append("Part#     : ").append(getSoftwarePartNumber()).append("\n")
			.append("Build#    : ").append(getSoftwareBuildNumber()).append("\n")
			.append("Version   : ").append(getSoftwareVersion()).append("\n")
			.append("I-Contract: ").append(getSoftwareInterfaceContractNumber()).append("\n")
			.append("{{Hardware}}\n")
			.append("PlatformID: ").append(getHardwarePlatformId()).append("\n")
			.append("Revision  : ").append(getHardwareRevision()).append("\n")
			.toString();
	}
	/**
	 * Retrieves the unique identifier associated with the device.
	 * @return an identifier string.
	 */
	public String getDeviceSerialNumber() {
		return deviceSerialNumber_;
	}
	
	/**
	 * Sets the unique identifier associated with the device.
	 * @param serialNumber an identifier string.
	 */
	public void setDeviceSerialNumber(String serialNumber) {
		deviceSerialNumber_ = serialNumber;
	}

	/**
	 * Retrieves the part number of the controller's firmware.
	 * @return a part number.
	 */
	public long getSoftwarePartNumber() {
		return softwarePartNumber_;
	}
	
	/**
	 * Retrieves the identifier of the controller's firmware.  The
	 * identifier is the 8 digit decimal representation of the
	 * controller's firmware part number padded with zeros on the
	 * left if necessary.
	 * @return a part number.
	 */
	public String getIdentifier() {
		// Pads to at least 8 digits without truncating, e.g. 1234 gives "00001234", while a
		// 9-digit part number prints in full and a negative one keeps its sign, as in "-00000005".
		return new DecimalFormat("00000000").format(getSoftwarePartNumber());
	}

	/**
	 * Sets the part number of the controller's firmware.
	 * @param partNumber the firmware part number.
	 */
	public void setSoftwarePartNumber(long partNumber) {
		softwarePartNumber_ = partNumber;
	}
	
	/**
	 * Retrieves the build number of the controller's firmware.
	 * @return a build number.
	 */
	public long getSoftwareBuildNumber() {
		return softwareBuildNumber_;
	}

	/**
	 * Sets the build number of the controller's firmware.
	 * @param buildNumber the firmware build number.
	 */
	public void setSoftwareBuildNumber(long buildNumber) {
		softwareBuildNumber_ = buildNumber;
	}
	
	/**
	 * Retrieves the version identifier of the controller's firmware.
	 * @return a version identifier.
	 */
	public String getSoftwareVersion() {
		return softwareVersion_;
	}
	
	/**
	 * Sets the version identifier of the controller's firmware.
	 * @param version the firmware version identifer.
	 */
	public void setSoftwareVersion(String version) {
		softwareVersion_ = version;
	}
	
	/**
	 * Retrieves the watermark number of the controller's firmware.
	 * @return a watermark number.
	 */
	public long getWatermark() {
		return watermark_;
	}
	
	/**
	 * Sets the watermark number of the controller's firmware.
	 * @param watermark the firmware watermark number.
	 */
	public void setWatermark(long watermark) {
		watermark_ = watermark;
	}
	
	/**
	 * Retrieves the interface contract number of the controller's firmware.
	 * The interface contract number is essentially a protocol version and
	 * is used to prevent an older UI from communicating with incompatible
	 * newer firmware.
	 * 
	 * @return an interface contract number.
	 */
	public long getSoftwareInterfaceContractNumber() {
		return softwareSwicn_;
	}
	
	/**
	 * Sets the interface contract number of the controller's firmware.
	 * @param swicn the new interface contract number.
	 */
	public void setSoftwareInterfaceContractNumber(long swicn) {
		softwareSwicn_ = swicn;
	}
	
	/**
	 * Retrieves the hardware platform identifier.
	 * @return a platform identifier.
	 */
	public int getHardwarePlatformId() {
		return hardwarePlatformId_;
	}
	
	/**
	 * Sets the hardware platform identifier.
	 * @param id the new hardware platform identifier.
	 */
	public void setHardwarePlatformId(int id) {
		hardwarePlatformId_ = id;
	}
	
	/**
	 * Retrieves the hardware revision.
	 * @return a hardware revision.
	 */
	public int getHardwareRevision() {
		return hardwareRevision_;
	}
	
	/**
	 * Sets the hardware revision.
	 * @param revision the new hardware revision.
	 */
	public void setHardwareRevision(int revision) {
		hardwareRevision_ = revision;
	}

	/**
	 * Retrieves the device class
	 * @return The device class.
	 */
	public DEVICE_CLASS getDeviceClass() {
		return deviceClass_;
	}
	
	/**
	 * Sets the device class.
	 * @param deviceClass the ordinal of the device class; out of range
	 *        values select UNKNOWN.
	 */
	public void setDeviceClass(int deviceClass) {
		DEVICE_CLASS[] values = DEVICE_CLASS.values();
		// Any value outside 0..3, including negatives, falls back to UNKNOWN instead of throwing.
		if (deviceClass >= 0 && deviceClass < values.length) {
			deviceClass_ = values[deviceClass];
		} else {
			deviceClass_ = DEVICE_CLASS.UNKNOWN;
		}
	}

	/**
	 * Returns true if the device is a loop device.
	 * 
	 * @return true if the device is a loop device; false otherwise
	 */
	public boolean isLoop() {
		// A device counts as a loop by either its firmware part number or its reported class, so
		// the E2X FSM part number is a loop even when its class is DONGLE or UNKNOWN.
		return (( getSoftwarePartNumber() == SW_PART_NUM_FSRK_E2X_FSM ) ||
				( getDeviceClass() == DEVICE_CLASS.LOOP ));
	}

	/**
	 * Returns true if the device is an USB bootloader.
	 * 
	 * @return true if the device is an USB bootloader; false otherwise
	 */
	public boolean isUsbBootloader() {
		// A part number listed here and no other way marks a USB bootloader; device class is not
		// consulted.
		boolean bootCheck = (( getSoftwarePartNumber() == SW_PART_NUM_BOOTLOADER )
				||( getSoftwarePartNumber() == SW_PART_NUM_BOOTLOADER_276 ) 
				||( getSoftwarePartNumber() == SW_PART_NUM_BOOTLOADER_262_A )
				||( getSoftwarePartNumber() == SW_PART_NUM_BOOTLOADER_262_B ));
		return (bootCheck);
	}

	/**
	 * Returns true if the device is an IM bootloader.
	 * 
	 * @return true if device is an IM bootloader; else false
	 */
	public boolean isImBootloader() {
		// These two part numbers have no named constant; they are matched only here.
		if (( getSoftwarePartNumber() == 10002727L ) ||
			( getSoftwarePartNumber() == 10002936L )) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the device is a 1.x device
	 * 
	 * @return true if the device is a 1.x device; else false
	 */
	public boolean is1xx() {
		// The E2X FSM part number also satisfies isLoop, so both checks can be true for one
		// device.
		if (( getSoftwarePartNumber() == SW_PART_NUM_FSRK_E20_S2USB ) ||
			( getSoftwarePartNumber() == SW_PART_NUM_FSRK_E2X_FSM ) ||
			( getSoftwarePartNumber() == SW_PART_NUM_USB_RF_TRANSCEIVER )) {
			return true;
		}
		return false;
	}
	
	/**
	 * Set product id.
	 * @param productId product
	 */
	public void setUsbProductId(int productId) {
		usbProductId_ = productId;
	}

	/**
	 * Returns product identifier.
	 * @return usbProductId_
	 */
	public int getUsbProductId() {
		return usbProductId_;
	}
	
	/**
	 * Set vendor id.
	 * @param vendorId vendor
	 */
	public void setVendorId(int vendorId) {
		usbVendorId_ = vendorId;
	}

	/**
	 * Returns vendor identifier.
	 * @return usbVendorId_
	 */
	public int getVendorId() {
		return usbVendorId_;
	}
	/**
	 * Set hid version 
	 * @param hidVer
	 */
	public void setHidVer(final String hidVer) {
		usbHidVersion_ = hidVer;
	}

	/**
	 * Get HID version as integer.
	 * @return hid ver usbHidVersion_
	 */
	public int getHidVer() {
		// Throws NumberFormatException unless the stored text is a decimal int; the default "0"
		// yields 0 until setHidVer is called.
		return Integer.parseInt( usbHidVersion_ );
	}

	/**
	 * Returns whether the controller has started
	 * @return boolean
	 */
	public boolean getStartup() {
		return startup_;
	}

	/**
	 * Sets whether the controller has started
	 * @param startup
	 */
	public void setStartup(boolean startup) {
		startup_ = startup;
	}

}
