/*
 * Stand-in for the device library (com.cydezo.jfreespace): builds the motion reports a
 * simulated handheld streams at its sensor period, from its simple motion (SimMotion).
 */
package com.cydezo.jfreespace.sim;

import com.cydezo.jfreespace.inreport.FreespaceMsgInBodyFrame;
import com.cydezo.jfreespace.inreport.FreespaceMsgInBodyUserFrame;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutV2;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutV3;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutV4;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutput;
import com.cydezo.jfreespace.inreport.FreespaceMsgInMotionEngineOutput;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSDA;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSuperSDA;
import com.cydezo.jfreespace.inreport.FreespaceMsgInUserFrame;
import com.cydezo.jfreespace.inreport.HidInMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Report builders. Units: body/user frame reports carry acceleration in mG, angular velocity in
 * mrad/s, position in mm and the orientation quaternion (w, x, y, z) times 1000; SDA and DCE
 * reports carry the same sensor units, magnetic field in mgauss and temperature in degrees C;
 * MotionEngineOutput follows the scales of its format select (0, 1 or 3).
 */
public final class SimReports {

    /** Packet select values of the V2 data mode control. */
    public static final int PACKET_NONE = 0;
    /** Mouse only: nothing reaches the application. */
    public static final int PACKET_MOUSE = 1;
    /** Body frame reports. */
    public static final int PACKET_BODY = 2;
    /** User frame reports. */
    public static final int PACKET_USER = 3;
    /** Body and user frame reports. */
    public static final int PACKET_BODY_USER = 4;
    /** DCE outputs (format select 0..3 gives DceOutput, V2, V3, V4). */
    public static final int PACKET_DCE = 5;
    /** Sensor direct access. */
    public static final int PACKET_SDA = 6;
    /** Super sensor direct access. */
    public static final int PACKET_SUPER_SDA = 7;
    /** MotionEngine output. */
    public static final int PACKET_ME_OUT = 8;
    /** Mouse and MotionEngine output. */
    public static final int PACKET_MOUSE_ME_OUT = 9;

    private static final double G = 9.80665;

    private SimReports() {
    }

    /**
     * The reports of one sensor period, chosen by the device's packet select. Nothing is streamed
     * unless the device is in full motion (operating mode 0 or 4).
     *
     * @param device the device
     * @return the reports (possibly none)
     */
    public static List<HidInMsg> stream(SimDevice device) {
        int mode = device.getOperatingMode();
        if (mode != 0 && mode != 4) {
            return Collections.emptyList();
        }
        SimMotion m = device.getMotion();
        double t = m.now();
        double periodS = device.getSensorPeriod() / 1e6;
        List<HidInMsg> out = new ArrayList<HidInMsg>();
        switch (device.getPacketSelect()) {
        case PACKET_BODY:
            out.add(bodyFrame(device, m, t, periodS));
            break;
        case PACKET_USER:
            out.add(userFrame(device, m, t, periodS));
            break;
        case PACKET_BODY_USER:
            out.add(bodyUserFrame(device, m, t, periodS));
            break;
        case PACKET_DCE:
            out.add(dce(device, m, t));
            break;
        case PACKET_SDA:
            out.add(sda(device, m, t, periodS));
            break;
        case PACKET_SUPER_SDA:
            out.add(superSda(device, m, t, periodS));
            break;
        case PACKET_ME_OUT:
            out.add(motionEngine(device, m, t, periodS, device.getFrameFlags()));
            break;
        case PACKET_MOUSE_ME_OUT:
            out.add(motionEngine(device, m, t, periodS,
                    device.getFrameFlags() | (device.getFormatSelect() == 1 ? 0 : 1)));
            break;
        default:
            break;
        }
        for (HidInMsg msg : out) {
            msg.setDest(SimDevice.DEST_HANDHELD);
        }
        return out;
    }

    private static int[] scaled(double[] v, double scale) {
        int[] out = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = (int) Math.round(v[i] * scale);
        }
        return out;
    }

    private static int[] accelMilliG(SimMotion m, double t) {
        return scaled(m.getAcceleration(t), 1000.0 / G);
    }

    private static FreespaceMsgInBodyFrame bodyFrame(SimDevice d, SimMotion m, double t, double periodS) {
        FreespaceMsgInBodyFrame msg = new FreespaceMsgInBodyFrame();
        int[] a = accelMilliG(m, t);
        int[] w = scaled(m.getAngularVelocity(), 1000);
        int[] p = m.nextPointerDelta(periodS);
        msg.setSequenceNumber(d.nextSequence());
        msg.setLinearAccelX(a[0]);
        msg.setLinearAccelY(a[1]);
        msg.setLinearAccelZ(a[2]);
        msg.setAngularVelX(w[0]);
        msg.setAngularVelY(w[1]);
        msg.setAngularVelZ(w[2]);
        msg.setDeltaX(p[0]);
        msg.setDeltaY(p[1]);
        int[] bw = buttonsAndWheel(d, msg.getSequenceNumber());
        setButtons(msg, bw[0]);
        msg.setDeltaWheel(bw[1]);
        return msg;
    }

    private static FreespaceMsgInUserFrame userFrame(SimDevice d, SimMotion m, double t, double periodS) {
        FreespaceMsgInUserFrame msg = new FreespaceMsgInUserFrame();
        int[] q = scaled(m.getOrientation(t), 1000);
        int[] p = m.nextPointerDelta(periodS);
        msg.setSequenceNumber(d.nextSequence());
        msg.setAngularPosA(q[0]);
        msg.setAngularPosB(q[1]);
        msg.setAngularPosC(q[2]);
        msg.setAngularPosD(q[3]);
        msg.setDeltaX(p[0]);
        msg.setDeltaY(p[1]);
        int[] bw = buttonsAndWheel(d, msg.getSequenceNumber());
        setButtons(msg, bw[0]);
        msg.setDeltaWheel(bw[1]);
        return msg;
    }

    private static FreespaceMsgInBodyUserFrame bodyUserFrame(SimDevice d, SimMotion m, double t, double periodS) {
        FreespaceMsgInBodyUserFrame msg = new FreespaceMsgInBodyUserFrame();
        int[] a = accelMilliG(m, t);
        int[] w = scaled(m.getAngularVelocity(), 1000);
        int[] q = scaled(m.getOrientation(t), 1000);
        int[] p = m.nextPointerDelta(periodS);
        msg.setSequenceNumber(d.nextSequence());
        msg.setLinearAccelX(a[0]);
        msg.setLinearAccelY(a[1]);
        msg.setLinearAccelZ(a[2]);
        msg.setAngularVelX(w[0]);
        msg.setAngularVelY(w[1]);
        msg.setAngularVelZ(w[2]);
        msg.setAngularPosA(q[0]);
        msg.setAngularPosB(q[1]);
        msg.setAngularPosC(q[2]);
        msg.setAngularPosD(q[3]);
        msg.setDeltaX(p[0]);
        msg.setDeltaY(p[1]);
        int[] bw = buttonsAndWheel(d, msg.getSequenceNumber());
        setButtons(msg, bw[0]);
        msg.setDeltaWheel(bw[1]);
        return msg;
    }

    private static HidInMsg dce(SimDevice d, SimMotion m, double t) {
        int[] a = accelMilliG(m, t);
        int[] w = scaled(m.getAngularVelocity(), 1000);
        int[] mag = scaled(m.getMagneticField(t), 1000);
        int temp = (int) Math.round(m.getTemperature());
        int seq = d.nextSequence();
        switch (d.getFormatSelect()) {
        case 1: {
            FreespaceMsgInDceOutV2 msg = new FreespaceMsgInDceOutV2();
            msg.setSampleBase(seq);
            msg.setAx(a[0]);
            msg.setAy(a[1]);
            msg.setAz(a[2]);
            msg.setRx(w[0]);
            msg.setRy(w[1]);
            msg.setRz(w[2]);
            msg.setMx(mag[0]);
            msg.setMy(mag[1]);
            msg.setMz(mag[2]);
            msg.setTemperature(temp);
            return msg;
        }
        case 2: {
            FreespaceMsgInDceOutV3 msg = new FreespaceMsgInDceOutV3();
            msg.setSampleBase(seq);
            msg.setAx(a[0]);
            msg.setAy(a[1]);
            msg.setAz(a[2]);
            msg.setRx(w[0]);
            msg.setRy(w[1]);
            msg.setRz(w[2]);
            msg.setTemperature(temp);
            return msg;
        }
        case 3: {
            FreespaceMsgInDceOutV4 msg = new FreespaceMsgInDceOutV4();
            // upper nibble temperature (coarse, in 4 degree steps), lower nibble sequence
            msg.setTempSeq(((temp / 4) & 0x0F) << 4 | (seq & 0x0F));
            return msg;
        }
        default: {
            FreespaceMsgInDceOutput msg = new FreespaceMsgInDceOutput();
            msg.setSampleBase(seq);
            msg.setAx(a[0]);
            msg.setAy(a[1]);
            msg.setAz(a[2]);
            msg.setRx(w[0]);
            msg.setRy(w[1]);
            msg.setRz(w[2]);
            msg.setMx(mag[0]);
            msg.setMy(mag[1]);
            msg.setMz(mag[2]);
            msg.setRt(temp);
            return msg;
        }
        }
    }

    private static FreespaceMsgInSDA sda(SimDevice d, SimMotion m, double t, double periodS) {
        FreespaceMsgInSDA msg = new FreespaceMsgInSDA();
        int[] a = accelMilliG(m, t);
        int[] w = scaled(m.getAngularVelocity(), 1000);
        int[] p = m.nextPointerDelta(periodS);
        msg.setSampleBaseV2(d.nextSequence());
        msg.setAx(a[0]);
        msg.setAy(a[1]);
        msg.setAz(a[2]);
        msg.setRx(w[0]);
        msg.setRy(w[1]);
        msg.setRz(w[2]);
        msg.setRt((int) Math.round(m.getTemperature()));
        msg.setXmov(p[0]);
        msg.setYmov(p[1]);
        int[] bw = buttonsAndWheel(d, msg.getSampleBaseV2());
        msg.setButtons(bw[0]);
        msg.setDeltaWheel(bw[1]);
        return msg;
    }

    private static FreespaceMsgInSuperSDA superSda(SimDevice d, SimMotion m, double t, double periodS) {
        FreespaceMsgInSuperSDA msg = new FreespaceMsgInSuperSDA();
        int[] a = accelMilliG(m, t);
        int[] w = scaled(m.getAngularVelocity(), 1000);
        int[] mag = scaled(m.getMagneticField(t), 1000);
        int[] p = m.nextPointerDelta(periodS);
        msg.setSampleBase(d.nextSequence());
        msg.setAx(a[0]);
        msg.setAy(a[1]);
        msg.setAz(a[2]);
        msg.setRx(w[0]);
        msg.setRy(w[1]);
        msg.setRz(w[2]);
        msg.setMx(mag[0]);
        msg.setMy(mag[1]);
        msg.setMz(mag[2]);
        msg.setRt((int) Math.round(m.getTemperature()));
        msg.setDx(p[0]);
        msg.setDy(p[1]);
        int[] bw = buttonsAndWheel(d, msg.getSampleBase());
        setButtons(msg, bw[0]);
        msg.setWheel(bw[1]);
        return msg;
    }

    /**
     * The buttons held and the wheel counts of report number seq, as the device setting buttons
     * says (buttons held as bits, bit 0 = button 1; wheel counts; cycle in ms): the buttons are
     * held for the first half of each cycle and the wheel turns once at its start.
     */
    private static int[] buttonsAndWheel(SimDevice d, int seq) {
        double[] k = SimSettings.parseVector(d.getSetting("buttons", "0,0,1000"));
        long cycle = Math.max(2, Math.round(k[2] * 1000 / d.getSensorPeriod()));
        return new int[] {(seq % cycle < cycle / 2) ? (int) k[0] : 0, (seq % cycle == 0) ? (int) k[1] : 0};
    }

    /** Sets button1 to button8 of a report from the bits of the buttons held. */
    private static void setButtons(HidInMsg msg, int held) {
        try {
            for (int i = 0; i < 8; i++) {
                msg.getClass().getMethod("setButton" + (i + 1), boolean.class).invoke(msg, (held & (1 << i)) != 0);
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Appends 16-bit little-endian values, each byte as 0..255. */
    private static void put16(List<Integer> out, int... values) {
        for (int v : values) {
            out.add(v & 0xFF);
            out.add((v >> 8) & 0xFF);
        }
    }

    private static FreespaceMsgInMotionEngineOutput motionEngine(SimDevice d, SimMotion m, double t,
            double periodS, int flags) {
        int format = d.getFormatSelect();
        double[] accel = m.getAcceleration(t);
        double[] rate = m.getAngularVelocity();
        double[] mag = m.getMagneticField(t);
        double[] q = m.getOrientation(t);
        List<Integer> data = new ArrayList<Integer>();
        if (format == 0 || format == 3) {
            // flag order: mouse, acceleration, acceleration without gravity, angular velocity,
            // magnetometer, temperature, angular position
            double accScale = (format == 0) ? 1024 : 256;
            double rateScale = (format == 0) ? 1024 : 512;
            double magScale = (format == 0) ? 4096 : 32 * 100; // format 3: 2^-5 uT, 100 uT per gauss
            if ((flags & 0x01) != 0) {
                int[] p = m.nextPointerDelta(periodS);
                data.add(0);
                put16(data, p[0], p[1]);
                data.add(0);
            }
            if ((flags & 0x02) != 0) {
                put16(data, scaled(accel, accScale));
            }
            if ((flags & 0x04) != 0) {
                put16(data, 0, 0, 0);
            }
            if ((flags & 0x08) != 0) {
                put16(data, scaled(rate, rateScale));
            }
            if ((flags & 0x10) != 0) {
                put16(data, scaled(mag, magScale));
            }
            if ((flags & 0x20) != 0) {
                put16(data, (int) Math.round(m.getTemperature() * 128));
            }
            if ((flags & 0x40) != 0) {
                put16(data, scaled(q, 16384));
            }
        } else {
            // flag order: acceleration, linear acceleration, angular velocity (0.1 deg/s),
            // magnetometer, inclination (0.1 deg), compass heading (0.1 deg), angular position,
            // activity classification and power management
            if ((flags & 0x01) != 0) {
                put16(data, scaled(accel, 100 / G)); // 0.01 g
            }
            if ((flags & 0x02) != 0) {
                put16(data, 0, 0, 0);
            }
            if ((flags & 0x04) != 0) {
                put16(data, scaled(rate, 10 * 180 / Math.PI));
            }
            if ((flags & 0x08) != 0) {
                put16(data, scaled(mag, 1000));
            }
            if ((flags & 0x10) != 0) {
                double norm = Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
                double[] incl = new double[3];
                for (int i = 0; i < 3 && norm > 0; i++) {
                    incl[i] = Math.toDegrees(Math.asin(accel[i] / norm));
                }
                put16(data, scaled(incl, 10));
            }
            if ((flags & 0x20) != 0) {
                double heading = (Math.toDegrees(Math.atan2(mag[1], mag[0])) + 360) % 360;
                put16(data, (int) Math.round(heading * 10));
            }
            if ((flags & 0x40) != 0) {
                put16(data, scaled(q, 16384));
            }
            if ((flags & 0x80) != 0) {
                data.add(1);
                data.add(0);
            }
        }
        int[] meData = new int[data.size()];
        for (int i = 0; i < meData.length; i++) {
            meData[i] = data.get(i);
        }
        FreespaceMsgInMotionEngineOutput msg = new FreespaceMsgInMotionEngineOutput();
        msg.setSequenceNumber(d.nextSequence());
        msg.setFormatSelect(format);
        msg.setFf0((flags & 0x01) != 0);
        msg.setFf1((flags & 0x02) != 0);
        msg.setFf2((flags & 0x04) != 0);
        msg.setFf3((flags & 0x08) != 0);
        msg.setFf4((flags & 0x10) != 0);
        msg.setFf5((flags & 0x20) != 0);
        msg.setFf6((flags & 0x40) != 0);
        msg.setFf7((flags & 0x80) != 0);
        msg.setMeData(meData);
        return msg;
    }
}
