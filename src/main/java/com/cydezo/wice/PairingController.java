/*
 * Turns panel button properties into pairing and FRS requests, and reports their responses back as
 * status properties. propertyChange sends a PairingEvent to the dongle or test bed target, or an
 * FRS command with a NETID_PARTNER record for the dongle or the LOOP device. It also resets the
 * two status fields. push forwards the pairing state as text and passes FRS responses to
 * handleFrsManagerResponse. That method reacts only to commands that sendEvent tagged with this
 * controller's source. Nothing is sent until link supplies a channel.
 */
package com.cydezo.wice;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.frs.FrsBaseRecord;
import com.cydezo.dodonpa.frs.FrsManagerCommandEvent;
import com.cydezo.dodonpa.frs.FrsManagerCommandSource;
import com.cydezo.dodonpa.frs.FrsManagerResponseEvent;
import com.cydezo.dodonpa.frs.FrsRecordType;
import com.cydezo.dodonpa.frs.FrsResponseStatus;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.fsp.hid.genericIn.PairingResponseEvent;
import com.cydezo.fsp.hid.genericOut.PairingEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Handles the manual control of the pairing system by the user.
 * 
 */
public class PairingController implements PushProcessor, PropertyChangeListener
{

    /**
     * Each button property acts only when its new value equals the String "true".
     */
    private static final String PROPERTY_PAIR_RF = "Send Pair Request - Dongle";
    private static final String PROPERTY_PAIR_RF_IRF = "Send Pair Request - Test Bed";
    private static final String PROPERTY_AUTOPAIR_RF = "Clear Partner Network ID - Dongle";
    private static final String PROPERTY_AUTOPAIR_FREESPACE = "Clear Partner Network ID - Handheld";
    /**
     * Status fields this class writes; both are reset when a new request is sent.
     */
    private static final String PROPERTY_PAIRING_STATUS = "Pairing Response";
    private static final String PROPERTY_FRS_STATUS = "FRS Response";

    private static final EventType[] EVENTS_DESIRED = {
            EventType.FRS_MANAGER_RSP, EventType.GENERIC_IN_PAIRING_RESPONSE
    };

    private static final EventType[] EVENTS_SUPPLIED = {EventType.PROPERTY_CHANGE_ROUTABLE
    };

    private PushConsumer eventChannel_;

    @Override
    public EventType[] getEventsDesired()
    {
        return EVENTS_DESIRED;
    }

    @Override
    public void push(final Event event)
    {
        switch (event.getType())
        {
            // Responses from any source arrive here and are filtered by source inside the handler.
            case FRS_MANAGER_RSP:
                handleFrsManagerResponse((FrsManagerResponseEvent) event);
                break;
            case GENERIC_IN_PAIRING_RESPONSE:
                // The pairing state is shown through its toString text.
                sendPropertyChange(PROPERTY_PAIRING_STATUS,
                        ((PairingResponseEvent) event).getPairingState().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void link(final PushConsumer consumer)
    {
        eventChannel_ = consumer;
    }

    @Override
    public void unlink()
    {
        // After unlink, sendEvent drops everything until the next link.
        if (eventChannel_ != null)
        {
            eventChannel_ = null;
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt)
    {
        if (PROPERTY_PAIR_RF.equals(evt.getPropertyName()))
        {
            // equals is called on the new value, so a Boolean true does not match "true".
            if (evt.getNewValue().equals("true"))
            {
                PairingEvent e = new PairingEvent(HCommTarget.Dongle);
                sendEvent(e);
                sendPropertyChange(PROPERTY_PAIRING_STATUS, "");
                sendPropertyChange(PROPERTY_FRS_STATUS, "");
            }
        }
        else if (PROPERTY_PAIR_RF_IRF.equals(evt.getPropertyName()))
        {
            if (evt.getNewValue().equals("true"))
            {
                PairingEvent e = new PairingEvent(HCommTarget.Dongle_IRF);
                sendEvent(e);
                sendPropertyChange(PROPERTY_PAIRING_STATUS, "");
                sendPropertyChange(PROPERTY_FRS_STATUS, "");
            }
        }
        else if (PROPERTY_AUTOPAIR_RF.equals(evt.getPropertyName()))
        {
            if (evt.getNewValue().equals("true"))
            {
                // The status text reads as in progress until a matching FRS response replaces it.
                FrsManagerCommandEvent clrCmd = new FrsManagerCommandEvent(FrsTargetDevice.DONGLE,
                        new FrsBaseRecord(FrsRecordType.NETID_PARTNER));
                sendEvent(clrCmd);
                sendPropertyChange(PROPERTY_PAIRING_STATUS, "");
                sendPropertyChange(PROPERTY_FRS_STATUS, "Clearing Partner NetID...");
            }
        }
        else if (PROPERTY_AUTOPAIR_FREESPACE.equals(evt.getPropertyName()))
        {
            if (evt.getNewValue().equals("true"))
            {
                // Same command as the dongle case, addressed to the LOOP target device.
                FrsManagerCommandEvent clrCmd = new FrsManagerCommandEvent(FrsTargetDevice.LOOP,
                        new FrsBaseRecord(FrsRecordType.NETID_PARTNER));
                sendEvent(clrCmd);
                sendPropertyChange(PROPERTY_PAIRING_STATUS, "");
                sendPropertyChange(PROPERTY_FRS_STATUS, "Clearing Partner NetID...");
            }
        }
    }

    @Override
    public EventType[] getEventsSupplied()
    {
        return EVENTS_SUPPLIED;
    }

    private void sendEvent(final Event event)
    {
        if ((eventChannel_ != null) && (event != null))
        {
            // Only FRS commands are tagged, so their responses can be recognised in
            // handleFrsManagerResponse.
            if (event instanceof FrsManagerCommandEvent)
            {
                ((FrsManagerCommandEvent) event)
                        .setSource(FrsManagerCommandSource.WiCE_PAIR_CONTROL);
            }
            eventChannel_.push(event);
        }
    }

    private void sendPropertyChange(final String name, final String value)
    {
        sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }

    private void handleFrsManagerResponse(final FrsManagerResponseEvent rsp)
    {
        // Responses to FRS commands from other sources are ignored, so they do not overwrite this
        // panel's status.
        if (rsp.getSource() != FrsManagerCommandSource.WiCE_PAIR_CONTROL)
        {
            return;
        }

        switch (rsp.getAction())
        {
            // Only WRITE responses are reported; any other action leaves the status unchanged.
            case WRITE:
                if (rsp.getErrorCode().equals(FrsResponseStatus.SUCCESS))
                {
                    sendPropertyChange(PROPERTY_FRS_STATUS,
                            "Successfully cleared partner network ID.");
                }
                else
                {
                    // The code text follows "Error" with no separator in between.
                    sendPropertyChange(PROPERTY_FRS_STATUS, "Error" + rsp.getErrorCodeString());
                }
                break;
        }
    }
}
