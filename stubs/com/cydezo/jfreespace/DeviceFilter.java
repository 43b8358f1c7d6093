/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had: a device filter written as plain text.
 */
package com.cydezo.jfreespace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * A filter of the form {@code key=value; key=value ...} (terms separated by ";" or blanks, all
 * must hold). Keys: handle (a '*' in the value matches any text), vendorId, productId (decimal
 * or 0x hex), hidVersion (FSP2xx or FSP16x). An empty or null filter accepts every device; a
 * term with an unknown key accepts none.
 */
public class DeviceFilter implements DeviceFilterInterface {

    private static Logger log_ = Logger.getLogger(DeviceFilter.class.getName());

    private final List<String[]> terms_ = new ArrayList<String[]>();

    /**
     * @param filter the filter text
     */
    public DeviceFilter(String filter) {
        if (filter == null) {
            return;
        }
        for (String term : filter.split("[;\\s]+")) {
            if (term.isEmpty()) {
                continue;
            }
            int eq = term.indexOf('=');
            if (eq < 0) {
                log_.warning("Device filter term without '=': " + term);
                terms_.add(new String[] {term, ""});
            } else {
                terms_.add(new String[] {term.substring(0, eq).trim(), term.substring(eq + 1).trim()});
            }
        }
    }

    @Override
    public boolean accept(Device device) {
        for (String[] term : terms_) {
            if (!holds(term[0], term[1], device)) {
                return false;
            }
        }
        return true;
    }

    private static boolean holds(String key, String value, Device device) {
        switch (key) {
        case "handle":
            return device.toString().matches(globToRegex(value));
        case "vendorId":
            return sameNumber(value, device.getVendorId());
        case "productId":
            return sameNumber(value, device.getProductId());
        case "hidVersion":
            return device.getHidVer().name().equalsIgnoreCase(value);
        default:
            return false;
        }
    }

    private static boolean sameNumber(String value, int number) {
        try {
            return Long.decode(value) == number;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static String globToRegex(String glob) {
        List<String> parts = new ArrayList<String>();
        for (String part : glob.split("\\*", -1)) {
            parts.add(Pattern.quote(part));
        }
        return String.join(".*", parts);
    }
}
