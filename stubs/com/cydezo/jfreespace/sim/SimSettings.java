/*
 * Stand-in for the device library (com.cydezo.jfreespace): settings of the simulated devices,
 * read from devices.properties beside this class or from the file named by the system property
 * jfreespace.sim.devices.
 */
package com.cydezo.jfreespace.sim;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The plain key/value settings that describe the simulated devices.
 */
public class SimSettings {

    /** System property naming a settings file that replaces the shipped one. */
    public static final String FILE_PROPERTY = "jfreespace.sim.devices";
    private static final String RESOURCE = "devices.properties";

    private static Logger log_ = Logger.getLogger(SimSettings.class.getName());

    private final Properties props_;

    /**
     * @param props the settings
     */
    public SimSettings(Properties props) {
        props_ = props;
    }

    /**
     * Loads the settings file named by {@link #FILE_PROPERTY}, or the shipped one.
     *
     * @return the settings (empty when nothing could be read)
     */
    public static SimSettings load() {
        Properties props = new Properties();
        String file = System.getProperty(FILE_PROPERTY);
        try (InputStream in = (file != null) ? new FileInputStream(file)
                : SimSettings.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                props.load(in);
            } else {
                log_.warning("No simulated device settings found");
            }
        } catch (IOException ex) {
            log_.warning("Cannot read simulated device settings " + file + ": " + ex);
        }
        return new SimSettings(props);
    }

    /** @return the names of the simulated devices, in discovery order */
    public List<String> getDeviceNames() {
        return split(props_.getProperty("devices", ""));
    }

    /**
     * Looks a key up for a device identity first, then for the device.
     *
     * @param dev device name
     * @param identity identity name, or null
     * @param key the key
     * @param def value when neither is set
     * @return the value
     */
    public String get(String dev, String identity, String key, String def) {
        String v = (identity != null) ? props_.getProperty(dev + "." + identity + "." + key) : null;
        if (v == null) {
            v = props_.getProperty(dev + "." + key);
        }
        return (v != null) ? v.trim() : def;
    }

    /**
     * Splits a comma separated list, dropping blanks.
     *
     * @param value the list
     * @return its items
     */
    public static List<String> split(String value) {
        List<String> out = new ArrayList<String>();
        for (String s : value.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /**
     * Parses a decimal or 0x hex number.
     *
     * @param value the text
     * @param def value for null or bad text
     * @return the number
     */
    public static long parseNumber(String value, long def) {
        if (value == null) {
            return def;
        }
        try {
            return Long.decode(value.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Parses a comma separated vector of three numbers.
     *
     * @param value the text
     * @return the vector; missing items are 0
     */
    public static double[] parseVector(String value) {
        double[] v = new double[3];
        List<String> items = split(value == null ? "" : value);
        for (int i = 0; i < 3 && i < items.size(); i++) {
            v[i] = Double.parseDouble(items.get(i));
        }
        return v;
    }
}
