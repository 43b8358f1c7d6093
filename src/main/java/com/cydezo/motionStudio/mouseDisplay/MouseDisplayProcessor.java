package com.cydezo.motionStudio.mouseDisplay;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeRequestEvent;

import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

public class MouseDisplayProcessor implements PushProcessor, MousePanelParent {

	/**
	 * This processor consumes no events. It only emits data mode requests.
	 */
	private static final Event.EventType[] EVENTS_DESIRED = {
	};
	
	private static final Event.EventType[] EVENTS_SUPPLIED = {
			Event.EventType.GENERIC_OUT_DATA_MODE_REQUEST,
	};

	private PushConsumer consumer_ = null;
	private MouseDisplayFrame gui_ = null;

	@Override
	public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}

	@Override
	public Event.EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}

	@Override
	public void push(Event event) {
	}

	@Override
	public void link(PushConsumer consumer) {
		consumer_ = consumer;
		if (consumer_ != null) {
			// Send a flush first so we know that the queue will be empty
			consumer_.push(DataModeRequestEvent.DEFAULT);
			// Switch data mode.
			DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
			mce2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
			mce2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FM);
			mce2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
			mce2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE);
			consumer_.push(mce2);
		}
	}

	@Override
	public void unlink() {
		if (gui_ != null) {
			gui_.panelExit();
		}
		if (consumer_ != null) {
			// Send a flush first so we know that the queue will be empty
			consumer_.push(DataModeRequestEvent.DEFAULT);
			DataModeControlV2RequestEvent mce2 = new DataModeControlV2RequestEvent();
			mce2.setModeType(DataModeControlV2RequestEvent.RequestType.SET);
			mce2.setOperatingMode(DataModeControlV2RequestEvent.OperatingModeRequested.FM);
			mce2.setPacketType(DataModeControlV2RequestEvent.RequestType.SET);
			mce2.setPacketSelect(DataModeControlV2RequestEvent.PacketSelect.MOUSE);
			consumer_.push(mce2);
			// Dropping the consumer makes a repeated unlink send nothing.
			consumer_ = null;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("Open")
				&& evt.getNewValue().equals("true")) {
			openGui();
		}
	}

	private void openGui() {
		if (gui_ != null) {
			// If the display is open, we simply hide and show, which will raise
			// the window. This way, we can have only one.
			gui_.setVisible(false);
			gui_.setVisible(true);
			return;
		}
		// The frame is built on the event thread, so gui_ stays null until that runs.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				gui_ = MouseDisplayFrame.createGui(MouseDisplayProcessor.this);
			}
		});
	}

	/**
	 * Called when the panel shuts down. This drops the reference to the panel.
	 */
	@Override
	public void notifyPanelExit() {
		// Lets the next "Open" create a fresh frame.
		gui_ = null;
	}
}
