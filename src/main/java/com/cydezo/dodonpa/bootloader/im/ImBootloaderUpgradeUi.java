/*
 * Drives a control panel for upgrading a device bootloader over HID DFU messages, acting as a
 * PushProcessor that reacts both to panel property changes and to pushed events. User actions
 * arrive in propertyChange, which can load an image file, send single DFU commands, status
 * requests or hand-built write messages, or pass a whole image to a bootloader daemon. Results go
 * back to the panel as PropertyChangeRoutable events through the same linked consumer. push
 * handles DFU status responses, system ticks that pace status retries and timeouts, and the
 * daemon's progress, success and failure reports. A timer-driven path can also stream the loaded
 * image in 4-byte write messages, which status responses pause and resume. Nothing is sent until
 * link supplies a consumer, and link and unlink switch the device's operating mode.
 */
package com.cydezo.dodonpa.bootloader.im;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.console.ControlPanelFilename;
import com.cydezo.cyclone.driver.TimeoutHandler;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.Event.EventType;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.events.SystemTickEvent;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.dodonpa.bootloader.im.ImBootloaderDaemonRequestEvent.Request;
import com.cydezo.dodonpa.bootloader.im.ImBootloaderDaemonResponseEvent.Response;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.OperatingModeRequested;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.PacketSelect;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.RequestType;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;
import com.cydezo.fsp.hid.genericOut.DfuStatusRequestEvent;
import com.cydezo.fsp.hid.genericOut.DfuWriteDataEvent;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The user interface for programming the IM-Bootloader.
 * 
 */
public class ImBootloaderUpgradeUi implements PushProcessor {
    
    /** The time in milliseconds to allow for DFU programming */
    public final static int PROGRAMMING_TIMEOUT = 10000;
    
    /** The time in milliseconds to allow for a chip reset. */
    public final static int RESET_TIMEOUT = 10000;
    
    /** The time in milliseconds to allow for a bootloader upgrade */
    public final static int UPGRADE_TIMEOUT = 10000;
    
    /** The number of DFU Write messages sent out per tick */
    public final static int PROGRAMMING_MESSAGE_COUNT = 1;
    
    /** The timer period in milliseconds */
    public final static int PROGRAMMING_WRITE_TIMER = 8;
    
    /** Number of bytes to send per write message */
    public final static int PROGRAMMING_WRITE_SIZE = 4;
    
    // Used by the spam function, the number of write messages to send.
    private final static int SPAM_COUNTER = 18;
    
    // Used by the spam function, the number of milliseconds to wait between messages 
    private final static int SPAM_PAUSE_DURATION = 1500;
    

    /**
     * How long a status request started from the panel waits for a response before the tick
     * handler reports a timeout.
     */
    private final static int STATUS_TIMEOUT = 1000; // 1 second
    
    /**
     * Each PROPERTY_ name is both the key matched in propertyChange and the name used for values
     * sent back to the panel, so it must match the panel's property names exactly.
     */
    private static final String PROPERTY_HCOMM_TARGET = "HCOMM Target";
    private static final String PROPERTY_RESET = "DFU Command: Reset";
    private static final String PROPERTY_UPGRADE = "DFU Command: Upgrade";
    private static final String PROPERTY_VALIDATE = "DFU Command: Validate";
    private static final String PROPERTY_LAUNCH = "DFU Command: Launch";
    private static final String PROPERTY_STATUS_REQUEST = "DFU Status Request";
    private static final String PROPERTY_CLEAR_STATUS = "Clear Status Response Fields";
    private static final String PROPERTY_STATUS_RESPONSE = "DFU Status Response";
    private static final String PROPERTY_SEQUENCE_NUM = "Sequence Number";
    private static final String PROPERTY_DFU_WRITE_DATA = "DFU Write Data (HEX)";
    private static final String PROPERTY_SEND_DFU_WRITE = "Send a DFU Write Data Message";
    private static final String PROPERTY_SPAM_DFU_WRITE = "Spam DFU Write Data Message";    
    private static final String PROPERTY_PROGRAM_IMAGE = "One-click Programming";
    private static final String PROPERTY_FILE_NAME = "Image file name";
    private static final String PROPERTY_IMAGE_METADATA = "Image Metadata";
    private static final String PROPERTY_PROGRESS = "Progress";
    private static final String PROPERTY_OPERATION_RESULT = "Operation status";
    
    /**
     * Event types this processor handles in push; any other type falls through to the default
     * case.
     */
    private static final EventType [] EVENTS_DESIRED = {
        EventType.GENERIC_IN_DFU_STATUS_RESPONSE,
        EventType.SYSTEM_TICK,
        EventType.IM_BL_DAEMON_RESPONSE, 
    };
    
    /**
     * Event types this processor may push to its consumer, including the panel updates sent by
     * sendPropertyChange.
     */
    private static final EventType [] EVENTS_SUPPLIED = {
        EventType.GENERIC_OUT_DFU_STATUS_REQUEST,
        EventType.GENERIC_OUT_DFU_COMMAND,
        EventType.PROPERTY_CHANGE_ROUTABLE,
        EventType.GENERIC_OUT_DATA_MODE_REQUEST, 
        EventType.IM_BL_DAEMON_REQUEST,        
    };
    
    /**
     * Set by link and cleared by unlink; while it is null, sendEvent drops every outgoing event.
     */
    private PushConsumer consumer_;
    /**
     * Non-null only while a panel status request is waiting for its answer; push and the tick
     * handler clear it on response or expiry.
     */
    private TimeoutHandler requestStatus_ = null;
    private String imageFilename_;
    /**
     * Holds the image loaded from imageFilename_, or null when no file is chosen or loading
     * failed; both the one-click and the timer-driven programming paths refuse to run while it is
     * null.
     */
    private PackagedImage image_ = null;
    /**
     * Guards the timer-driven programming path: status responses only pause, resume or fail
     * programming while this is non-null, and each sent block restarts it.
     */
    private TimeoutHandler programmingStatus_ = null;
    /**
     * Byte offset of the next block of image_ to send; it starts at the image's metadata length
     * and grows by PROGRAMMING_WRITE_SIZE per message.
     */
    private int programmingOffset_ = 0;
    
    /**
     * At most one timer runs at a time, because startProgramming and stopProgramming cancel any
     * existing one first.
     */
    private Timer programmingTimer_ = null;
    
    /**
     * Destination for every DFU message; stays Handheld until the panel selects another target by
     * name.
     */
    private HCommTarget target_ = HCommTarget.Handheld;
    
    // Used by the "Send a DFU Write Data Message" option to keep track of the
    // next sequence number to send.
    private byte sequence_ = (byte) 0;
    
    // Used by the "Send a DFU Write Data Message" option to generate the 32-bit
    // data field that will be included in the packet.  The default value is 0xDEADBEEF. 
    private byte[] writeData_ = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
    
    // Used to keep track of the HEX string the user typed in for display.
    private String writeDataString_;
    
    /**
     * No setup is needed here; the processor becomes active only once link supplies a consumer.
     */
    public ImBootloaderUpgradeUi() {
    }
    
    @Override
    public void push(Event event) {
        // Dispatches on the event type; the casts below rely on each type constant being carried
        // by the matching event class.
        switch (event.getType()) {
        case GENERIC_IN_DFU_STATUS_RESPONSE:
            {
                // Every status response is shown in full on the panel, whether or not anything is
                // waiting for it.
                DfuStatusResponseEvent dfu = (DfuStatusResponseEvent) event;
                sendPropertyChange(PROPERTY_STATUS_RESPONSE, dfu.toString());
                // A pending panel status request takes priority: its response is reported as error
                // and flags and then closes the request, so it is not also treated as programming
                // feedback.
                if (requestStatus_ != null) {
                    sendPropertyChange(PROPERTY_OPERATION_RESULT, 
                            dfu.getDfuError().toString() + " (" + dfu.getFlagsInHex() + ")");
                    requestStatus_ = null;
                } else if (programmingStatus_ != null) {
                    // While timer-driven programming is active, the device steers the stream:
                    // Pause stops the timer, Resume restarts it from the current offset, and
                    // NoError or UnrecognizedCommand leave it running.
                    switch (dfu.getDfuError()) {
                    case NoError:
                        break;
                    case Pause:
                        stopProgramming();
                        break;
                    case Resume:
                        startProgramming();
                        break;
                    case UnrecognizedCommand:
                        break;
                    default:
                        // Any other error ends programming for good: the timer stops and
                        // programmingStatus_ is cleared, so later responses no longer act on the
                        // stream.
                        stopProgramming();
                        sendPropertyChange(PROPERTY_OPERATION_RESULT, 
                                "Programming failed: " + dfu.getDfuError().toString() + 
                                " (" + dfu.getFlagsInHex() + ")");
                        programmingStatus_ = null;
                        break;
                    }
                }
            }
            break;
        case SYSTEM_TICK:
            {
                SystemTickEvent sysTick = (SystemTickEvent) event;
                // Ticks drive the status-request retry loop: until the timeout expires, another
                // status request goes out on each second tick.
                if (requestStatus_ != null) {
                    // Expiry is checked against the tick event itself, so the timeout advances
                    // only as ticks arrive.
                    if (requestStatus_.isExpired(event)) {
                        requestStatus_ = null;
                        sendPropertyChange(PROPERTY_OPERATION_RESULT, "Status request timeout.");
                    } else if (sysTick.isSecondTick()) {
                        sendEvent(new DfuStatusRequestEvent(target_));
                    }
                } else if (programmingStatus_ != null) {
                    // Programming times out only when no block has been sent for the handler's
                    // period, because each sent block restarts programmingStatus_.
                    if (programmingStatus_.isExpired(event)) {
                        programmingStatus_ = null;
                        sendPropertyChange(PROPERTY_OPERATION_RESULT, "Programming image timeout.");
                    } 
                }
            }
            break;
        
        case IM_BL_DAEMON_RESPONSE:
            {
                ImBootloaderDaemonResponseEvent rsp =
                    (ImBootloaderDaemonResponseEvent)event;
                // Daemon responses are shown as they come: Progress carries its percentage text in
                // the argument, and Success and Failure set the result line.
                if (rsp.getRequestType() == Response.Progress) {
                    String pct = rsp.getArgument();
                    sendPropertyChange(PROPERTY_PROGRESS, pct);
                } else if (rsp.getRequestType() == Response.Success) {
                    sendPropertyChange(PROPERTY_OPERATION_RESULT, "Programming complete!");
                } else if (rsp.getRequestType() == Response.Failure) {
                    // A failure before any status (the image could not be loaded) carries only
                    // its reason.
                    if (rsp.getDfuStatusResponse() == null) {
                        sendPropertyChange(PROPERTY_OPERATION_RESULT, "FAILED! " + rsp.getArgument());
                    } else {
                        sendPropertyChange(PROPERTY_OPERATION_RESULT, 
                                "FAILED! " + rsp.getDfuStatusResponse().getDfuError().toString() + 
                                " (" + rsp.getDfuStatusResponse().getFlagsInHex() + ")");
                    }
                }
            }
            break;
            
            
        default:
            break;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Each branch below handles one panel property; the button-style properties act only when
        // the new value is the string "true".
        if (PROPERTY_HCOMM_TARGET.equals(evt.getPropertyName())) {
            // The combo-box value is matched against HCommTarget names; if none matches, target_
            // keeps its previous value.
            String newTargetStr = ControlPanelComboBox.parsePropertyValue((String)evt.getNewValue());
            for (HCommTarget target: HCommTarget.values()) {
                if (target.name().equals(newTargetStr)) {
                    target_ = target;
                }
            }
        } else if (PROPERTY_FILE_NAME.equals(evt.getPropertyName())) {
            // Choosing a file reloads the image immediately, so errors are reported at selection
            // time instead of when programming starts.
            imageFilename_ = ControlPanelFilename.getFilename((String)evt.getNewValue());
            if (imageFilename_ == null) {
                image_ = null;
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "No file specified");
                return;
            }
            try {
                // If the constructor or load throws IOException, image_ is reset to null, so a
                // half-loaded image is never kept.
                image_ = new PackagedImage(imageFilename_);
                image_.load();
            } catch (IOException ex) {
                image_ = null;
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "Can't read file: " + imageFilename_);
                return;
            }
            
            if (image_.getMetadata() != null) {
                sendPropertyChange(PROPERTY_IMAGE_METADATA, image_.getMetadata().toString());
            } else {
                sendPropertyChange(PROPERTY_IMAGE_METADATA, "No image metadata");
            }
            // Programming starts at the end of the metadata, so the header bytes are not sent as
            // image data; for example, a 32-byte header gives a first block at offset 32.
            programmingOffset_ = image_.getMetadataLength();
        } else if (PROPERTY_PROGRAM_IMAGE.equals(evt.getPropertyName())) {
            if (evt.getNewValue().equals("true")) {
                if (image_ == null) {
                    sendPropertyChange(PROPERTY_OPERATION_RESULT, "Please specify a valid image.");
                    return;
                }
                
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "Programming...");
                
                // One-click programming passes the whole job to the bootloader daemon by filename;
                // its progress and outcome return later as IM_BL_DAEMON_RESPONSE events.
                sendEvent(new ImBootloaderDaemonRequestEvent(
                        Request.DownloadFile, target_, imageFilename_)); 
            }
        } else if (PROPERTY_UPGRADE.equals(evt.getPropertyName())) {
            if (evt.getNewValue().equals("true")) {
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "Sent Upgrade Command...");
                // Upgrade, validate, launch and reset each send one DFU command to the current
                // target and report only that it was sent; no reply is tracked for them.
                sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.UPGRADE, target_));
            }
        } else if (PROPERTY_VALIDATE.equals(evt.getPropertyName())) {
            if (evt.getNewValue().equals("true")) {
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "Validating...");
                sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.VALIDATE, target_));
            }
        } else if (PROPERTY_LAUNCH.equals(evt.getPropertyName())) {
            if (evt.getNewValue().equals("true")) {
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "Sent Launch Command.");
                sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.LAUNCH, target_));
            }
        } else if (PROPERTY_RESET.equals(evt.getPropertyName())) {
            if (evt.getNewValue().equals("true")) {
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "Sent Reset Command.");
                sendEvent(new DfuCommandEvent(DfuCommandEvent.DfuCommand.RESET, target_));
            }
        } else if (PROPERTY_STATUS_REQUEST.equals(evt.getPropertyName())) {
            if (evt.getNewValue().equals("true")) {
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "Requesting status...");
                // The old status response is blanked first, so the field shows only the answer to
                // this request.
                sendPropertyChange(PROPERTY_STATUS_RESPONSE, " ");
                sendEvent(new DfuStatusRequestEvent(target_));
                // Starting the timeout after sending makes the tick handler retry each second
                // until a response clears requestStatus_ or STATUS_TIMEOUT expires.
                requestStatus_ = new TimeoutHandler(STATUS_TIMEOUT);
            }
        } else if (PROPERTY_CLEAR_STATUS.equals(evt.getPropertyName())) {
            if(evt.getNewValue().equals("true")) {
                sendPropertyChange(PROPERTY_STATUS_RESPONSE, " ");
                sendPropertyChange(PROPERTY_OPERATION_RESULT, " ");
            }
        } else if (PROPERTY_SEND_DFU_WRITE.equals(evt.getPropertyName())) {
            if (evt.getNewValue().equals("true")) {     // The button was pushed
                sendPropertyChange(PROPERTY_OPERATION_RESULT, 
                        "Sending sequence #: " + sequence_ + ", data: " + "0x" + writeDataString_);
                sendEvent(new DfuWriteDataEvent(target_, writeData_, sequence_));
                // The sequence number is a byte, so incrementing past 127 wraps to -128; the new
                // value is echoed back to the panel field.
                sequence_++;
                sendPropertyChange(PROPERTY_SEQUENCE_NUM, "" + sequence_);
            }
        } else if (PROPERTY_SPAM_DFU_WRITE.equals(evt.getPropertyName())) {
            if (evt.getNewValue().equals("true")) {     // The button was pushed
                // The burst runs on its own thread so the panel's property-change call returns at
                // once; 18 messages with 1500 ms pauses take about 27 seconds.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int i = 0;
                        while(i < SPAM_COUNTER) {
                            sendPropertyChange(PROPERTY_OPERATION_RESULT, 
                                    "Sending sequence #: " + i + ", data: " + "0x" + writeDataString_);
                            // Sequence numbers for the burst count from 0 to 17 independently of
                            // sequence_, and the shared writeData_ is read at each send.
                            sendEvent(new DfuWriteDataEvent(target_, writeData_, (byte) (i % 255)));
                            try {
                                // An interrupted pause is ignored, so the loop still sends all
                                // SPAM_COUNTER messages.
                                Thread.sleep(SPAM_PAUSE_DURATION);
                            } catch (InterruptedException ie) {
                                
                            }
                            i++;
                        }
                        sendPropertyChange(PROPERTY_OPERATION_RESULT, 
                                "SPAM operation successful steps: " + SPAM_COUNTER + ", pause duration: " + SPAM_PAUSE_DURATION);
                    }
                }).start();
            }
        } else if (PROPERTY_SEQUENCE_NUM.equals(evt.getPropertyName())) {
            try {
                // Byte.parseByte accepts only decimal values from -128 to 127; for example, "200"
                // throws and the panel reports an invalid sequence number while sequence_ stays
                // unchanged.
                sequence_ = Byte.parseByte((String)evt.getNewValue());
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "Sequence number updated: " + sequence_);
            } catch (NumberFormatException nfe) {
                sendPropertyChange(PROPERTY_OPERATION_RESULT, 
                        "Invalid sequence number: " + evt.getNewValue());
            }
        } else if (PROPERTY_DFU_WRITE_DATA.equals(evt.getPropertyName())) {
            try {
                String value = (String)evt.getNewValue();
                // An optional "0x" prefix is removed, and more than 8 hex digits is rejected
                // because the field holds 32 bits.
                if(value.startsWith("0x")) {
                    value = value.substring(2);
                }
                
                writeDataString_ = value;
                
                if(writeDataString_.length() > 8) {
                    throw new NumberFormatException("Number is too long...");
                }
                
                // The value is stored low byte first; for example, "1234ABCD" gives writeData_ =
                // {0xCD, 0xAB, 0x34, 0x12}.
                long writeValue = Long.parseLong(value, 16);
                writeData_[0] = (byte) ((writeValue & 0x000000FF) >> 0);
                writeData_[1] = (byte) ((writeValue & 0x0000FF00) >> 8);
                writeData_[2] = (byte) ((writeValue & 0x00FF0000) >> 16);
                // The int mask 0xFF000000 widens to a long with its upper bits set, but the value
                // is at most 32 bits, so only bits 24 to 31 survive the shift.
                writeData_[3] = (byte) ((writeValue & 0xFF000000) >> 24);
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "DFU Data Updated: " + writeDataString_);
            } catch (NumberFormatException nfe) {
                sendPropertyChange(PROPERTY_OPERATION_RESULT, 
                        "Invalid DFU write data: " + evt.getNewValue());
            }
        }
    }

    /**
     * Start (or continue) the DFU Write Data send event sequence
     */
    private void startProgramming() {
        // Any running timer is cancelled first, so a Resume never leaves two timers sending blocks
        // at once.
        if (programmingTimer_ != null) {
            programmingTimer_.cancel();
            programmingTimer_ = null;
        }
        // The first send fires at once and then every 8 ms on the timer's own thread; at 4 bytes
        // per tick that is at most 500 bytes per second.
        programmingTimer_ =  new Timer("ImBootloaderUpgradeTask");
        programmingTimer_.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendNextProgrammingMessage();
            }
        }, 0, PROGRAMMING_WRITE_TIMER);
        sendPropertyChange(PROPERTY_OPERATION_RESULT, "Starting programming at " + programmingOffset_);
    }
    
    /**
     * Stop scheduled DFU Write Data events
     */
    private void stopProgramming() {
        // Cancelling keeps programmingOffset_, so a later startProgramming continues from the same
        // block.
        if (programmingTimer_ != null) {
            programmingTimer_.cancel();
            programmingTimer_ = null;
        }
        sendPropertyChange(PROPERTY_OPERATION_RESULT, "Stopping programming at " + programmingOffset_);
    }
    
    /**
     * Send a single DFU Write Data message
     */
    private boolean sendNextProgrammingMessage() {
        // A missing image is reported and nothing is sent; the timer keeps running and will report
        // again on its next tick.
        if (image_ == null) {
            sendPropertyChange(PROPERTY_OPERATION_RESULT, "Invalid image selected: " + imageFilename_);
            return false;
        }
        for (int msg = 0; msg < PROGRAMMING_MESSAGE_COUNT; msg++) {
            // Each message carries the bytes from programmingOffset_ up to programmingOffset_ + 4;
            // when getBlock yields null, the image is treated as fully sent.
            byte[] msgData = image_.getBlock(programmingOffset_, 
                    programmingOffset_ + PROGRAMMING_WRITE_SIZE);
            if (msgData != null) {
                // Reverse the byte order of the block before sending it.
                byte [] msgDataRev = new byte [msgData.length];
                for (int i = 0; i < msgData.length; i++) {
                    msgDataRev[msgData.length - i - 1] = msgData[i];
                }
                // The sequence byte is the block index, the offset divided by 4 and cut to 8 bits;
                // for example, offset 8 gives 2 and offset 1024 gives 0.
                sendEvent(new DfuWriteDataEvent(target_, msgDataRev, (byte) (programmingOffset_ >> 2)));
                programmingOffset_ += PROGRAMMING_WRITE_SIZE;
                programmingStatus_.restart();
            } else {
                // On completion the timer cancels itself and programmingStatus_ is cleared, so
                // later status responses no longer pause or resume the stream.
                if (programmingTimer_ != null) {
                    programmingTimer_.cancel();
                    programmingTimer_ = null;
                }
                programmingStatus_ = null;
                sendPropertyChange(PROPERTY_OPERATION_RESULT, "Programming complete!");
                break;
            }
        }
        // Progress is the sent offset as a percentage of the full image length, metadata included;
        // for example, offset 40 of a 400-byte image gives 10.
        int percentage = (100 * programmingOffset_) / image_.getLength();
        sendPropertyChange(PROPERTY_PROGRESS, Integer.toString(percentage));
        return true;
    }
    
    private boolean sendPropertyChange(String name, String value) {
        // Panel updates are sent as PropertyChangeRoutable events with this processor as source
        // and no old value; like any event, they are dropped when unlinked.
        return sendEvent(new PropertyChangeRoutable(this, name, null, value));
    }
    
    private boolean sendEvent(Event ev) {
        // Returns whether the event was pushed; null events and events sent with no linked
        // consumer are dropped.
        if (consumer_ != null && ev != null) {
            consumer_.push(ev);
            return true;
        }
        return false;
    }
    
    @Override
    public void link(PushConsumer consumer) {
        consumer_ = consumer;
        // Linking switches the device to FMON operating mode with mouse packets before any panel
        // action runs.
        if (consumer_ != null) {        // request FMON on link
            DataModeControlV2RequestEvent modeRequest = new DataModeControlV2RequestEvent();
            modeRequest.setModeType(RequestType.SET);
            modeRequest.setOperatingMode(OperatingModeRequested.FMON);
            modeRequest.setPacketType(RequestType.SET);
            modeRequest.setPacketSelect(PacketSelect.MOUSE);
            consumer_.push(modeRequest);
        }
    }

    @Override
    public void unlink() {
        // Unlinking requests FM mode and then drops the consumer, so that request is the last
        // event pushed.
        if (consumer_ != null) {        // request FM on unlink
            DataModeControlV2RequestEvent modeRequest = new DataModeControlV2RequestEvent();
            modeRequest.setModeType(RequestType.SET);
            modeRequest.setOperatingMode(OperatingModeRequested.FM);
            modeRequest.setPacketType(RequestType.SET);
            modeRequest.setPacketSelect(PacketSelect.MOUSE);
            consumer_.push(modeRequest);
            consumer_ = null;
        }
    }

    @Override
    public EventType[] getEventsSupplied() {
        // The returned array is the shared static one, not a copy.
        return EVENTS_SUPPLIED;
    }

    @Override
    public EventType[] getEventsDesired() {
        // Lists the three event types that push handles.
        return EVENTS_DESIRED;
    }

}
