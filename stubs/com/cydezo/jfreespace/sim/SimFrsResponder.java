/*
 * Stand-in for the device library (com.cydezo.jfreespace): the flash record store (FRS) of a
 * simulated device, answering FRS read and write requests of both message generations.
 */
package com.cydezo.jfreespace.sim;

import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSDongleReadResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSDongleWriteResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSEFlashReadResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSEFlashWriteResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSLoopReadResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSLoopWriteResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSReadResponse;
import com.cydezo.jfreespace.inreport.FreespaceMsgInFRSWriteResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSDongleReadRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSDongleWriteData;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSDongleWriteRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSEFlashReadRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSEFlashWriteData;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSEFlashWriteRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSLoopReadRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSLoopWriteData;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSLoopWriteRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSReadRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSWriteData;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutFRSWriteRequest;
import com.cydezo.jfreespace.outreport.HidOutMsg;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the records of each destination (1 dongle, 4 handheld; the external flash messages go to
 * the handheld) by record type and answers the FRS requests the way the device does: a read
 * streams the record in chunks with a running word offset, a write is announced with its length
 * and then sent word by word, each word acknowledged; length 0 clears a record.
 * <p>
 * Settings (below the device name): {@code dest<N>.frs.types} lists the record types the
 * destination holds (all types when not set); {@code dest<N>.frs.<type>} gives the words a record
 * holds when the device starts (types are numbers such as 0x4B4B).
 */
public class SimFrsResponder implements SimResponder {

    /** Read statuses on the wire. */
    static final int READ_NO_ERR = 0;
    static final int READ_UNRECOGNIZED_TYPE = 1;
    static final int READ_COMPLETE = 3;
    static final int READ_OFFSET_OUT_OF_RANGE = 4;
    static final int READ_RECORD_EMPTY = 5;

    /** Write statuses on the wire. */
    static final int WRITE_WORD_RECEIVED = 0;
    static final int WRITE_UNRECOGNIZED_TYPE = 1;
    static final int WRITE_COMPLETE = 3;
    static final int WRITE_READY = 4;
    static final int WRITE_UNEXPECTED_DATA = 6;
    static final int WRITE_RECORD_VALID = 8;

    /** Words per read response. */
    static final int CHUNK_WORDS = 12;
    /** Record type of the external flash image, kept also as bytes for the DFU loader. */
    static final int EXTERNAL_IMAGE_TYPE = 0xA1A1;

    private static final String RECORDS_KEY = "frs.records";
    private static final String TYPES_KEY = "frs.types";
    private static final String WRITE_KEY = "frs.write";

    /** Message generations: FSP2xx with a destination field, FSP16x loop, dongle, eflash. */
    private enum Gen { V2, LOOP, DONGLE, EFLASH }

    /** A write in progress: type and length come with the request, the words follow. */
    private static final class PendingWrite {
        private final int type_;
        private final int[] words_;
        private final boolean[] received_;
        private int count_ = 0;

        private PendingWrite(int type, int length) {
            type_ = type;
            words_ = new int[length];
            received_ = new boolean[length];
        }
    }

    @Override
    public boolean respond(SimDevice device, HidOutMsg msg) {
        if (msg instanceof FreespaceMsgOutFRSReadRequest) {
            FreespaceMsgOutFRSReadRequest m = (FreespaceMsgOutFRSReadRequest) msg;
            read(device, Gen.V2, dest(msg.getDest()), m.getFRStype(), m.getReadOffset());
        } else if (msg instanceof FreespaceMsgOutFRSLoopReadRequest) {
            FreespaceMsgOutFRSLoopReadRequest m = (FreespaceMsgOutFRSLoopReadRequest) msg;
            read(device, Gen.LOOP, SimDevice.DEST_HANDHELD, m.getFRStype(), m.getWordOffset());
        } else if (msg instanceof FreespaceMsgOutFRSDongleReadRequest) {
            FreespaceMsgOutFRSDongleReadRequest m = (FreespaceMsgOutFRSDongleReadRequest) msg;
            read(device, Gen.DONGLE, SimDevice.DEST_DONGLE, m.getFRStype(), m.getWordOffset());
        } else if (msg instanceof FreespaceMsgOutFRSEFlashReadRequest) {
            FreespaceMsgOutFRSEFlashReadRequest m = (FreespaceMsgOutFRSEFlashReadRequest) msg;
            read(device, Gen.EFLASH, SimDevice.DEST_HANDHELD, m.getFRStype(), m.getWordOffset());
        } else if (msg instanceof FreespaceMsgOutFRSWriteRequest) {
            FreespaceMsgOutFRSWriteRequest m = (FreespaceMsgOutFRSWriteRequest) msg;
            writeRequest(device, Gen.V2, dest(msg.getDest()), m.getFRStype(), m.getLength());
        } else if (msg instanceof FreespaceMsgOutFRSLoopWriteRequest) {
            FreespaceMsgOutFRSLoopWriteRequest m = (FreespaceMsgOutFRSLoopWriteRequest) msg;
            writeRequest(device, Gen.LOOP, SimDevice.DEST_HANDHELD, m.getFRStype(), m.getLength());
        } else if (msg instanceof FreespaceMsgOutFRSDongleWriteRequest) {
            FreespaceMsgOutFRSDongleWriteRequest m = (FreespaceMsgOutFRSDongleWriteRequest) msg;
            writeRequest(device, Gen.DONGLE, SimDevice.DEST_DONGLE, m.getFRStype(), m.getLength());
        } else if (msg instanceof FreespaceMsgOutFRSEFlashWriteRequest) {
            FreespaceMsgOutFRSEFlashWriteRequest m = (FreespaceMsgOutFRSEFlashWriteRequest) msg;
            writeRequest(device, Gen.EFLASH, SimDevice.DEST_HANDHELD, m.getFRStype(), m.getLength());
        } else if (msg instanceof FreespaceMsgOutFRSWriteData) {
            FreespaceMsgOutFRSWriteData m = (FreespaceMsgOutFRSWriteData) msg;
            writeData(device, Gen.V2, dest(msg.getDest()), m.getWordOffset(), m.getData());
        } else if (msg instanceof FreespaceMsgOutFRSLoopWriteData) {
            FreespaceMsgOutFRSLoopWriteData m = (FreespaceMsgOutFRSLoopWriteData) msg;
            writeData(device, Gen.LOOP, SimDevice.DEST_HANDHELD, m.getWordOffset(), m.getData());
        } else if (msg instanceof FreespaceMsgOutFRSDongleWriteData) {
            FreespaceMsgOutFRSDongleWriteData m = (FreespaceMsgOutFRSDongleWriteData) msg;
            writeData(device, Gen.DONGLE, SimDevice.DEST_DONGLE, m.getWordOffset(), m.getData());
        } else if (msg instanceof FreespaceMsgOutFRSEFlashWriteData) {
            FreespaceMsgOutFRSEFlashWriteData m = (FreespaceMsgOutFRSEFlashWriteData) msg;
            writeData(device, Gen.EFLASH, SimDevice.DEST_HANDHELD, m.getWordOffset(), m.getData());
        } else {
            return false;
        }
        return true;
    }

    private static int dest(int dest) {
        return (dest == SimDevice.DEST_DONGLE) ? SimDevice.DEST_DONGLE : SimDevice.DEST_HANDHELD;
    }

    // ---------------------------------------------------------------- read

    private static void read(SimDevice device, Gen gen, int dest, int type, int offset) {
        if (!holds(device, dest, type)) {
            device.reply(readResponse(gen, dest, type, READ_UNRECOGNIZED_TYPE, offset, new int[0]));
            return;
        }
        int[] record = records(device, dest).get(type);
        if (record == null || record.length == 0) {
            device.reply(readResponse(gen, dest, type, READ_RECORD_EMPTY, offset, new int[0]));
            return;
        }
        if (offset < 0 || offset >= record.length) {
            device.reply(readResponse(gen, dest, type, READ_OFFSET_OUT_OF_RANGE, offset, new int[0]));
            return;
        }
        // The chunks are queued back to back on the device thread, so they arrive in order and
        // well inside the host's timeout.
        for (int at = offset; at < record.length; at += CHUNK_WORDS) {
            int end = Math.min(at + CHUNK_WORDS, record.length);
            int status = (end == record.length) ? READ_COMPLETE : READ_NO_ERR;
            device.reply(readResponse(gen, dest, type, status, at, Arrays.copyOfRange(record, at, end)));
        }
    }

    private static HidInMsg readResponse(Gen gen, int dest, int type, int status, int offset, int[] data) {
        switch (gen) {
        case LOOP: {
            FreespaceMsgInFRSLoopReadResponse r = new FreespaceMsgInFRSLoopReadResponse();
            r.setFRStype(type);
            r.setStatus(status);
            r.setWordOffset(offset);
            r.setDataLength(data.length);
            r.setData(data);
            return withDest(r, dest);
        }
        case DONGLE: {
            FreespaceMsgInFRSDongleReadResponse r = new FreespaceMsgInFRSDongleReadResponse();
            r.setFRStype(type);
            r.setStatus(status);
            r.setWordOffset(offset);
            r.setDataLength(data.length);
            r.setData(data);
            return withDest(r, dest);
        }
        case EFLASH: {
            FreespaceMsgInFRSEFlashReadResponse r = new FreespaceMsgInFRSEFlashReadResponse();
            r.setFRStype(type);
            r.setStatus(status);
            r.setWordOffset(offset);
            r.setDataLength(data.length);
            r.setData(data);
            return withDest(r, dest);
        }
        default: {
            FreespaceMsgInFRSReadResponse r = new FreespaceMsgInFRSReadResponse();
            r.setFRStype(type);
            r.setStatus(status);
            r.setWordOffset(offset);
            r.setDataLength(data.length);
            r.setData(data);
            r.setSrc(dest);
            return withDest(r, dest);
        }
        }
    }

    // ---------------------------------------------------------------- write

    private static void writeRequest(SimDevice device, Gen gen, int dest, int type, int length) {
        Map<String, Object> state = device.getDestination(dest).getState();
        state.remove(WRITE_KEY);
        if (!holds(device, dest, type)) {
            device.reply(writeResponse(gen, dest, WRITE_UNRECOGNIZED_TYPE, 0));
            return;
        }
        device.reply(writeResponse(gen, dest, WRITE_READY, 0));
        if (length <= 0) {
            store(device, dest, type, new int[0]);
            device.reply(writeResponse(gen, dest, WRITE_COMPLETE, 0));
            return;
        }
        state.put(WRITE_KEY, new PendingWrite(type, length));
    }

    private static void writeData(SimDevice device, Gen gen, int dest, int offset, int word) {
        Map<String, Object> state = device.getDestination(dest).getState();
        Object o = state.get(WRITE_KEY);
        if (!(o instanceof PendingWrite) || offset < 0 || offset >= ((PendingWrite) o).words_.length) {
            device.reply(writeResponse(gen, dest, WRITE_UNEXPECTED_DATA, offset));
            return;
        }
        PendingWrite w = (PendingWrite) o;
        w.words_[offset] = word;
        if (!w.received_[offset]) {
            w.received_[offset] = true;
            w.count_++;
        }
        // A resent word is acknowledged again with its own offset.
        device.reply(writeResponse(gen, dest, WRITE_WORD_RECEIVED, offset));
        if (w.count_ == w.words_.length) {
            state.remove(WRITE_KEY);
            store(device, dest, w.type_, w.words_);
            device.reply(writeResponse(gen, dest, WRITE_RECORD_VALID, offset));
            device.reply(writeResponse(gen, dest, WRITE_COMPLETE, offset));
        }
    }

    private static HidInMsg writeResponse(Gen gen, int dest, int status, int offset) {
        switch (gen) {
        case LOOP: {
            FreespaceMsgInFRSLoopWriteResponse r = new FreespaceMsgInFRSLoopWriteResponse();
            r.setStatus(status);
            r.setWordOffset(offset);
            return withDest(r, dest);
        }
        case DONGLE: {
            FreespaceMsgInFRSDongleWriteResponse r = new FreespaceMsgInFRSDongleWriteResponse();
            r.setStatus(status);
            r.setWordOffset(offset);
            return withDest(r, dest);
        }
        case EFLASH: {
            FreespaceMsgInFRSEFlashWriteResponse r = new FreespaceMsgInFRSEFlashWriteResponse();
            r.setStatus(status);
            r.setWordOffset(offset);
            return withDest(r, dest);
        }
        default: {
            FreespaceMsgInFRSWriteResponse r = new FreespaceMsgInFRSWriteResponse();
            r.setStatus(status);
            r.setWordOffset(offset);
            r.setSrc(dest);
            return withDest(r, dest);
        }
        }
    }

    private static HidInMsg withDest(HidInMsg r, int dest) {
        r.setDest(dest);
        return r;
    }

    // ---------------------------------------------------------------- store

    /**
     * Stores a record; an external flash image is also kept as bytes (low byte of each word
     * first) where the DFU loader looks for it.
     */
    private static void store(SimDevice device, int dest, int type, int[] words) {
        records(device, dest).put(type, words.clone());
        if (type == EXTERNAL_IMAGE_TYPE && dest == SimDevice.DEST_HANDHELD) {
            Map<String, Object> state = device.getDestination(dest).getState();
            if (words.length == 0) {
                state.remove(SimDfuResponder.EXTERNAL_IMAGE_KEY);
            } else {
                byte[] image = new byte[words.length * 4];
                for (int i = 0; i < image.length; i++) {
                    image[i] = (byte) (words[i / 4] >>> (8 * (i % 4)));
                }
                state.put(SimDfuResponder.EXTERNAL_IMAGE_KEY, image);
            }
        }
    }

    /** @return true if the destination holds records of this type */
    private static boolean holds(SimDevice device, int dest, int type) {
        String list = device.getSetting("dest" + dest + "." + TYPES_KEY, null);
        if (list == null) {
            return true;
        }
        Set<Long> types = new HashSet<Long>();
        for (String s : SimSettings.split(list)) {
            types.add(SimSettings.parseNumber(s, -1));
        }
        return types.contains((long) type);
    }

    /**
     * The records of a destination, filled from the settings the first time they are needed.
     */
    @SuppressWarnings("unchecked")
    private static Map<Integer, int[]> records(SimDevice device, int dest) {
        Map<String, Object> state = device.getDestination(dest).getState();
        Object o = state.get(RECORDS_KEY);
        if (o != null) {
            return (Map<Integer, int[]>) o;
        }
        Map<Integer, int[]> records = new ConcurrentHashMap<Integer, int[]>();
        String list = device.getSetting("dest" + dest + "." + TYPES_KEY, "");
        for (String s : SimSettings.split(list)) {
            int type = (int) SimSettings.parseNumber(s, -1);
            String value = device.getSetting("dest" + dest + ".frs." + s, null);
            if (value != null) {
                records.put(type, words(value));
            }
        }
        state.put(RECORDS_KEY, records);
        return records;
    }

    private static int[] words(String value) {
        java.util.List<String> items = SimSettings.split(value);
        int[] w = new int[items.size()];
        for (int i = 0; i < w.length; i++) {
            w[i] = (int) SimSettings.parseNumber(items.get(i), 0);
        }
        return w;
    }
}
