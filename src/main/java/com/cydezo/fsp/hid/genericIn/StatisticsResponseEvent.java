/*
 * Turns an incoming statistics response message into an event whose contents depend on the
 * requested statistics type: stack usage with an error bitmask, panic details, or USB buffer
 * overwrite counts. The message constructor reads the type first, then decodes the payload with
 * either the V1 or V2 layout, filling only the one holder object that matches the type, so the
 * other two holder getters return null. The inner classes are read-only holders whose fields are
 * set only by the decoders in this class. getGerrString turns the stack error bitmask into
 * readable flag names.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.fsp.hid.genericOut.StatisticsRequestEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInStatisticsResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

/**
 * Class to hold a StatisticsReponse. A StatisticsResponse is sent to the host
 * when the host requests it using a StatisticsRequest
 */

public final class StatisticsResponseEvent extends FspHidEvent {

	private byte[] hidReport_ = null; /* hid in report */
	private StatisticsRequestEvent.Devices device_ = null;
	/**
	 * Set from the message in the constructor before decoding; it selects which decode branch runs
	 * and so which holder gets filled.
	 */
	private StatisticsRequestEvent.Types type_ = null;

	private StackData stack_ = null;
	private PanicData panic_ = null;
	private UsbOverwriteData usbOverwrite_ = null;

	/** values stored in gerr bitmask **/
	public static final int SCI_TX_UNDERRUN = 0x0001;
	public static final int BMAP_NOMAP = 0x0002;
	public static final int BMAP_SHORT = 0x0004; /* less bytes than expected */
	public static final int LED_NO_CONFIGURATION = 0x0008;
	public static final int LED_BAD_CONFIGURATION = 0x0010;

	public StatisticsResponseEvent() {
		super(Event.EventType.GENERIC_IN_STATISTICS_RESPONSE);
	}

	public StatisticsResponseEvent(HidInMsg msgIn) {
		super(Event.EventType.GENERIC_IN_STATISTICS_RESPONSE);

		setHidInMsg(msgIn);

		FreespaceMsgInStatisticsResponse msg = (FreespaceMsgInStatisticsResponse) msgIn;

		type_ = StatisticsRequestEvent.Types.getEnum(msg.getType());

		// A V1 payload takes precedence: the V2 payload is read only when getPayload() returns
		// null, and when both are null no holder is filled.
		if (msg.getPayload() != null) {
			decodeV1(msg.getPayload());
		} else if (msg.getPayloadV2() != null) {
			decodeV2(msg.getPayloadV2());
		}
	}

	/**
	 * Decodes the V1 layout, where each multi-byte value is little-endian and only the low byte of
	 * each payload entry is used.
	 */
	private void decodeV1(int[] payload) {

		switch (type_) {

		case TYPE_STACK:
			stack_ = new StackData();
			// Example: payload[0] = 0x00 and payload[1] = 0x04 give (0x04 << 8) | 0x00 = 1024.
			stack_.evtStackSize_ = (payload[1] & 0xFF) << 8 | (payload[0] & 0xFF);
			stack_.evtStackFree_ = (payload[3] & 0xFF) << 8 | (payload[2] & 0xFF);
			stack_.algStackSize_ = (payload[5] & 0xFF) << 8 | (payload[4] & 0xFF);
			stack_.algStackFree_ = (payload[7] & 0xFF) << 8 | (payload[6] & 0xFF);
			stack_.mainStackSize_ = (payload[9] & 0xFF) << 8 | (payload[8] & 0xFF);
			stack_.mainStackFree_ = (payload[11] & 0xFF) << 8 | (payload[10] & 0xFF);

			// Entries 12 to 15 form the 32-bit error bitmask, lowest byte first.
			stack_.gerr_ = ((payload[15] & 0xFF) << 24 | (payload[14] & 0xFF) << 16 | (payload[13] & 0xFF) << 8 | (payload[12] & 0xFF));

			// Stored as the raw entry, without masking it to a byte.
			stack_.mhPoolMin_ = payload[16];

			break;
		case TYPE_PANIC:
			// The first three entries are taken in order as module, code and count.
			panic_ = new PanicData(payload[0], payload[1], payload[2]);
			break;

		case TYPE_USB_OVERWRITES:

			// Shifting binds tighter than &, so each term is one byte moved into its place; since
			// the masked bytes never overlap, adding them gives the same value as OR-ing them.
			long mbo = (payload[0] << 0 & 0x000000FF) + (payload[1] << 8 & 0x0000FF00) + (payload[2] << 16 & 0x00FF0000) + (payload[3] << 24 & 0xFF000000);
			long bbo = (payload[4] << 0 & 0x000000FF) + (payload[5] << 8 & 0x0000FF00) + (payload[6] << 16 & 0x00FF0000) + (payload[7] << 24 & 0xFF000000);
			long ubo = (payload[8] << 0 & 0x000000FF) + (payload[9] << 8 & 0x0000FF00) + (payload[10] << 16 & 0x00FF0000) + (payload[11] << 24 & 0xFF000000);

			usbOverwrite_ = new UsbOverwriteData(mbo, bbo, ubo);

			break;
		}
	}

	/**
	 * Decodes the V2 layout, which carries no alg stack fields, so those stay 0; the main stack
	 * follows the event stack at entries 4 to 7, the pool minimum sits at entry 8 and the error
	 * bitmask at entries 10 to 13.
	 */
	private void decodeV2(int[] payload) {
		switch (type_) {

		case TYPE_STACK:
			stack_ = new StackData();
			stack_.evtStackSize_ = (payload[1] & 0xFF) << 8 | (payload[0] & 0xFF);
			stack_.evtStackFree_ = (payload[3] & 0xFF) << 8 | (payload[2] & 0xFF);

			stack_.mainStackSize_ = (payload[5] & 0xFF) << 8 | (payload[4] & 0xFF);
			stack_.mainStackFree_ = (payload[7] & 0xFF) << 8 | (payload[6] & 0xFF);

			stack_.gerr_ = ((payload[13] & 0xFF) << 24 | (payload[12] & 0xFF) << 16 | (payload[11] & 0xFF) << 8 | (payload[10] & 0xFF));

			stack_.mhPoolMin_ = payload[8];
			break;
		case TYPE_PANIC:
			panic_ = new PanicData(payload[0], payload[1], payload[2]);
			break;

		case TYPE_USB_OVERWRITES:
			// In V2 the three 32-bit counts start at entry 2 instead of 0, so they sit at entries
			// 2, 6 and 10.
			long mbo = (payload[2] << 0 & 0x000000FF) + (payload[3] << 8 & 0x0000FF00) + (payload[4] << 16 & 0x00FF0000) + (payload[5] << 24 & 0xFF000000);
			long bbo = (payload[6] << 0 & 0x000000FF) + (payload[7] << 8 & 0x0000FF00) + (payload[8] << 16 & 0x00FF0000) + (payload[9] << 24 & 0xFF000000);
			long ubo = (payload[10] << 0 & 0x000000FF) + (payload[11] << 8 & 0x0000FF00) + (payload[12] << 16 & 0x00FF0000) + (payload[13] << 24 & 0xFF000000);

			usbOverwrite_ = new UsbOverwriteData(mbo, bbo, ubo);

			break;
		}

	}

	@Override
	public String toString() {
		// Dumps hidReport_ as hex bytes from index 2 onward, separated by commas; when hidReport_
		// is null only the prefix is returned.
		StringBuffer buf = new StringBuffer();

		buf.append("StatisticsResponseEvent:");

		if (hidReport_ != null) {
			for (int i = 2; i < hidReport_.length; i++) {
				int temp = hidReport_[i] & 0xFF;
				buf.append(" 0x" + Integer.toHexString(temp) + ",");
			}
			// Removes the comma left after the last byte.
			if (buf.lastIndexOf(",") == (buf.length() - 1)) {
				buf.setLength(buf.length() - 1);
			}
		}

		return buf.toString();
	}

	public StatisticsRequestEvent.Devices getDevice() {
		return device_;
	}

	public StatisticsRequestEvent.Types getRequestType() {
		return type_;
	}

	public StackData getStack() {
		return stack_;
	}

	public PanicData getPanic() {
		return panic_;
	}

	public UsbOverwriteData getUsbOverwrites() {
		return usbOverwrite_;
	}

	/**
	 * Sizes and free space for three stacks, plus the error bitmask and pool minimum; any field
	 * the decoded layout does not carry stays 0.
	 */
	public class StackData {

		private int evtStackSize_ = 0;
		private int evtStackFree_ = 0;
		private int algStackSize_ = 0;
		private int algStackFree_ = 0;
		private int mainStackSize_ = 0;
		private int mainStackFree_ = 0;
		private long gerr_ = 0; /* any error bits that got set */
		private int mhPoolMin_ = 0;

		public int getEvtStackFree() {
			return evtStackFree_;
		}

		public int getEvtStackSize() {
			return evtStackSize_;
		}

		public int getAlgStackFree() {
			return algStackFree_;
		}

		public int getAlgStackSize() {
			return algStackSize_;
		}

		public int getMainStackFree() {
			return mainStackFree_;
		}

		public int getMainStackSize() {
			return mainStackSize_;
		}

		public long getGerr() {
			return gerr_;
		}

		/**
		 * Each set bit prepends its name, so names appear from the highest bit to the lowest and
		 * the text ends with " | "; gerr 0x0003 gives "BMAP_NOMAP | SCI_TX_UNDRN | ", and 0 gives
		 * an empty string.
		 */
		public String getGerrString() {
			String s = "";

			if ((gerr_ & SCI_TX_UNDERRUN) > 0) {
				s = "SCI_TX_UNDRN | " + s;
			}
			if ((gerr_ & BMAP_NOMAP) > 0) {
				s = "BMAP_NOMAP | " + s;
			}
			if ((gerr_ & BMAP_SHORT) > 0) {
				s = "BMAP_SHORT | " + s;
			}
			if ((gerr_ & LED_NO_CONFIGURATION) > 0) {
				s = "LED_NOCONF | " + s;
			}

			if ((gerr_ & LED_BAD_CONFIGURATION) > 0) {
				s = "LED_BADCONF | " + s;
			}

			// Bits 0x0020 to 0x8000 have no named constant and are tested with literal masks.
			if ((gerr_ & 0x0020) > 0) {
				s = "ALG_PEND | " + s;
			}
			if ((gerr_ & 0x0040) > 0) {
				s = "CPI_TX_FAIL | " + s;
			}
			if ((gerr_ & 0x0080) > 0) {
				s = "DFU_DEVICE_ERR | " + s;
			}
			if ((gerr_ & 0x0100) > 0) {
				s = "MH_OVF | " + s;
			}

			if ((gerr_ & 0x0200) > 0) {
				s = "LED_BADRUN | " + s;
			}

			if ((gerr_ & 0x0400) > 0) {
				s = "DFU_STUCK | " + s;
			}

			if ((gerr_ & 0x0800) > 0) {
				s = "NO_HSE | " + s;
			}
			if ((gerr_ & 0x1000) > 0) {
				s = "DS_INIT_FAIL | " + s;
			}
			if ((gerr_ & 0x2000) > 0) {
				s = "DS_INIT_OPT | " + s;
			}
			if ((gerr_ & 0x4000) > 0) {
				s = "DS_INIT_WM | " + s;
			}

			if ((gerr_ & 0x8000) > 0) {
				s = "SC_FRS | " + s;
			}

			return s;
		}

		public int getMhPoolMin() {
			return mhPoolMin_;
		}
	}

	/**
	 * Its constructor is private, so only the enclosing event creates instances.
	 */
	public class PanicData {

		private int module_;
		private int code_;
		private int count_;

		private PanicData(int module, int code, int count) {
			this.module_ = module;
			this.code_ = code;
			this.count_ = count;

		}

		public int getModule() {
			return module_;
		}

		public int getCode() {
			return code_;
		}

		public int getCount() {
			return count_;
		}

		@Override
		public String toString() {
			// Formats as module,code,#count, for example 3,7,#2.
			return module_ + "," + code_ + ",#" + count_;
		}
	}

	/**
	 * Holds three 32-bit overwrite counts in longs; instances are created only by the two
	 * decoders.
	 */
	public class UsbOverwriteData {

		private long mBufOverwrites_;
		private long bBufOverwrites_;
		private long uBufOverwrites_;

		private UsbOverwriteData(long mBufOverwrites, long bBufOverwrites, long uBufOverwrites) {
			this.mBufOverwrites_ = mBufOverwrites;
			this.bBufOverwrites_ = bBufOverwrites;
			this.uBufOverwrites_ = uBufOverwrites;

		}

		public long getMBufOverwrites() {
			return mBufOverwrites_;
		}

		public long getBBufOverwrites() {
			return bBufOverwrites_;
		}

		public long getUBufOverwrites() {
			return uBufOverwrites_;
		}
	}
}
