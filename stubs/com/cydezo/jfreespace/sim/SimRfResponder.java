/*
 * Stand-in for the device library (com.cydezo.jfreespace): the simulated device's radio. It keeps
 * the link state (RF and TX on/off, fixed channels) and answers link status, packet error rate,
 * pairing and the RF spectrum sniffer from a simulated RF environment.
 */
package com.cydezo.jfreespace.sim;

import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDebugResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInLinkStatus;
import com.cydezo.jfreespace.inreport.FreespaceMsgInPairingResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInPerResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDebugRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDongleRFDisableMessage;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDongleRFEnableMessage;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFrequencyFixRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutLinkQualityRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutPairingMessage;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutPerRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutTxDisableMessage;
import com.cydezo.jfreespace.outreport.HidOutMsg;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Radio of a simulated device. Settings read under the device name:
 * <ul>
 * <li>rf.band: 2.4GHz (82 channels, the default) or 900MHz (25 channels)</li>
 * <li>rf.noiseFloor: noise floor of the readings (default -50)</li>
 * <li>rf.signals: other transmitters, "first-last:level" channel ranges (default
 * "30-40:-30,60-62:-15")</li>
 * <li>rf.homeChannels: the five channels the link hops over when none are fixed (default spread
 * over the band)</li>
 * <li>linkQuality: 0 makes the whole band lossy (as for the basic link status)</li>
 * </ul>
 * A channel loses 0.1% of the packets plus 1% for every unit its level lies above the noise
 * floor. The link is good while RF and TX are on, both ends use the same channels, the band is
 * not lossy and the mean loss of its channels stays under 5%.
 */
public class SimRfResponder implements SimResponder {

    /** First payload word of the sniffer's debug messages. */
    static final int SNIFFER_ID = 0xdd;
    /** First payload word of the packet error rate debug messages (FSP16x). */
    static final int PER_DEBUG_ID = 0;
    /** Second payload word of a packet error rate result sent as a debug message. */
    static final int PER_DONE = 0xaa;
    /** Frames in one unit of the packet error rate duration (at 125 frames per second). */
    static final int FRAMES_PER_UNIT = 256;
    private static final long MS_PER_UNIT = 2048;
    private static final long PAIRING_MS = 500;
    private static final int READINGS_PER_MESSAGE = 8;
    private static final int SNIFFER_PAYLOAD = 12;
    private static final int NO_CHANNEL = 0xff;
    private static final double GOOD_LOSS = 0.05;
    private static final String STATE_KEY = "rf";

    /** Radio state of one device, kept in the dongle's state map (reset when it re-enumerates). */
    static final class RfState {
        final int channels_;
        final int floor_;
        final int[] environment_;
        final int[] home_;
        final boolean lossy_;
        final Random random_;
        boolean rfEnabled_ = true;
        boolean txDisabled_ = false;
        int[] dongleFixed_ = null;
        int[] handheldFixed_ = null;
        int perRun_ = 0;
        int snifferRun_ = 0;
        int hop_ = 0;

        RfState(SimDevice device) {
            channels_ = "900MHz".equals(device.getSetting("rf.band", "2.4GHz")) ? 25 : 82;
            floor_ = (int) SimSettings.parseNumber(device.getSetting("rf.noiseFloor", null), -50);
            environment_ = new int[channels_];
            Arrays.fill(environment_, floor_);
            for (String s : SimSettings.split(device.getSetting("rf.signals", "30-40:-30,60-62:-15"))) {
                String[] rangeLevel = s.split(":");
                String[] range = rangeLevel[0].split("-");
                int first = Integer.parseInt(range[0].trim());
                int last = Integer.parseInt(range[range.length - 1].trim());
                int level = Integer.parseInt(rangeLevel[1].trim());
                for (int c = Math.max(first, 0); c <= last && c < channels_; c++) {
                    environment_[c] = Math.max(environment_[c], level);
                }
            }
            List<String> home = SimSettings.split(device.getSetting("rf.homeChannels", ""));
            home_ = new int[5];
            for (int i = 0; i < home_.length; i++) {
                home_[i] = (i < home.size()) ? (int) SimSettings.parseNumber(home.get(i), 0)
                        : (2 * i + 1) * channels_ / 10;
            }
            lossy_ = SimSettings.parseNumber(device.getSetting("linkQuality", null), 1) == 0;
            random_ = new Random(device.getName().hashCode());
        }

        /** @return the channels the link uses, or null when the two ends do not meet */
        int[] linkChannels() {
            if (dongleFixed_ != null && handheldFixed_ != null && !Arrays.equals(dongleFixed_, handheldFixed_)) {
                return null;
            }
            return (dongleFixed_ != null) ? dongleFixed_ : (handheldFixed_ != null) ? handheldFixed_ : home_;
        }

        /** @return the share of packets lost on a channel */
        double loss(int channel) {
            int level = (channel >= 0 && channel < channels_) ? environment_[channel] : floor_;
            double p = 0.001 + 0.01 * Math.max(0, level - floor_) + (lossy_ ? 0.2 : 0);
            return Math.min(p, 1);
        }

        /** @return true while packets can travel at all */
        boolean linkUp() {
            return rfEnabled_ && !txDisabled_ && linkChannels() != null;
        }

        /** @return the mean loss of the link's channels (1 when the link is down) */
        double meanLoss() {
            return linkUp() ? meanOf(linkChannels(), 1) : 1;
        }

        /** @return the share of frames whose two SM copies are both lost */
        double frameLoss() {
            return linkUp() ? meanOf(linkChannels(), 2) : 1;
        }

        private double meanOf(int[] channels, int power) {
            double sum = 0;
            for (int c : channels) {
                sum += Math.pow(loss(c), power);
            }
            return sum / channels.length;
        }

        boolean good() {
            return linkUp() && meanLoss() < GOOD_LOSS;
        }

        /** One sniffer reading: the environment, the link's current hop and some noise. */
        int reading(int channel) {
            int level = environment_[channel];
            int[] link = linkChannels();
            if (linkUp() && link[hop_ % link.length] == channel) {
                level = Math.max(level, floor_ + 25);
            }
            return Math.max(-128, Math.min(127, level + random_.nextInt(7) - 3));
        }
    }

    @Override
    public boolean respond(SimDevice device, HidOutMsg msg) {
        RfState rf = state(device);
        if (msg instanceof FreespaceMsgOutLinkQualityRequest) {
            FreespaceMsgInLinkStatus r = new FreespaceMsgInLinkStatus();
            r.setStatus(rf.good() ? 1 : 0);
            r.setMode(((FreespaceMsgOutLinkQualityRequest) msg).getEnable());
            r.setResetStatus(0);
            r.setTxDisabled(rf.txDisabled_ ? 1 : 0);
            reply(device, r);
        } else if (msg instanceof FreespaceMsgOutDongleRFDisableMessage) {
            rf.rfEnabled_ = false;
        } else if (msg instanceof FreespaceMsgOutDongleRFEnableMessage) {
            rf.rfEnabled_ = true;
            rf.txDisabled_ = false;
        } else if (msg instanceof FreespaceMsgOutTxDisableMessage) {
            rf.txDisabled_ = true;
        } else if (msg instanceof FreespaceMsgOutFrequencyFixRequest) {
            FreespaceMsgOutFrequencyFixRequest m = (FreespaceMsgOutFrequencyFixRequest) msg;
            int[] fixed = fixed(new int[] {m.getChannel0(), m.getChannel1(), m.getChannel2(), m.getChannel3(),
                m.getChannel4()});
            if (m.getDevice() == 2) {
                rf.handheldFixed_ = fixed;
            } else {
                rf.dongleFixed_ = fixed;
            }
        } else if (msg instanceof FreespaceMsgOutPerRequest) {
            FreespaceMsgOutPerRequest m = (FreespaceMsgOutPerRequest) msg;
            if (m.getOp() == 0) {
                rf.dongleFixed_ = fixed(Arrays.copyOf(m.getPayload(), 5));
            } else {
                startPer(device, rf, (m.getPayload()[0] & 0xff) | ((m.getPayload()[1] & 0xff) << 8));
            }
        } else if (msg instanceof FreespaceMsgOutDebugRequest) {
            FreespaceMsgOutDebugRequest m = (FreespaceMsgOutDebugRequest) msg;
            int[] p = (m.getPayload() != null) ? m.getPayload() : m.getPayloadV2();
            if (p == null || p.length < 2) {
                return false;
            }
            if ((p[0] & 0xff) == SNIFFER_ID) {
                startSniffer(device, rf, p[1] & 0xff);
            } else if (p[0] == PER_DEBUG_ID && p.length >= 6) {
                // [0, 0, duration low, high, ...] runs a test, [0, five channels] fixes them
                if (p[1] == 0) {
                    startPer(device, rf, (p[2] & 0xff) | ((p[3] & 0xff) << 8));
                } else {
                    rf.dongleFixed_ = fixed(Arrays.copyOfRange(p, 1, 6));
                }
            } else {
                return false;
            }
        } else if (msg instanceof FreespaceMsgOutPairingMessage) {
            pair(device, rf);
        } else {
            return false;
        }
        return true;
    }

    /** The device's radio state, made on first use. */
    static RfState state(SimDevice device) {
        java.util.Map<String, Object> map = device.getDestination(SimDevice.DEST_DONGLE).getState();
        RfState rf = (RfState) map.get(STATE_KEY);
        if (rf == null) {
            rf = new RfState(device);
            map.put(STATE_KEY, rf);
        }
        return rf;
    }

    /** Five requested channels, or null when they ask to release the fixed channels (0xff). */
    private static int[] fixed(int[] channels) {
        for (int i = 0; i < channels.length; i++) {
            channels[i] &= 0xff;
            if (channels[i] == NO_CHANNEL) {
                return null;
            }
        }
        return channels;
    }

    private static void reply(SimDevice device, HidInMsg r) {
        r.setDest(SimDevice.DEST_DONGLE);
        device.reply(r);
    }

    /**
     * A duration of 0 stops a running test; otherwise the result comes once the duration (in units
     * of 256 frames) has passed.
     */
    private static void startPer(final SimDevice device, final RfState rf, final int duration) {
        final int run = ++rf.perRun_;
        if (duration == 0) {
            return;
        }
        device.schedule(new Runnable() {
            @Override
            public void run() {
                if (run != rf.perRun_ || state(device) != rf) {
                    return;
                }
                int count = duration * FRAMES_PER_UNIT;
                int ms = (int) Math.round(count * rf.meanLoss());
                int sm = (int) Math.round(2.0 * count * rf.meanLoss());
                int fr = (int) Math.round(count * rf.frameLoss());
                if (device.getHidVer() == DecoderFactory.HID_MESSAGE_VERSION.FSP16x) {
                    int[] p = new int[22];
                    p[0] = PER_DEBUG_ID;
                    p[1] = PER_DONE;
                    putLittleEndian(p, 2, count);
                    putLittleEndian(p, 6, ms);
                    putLittleEndian(p, 10, sm);
                    putLittleEndian(p, 18, fr);
                    FreespaceMsgInDebugResponse r = new FreespaceMsgInDebugResponse();
                    r.setPayload(p);
                    reply(device, r);
                } else {
                    FreespaceMsgInPerResponse r = new FreespaceMsgInPerResponse();
                    r.setCount(count);
                    r.setMsError(ms);
                    r.setSmError(sm);
                    r.setFrError(fr);
                    reply(device, r);
                }
            }
        }, duration * MS_PER_UNIT);
    }

    private static void putLittleEndian(int[] p, int at, int value) {
        for (int i = 0; i < 4; i++) {
            p[at + i] = (value >> (8 * i)) & 0xff;
        }
    }

    /** Pairing starts at once and ends after a while, successfully if the radio can transmit. */
    private static void pair(final SimDevice device, final RfState rf) {
        FreespaceMsgInPairingResponse started = new FreespaceMsgInPairingResponse();
        started.setPairing(true);
        reply(device, started);
        device.schedule(new Runnable() {
            @Override
            public void run() {
                FreespaceMsgInPairingResponse done = new FreespaceMsgInPairingResponse();
                done.setPairing(false);
                done.setSuccess(rf.rfEnabled_ && !rf.txDisabled_ && !rf.lossy_);
                reply(device, done);
            }
        }, PAIRING_MS);
    }

    /**
     * Starts (or restarts at a new rate) the sniffer stream: one message of up to eight readings
     * every rate code milliseconds (8 normal, 0 taken as 1 fast), sweeping the band channel by
     * channel. It runs until the next sniffer request, until the last handle closes or until the
     * device re-enumerates.
     */
    private static void startSniffer(final SimDevice device, final RfState rf, final int rate) {
        final int run = ++rf.snifferRun_;
        final long periodMs = Math.max(rate, 1);
        device.schedule(new Runnable() {
            private int first_ = 0;

            @Override
            public void run() {
                if (run != rf.snifferRun_ || state(device) != rf || !device.isOpen()) {
                    return;
                }
                int n = Math.min(READINGS_PER_MESSAGE, rf.channels_ - first_);
                int[] p = new int[SNIFFER_PAYLOAD];
                p[0] = SNIFFER_ID;
                p[1] = n;
                p[2] = first_;
                for (int i = 0; i < n; i++) {
                    p[3 + i] = rf.reading(first_ + i) & 0xff;
                }
                p[11] = rate;
                FreespaceMsgInDebugResponse r = new FreespaceMsgInDebugResponse();
                if (device.getHidVer() == DecoderFactory.HID_MESSAGE_VERSION.FSP16x) {
                    r.setPayload(p);
                } else {
                    r.setPayloadV2(p);
                }
                reply(device, r);
                first_ += n;
                if (first_ >= rf.channels_) {
                    first_ = 0;
                    rf.hop_++;
                }
                device.schedule(this, periodMs);
            }
        }, periodMs);
    }
}
