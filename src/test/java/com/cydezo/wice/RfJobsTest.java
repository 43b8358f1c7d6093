/*
 * Starts the whole program once for the class through Driver with the "RF" configuration and no
 * prompt. An EventRecorder subscribed to the event channel collects routed property changes and
 * connection status. Each test enables one job by routing "__enable__" as true to its name, drives
 * it with routed properties, and polls the recorded properties or the open frames until the
 * expected values appear or a deadline passes. Most tests then disable the job again. The recorder
 * is cleared before every test, and the manager is closed once after all of them.
 */
package com.cydezo.wice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.Driver;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.jfreespaceAccess.EventRecorder;
import com.cydezo.util.plot.ContourPlotFrame;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The five RF jobs from the program's start: the "RF" configuration with the simulated device.
 */
public class RfJobsTest {

    /**
     * These are static because the program is started only once and shared by every test.
     */
    private static EventChannelManager mgr_;
    private static EventRecorder rec_;

    @BeforeClass
    public static void start() throws Exception {
        mgr_ = new Driver().exec(new String[] {"driver.config.prompt=false", "driver.config.name=RF"});
        rec_ = new EventRecorder(Event.EventType.PROPERTY_CHANGE_ROUTABLE, Event.EventType.CONNECTION_STATUS);
        mgr_.getEventChannel().subscribeObject(rec_);
        rec_.connected();
    }

    @AfterClass
    public static void stop() {
        mgr_.close(false);
    }

    @Before
    public void clear() {
        // Without this, a property value left by an earlier test could satisfy an await at once.
        rec_.clear();
    }

    private void route(String target, String name, String value) {
        // The test object is the event source; target names the job that should receive the
        // property.
        mgr_.route(new PropertyChangeRoutable(this, name, null, value, target));
    }

    /** Waits up to 5 s for a routed property to take the value. */
    private static void await(String name, String value) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The loop spins without sleeping until the recorded value matches. Once the 5 s deadline
        // passes, the assertion fails with a message naming the property and value.
        while (!rec_.property(name).equals(value)) {
            assertTrue("no " + name + " = " + value, System.currentTimeMillis() < end);
        }
    }

    @Test
    public void complianceMonitorFollowsTheLinkAndLatchesABadReading() throws Exception {
        route("Link Compliance", "__enable__", "true");
        await("ComplianceStatus", "good");
        // RfDisable makes the history bad. After RfEnable brings the status back to good, the
        // history stays bad until ClearHistory.
        route("Link Compliance", "RfDisable", "true");
        await("ComplianceHistory", "bad");
        route("Link Compliance", "RfEnable", "true");
        await("ComplianceStatus", "good");
        route("Link Compliance", "ClearHistory", "true");
        await("ComplianceHistory", "good");
        route("Link Compliance", "__enable__", "false");
    }

    @Test
    public void packetErrorRateTestReportsTheDropRates() throws Exception {
        route("Packet Error Rate", "__enable__", "true");
        route("Packet Error Rate", "Start", "true");
        await("Status", "Running Packet Error Rate Test #1");
        // Each drop rate must be digits, a point, exactly six decimals and a percent sign.
        assertTrue(rec_.property("MS Drop").matches("\\d+\\.\\d{6}%"));
        assertTrue(rec_.property("SM Drop").matches("\\d+\\.\\d{6}%"));
        assertTrue(rec_.property("FR Drop").matches("\\d+\\.\\d{6}%"));
        // Waiting for Idle lets the run finish before the job is disabled.
        await("Status", "Idle");
        route("Packet Error Rate", "__enable__", "false");
    }

    @Test
    public void pairingAndClearingThePartnerNetworkId() throws Exception {
        route("Pairing", "__enable__", "true");
        route("Pairing", "Send Pair Request - Dongle", "true");
        // The two awaits run in order, so PAIRING must be seen before SUCCEEDED.
        await("Pairing Response", "PAIRING");
        await("Pairing Response", "SUCCEEDED");
        route("Pairing", "Clear Partner Network ID - Handheld", "true");
        await("FRS Response", "Clearing Partner NetID...");
        await("FRS Response", "Successfully cleared partner network ID.");
        route("Pairing", "__enable__", "false");
    }

    /**
     * Disposed frames fail isDisplayable, so a closed window drops out of the list even though
     * Frame.getFrames still returns it.
     */
    private static List<Frame> shown(Class<?> type, String title) {
        List<Frame> out = new ArrayList<Frame>();
        for (Frame f : Frame.getFrames()) {
            if (type.isInstance(f) && f.isDisplayable() && f.getTitle().equals(title)) {
                out.add(f);
            }
        }
        return out;
    }

    private static BufferedImage paint(Component c) {
        // Painting offscreen at the preferred size keeps pixel positions independent of the
        // window's actual size.
        BufferedImage img = new BufferedImage(c.getPreferredSize().width, c.getPreferredSize().height,
                BufferedImage.TYPE_INT_RGB);
        c.paint(img.getGraphics());
        return img;
    }

    @Test
    public void snifferPlotsTheSweepsAndClosingItsWindowDisablesIt() throws Exception {
        route("RF Spectrum Sniffer", "__enable__", "true");
        long end = System.currentTimeMillis() + 5000;
        // The sniffer opens two ContourFrame windows; this polls every 50 ms until both are up,
        // for at most 5 s.
        while (shown(ContourPlotFrame.class, "ContourFrame").size() < 2) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // The pause gives the running sniffer time to plot sweeps before the panels are painted.
        Thread.sleep(1000);
        for (Frame f : shown(ContourPlotFrame.class, "ContourFrame")) {
            BufferedImage img = paint(((ContourPlotFrame)f).getContentPane().getComponent(0));
            // first column: a channel of the simulated signal (60-62) stands out from the noise (50)
            int signal = img.getRGB(50, (81 - 61) * 8 + 4);
            int noise = img.getRGB(50, (81 - 50) * 8 + 4);
            // A white noise pixel would mean nothing was plotted there.
            assertNotEquals(0xffffffff, noise);
            assertNotEquals(noise, signal);
        }
        // A reference is kept because shown stops listing the frame once it is disposed.
        Frame first = shown(ContourPlotFrame.class, "ContourFrame").get(0);
        for (Frame f : shown(ContourPlotFrame.class, "ContourFrame")) {
            // WINDOW_CLOSING is the event a user's close click would send.
            f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
        }
        end = System.currentTimeMillis() + 3000;
        while (first.isDisplayable()) {
            assertTrue("the sniffer did not disable itself", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertEquals(0, shown(ContourPlotFrame.class, "ContourFrame").size());
    }

    @Test
    public void topoViewShiftsItsBandsOnEachPropertyChange() throws Exception {
        route("Topo Test", "__enable__", "true");
        long end = System.currentTimeMillis() + 3000;
        // This polls for at most 3 s until a displayable JFrame titled "Topo Test" exists.
        while (shown(javax.swing.JFrame.class, "Topo Test").isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        javax.swing.JFrame frame = (javax.swing.JFrame)shown(javax.swing.JFrame.class, "Topo Test").get(0);
        Component topo = frame.getContentPane().getComponent(0);
        // After one shift, the colour now at y = 2 is expected to appear at y = 0.
        int secondRow = paint(topo).getRGB(0, 2);
        route("Topo Test", "shift", "true");
        end = System.currentTimeMillis() + 3000;
        // The component is repainted on every poll, so the loop sees the shift as soon as the view
        // applies it.
        while (paint(topo).getRGB(0, 0) != secondRow) {
            assertTrue("bands did not shift", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        end = System.currentTimeMillis() + 3000;
        while (frame.isDisplayable()) {
            assertTrue("the topo view did not disable itself", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // After closing, the frame must also be hidden, not only disposed.
        assertFalse(frame.isVisible());
    }
}
