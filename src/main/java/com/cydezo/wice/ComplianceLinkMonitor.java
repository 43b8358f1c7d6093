/*
 * Bridges a link-quality compliance test between an event channel and property changes. Once
 * linked, it requests link-quality status and asks again on each second tick. Each response
 * becomes ComplianceStatus and, when bad, ComplianceHistory property events pushed back on the
 * channel. Incoming property changes trigger radio control events or update the five channel
 * numbers used by fixed-frequency requests. Unlink sends a false status request and restores the
 * default data mode before dropping the channel, and every outgoing event passes through
 * sendEvent.
 */
package com.cydezo.wice;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericIn.LinkQualityStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;
import com.cydezo.fsp.hid.genericOut.LinkQualityStatusRequestEvent;
import com.cydezo.fsp.hid.genericOut.RfDisableEvent;
import com.cydezo.fsp.hid.genericOut.RfEnableEvent;
import com.cydezo.fsp.hid.genericOut.RfFixFrequencyRequestEvent;
import com.cydezo.fsp.hid.genericOut.TxDisableEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ComplianceLinkMonitor implements PushProcessor, PropertyChangeListener {
	/**
	 * Types the channel should deliver to push; anything else reaches the empty default branch.
	 */
	private static final Event.EventType[] EVENTS_DESIRED = {
		Event.EventType.LINK_QUALITY_STATUS_RESPONSE,
		Event.EventType.SYSTEM_TICK,
	};

	private static final Event.EventType[] EVENTS_SUPPLIED = {
		Event.EventType.LINK_QUALITY_STATUS_REQUEST,
		Event.EventType.GENERIC_OUT_DATA_MODE_REQUEST,
		Event.EventType.GENERIC_OUT_DATA_MODE_CONTROL_REQUEST_V2,
	};

	/**
	 * Set by link and cleared by unlink; while null, sendEvent discards every event.
	 */
	private PushConsumer eventChannel_;
	/**
	 * Channel numbers for the five fixed-frequency slots, starting at 1 to 5, each overwritten by
	 * its FixChanN property change and passed as is to each RfFixFrequencyRequestEvent.
	 */
	private byte[] fixChan_ = new byte[] {1,2,3,4,5};

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsDesired()
	 */
	@Override
	public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#push(com.cydezo.cyclone.eventchannel.Event)
	 */
	@Override
	synchronized public void push(Event event) {
		// Synchronized, so responses and ticks are handled one at a time.
		switch(event.getType()) {
		case LINK_QUALITY_STATUS_RESPONSE :
		{
			// A bad response marks history bad as well as status; within this class history only
			// returns to good on a ClearHistory change.
			if (((LinkQualityStatusResponseEvent)event).isGood()) {
				this.sendEvent(new PropertyChangeRoutable(this, "ComplianceStatus", null, "good"));
			} else {
				this.sendEvent(new PropertyChangeRoutable(this, "ComplianceStatus", null, "bad"));
				this.sendEvent(new PropertyChangeRoutable(this, "ComplianceHistory", null, "bad"));
			}
		}
		break;
		case SYSTEM_TICK :
		{
			// Only second ticks poll, and only while linked.
			if (((SystemTickEvent)event).isSecondTick()) {
				if (eventChannel_ != null) {
					LinkQualityStatusRequestEvent ev = new LinkQualityStatusRequestEvent(true);
					this.sendEvent(ev);
				}
			}
		}
		break;
		default :
		{
		}
		break;
		}
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#link(com.cydezo.cyclone.eventchannel.PushConsumer)
	 */
	@Override
	public void link(PushConsumer consumer) {
		// The channel must be stored first, or sendEvent would drop this initial request.
		eventChannel_ = consumer;
		LinkQualityStatusRequestEvent ev = new LinkQualityStatusRequestEvent(true);
		this.sendEvent(ev);
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#unlink()
	 */
	@Override
	public void unlink() {
		// Does nothing when already unlinked, so a second unlink sends no events.
		if (eventChannel_ != null) {
			LinkQualityStatusRequestEvent ev = new LinkQualityStatusRequestEvent(false);
			this.sendEvent(ev);
			this.sendEvent(DataModeRequestEvent.DEFAULT);

			// return to default mode
			DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
			mce2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
			mce2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FM);
			mce2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
			mce2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE);
			this.sendEvent(mce2);

			eventChannel_ = null;
		}
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// For switch-like properties only the new value "false" is ignored; any other value
		// triggers the action.
		if (evt.getPropertyName().equals("ClearHistory")) {
			if (evt.getNewValue().equals("false")) {
				return;
			}
			// Resets the history that bad responses set.
			this.sendEvent(new PropertyChangeRoutable(this, "ComplianceHistory", null, "good"));
		} else if (evt.getPropertyName().equals("Set Operating Mode")) {
			if (evt.getNewValue().equals("false")) {
				return;
			}
			DataModeControlV2RequestEvent mode2 = new DataModeControlV2RequestEvent();
			mode2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
			// Selects FMON, whereas unlink restores FM.
			mode2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FMON);
			mode2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
			mode2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE); // hard coded to mouse
			this.sendEvent(mode2);
		} else if (evt.getPropertyName().equals("FixChan0")) {
			try {
				// Byte.parseByte accepts only -128 to 127; text such as "300" or "abc" throws, so
				// the slot falls back to 1 and the corrected value is announced.
				fixChan_[0] = Byte.parseByte(evt.getNewValue().toString());
			} catch (NumberFormatException ex) {
				this.sendEvent(new PropertyChangeRoutable(this, "FixChan0", null, 1));
				fixChan_[0] = 1;
			}
		} else if (evt.getPropertyName().equals("FixChan1")) {
			try {
				fixChan_[1] = Byte.parseByte(evt.getNewValue().toString());
			} catch (NumberFormatException ex) {
				this.sendEvent(new PropertyChangeRoutable(this, "FixChan1", null, 1));
				fixChan_[1] = 1;
			}
		} else if (evt.getPropertyName().equals("FixChan2")) {
			try {
				fixChan_[2] = Byte.parseByte(evt.getNewValue().toString());
			} catch (NumberFormatException ex) {
				this.sendEvent(new PropertyChangeRoutable(this, "FixChan2", null, 1));
				fixChan_[2] = 1;
			}
		} else if (evt.getPropertyName().equals("FixChan3")) {
			try {
				fixChan_[3] = Byte.parseByte(evt.getNewValue().toString());
			} catch (NumberFormatException ex) {
				this.sendEvent(new PropertyChangeRoutable(this, "FixChan3", null, 1));
				fixChan_[3] = 1;
			}
		} else if (evt.getPropertyName().equals("FixChan4")) {
			try {
				fixChan_[4] = Byte.parseByte(evt.getNewValue().toString());
			} catch (NumberFormatException ex) {
				this.sendEvent(new PropertyChangeRoutable(this, "FixChan4", null, 1));
				fixChan_[4] = 1;
			}
		} else if (evt.getPropertyName().equals("FixFrequencyBaseStation")) {
			if (evt.getNewValue().equals("false")) {
				return;
			}
			// Uses whatever the five slots hold right now, so FixChan changes must arrive before
			// this request.
			RfFixFrequencyRequestEvent ev = new RfFixFrequencyRequestEvent(RfFixFrequencyRequestEvent.Target.Dongle, fixChan_);
			this.sendEvent(ev);
		} else if (evt.getPropertyName().equals("FixFrequencyHandheld")) {
			if (evt.getNewValue().equals("false")) {
				return;
			}
			// Same channel array as the base station request, aimed at the Loop target instead.
			RfFixFrequencyRequestEvent ev = new RfFixFrequencyRequestEvent(RfFixFrequencyRequestEvent.Target.Loop, fixChan_);
			this.sendEvent(ev);
		} else if (evt.getPropertyName().equals("RfDisable")) {
			if (evt.getNewValue().equals("false")) {
				return;
			}
			this.sendEvent(new RfDisableEvent());
		} else if (evt.getPropertyName().equals("TxDisable")) {
			if (evt.getNewValue().equals("false")) {
				return;
			}
			this.sendEvent(new TxDisableEvent());
		} else if (evt.getPropertyName().equals("RfEnable")) {
			if (evt.getNewValue().equals("false")) {
				return;
			}
			this.sendEvent(new RfEnableEvent());
		}
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsSupplied()
	 */
	@Override
	public Event.EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}

	/**
	 * Silently drops null events and anything sent while unlinked.
	 */
	private void sendEvent(Event event) {
		if (eventChannel_ != null && event != null) {
			eventChannel_.push(event);
		}
	}
}
