/*
 * Stand-in for the device library (com.cydezo.jfreespace): the simulated device's answers to
 * the basic device-access requests (product id, data modes, sensor periods, battery, link).
 */
package com.cydezo.jfreespace.sim;

import com.cydezo.jfreespace.inreport.FreespaceMsgInBatteryLevel;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDataModeControlV2Response;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDataModeResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFTAStatusResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInLinkStatus;
import com.cydezo.jfreespace.inreport.FreespaceMsgInProductIDResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSensorPeriodResponse;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutBatteryLevelRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDataModeControlV2Request;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDataModeRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDataMotionControl;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFTAStatusRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutLinkQualityRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutProductIDRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutSensorPeriodRequest;
import com.cydezo.jfreespace.outreport.HidOutMsg;

/**
 * Answers product id, data mode (legacy and V2), sensor period, battery level, link quality and
 * adapter status requests from the device's own state.
 */
public class SimBasicResponder implements SimResponder {

    /** Legacy data mode bits (as fsp.hid.DataModeBits). */
    static final int BODY = 0x01;
    static final int USER = 0x02;
    static final int INHIBIT_PM = 0x04;
    static final int MOUSE = 0x08;
    static final int FS_DISABLE = 0x10;
    static final int SDA = 0x20;
    static final int AGGREGATE = 0x40;

    /** Actual operating mode reported for each requested V2 mode 0..7. */
    private static final int[] ACTUAL_MODE = {0, 3, 4, 4, 0, 5, 0, 0};

    private static final String SENSOR_PERIOD_KEY = "sensorPeriod.";
    /** Index of the sensor-fusion period, which paces the streamed reports. */
    private static final int FUSION_SENSOR = 6;

    @Override
    public boolean respond(SimDevice device, HidOutMsg msg) {
        if (msg instanceof FreespaceMsgOutProductIDRequest) {
            device.reply(productId(device.getDestination(msg.getDest()), msg.getDest()));
        } else if (msg instanceof FreespaceMsgOutDataModeRequest) {
            dataMode(device, (FreespaceMsgOutDataModeRequest) msg);
        } else if (msg instanceof FreespaceMsgOutDataMotionControl) {
            // this device answers the new data mode request, so the legacy one that follows it has no effect
        } else if (msg instanceof FreespaceMsgOutDataModeControlV2Request) {
            dataModeV2(device, (FreespaceMsgOutDataModeControlV2Request) msg);
        } else if (msg instanceof FreespaceMsgOutSensorPeriodRequest) {
            sensorPeriod(device, (FreespaceMsgOutSensorPeriodRequest) msg);
        } else if (msg instanceof FreespaceMsgOutBatteryLevelRequest) {
            FreespaceMsgInBatteryLevel r = new FreespaceMsgInBatteryLevel();
            r.setBatteryStrength((int) SimSettings.parseNumber(device.getSetting("battery", null), 100));
            reply(device, r, SimDevice.DEST_HANDHELD);
        } else if (msg instanceof FreespaceMsgOutLinkQualityRequest) {
            FreespaceMsgInLinkStatus r = new FreespaceMsgInLinkStatus();
            r.setStatus((int) SimSettings.parseNumber(device.getSetting("linkQuality", null), 1));
            r.setMode(((FreespaceMsgOutLinkQualityRequest) msg).getEnable());
            r.setResetStatus(0);
            r.setTxDisabled(0);
            reply(device, r, SimDevice.DEST_DONGLE);
        } else if (msg instanceof FreespaceMsgOutFTAStatusRequest) {
            // adapter status: 0 idle, 1 connecting (powered), 2 connected (powered and present)
            FreespaceMsgOutFTAStatusRequest m = (FreespaceMsgOutFTAStatusRequest) msg;
            FreespaceMsgInFTAStatusResponse r = new FreespaceMsgInFTAStatusResponse();
            r.setStatus((!m.getPower() || m.getReset()) ? 0 : (m.getPresence() ? 2 : 1));
            reply(device, r, SimDevice.DEST_DONGLE);
        } else {
            return false;
        }
        return true;
    }

    private static void reply(SimDevice device, com.cydezo.jfreespace.inreport.HidInMsg r, int dest) {
        r.setDest(dest);
        device.reply(r);
    }

    private static FreespaceMsgInProductIDResponse productId(SimDestination d, int dest) {
        FreespaceMsgInProductIDResponse r = new FreespaceMsgInProductIDResponse();
        int[] v = d.getVersion();
        r.setSwPartNumber((int) d.getPartNumber());
        r.setSwBuildNumber((int) d.getBuild());
        r.setSwicn((int) d.getSwicn());
        r.setSwVersionMajor(v[0]);
        r.setSwVersionMinor(v[1]);
        r.setSwVersionPatch(v[2]);
        r.setSerialNumber((int) d.getSerialNumber());
        r.setDeviceClass(d.getDeviceClass());
        r.setStartup(false);
        r.setDest(d.getDest());
        return r;
    }

    private static int bits(boolean body, boolean user, boolean inhibitPm, boolean mouse, boolean fsDisable,
            boolean sda, boolean aggregate) {
        return (body ? BODY : 0) | (user ? USER : 0) | (inhibitPm ? INHIBIT_PM : 0) | (mouse ? MOUSE : 0)
                | (fsDisable ? FS_DISABLE : 0) | (sda ? SDA : 0) | (aggregate ? AGGREGATE : 0);
    }

    /** Legacy request: set the flags unless it only asks for status, then report them. */
    private static void dataMode(SimDevice device, FreespaceMsgOutDataModeRequest m) {
        if (!m.getStatus()) {
            applyDataMode(device, bits(m.getEnableBodyMotion(), m.getEnableUserPosition(), m.getInhibitPowerManager(),
                    m.getEnableMouseMovement(), m.getDisableFreespace(), m.getSDA(), m.getAggregate()));
        }
        int f = device.getDataMode();
        FreespaceMsgInDataModeResponse r = new FreespaceMsgInDataModeResponse();
        r.setEnableBodyMotion((f & BODY) != 0);
        r.setEnableUserPosition((f & USER) != 0);
        r.setInhibitPowerManager((f & INHIBIT_PM) != 0);
        r.setEnableMouseMovement((f & MOUSE) != 0);
        r.setDisableFreespace((f & FS_DISABLE) != 0);
        r.setSDA((f & SDA) != 0);
        r.setAggregate((f & AGGREGATE) != 0);
        reply(device, r, SimDevice.DEST_HANDHELD);
    }

    /** Stores legacy flags and chooses the matching stream. */
    static void applyDataMode(SimDevice device, int flags) {
        device.setDataMode(flags);
        int packet;
        if ((flags & FS_DISABLE) != 0) {
            packet = SimReports.PACKET_NONE;
        } else if ((flags & SDA) != 0) {
            packet = SimReports.PACKET_SDA;
        } else if ((flags & (BODY | USER)) == (BODY | USER)) {
            packet = SimReports.PACKET_BODY_USER;
        } else if ((flags & BODY) != 0) {
            packet = SimReports.PACKET_BODY;
        } else if ((flags & USER) != 0) {
            packet = SimReports.PACKET_USER;
        } else if ((flags & MOUSE) != 0) {
            packet = SimReports.PACKET_MOUSE;
        } else {
            packet = SimReports.PACKET_NONE;
        }
        device.setPacketSelect(packet);
    }

    /**
     * V2 request. Byte 0: bit 0 set = only report the mode, bits 1-3 requested mode, bit 4 set =
     * only report the packet. The response carries the requested mode in bits 1-3 and the actual
     * mode in bits 5-7, with packet select, format select and frame flags.
     */
    private static void dataModeV2(SimDevice device, FreespaceMsgOutDataModeControlV2Request m) {
        int modeAndStatus = m.getModeAndStatus();
        if ((modeAndStatus & 0x01) == 0) {
            device.setOperatingMode((modeAndStatus & 0x0E) >> 1);
        }
        if ((modeAndStatus & 0x10) == 0) {
            device.setPacketSelect(m.getPacketSelect());
            device.setFormatSelect(m.getFormatSelect());
            device.setFrameFlags((m.getFf0() ? 0x01 : 0) | (m.getFf1() ? 0x02 : 0) | (m.getFf2() ? 0x04 : 0)
                    | (m.getFf3() ? 0x08 : 0) | (m.getFf4() ? 0x10 : 0) | (m.getFf5() ? 0x20 : 0)
                    | (m.getFf6() ? 0x40 : 0) | (m.getFf7() ? 0x80 : 0));
            device.setDataMode(legacyFlags(m.getPacketSelect()) | (device.getDataMode() & INHIBIT_PM));
        }
        int mode = device.getOperatingMode();
        int ff = device.getFrameFlags();
        FreespaceMsgInDataModeControlV2Response r = new FreespaceMsgInDataModeControlV2Response();
        r.setModeAndStatus((ACTUAL_MODE[mode & 0x07] << 5) | (mode << 1) | (modeAndStatus & 0x11));
        r.setPacketSelect(device.getPacketSelect());
        r.setFormatSelect(device.getFormatSelect());
        r.setFf0((ff & 0x01) != 0);
        r.setFf1((ff & 0x02) != 0);
        r.setFf2((ff & 0x04) != 0);
        r.setFf3((ff & 0x08) != 0);
        r.setFf4((ff & 0x10) != 0);
        r.setFf5((ff & 0x20) != 0);
        r.setFf6((ff & 0x40) != 0);
        r.setFf7((ff & 0x80) != 0);
        reply(device, r, SimDevice.DEST_HANDHELD);
    }

    /** Legacy flags that describe a V2 packet select. */
    private static int legacyFlags(int packet) {
        switch (packet) {
        case SimReports.PACKET_MOUSE:
        case SimReports.PACKET_MOUSE_ME_OUT:
            return MOUSE;
        case SimReports.PACKET_BODY:
            return BODY;
        case SimReports.PACKET_USER:
            return USER;
        case SimReports.PACKET_BODY_USER:
            return BODY | USER | AGGREGATE;
        case SimReports.PACKET_DCE:
        case SimReports.PACKET_SDA:
        case SimReports.PACKET_SUPER_SDA:
            return SDA;
        default:
            return 0;
        }
    }

    /** Stores a sensor's period on set and reports the stored period. */
    private static void sensorPeriod(SimDevice device, FreespaceMsgOutSensorPeriodRequest m) {
        SimDestination d = device.getDestination(m.getDest());
        String key = SENSOR_PERIOD_KEY + m.getSensor();
        if (!m.getGet()) {
            d.getState().put(key, m.getPeriod());
            if (m.getSensor() == FUSION_SENSOR && m.getPeriod() > 0) {
                device.setSensorPeriod(m.getPeriod());
            }
        }
        Object stored = d.getState().get(key);
        FreespaceMsgInSensorPeriodResponse r = new FreespaceMsgInSensorPeriodResponse();
        r.setSensor(m.getSensor());
        r.setPeriod((stored != null) ? (Integer) stored : device.getSensorPeriod());
        reply(device, r, d.getDest());
    }
}
