/*
 * Builds an outbound HID event carrying one of four loader key commands for a target; the chosen
 * constant is kept so callers can read back which command this event holds.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDfuCommand;

public class DfuCommandEvent extends FspHidEvent {

    private DfuCommand cmd_;

    public static enum DfuCommand {
        /**
         * Each constant's int is sent as the loader key command exactly as written.
         */
        LAUNCH(0xB9E3AA6E),
        UPGRADE(0x461C5592),
        VALIDATE(0xC452801E),
        RESET(0xE4B492C0);
        private final int cmdValue_;

        DfuCommand(int cmdValue) {
            this.cmdValue_ = cmdValue;
        }

        public int getCommandValue() {
            return cmdValue_;
        }
    }

    public DfuCommandEvent(DfuCommand command, HCommTarget target) {
        super(Event.EventType.GENERIC_OUT_DFU_COMMAND);
        final FreespaceMsgOutDfuCommand msg = new FreespaceMsgOutDfuCommand();
        msg.setDest( target.getDest() );
        cmd_ = command;
        msg.setLoaderKeyCommand(cmd_.getCommandValue());
        this.setHidOutMsg(msg);
    }

    public DfuCommand getCmdValue() {
        return cmd_;
    }
}
