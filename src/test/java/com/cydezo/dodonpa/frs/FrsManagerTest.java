/*
 * Tests FrsManager at the event level: reading in chunks, writing, reading back and clearing on
 * the first simulated device, the dongle path of the second, the timeout without a device, and
 * busy handling. Most tests put the manager, the tick supplier and a recorder of manager responses
 * on one channel. They talk to the manager through send(), which returns the first response that
 * is not a progress report. The busy test drives a manager that is not on the channel by pushing
 * events directly.
 */
package com.cydezo.dodonpa.frs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.SystemTickSupplier;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.EventChannel;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.fsp.hid.genericIn.frs.FrsReadResponseEvent;
import com.cydezo.fsp.jfreespaceAccess.EventRecorder;

import java.beans.PropertyChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The FRS service: FrsManager with the tick supplier and the simulated device on one channel.
 */
public class FrsManagerTest {

    private EventChannel channel_;
    private EventRecorder rec_;
    private EventRecorder.Sender sender_;

    @Before
    public void channel() {
        channel_ = new EventChannel();
        rec_ = new EventRecorder(Event.EventType.FRS_MANAGER_RSP, Event.EventType.CONNECTION_STATUS);
        channel_.subscribeObject(rec_);
        FrsManager manager = new FrsManager();
        manager.propertyChange(new PropertyChangeEvent(this, "WriteLossTolerant", null, "true"));
        channel_.subscribeObject(manager);
        channel_.subscribeObject(new SystemTickSupplier());
        sender_ = EventRecorder.sender(channel_);
    }

    @After
    public void close() {
        channel_.finalizeChannel();
    }

    /**
     * Marks the command as coming from the FRS manager UI, sends it and skips progress responses.
     * A caller that needs the progress count sends directly instead.
     */
    private FrsManagerResponseEvent send(FrsManagerCommandEvent cmd) throws InterruptedException {
        cmd.setSource(FrsManagerCommandSource.FRS_MANAGER_UI);
        sender_.send(cmd);
        while (true) {
            FrsManagerResponseEvent rsp = rec_.next(Event.EventType.FRS_MANAGER_RSP);
            if (!rsp.isProgressAction()) {
                return rsp;
            }
        }
    }

    /**
     * A command with a target and a record type but no record is a read.
     */
    private FrsManagerResponseEvent read(FrsTargetDevice target, FrsRecordType type) throws InterruptedException {
        return send(new FrsManagerCommandEvent(target, type));
    }

    /** FSP2xx device: a 65-word record comes in chunks; a written record reads back; clear. */
    @Test
    public void readsInChunksWritesReadsBackAndClears() throws Exception {
        EventRecorder.supplier(channel_, "handle=SimDevice-1");
        rec_.connected();
        rec_.clear();
        // Sent directly so that progress responses can be counted: the 65-word SCD_ACTIVE read
        // arrives after five progress reports.
        sender_.send(new FrsManagerCommandEvent(FrsTargetDevice.LOOP, FrsRecordType.SCD_ACTIVE));
        int progress = 0;
        FrsManagerResponseEvent rsp;
        while ((rsp = rec_.next(Event.EventType.FRS_MANAGER_RSP)).isProgressAction()) {
            progress++;
        }
        assertEquals(FrsResponseStatus.SUCCESS, rsp.getStatus());
        assertEquals(65, rsp.getRecord().getLength());
        assertEquals(5, progress);
        // Summed as ints, with any overflow wrapping around. The record's words must total zero.
        int sum = 0;
        for (int w : rsp.getRecord().getDataInt()) {
            sum += w;
        }
        assertEquals("calibration checksum", 0, sum);

        // A record built with words is written and must read back unchanged, negative word
        // included. A record of the same type built without words clears it, and the read after
        // that reports READ_RECORD_EMPTY.
        int[] words = {0xCAFE, 17, 0x1234ABCD, -1, 5};
        assertEquals(FrsResponseStatus.SUCCESS,
                send(new FrsManagerCommandEvent(FrsTargetDevice.LOOP, new FrsBaseRecord(FrsRecordType.MISCELLANEOUS, words))).getStatus());
        assertArrayEquals(words, read(FrsTargetDevice.LOOP, FrsRecordType.MISCELLANEOUS).getRecord().getDataInt());
        assertEquals(FrsResponseStatus.SUCCESS,
                send(new FrsManagerCommandEvent(FrsTargetDevice.LOOP, new FrsBaseRecord(FrsRecordType.MISCELLANEOUS))).getStatus());
        assertEquals(FrsResponseStatus.READ_RECORD_EMPTY, read(FrsTargetDevice.LOOP, FrsRecordType.MISCELLANEOUS).getStatus());
        // USB_PID is reported as unrecognised when read from the loop device here.
        assertEquals(FrsResponseStatus.UNRECOGNIZED_FRS_TYPE, read(FrsTargetDevice.LOOP, FrsRecordType.USB_PID).getStatus());
    }

    /** FSP16x device: the dongle messages write and read a record of the dongle only. */
    @Test
    public void dongleMessagesOfTheOlderGeneration() throws Exception {
        // On the second simulated device, a record written to the dongle is read back from the
        // dongle, while the loop device still reports that record as empty.
        EventRecorder.supplier(channel_, "handle=SimDevice-2");
        rec_.connected();
        rec_.clear();
        int[] words = {0x11, 0x22, 0x33};
        assertEquals(FrsResponseStatus.SUCCESS,
                send(new FrsManagerCommandEvent(FrsTargetDevice.DONGLE, new FrsBaseRecord(FrsRecordType.MISCELLANEOUS, words))).getStatus());
        assertArrayEquals(words, read(FrsTargetDevice.DONGLE, FrsRecordType.MISCELLANEOUS).getRecord().getDataInt());
        assertEquals(FrsResponseStatus.READ_RECORD_EMPTY, read(FrsTargetDevice.LOOP, FrsRecordType.MISCELLANEOUS).getStatus());
        assertEquals(FrsResponseStatus.SUCCESS,
                send(new FrsManagerCommandEvent(FrsTargetDevice.DONGLE, new FrsBaseRecord(FrsRecordType.MISCELLANEOUS))).getStatus());
    }

    @Test
    public void timesOutWithoutDevice() throws Exception {
        // No device supplier is on the channel, so the manager answers with MANAGER_TIMEOUT after
        // more than 500 ms and keeps the source that send() set.
        long start = System.currentTimeMillis();
        FrsManagerResponseEvent rsp = read(FrsTargetDevice.LOOP, FrsRecordType.DCD);
        assertEquals(FrsResponseStatus.MANAGER_TIMEOUT, rsp.getStatus());
        assertEquals(FrsManagerCommandSource.FRS_MANAGER_UI, rsp.getSource());
        assertTrue(System.currentTimeMillis() - start > 500);
    }

    /** A rejected second command gets its own busy reply; the running read keeps its client. */
    @Test
    public void busyReplyLeavesTheRunningOperationsSource() throws Exception {
        // This manager is never subscribed. link() sends its output to the recorder and push()
        // feeds it events by hand, so no device answers and the test supplies the read response
        // itself.
        FrsManager manager = new FrsManager();
        EventRecorder out = new EventRecorder(Event.EventType.FRS_MANAGER_RSP);
        manager.link(out);
        FrsManagerCommandEvent first = new FrsManagerCommandEvent(FrsTargetDevice.LOOP, FrsRecordType.DCD);
        first.setSource(FrsManagerCommandSource.FRS_CONFIGURATOR);
        manager.push(first);
        FrsManagerCommandEvent second = new FrsManagerCommandEvent(FrsTargetDevice.LOOP, FrsRecordType.DCD);
        second.setSource(FrsManagerCommandSource.WiCE_PAIR_CONTROL);
        // The second command arrives while the first read is still running, and gets MANAGER_BUSY
        // addressed to its own source.
        manager.push(second);
        FrsManagerResponseEvent busy = out.next(Event.EventType.FRS_MANAGER_RSP);
        assertEquals(FrsResponseStatus.MANAGER_BUSY, busy.getStatus());
        assertEquals(FrsManagerCommandSource.WiCE_PAIR_CONTROL, busy.getSource());
        // A read-complete response for DCD on the loop device ends the first read, and the result
        // goes back to the configurator that started it.
        manager.push(new FrsReadResponseEvent(0, (byte) 1, new byte[] {1, 0, 0, 0}, FrsRecordType.DCD.toInt(),
                FrsReadResponseStatus.READ_COMPLETE, FrsTargetDevice.LOOP));
        FrsManagerResponseEvent done = out.next(Event.EventType.FRS_MANAGER_RSP);
        assertEquals(FrsResponseStatus.SUCCESS, done.getStatus());
        assertEquals(FrsManagerCommandSource.FRS_CONFIGURATOR, done.getSource());
    }
}
