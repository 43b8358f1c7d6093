/*
 * Drives PacketErrorRateTest directly with hand-built events and reads its output through an
 * EventRecorder: the result events it emits and the properties it routes. A loop of two runs is
 * set and started, then for each run the test pushes a data mode response followed by a
 * debug-message result. The first run checks the drop-rate arithmetic and the percentage text. The
 * second checks a frame count above 16 bits and the final Idle status.
 */
package com.cydezo.wice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.genericIn.DataModeControlV2ResponseEvent;
import com.cydezo.fsp.hid.genericIn.DebugMessageInEvent;
import com.cydezo.fsp.jfreespaceAccess.EventRecorder;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDataModeControlV2Response;

import java.beans.PropertyChangeEvent;

import org.junit.Test;

/**
 * Drop-rate arithmetic of the packet error rate test on results in the FSP16x debug-message form.
 */
public class PacketErrorRateTestTest {

    /**
     * The mode value 4 is placed one bit up in modeAndStatus (4 << 1 = 8), with packet select 1.
     */
    private static DataModeControlV2ResponseEvent fullMotionOnMouse() {
        FreespaceMsgInDataModeControlV2Response msg = new FreespaceMsgInDataModeControlV2Response();
        msg.setModeAndStatus(4 << 1);
        msg.setPacketSelect(1);
        return new DataModeControlV2ResponseEvent(msg);
    }

    /** [0, 0xaa, count, ms, sm, (unused), fr] with little-endian 4-byte counters. */
    private static DebugMessageInEvent result(int count, int ms, int sm, int fr) {
        // Twenty-two bytes: byte 0 stays 0, byte 1 is the 0xaa marker, and five 4-byte values fill
        // bytes 2 to 21.
        int[] msg = new int[22];
        msg[1] = 0xaa;
        int[] values = {count, ms, sm, 0, fr};
        for (int v = 0; v < values.length; v++) {
            for (int b = 0; b < 4; b++) {
                // Little-endian: count 1000 (0x3e8) becomes 0xe8, 0x03, 0, 0 at msg[2..5], and fr
                // fills msg[18..21].
                msg[2 + 4 * v + b] = (values[v] >> (8 * b)) & 0xff;
            }
        }
        return new DebugMessageInEvent(msg);
    }

    @Test
    public void ratesOfEachRunOfALoop() throws Exception {
        PacketErrorRateTest per = new PacketErrorRateTest();
        EventRecorder out = new EventRecorder();
        per.link(out);
        // Property values arrive as strings, so the loop count is "2" and not a number.
        per.propertyChange(new PropertyChangeEvent(this, "Loop", null, "2"));
        per.propertyChange(new PropertyChangeEvent(this, "Start", null, "true"));

        per.push(fullMotionOnMouse());
        per.push(result(1000, 10, 10, 5));
        PacketErrorRateTestResult first = out.next(Event.EventType.PACKET_ERROR_RATE_TEST_RESULT);
        // 10 MS errors in 1000 packets give 0.01.
        assertEquals(0.01f, first.getMsPacket(), 1e-6f);
        // SM errors count against two packets per frame
        assertEquals(0.005f, first.getSmPacket(), 1e-6f);
        // The frame rate follows fr: 5 of 1000 gives 0.005 here, and 0x7ae = 1966 of 65536 gives
        // about 0.0300 in the second run.
        assertEquals(0.005f, first.getSmFrame(), 1e-6f);
        assertTrue(first.isSuccessful());
        // Rates are routed as percentages with six decimals: 0.01 becomes "1.000000%".
        assertEquals("1.000000%", out.property("MS Drop"));
        assertEquals("0.500000%", out.property("SM Drop"));
        assertEquals("0.500000%", out.property("FR Drop"));

        // the loop restarts by itself; the second run loses 3% of the frames
        per.push(fullMotionOnMouse());
        // 0x10000 needs the third byte of the counter, so this run checks that the count is
        // decoded beyond 16 bits.
        per.push(result(0x10000, 0, 0, 0x7ae));
        PacketErrorRateTestResult second = out.next(Event.EventType.PACKET_ERROR_RATE_TEST_RESULT);
        // A delta of 0 requires the exact count, 65536.
        assertEquals(65536f, second.getFrameCount(), 0f);
        assertEquals(0.03f, second.getSmFrame(), 1e-4f);
        // With 3% of the frames lost, this run is not successful, while the first run was.
        assertFalse(second.isSuccessful());
        // After the second of the two runs, the loop ends and the status returns to Idle.
        assertEquals("Idle", out.property("Status"));
        per.unlink();
    }
}
