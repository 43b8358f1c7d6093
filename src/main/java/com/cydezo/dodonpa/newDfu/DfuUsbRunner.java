/*
 * Runs a USB firmware upgrade for one DfuRequest as a state machine that advances only when
 * handleEvent is called, using the parent to report status, progress and errors, send events and
 * list devices. In INITIALIZE it asks each second whether the bootloader is ready and sends RESET
 * if not; once ready it sends PROGRAM with the firmware URL and, in UPGRADE, follows progress
 * responses. On COMPLETED_PROGRAM it sends LAUNCH and, in LAUNCH, selects devices one by one until
 * an identification event matches the original device. handleEvent returns null while work
 * continues, Normal on a match, and Error when the attempt limit or the launch timeout is passed.
 */
package com.cydezo.dodonpa.newDfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.DeviceSelectionEvent;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.dodonpa.bootloader.usb.UsbBootloaderRequestEvent;
import com.cydezo.dodonpa.bootloader.usb.UsbBootloaderResponseEvent;
import com.cydezo.dodonpa.dfu.DfuInterface;
import com.cydezo.dodonpa.dfu.DfuParentInterface;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;
import com.cydezo.jfreespace.Device;

import java.util.Collection;
import java.util.Iterator;

public class DfuUsbRunner
implements DfuInterface
{
    /**
     * Because initialize counts before comparing, a value of 1 lets the first pass run and makes
     * the first timeout or failure return Error.
     */
    private static final int MAXIMUM_ATTEMPTS = 1;

    private final DfuParentInterface parent_;
    private final DfuRequest request_;
    private int attemptCount_ = 0;
    /**
     * Shared by the INITIALIZE, RESET and UPGRADE states; restarted by initialize, by
     * advanceToUpgrade, on each progress report and on completion.
     */
    private TimeoutHandler timeout_ = new TimeoutHandler(30000);
    /**
     * Used only in LAUNCH and restarted when programming completes, so the wait for the device
     * begins at that point.
     */
    private TimeoutHandler launchTimeout_ = new TimeoutHandler(15000);
    /**
     * The device currently requested for selection after launch; null means none has been picked
     * from the list yet.
     */
    private Device device_;
    /**
     * Remaining devices from the parent, consumed one per nextSource call until empty, after which
     * it is fetched again.
     */
    private Collection<Device> deviceList_;
    /**
     * Counts whole-second ticks in LAUNCH so that LAUNCH is resent and the next device tried on
     * every third second.
     */
    private int timer_ = 0;
    private final boolean isBoot_;

    private enum State { INITIALIZE, RESET, UPGRADE, LAUNCH }
    /**
     * Set by the constructor's call to initialize, so handleEvent always sees a state.
     */
    private State state_ = null;

    public DfuUsbRunner(DfuParentInterface parent, DfuRequest request, boolean isBoot)
    {
        parent_ = parent;
        request_ = request;
        attemptCount_ = 0;
        isBoot_ = isBoot;
        device_ = null;
        deviceList_ = null;

        // Counts as attempt 1 and sends "Initializing..."; its transition result is discarded
        // here.
        initialize();
    }

    /**
     * Returns null after restarting in INITIALIZE, or Error once attempts pass the limit;
     * handleEvent returns this result directly so Error reaches the caller.
     */
    private FsmTransition initialize()
    {
    	//If about to reset for the second time, abort upgrade
        ++attemptCount_;
        System.out.print(attemptCount_+"\n");
        if (attemptCount_ > MAXIMUM_ATTEMPTS)
        {
            parent_.sendError("Exceeded the maximum number of retry attempts.");
            return FsmTransition.Error;
        }

        state_ = State.INITIALIZE;
        
        if (attemptCount_ > 1)
        {
            parent_.sendStatus("Retrying...");
        }
        else
        {
            parent_.sendStatus("Initializing...");
        }
      
        // Gives each new attempt the full timeout window.
        timeout_.restart();
        return null;
    }

    @Override
    public FsmTransition handleEvent(Event event)
    {
        UsbBootloaderResponseEvent rsp;
        SystemTickEvent sysTick;

        // Each case reacts only to its own event types; anything else falls through to a null
        // return.
        switch (state_)
        {
        case INITIALIZE:
        	// If on a one second tick, send a request 
        	//	asking whether the device is in the bootloader mode 
        	if (event.getType() == Event.EventType.SYSTEM_TICK)
        	{
        		sysTick = (SystemTickEvent) event;
            	if (sysTick.isSecondTick())
                {
                	parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.IS_BOOTLOADER_READY));
                }
                
            	//If the timeout expired, retry or abort the upgrade
                if (timeout_.isExpired(event))
                {
                    parent_.sendStatus("Upgrade timed out");
                    return initialize();
                }
        	}
        	// If getting an answer about whether the device is in 
        	//	the bootloader mode, react accordingly 
            else if (event.getType() == Event.EventType.BOOTLOADER_USB_RESPONSE)
            {
                rsp = (UsbBootloaderResponseEvent) event;
                if (rsp.getResponse() == UsbBootloaderResponseEvent.Response.BOOTLOADER_READY)
                {
                	advanceToUpgrade();
                }
                else if (rsp.getResponse() == UsbBootloaderResponseEvent.Response.BOOTLOADER_NOT_READY) 
                {
                    // State changes before RESET is sent, so later ready responses are handled by
                    // the RESET case and further not-ready responses are ignored.
                    state_ = State.RESET;
                    parent_.sendEvent(
                    		new UsbBootloaderRequestEvent(
                    				UsbBootloaderRequestEvent.Request.RESET));
                }
            }
            break;

        // The timeout is not restarted on entering this state, so the reset must finish within
        // what remains of the INITIALIZE window.
        case RESET:
        	//Send a message 'are you in bootloader mode' each second tick
        	if (event.getType() == Event.EventType.SYSTEM_TICK)
        	{
        		sysTick = (SystemTickEvent) event;
            	if (sysTick.isSecondTick())
            	{
            		parent_.sendEvent(new UsbBootloaderRequestEvent(
            				UsbBootloaderRequestEvent.Request.IS_BOOTLOADER_READY));
            	}
            	
            	// If the timeout expired, retry or abort the upgrade
                if (timeout_.isExpired(event))
                {
                    parent_.sendStatus("Upgrade timed out");
                    return initialize();
                }
        	} 
        	//If a device entered bootloader mode, switch state
            else if (event.getType() == Event.EventType.BOOTLOADER_USB_RESPONSE)
            {
                rsp = (UsbBootloaderResponseEvent) event;
                if (rsp.getResponse() == UsbBootloaderResponseEvent.Response.BOOTLOADER_READY)
                {
                	advanceToUpgrade();
                }
            }
            break;

        case UPGRADE:
        	// Respond according to what kind of response was received from bootloader
        	if (timeout_.isExpired(event))
            {
                parent_.sendStatus("Upgrade timed out");	
                return initialize();
            } 
        	else if (event.getType() == Event.EventType.BOOTLOADER_USB_RESPONSE)
            {
                rsp = (UsbBootloaderResponseEvent) event;
                switch (rsp.getResponse())
                {
                // A FAILED response starts over through initialize, which with the attempt limit
                // returns Error.
                case FAILED:
                    parent_.sendStatus("Failed");
                    return initialize();

                case PROGRESS:
                    parent_.sendProgress(Integer.valueOf(rsp.getArgument()));
                    // Each progress report restarts the timeout, so a long transfer that keeps
                    // advancing does not time out; responses not handled below are ignored.
                    timeout_.restart();
                    break;

                case COMPLETED_PROGRAM:
                    parent_.sendStatus("Launching...");
                    parent_.sendProgress(-1.0);
                    timeout_.restart();
                    parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.LAUNCH));
                    state_ = State.LAUNCH;
                    // Starts the launch wait that the LAUNCH state checks both before and after a
                    // device is selected.
                    launchTimeout_.restart();
                }
            }
        	break;

        case LAUNCH:
        	// Need to remove device from old bootloader device 
        	// list in order to recognize new device
            if (device_ == null) { 
            	// No device is selected yet after launch, so the list is refreshed and the first
            	// device requested; apart from the launch timeout, this event is otherwise ignored.
            	nextSource(true); 
            	if (launchTimeout_.isExpired(event))
            	{
            	    parent_.sendError("Unable to dectect device after upgrade!");
            	    return FsmTransition.Error;
            	}
            	return null;
            }
        	if (event.getType() == Event.EventType.HID_DEVICE_IDENTIFICATION)
            {
                HidDeviceIdentificationEvent hid = (HidDeviceIdentificationEvent) event;
                DeviceIdentification id = hid.getDeviceId();

                // A boot device matches on part number; otherwise the serial number must match
                boolean match = (id.getSoftwarePartNumber() ==
                                 request_.getDeviceIdentification().getSoftwarePartNumber() && isBoot_)
                                || id.getDeviceSerialNumber().equals(request_.getDeviceIdentification().getDeviceSerialNumber());

                if (match)
                {
                    return FsmTransition.Normal;
                }
            } 
            else if (event.getType() == Event.EventType.SYSTEM_TICK)
            {
                sysTick = (SystemTickEvent) event;
                if (sysTick.isSecondTick())
                {
                	timer_++;
                	// With the counter at 1 and 2 nothing happens; at 3 it resets to 0, LAUNCH is
                	// resent and the next device from the list is requested.
                	if (timer_ % 3 == 0) 
                	{
                    	timer_ = 0;
                    	parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.LAUNCH));
                    	nextSource(true);
                	}
                	
                    // With a device selected, the launch timeout is checked only on whole-second ticks.
                    if (launchTimeout_.isExpired(event))
                    {
                        parent_.sendError("Unable to dectect device after upgrade!");
                        return FsmTransition.Error;
                    }
                } 
                else if (sysTick.isQuarterSecondTick())
                {
                    ProductIdRequestEvent pid = new ProductIdRequestEvent();
                    parent_.sendEvent(pid);
                }
            }
        	break;
        }
        return null;
    }

    /**
     * When the list is null or empty it is refreshed from the parent and device_ cleared; with
     * recurse true one more call then picks from the fresh list, while recurse false stops there
     * so an empty device list cannot loop forever. Otherwise the first device is removed from the
     * list and a selection request is sent for it by its string form.
     */
    private void nextSource(boolean recurse)
    {
        if (deviceList_ == null || deviceList_.isEmpty())
        {
            deviceList_ = parent_.getDevices();
            device_ = null;
            
            if (recurse)
            {
            	nextSource(false);
            }
        }
        else
        {
            Iterator<Device> it = deviceList_.iterator();
            device_ = it.next();
            it.remove();

            parent_.sendEvent(new DeviceSelectionEvent(DeviceSelectionEvent.Type.REQUEST, 
                                                       device_.toString()));
        }
    }

    /**
     * Called from both INITIALIZE and RESET once the bootloader reports ready; getUrl probes the
     * search paths, so this step performs I/O before PROGRAM is sent, and restarting the timeout
     * gives programming its own full window.
     */
    private void advanceToUpgrade()
    {
        String file = request_.getUrl();
    	
    	parent_.sendStatus("Programming...");
        parent_.sendEvent(new UsbBootloaderRequestEvent(UsbBootloaderRequestEvent.Request.PROGRAM, file));
        state_ = State.UPGRADE;
        timeout_.restart();
    }
}
