/*
 * Feeds ZebraRfSniffer hand-built 900 MHz sweeps after choosing the raw algorithm and the band
 * through combobox-style property values. The test checks the rate message sent on linking and
 * finds the contour frames opened during the test. It then paints each frame's panel and compares
 * pixels with colours from a 122-colour jet map. Only the second sweep is expected on the plots,
 * because the first complete sweep after linking is dropped.
 */
package com.cydezo.wice;

import static org.junit.Assert.assertEquals;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.genericIn.DebugMessageInEvent;
import com.cydezo.fsp.hid.genericOut.DebugMessageOutEvent;
import com.cydezo.fsp.jfreespaceAccess.EventRecorder;
import com.cydezo.util.plot.ContourColorMap;
import com.cydezo.util.plot.ContourPlotFrame;

import java.awt.Component;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Sweep assembly of the sniffer, with the algorithm and band given in the combobox form.
 */
public class ZebraRfSnifferTest {

    /**
     * One 900 MHz sweep in this test covers 25 channels.
     */
    private static final int CHANNELS = 25;

    /** One 900 MHz sweep: every channel at -40 but channel 12 at +30, eight readings a message. */
    private static void sweep(ZebraRfSniffer sniffer) {
        // Messages start at channels 0, 8, 16 and 24; the last carries n = min(8, 25 - 24) = 1
        // reading.
        for (int first = 0; first < CHANNELS; first += 8) {
            int n = Math.min(8, CHANNELS - first);
            // Byte 0 is the 0xdd marker, byte 1 the reading count, byte 2 the first channel, bytes
            // 3 to 10 the readings, and byte 11 is set to 8.
            int[] msg = new int[12];
            msg[0] = 0xdd;
            msg[1] = n;
            msg[2] = first;
            for (int i = 0; i < n; i++) {
                // Readings are stored as unsigned bytes: -40 becomes 216, and 30 stays 30.
                msg[3 + i] = ((first + i == 12) ? 30 : -40) & 0xff;
            }
            msg[11] = 8;
            sniffer.push(new DebugMessageInEvent(msg));
        }
    }

    @Test
    public void rawAlgorithmOn900MHzPlotsEachCompleteSweep() throws Exception {
        ZebraRfSniffer sniffer = new ZebraRfSniffer();
        // The selected item comes before "|", followed by the option list with a trailing comma.
        sniffer.propertyChange(new PropertyChangeEvent(this, "algorithm", null, "raw|raw,normal,debug,debug2,"));
        sniffer.propertyChange(new PropertyChangeEvent(this, "freq", null, "900MHz|2.4GHz,900MHz,"));
        List<Frame> before = Arrays.asList(Frame.getFrames());
        EventRecorder out = new EventRecorder();
        sniffer.link(out);
        // Linking makes the sniffer transmit a debug message at once; it must start with 0xdd and
        // 8.
        int[] rate = ((DebugMessageOutEvent)out.next(Event.EventType.DEBUG_MESSAGE_TRANSMIT)).getMessage();
        assertEquals(0xdd, rate[0]);
        assertEquals(8, rate[1]);

        sweep(sniffer); // the first complete sweep after linking is dropped
        sweep(sniffer);

        // The map is rebuilt here so the expected pixel colours can be looked up by index.
        ContourColorMap colors = new ContourColorMap(122);
        colors.generateJet();
        List<Frame> plots = new ArrayList<Frame>();
        for (Frame f : Frame.getFrames()) {
            // Frame.getFrames also returns frames from earlier tests, so only frames absent before
            // linking are counted.
            if (f instanceof ContourPlotFrame && !before.contains(f)) {
                plots.add(f);
            }
        }
        assertEquals(2, plots.size());
        for (Frame f : plots) {
            Component panel = ((ContourPlotFrame)f).getContentPane().getComponent(0);
            BufferedImage img = new BufferedImage(panel.getPreferredSize().width, panel.getPreferredSize().height,
                    BufferedImage.TYPE_INT_RGB);
            panel.paint(img.getGraphics());
            // one column of 25 bins, 8 pixels each, bin 0 at the bottom; readings shifted by +60
            assertEquals(colors.getColor(90).getRGB(), img.getRGB(50, (24 - 12) * 8 + 4));
            assertEquals(colors.getColor(20).getRGB(), img.getRGB(50, (24 - 13) * 8 + 4));
            assertEquals(colors.getColor(20).getRGB(), img.getRGB(50, (24 - 24) * 8 + 4));
        }
        // Unlinking ends the sniffer's link to the recorder.
        sniffer.unlink();
    }
}
