package com.cydezo.dodonpa.newDfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.HidDeviceIdentificationEvent;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.dodonpa.bootloader.im.ImBootloaderDaemonRequestEvent;
import com.cydezo.dodonpa.bootloader.im.ImBootloaderDaemonResponseEvent;
import com.cydezo.dodonpa.dfu.DfuInterface;
import com.cydezo.dodonpa.dfu.DfuParentInterface;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;
import com.cydezo.fsp.hid.genericOut.DfuStatusRequestEvent;
import com.cydezo.fsp.hid.genericOut.ProductIdRequestEvent;

/**
 * Handles the download of an upgrade by issuing the download to the daemon
 * and waiting for a response.
 */
public class DfuImRunner implements DfuInterface
{
    /**
     * Number of failed programming attempts allowed.
     */
    static private final int MAXIMUM_ATTEMPTS = 5;
    
    /**
     * Number of consecutive seconds without a status response allowed.
     */
    static private final int MAXIMUM_PING_ATTEMPTS = 5;

	/**
	 * The abstraction for the code needed for talking on the channel.
	 */
	final private DfuParentInterface parent_;
	
	/**
	 * The upgrade request.
	 */
	final private DfuRequest request_;
	
	/**
	 * The target to receive the download.
	 */
	final private HCommTarget target_;
	
	/**
	 * A flag that indicates if this is a bootloader upgrade.
	 */
	final private boolean isBoot_;
	
	/**
	 * A counter that keeps track of the number of programming attempts.
	 */
	private int attemptCount_ = 0;
	
	/**
	 * Counts seconds between periodically repeated requests.
	 */
	private int timer_ = 0;
	
	/**
	 * The number of consecutive missed pings.
	 */
	private int missedProgressPings_ = 0;
	
	/**
	 * The timeout used to detect that the bootloader is taking
	 * too long to launch.
	 */
	private TimeoutHandler launchTimeout_ = new TimeoutHandler(15000);
	
	/**
	 * The states of this FSM.
	 */
	private enum State
	{
		/**
		 * Order of progress: the upgrade moves INITIALIZE to PROGRAM to LAUNCH, and falls back to
		 * INITIALIZE on a daemon failure.
		 */
		INITIALIZE, PROGRAM, LAUNCH
	}

	/**
	 * The current state of this FSM.
	 */
	private State state_ = null;

	/**
	 * Constructs the upgrade runner.
	 * @param request Contains the file to be downloaded.
	 * @param target The target that will receive this upgrade.
	 */
	public DfuImRunner (DfuParentInterface parent, DfuRequest request, HCommTarget target, boolean isBoot)
	{
		parent_ = parent;
		request_ = request;
		target_ = target;
		attemptCount_ = 0;
		isBoot_ = isBoot;
		// Sets the state and counts the first attempt, so attemptCount_ is 1 before any event
		// arrives.
		initialize();
	}

	/**
	 * Starts the programming process.
	 */
	private FsmTransition initialize()
	{
		// This limits the number of programming attempts that are performed.
		++attemptCount_;
		// With MAXIMUM_ATTEMPTS at 5, attempts 1 to 5 run and the sixth call reports the error
		// instead of restarting.
		if (attemptCount_ > MAXIMUM_ATTEMPTS)
		{
			parent_.sendError("Exceeded the maximum number of retry attempts!");
			return FsmTransition.Error;
		}

		state_ = State.INITIALIZE;
		parent_.sendStatus("Initializing...");

		// Null keeps the runner going. The download request itself is sent on the next event
		// handled in INITIALIZE.
		return null;
	}

	/**
	 * Performs the following actions in order:
	 * <ol>
	 * 	<li>Requests the download from the bootloader daemon</li>
	 * 	<li>Tracks the download progress</li>
	 * 	<li>Sends launch commands</li>
	 * 	<li>Waits for the device to be detected again</li>
	 * </ol>
	 *
	 * @return Returns null while the upgrade is running, a normal transition
	 * when the device is detected after the upgrade or an error transition
	 * on a failure.
	 */
	public FsmTransition handleEvent(Event event)
	{
		switch (state_)
		{
			// Acts on whatever event arrives first, so the request goes out on the next pushed
			// event, often a tick.
			case INITIALIZE:
			    parent_.sendEvent(new ImBootloaderDaemonRequestEvent(ImBootloaderDaemonRequestEvent.Request.DownloadFile, target_, request_.getUrl()));
		        state_ = State.PROGRAM;
		        parent_.sendStatus("Programming...");
		        timer_ = 0;
                // Both counters start fresh so a new attempt is not charged with the misses of the
                // previous one.
                missedProgressPings_ = 0;
			    break;
            case PROGRAM:
                if (event.getType() == Event.EventType.IM_BL_DAEMON_RESPONSE)
                {
                    ImBootloaderDaemonResponseEvent rsp = (ImBootloaderDaemonResponseEvent)event;
                    switch (rsp.getRequestType())
                    {
                        case Failure:
                            parent_.sendStatus("Failed");
                            // Restarts from INITIALIZE and uses up one attempt. Once the limit is
                            // passed, this returns the Error transition directly.
                            return initialize();
                            
                        case Progress:
                            // The daemon sends progress as text. Integer.valueOf throws
                            // NumberFormatException if the text is not a whole number.
                            parent_.sendProgress(Integer.valueOf(rsp.getArgument()));
                            break;
                            
                        case Success:
                            parent_.sendStatus("Launching...");
                            // -1 is passed through to the UI as the progress value while
                            // launching.
                            parent_.sendProgress(-1.0);
                            
                            // Send launch command.
                            parent_.sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.LAUNCH, target_));
                            
                            // Setup launch state and start wait for detection
                            state_ = State.LAUNCH;
                            timer_ = 0;
                            // The launch timeout is measured from the moment the download
                            // succeeds, not from the start of the upgrade.
                            launchTimeout_.restart();
                            break;
                    }
                }
                else if (event.getType() == Event.EventType.SYSTEM_TICK)
                {
                    SystemTickEvent sysTick = (SystemTickEvent)event;
                    if (sysTick.isSecondTick())
                    {
                        ++timer_;
                        // A status request goes out every 5 seconds. timer_ is reset here so it
                        // stays in the range 0 to 4.
                        if (timer_ % 5 == 0)
                        {
                            timer_ = 0;
                            
                            // Send status request to monitor progress.
                            parent_.sendEvent(new DfuStatusRequestEvent(target_));
                        }
                        
                        // Counts the seconds without a status response. Responses reset this,
                        // so if there is none for too long the connection is considered lost.
                        ++missedProgressPings_;
                        // Only status replies from the bootloader reset the count. A gap of 6
                        // seconds without one, just over one request cycle, ends the upgrade with
                        // Error.
                        if (missedProgressPings_ > MAXIMUM_PING_ATTEMPTS)
                        {
                            parent_.sendError("Connection with device lost!");
                            return FsmTransition.Error;
                        }
                    }
                }
                else if (event instanceof DfuStatusResponseEvent)
                {
                    DfuStatusResponseEvent evt = (DfuStatusResponseEvent)event;
                    // Replies from any other source are ignored, so a device still running the
                    // application does not count as alive here.
                    if (evt.getSource() == DfuStatusResponseEvent.Source.Bootloader) missedProgressPings_ = 0;
                }
            	break;
            case LAUNCH:
                if (event.getType() == Event.EventType.HID_DEVICE_IDENTIFICATION)
                {
                    boolean match = false;
                    DeviceIdentification id = ((HidDeviceIdentificationEvent)event).getDeviceId();
                
                    // A bootloader upgrade matches on the software part number; otherwise the
                    // device is recognized by its serial number.
                    match = (id.getSoftwarePartNumber() == request_.getDeviceIdentification().getSoftwarePartNumber() && isBoot_)
                            || id.getDeviceSerialNumber().equals(request_.getDeviceIdentification().getDeviceSerialNumber());

                    if (match)
                    {
                        return FsmTransition.Normal;
                    }
                }
                else if (event.getType() == Event.EventType.SYSTEM_TICK)
                {
                    SystemTickEvent sysTick = (SystemTickEvent)event;
                    if (sysTick.isSecondTick())
                    {
                        ++timer_;
                        if (timer_ % 5 == 0)
                        {
                            // The launch command is repeated every 5 seconds until the device is
                            // seen or the timeout expires.
                            timer_ = 0;

                            // Send launch command again.
                            parent_.sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.LAUNCH, target_));
                        }

                        // Checked only on second ticks, so expiry is noticed at most about a
                        // second late.
                        if (launchTimeout_.isExpired(event))
                        {
                            parent_.sendError("Unable to dectect device after upgrade!");
                            return FsmTransition.Error;
                        }
                    }
                    else if (sysTick.isQuarterSecondTick())
                    {
                        // Request the product id so the device is detected once it runs the application.
                        ProductIdRequestEvent pid = new ProductIdRequestEvent();
                        // Because of the else-if, this only runs on quarter ticks that are not
                        // also second ticks.
                        parent_.sendEvent(pid);
                    }
                }
                break;
		}

		// Null means still running. Events that the current state does not handle are ignored.
		return null;
	}
}
