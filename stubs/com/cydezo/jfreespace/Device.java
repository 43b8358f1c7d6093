/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had. API only so far; the simulated device comes next.
 */
package com.cydezo.jfreespace;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.outreport.HidOutMsg;
public class Device {
    public int open(DeviceListenerInterface l) { return 0; }
    public void close() {}
    public int sendMessage(HidOutMsg m) { return 0; }
    public int sendMessageAsync(HidOutMsg m) { return 0; }
    public DecoderFactory.HID_MESSAGE_VERSION getHidVer() { return null; }
    public int getProductId() { return 0; }
    public int getVendorId() { return 0; }
    public DeviceStatistics getStatistics(DeviceStatistics p) { return null; }
    public String toDetailedString() { return ""; }
}
