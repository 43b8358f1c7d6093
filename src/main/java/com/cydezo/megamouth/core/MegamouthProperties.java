package com.cydezo.megamouth.core;

import com.cydezo.cyclone.fsm.FsmProperties;

import java.util.logging.Logger;

/**
 * Properties needed for running
 */
public abstract class MegamouthProperties extends FsmProperties {
    /**
     * A sentinel the caller passes to loadDevice to skip both the prompt and any device loading.
     */
    public static final String INVALID_DEVICE = "<__invalid-device-name__>";
    private final String propertyFilename_;

    
    public MegamouthProperties(final Class<?> parentClass, final String resourceBundleName, 
            final String propertyFilename) {
        super(parentClass, resourceBundleName);
        propertyFilename_ = propertyFilename;
    }

    /**
     * Display some prompt to allow the device to be selected
     * @return  Device selected (excluding suffix) or 
     *     null (if device selection is not enabled)
     */
    private String selectDevice() {
        // Selection is off unless the property reads "true", ignoring case. A missing value
        // disables it.
        if (!Boolean.valueOf(substitute("cts.deviceProperty.enable"))) {
            return null;
        }
        // Find the properties for the device to be loaded
        String ctsDir = substitute("cts.deviceProperty.dir");
        DeviceSelector devSel = new DeviceSelector(ctsDir);
        return devSel.selectDevice(getProperty("megamouth.selectedDevice"), getMessage("megamouth.ui.device.selection"));
    }

    private void loadDeviceInternal(String device) {
        String ctsDir = substitute("cts.deviceProperty.dir");
        DeviceSelector devSel = new DeviceSelector(ctsDir);
        // An unknown device name loads nothing and leaves cts.station.device unchanged.
        if (!devSel.isDevice(device))
            return;
        // Load the property files dynamically
        getProperties().setProperty("cts.station.device", device);
        String deviceFile = substitute("cts.deviceProperty.file");
        loadRecursive(deviceFile);
    }
    
    /**
     * Load all the properties, optionally for a device
     * 
     * Properties are loaded in this order:
     *    1.  Base properties are loaded from the property file
     *        given at construction.
     *    2.  If a device is known or selected, 'cts.station.device'
     *        is set and the device-specific property file is loaded.
     *    3.  Substitute, if a device name is returned.
     * 
     * @param deviceName  Device to load (Excluding file suffix).
     *          null means "ask for device".
     *          INVALID_DEVICE means "don't ask, don't load any
     *              device"
     * @return Device that has been loaded, "" if no device
     *   is chosen or loaded, or null if device selection is
     *   not enabled.
     */
    public String loadDevice(String deviceName) {
        String retVal = deviceName;

        // Base properties load first, so device files loaded after them can override their values.
        loadRecursive(propertyFilename_);
        updateLanguage();

        // Find the properties for the device to be loaded
        String ctsDir = substitute("cts.deviceProperty.dir");
        DeviceSelector devSel = new DeviceSelector(ctsDir);

        // A name that is neither a known device, null, nor INVALID_DEVICE is returned unchanged,
        // even though nothing was loaded for it.
        if (devSel.isDevice(deviceName)) {
            // Use the specific device
            loadDeviceInternal(deviceName);
        } else if (deviceName == null) {
            // Caller doesn't know which device to load
            String selectedDevice = selectDevice();
            if (selectedDevice == null) {
                // No device was selected.  Maybe the 
                //   system doesn't support devices
                retVal = null;
            } else if (selectedDevice.isEmpty()) {
                // No device was chosen
                retVal = "";
            } else {
                retVal = selectedDevice;
                loadDeviceInternal(selectedDevice);
            }
        } else if (deviceName.equals(INVALID_DEVICE)) {
            // Caller has stated no device is to be loaded
            retVal = "";
        }
        
        // The full substitution runs only when a device name is returned, including an
        // unrecognised one passed in.
        if (retVal != null && !retVal.isEmpty()) {
            substitute();
        }
        return retVal;
    }
    
    public abstract Logger getLogger();

}
