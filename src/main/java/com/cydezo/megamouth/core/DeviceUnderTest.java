package com.cydezo.megamouth.core;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BridgeEventDownstream;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.megamouth.core.status.ActionCode;
import com.cydezo.megamouth.core.status.CauseCode;
import com.cydezo.megamouth.core.status.ManufacturingStatus;
import com.cydezo.util.logging.BarebonesFormatter;
import com.cydezo.util.memory.MemoryBlock;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract class encapsulating information that is common among devices.
 * Concrete implementation of this class must be declared to represent
 * user-specific adaptation of the test station.
 */
public abstract class DeviceUnderTest {
	private static final int NUM_LOG_ARGS = 3;

	// index for the next DeviceUnderTest
	private static       int      staticIndex_    = 0;

	private static       Logger   summaryLogger_  = null;
	private static       Logger   passLogger_     = null;
	private static       Logger   failLogger_     = null;
	private static       Logger   errorLogger_    = null;
	private static       boolean  restartApp_     = false;

	private final DeviceIdentification.DEVICE_CLASS dutType_;
	private final FsmContextInterface context_;
	private final int index_;
	private final Logger log_;

	private final Queue<BacklogItem> backlog_ = new LinkedList<BacklogItem>();

	private FileHandler     logFileHandler_  = null;
	private String          logTimeStamp_    = null;

	private String handle_;
	private ManufacturingStatus status_      = new ManufacturingStatus();

	private long trackingNumber_       = 0;
	private DeviceIdentification dongle_;
	private DeviceIdentification handheld_;
	private String               xmlFilename_ = null;
	private int bridgeId_ = 0;

	private boolean flag_ = false;

	/**
	 * Create a new DeviceUnderTest for the specified handle.
	 * 
	 * @param context	The context of this device.
	 */
	public DeviceUnderTest(final String                       handle   ,
			final FsmContextInterface           context  ,
			final DeviceIdentification.DEVICE_CLASS dutType  ,
			final Level                       logLevel ) {
		this.handle_  = handle  ;
		this.index_   = staticIndex_++;
		this.context_ = context ;
		this.dutType_ = dutType ;

		// Each device gets its own logger named by index, so its level and file handler are set
		// apart from other devices.
		this.log_ = Logger.getLogger(DeviceUnderTest.class.getName() + "." + index_);
		this.log_.setLevel(logLevel);

		// construct summary logger
		if (summaryLogger_ == null) {
			final String logDir        = context_.getProperties().getProperty ("cts.path.log", "");
			final String summaryLogFile = logDir + "SUMMARY.log";
			final String passLogFile    = logDir + "PASS.log";
			final String failLogFile    = logDir + "FAIL.log";
			final String errorLogFile   = logDir + "ERROR.log";

			boolean logTestData = context_.getProperties().getPropertyBoolean("cts.device.summaryLog", false);
			if (logTestData) {
				summaryLogger_ = instantiateLogger(summaryLogFile);
				passLogger_    = instantiateLogger(passLogFile) ;
				failLogger_    = instantiateLogger(failLogFile) ;
				errorLogger_   = instantiateLogger(errorLogFile);
			}
		}

		// A restart request set by applicationRestartRequired() marks every device built
		// afterwards as a station error.
		if (restartApp_) {
			status_.addAction(ActionCode.RESTART_APPLICATION);
			status_.addCause(CauseCode.TEST_STATION_ERROR);
		}
	}

	/**
	 * Initialize LED value.
	 */
	public abstract void initLED();
	
	/**
	 * Set LED to reflect current status of this device
	 */
	public abstract void setLED();

	public boolean needsFirmwareUpgrade() {
		return this.getStatus().getActionSet().contains(ActionCode.UPGRADE_FIRMWARE);
	}
	
	/**
	 * @return Location code for this FTA
	 */
	public abstract int getFtaLocation();

	/**
	 * Start FTA calibration process.
	 */
	public abstract boolean calibrate();

	/**
	 * Parse the values in the configuration EEPROM.
	 */
	public abstract boolean parseConfigurationMemory(boolean reset, MemoryBlock mem);

	/**
	 * Add variable records to store into EEPROM.
	 */
	public abstract boolean addConfigurationRecords();
	
	/**
	 * Add serialization record to configuration EEPROM.
	 */
	public abstract boolean addSerializationRecords(boolean reset, int SizeOfHeader);

	/**
	 * Add calibration information to configuration EEPROM.
	 */
	public abstract boolean addCalibrationRecord();

	/**
	 * Add security signature record.
	 */
	public abstract boolean addSecuritySignatureRecord(byte[] signature);

	
	/**
	 * @return The index of this device for reporting purpose. 
	 *         Note that this is not a unique ID.
	 */
	protected int getIndex()
	{
		return index_;
	}
	
	/**
	 * @return The identification of the handheld device.
	 */
	protected DeviceIdentification getHandheldId()
	{
		return handheld_;
	}

	/**
	 * Returns a logger even when the file cannot be opened; that logger then has no file handler
	 * and its records go nowhere.
	 */
	private static Logger instantiateLogger(final String file)
	{
		Logger logger = null;
		try
		{
			logger = Logger.getAnonymousLogger();
			FileHandler handler = new FileHandler(file, true);
			handler.setFormatter(new BarebonesFormatter());
			logger.addHandler(handler);
		} catch (SecurityException e) {
			// Ignore
		} catch (IOException e) {
			// Ignore
		}
		return logger;
	}

	/**
	 * @return Returns the dutType.
	 */
	public DeviceIdentification.DEVICE_CLASS getDutType()
	{
		return dutType_;
	}

	/**
	 * Set the static index for log file prefix.
	 * @param index The starting index for the log file prefix.
	 */
	public static void setStaticIndex(int index) {
		staticIndex_ = index;
	}

	/**
	 * Close the summary test log files 
	 */
	public static void closeTestLog() {
		if (summaryLogger_ == null) 
		{
			return;
		}

		closeLogger(summaryLogger_);
		summaryLogger_ = null;

		closeLogger(passLogger_);
		passLogger_ = null;
		
		closeLogger(failLogger_);
		failLogger_ = null;
		
		closeLogger(errorLogger_);
		errorLogger_ = null;
	}

	/**
	 * Assign an ID for the bridge that this DUT is communicating with.
	 * @param id is the ID to be assigned
	 * @return previous ID assigned
	 */
	public int setBridgeId(int id) {
		int oldId = bridgeId_;
		bridgeId_ = id;
		return oldId;
	}
	public int getBridgeId() {
		return bridgeId_;
	}

	/**
	 * Assign DeviceIdentification of this device under test, which 
	 * could be a device that generates HID events or the dongle that handles the communication
	 */
	public void setDutId(final DeviceIdentification id) {
		// LOOP and UNKNOWN devices keep their id as the handheld, DONGLE as the adapter;
		// getDutId() must read from the same slot.
		switch (dutType_) {
			case LOOP:
			case UNKNOWN:
				handheld_ = id;
				break;
			case DONGLE:
				dongle_ = id;
				break;
			default:
				throw new RuntimeException("Invalid device type declared for device under test");
		}
	}
	
	/**
	 * @return DeviceIdentification of this device under test
	 */
	public DeviceIdentification getDutId() {
		switch(dutType_) {
			case LOOP:
			case UNKNOWN:
				return handheld_;
			case DONGLE:
				return dongle_;
			default:
				throw new RuntimeException("Invalid device type declared for device under test");
		}
	}
	/**
	 * Assign the tracking number to this device and open its log file.
	 * 
	 * @param trackingNumber must be unique and consistent for a device.  
	 */
	public void setTrackingNumber(final long trackingNumber) {
		// Setting the same nonzero tracking number again returns early so a second log file is not
		// opened; a different number opens a new handler while the old one stays attached.
		if (this.trackingNumber_ != 0 && trackingNumber == this.trackingNumber_)
		{
			// This is to avoid opening multiple log files
			return;
		}

		trackingNumber_ = trackingNumber;

		final String logDir        = context_.getProperties().getProperty ("cts.path.log", "");
		final String filename      = getLogFileName();

		StringBuffer fname  = new StringBuffer();
		fname.append(logDir);
		fname.append(filename);

		try {

			// Check if logger enabled
			if(!log_.getLevel().equals(Level.OFF))
			{
				// The file rolls at 1000000 bytes with a count of 1, so it is overwritten rather
				// than kept as numbered copies.
				logFileHandler_ = new FileHandler(fname.toString(), 1000000, 1);
				log_.addHandler(logFileHandler_);
			}
			// Print backlog of logs that were delayed until a filename was available.
			while (logFileHandler_ != null && !backlog_.isEmpty()) {
				backlog_.poll().logItem();
			}
		} catch (IOException ex) {
			context_.log(Level.WARNING, "cts.device.log", fname.toString());
		}
	}

	/**
	 * @return Returns the trackingNumber.
	 */
	public long getTrackingNumber() {
		return trackingNumber_;
	}

	public String getTrackingNumberString() {
		// Ten digits, zero padded: tracking number 42 gives "0000000042".
		DecimalFormat numberFormatSn = new DecimalFormat("0000000000");
		return numberFormatSn.format(getTrackingNumber());
	}

	/**
	 * Only the low 32 bits are kept. For 0x12345678, little endian gives 78 56 34 12 and big
	 * endian gives 12 34 56 78; any other order returns null.
	 */
	public byte[] getTrackingNumberBytes(ByteOrder byteOrder) {
		byte[] tnBytesLe = new byte[4];
		long tnInit = this.getTrackingNumber();
		for (int i = 0; i < tnBytesLe.length; i++) {
			tnBytesLe[i] =	(byte)(tnInit &  0xFF );
			tnInit >>>= 8;
		};

		byte[] tnBytesBe = new byte[tnBytesLe.length];
		for (int ind = 0; ind < tnBytesLe.length; ind++) {
			tnBytesBe[ind] =	tnBytesLe[tnBytesLe.length - ind - 1]; 
		};
		
		if (byteOrder == ByteOrder.LITTLE_ENDIAN) return tnBytesLe;
		if (byteOrder == ByteOrder.BIG_ENDIAN)    return tnBytesBe;
		
		return null;
	}
	/**
	 * @return Returns the log file name of this device
	 */
	protected String getLogFileName() {
		StringBuffer fname  = new StringBuffer();
		DecimalFormat numberFormatSn = new DecimalFormat("0000000000");
		String trackingNumberString = numberFormatSn.format(trackingNumber_);

		fname.append(getLogFileNameSuffix(trackingNumberString));
		return fname.toString();
	}

	/**
	 * @param trackingNumberString
	 * @return Returns the last part of the log file name, denoted as the suffix, of this device. 
	 */
	protected String getLogFileNameSuffix(String trackingNumberString) {
		StringBuffer fname  = new StringBuffer();
		
		// Enter the s/n into test data structure
		if (getDutId() != null) {
			getDutId().setDeviceSerialNumber(trackingNumberString);
		}
		fname.append(trackingNumberString);
		fname.append("_");
		
		// FTA location
		fname.append(getFtaLocation());
		fname.append("_");

		// Time stamp
		String logTimeStamp = getLogTimeStamp();
		fname.append(logTimeStamp);

		// extension
		fname.append(".xml");
		
		return fname.toString();
	}

	/**
	 * @return Returns time stamp for log file.
	 */
	protected String getLogTimeStamp() {
		
		// The timestamp is fixed on first use, so the log file name and the summary line share one
		// value. "kk" gives hours 1 to 24, not 0 to 23.
		if (logTimeStamp_ == null) {
			DateFormat format = new SimpleDateFormat("yyyyMMdd-kkmmss");
			logTimeStamp_ = format.format(new Date());
		}
		
		return logTimeStamp_;
	}


	/**
	 * Set the manufacturing status of the device. 
	 * @param status the status of the device.
	 */
	public void setStatus(ManufacturingStatus status) {
		status_ = status;
		// A replacing status gets the same restart marks as the constructor adds.
		if (restartApp_) {
			status_.addAction(ActionCode.RESTART_APPLICATION);
			status_.addCause(CauseCode.TEST_STATION_ERROR);
		}
	}
	
	/**
	 * Get the manufacturing status of the device. 
	 * @return the mmanufacturing status
	 */
	public ManufacturingStatus getStatus() {
		return status_;
	}

	public void addAction(final ActionCode action){
		status_.addAction(action);
	}
	
	public void removeAction(final ActionCode action)
	{
		status_.removeAction(action);
	}

	public void addCause(final CauseCode cause){
		status_.addCause(cause);
	}

	
	public void removeCause(final CauseCode cause)
	{
		status_.removeCause(cause);
	}

	/**
	 * @return true if the status holds neither a failure nor an error.
	 */
	public boolean isPassed()
	{
		return !status_.isFailure() && !status_.isError();
	}

	/**
	 * Change the handle.
	 * @param handle The new handle.
	 */
	public void setHandle(final String handle) {
		log(Level.FINER, "cts.device.changeHandle", new Object[] {handle_, handle});
		handle_ = handle;
	}
	/**
	 * @return Returns the handle.
	 */
	public String getHandle() {
		return handle_;
	}
	/**
	 * Set a flag that can be used for logic operation in the test program flow.
	 */
	public void setFlag(boolean flag)
	{
		flag_ = flag;
	}

	public boolean isFlag() 
	{
		return flag_;
	}

	public DeviceIdentification getAdapterId() {
		return dongle_;
	}
	
	public void setAdapterId(final DeviceIdentification id) {
		dongle_ = id;
	}

	/**
	 * check if the device identification is available.
	 * @return true if the device identification is available.
	 */
	public boolean deviceAttached() {
		return getDutId() != null;
	}
	
	/**
	 * @return the xmlFilename
	 */
	public String getXmlFilename() {
		return xmlFilename_;
	}

	/**
	 * @param xmlFilename the filename to set
	 */
	public void setXmlFilename(final String xmlFilename) {
		try
		{
			this.xmlFilename_ = new File(xmlFilename).getCanonicalPath();
		} catch (final IOException e) {
			this.xmlFilename_ = xmlFilename;
		}
	}

	/**
	 * @return the NSC filename generate from the XML file 
	 */
	public String getNscFilename() {		
		if (xmlFilename_ == null) return null;

		// Only the first ".xml" is replaced, and the dot is matched literally; a name with no
		// ".xml" comes back unchanged.
		return xmlFilename_.replaceFirst("\\.xml", ".nsc");
	}

	/**
	 * @return the PGM filename generate from the XML file 
	 */
	public String getPgmFilename() {		
		if (xmlFilename_ == null) return null;

		return xmlFilename_.replaceFirst("\\.xml", ".pgm");
	}

	public void log(final Level level, final String messageId, final Object param) 
	{
		log(level, messageId, new Object[]{param});
	}

	public void log(final Level level, final String messageId, final Object[] params)
	{
		log(level, messageId, params, true);
	}

	public void log(final Level level, final String messageId, final Object[] params, final boolean reprint)
	{
		// create an array of parameters for producing the log
		Object[] args;
		// The first three slots always hold handle, padded tracking number and index; the caller's
		// params follow them.
		if (params == null)
		{
			args = new Object[NUM_LOG_ARGS]; 
		} else {
			args = new Object[params.length + NUM_LOG_ARGS];
		}

		args[0] = getHandle();
		args[1] = getTrackingNumberString();
		args[2] = index_;

		if (params != null)
		{
			System.arraycopy(params, 0, args, NUM_LOG_ARGS, params.length);
		}
		StringBuffer buf = new StringBuffer();
		buf.append(messageId);
		for (Object arg : args) {
			buf.append("\n   ");
			if (arg == null) {
				buf.append("<null>");
			} else {
				buf.append(arg.toString());
			}
		}

		// Before a tracking number opens a file, the message is queued with the caller's own
		// params; on replay the three leading slots are rebuilt with the values current at that
		// moment.
		if (logFileHandler_ != null)
		{
			log_.log(level, buf.toString());
		} else {
			backlog_.add(new BacklogItem(level, messageId, params));
		}
		// Only the first call forwards to the context; a replayed backlog item passes false so the
		// message is not shown twice.
		if (reprint) {
			context_.log(level, messageId, args);
		}
	}

	private void logTestStatus()
	{
		// When summary logging is off all four loggers are null, so this single check covers the
		// pass, fail and error loggers too.
		if (summaryLogger_ == null) {
			return;
		}

		String testStatus = "";

		testStatus += getTrackingNumberString() + ": ";
		if (isPassed()) {
			testStatus += "PASS     ==> ";
			testStatus += "TIMESTAMP = " + logTimeStamp_;
		} else {

			if (status_.isError())
			{
				testStatus += "ERROR    ==> ";
			} else {
				testStatus += "FAIL     ==> ";
			}
			testStatus += "TIMESTAMP = " + logTimeStamp_ + " ";
			testStatus += "CAUSE = " + status_.causeToString() + " ";
			testStatus += "ACTION = " + status_.actionToString() + " ";
		}

		// Pass, error and fail each go to their own log; all go to the summary log
		if (isPassed())
		{
			passLogger_.log(Level.INFO, testStatus, this);
		} else if (status_.isError()) {
			errorLogger_.log(Level.INFO, testStatus, this);
		} else {
			failLogger_.log(Level.INFO, testStatus, this);
		}
		summaryLogger_.log(Level.INFO, testStatus, this);
	}

	private static void closeLogger(final Logger logger)
	{
		Handler[] handlers = logger.getHandlers();
		for (Handler handler : handlers) {
			handler.close();
			logger.removeHandler(handler);
		}
	}

	public static void applicationRestartRequired()
	{
		restartApp_ = true;
	}
	
	public static void applicationRestartClear()
	{
		restartApp_ = false;
	}

	public DefaultUI getGui() {
		if (context_ instanceof MegamouthTestStation) {
			MegamouthTestStation station = (MegamouthTestStation) context_;
			return station.getUi();
		}
		return null;
	}

	public boolean sendEvent(final Event event)
	{
		if (ContextHelper.isDefaultContext(context_)) {
			return context_.sendEvent(event);
		} else {
			return context_.sendEvent(new BridgeEventDownstream(event, this.getHandle(), this.getBridgeId()));
		}
	}
	
	public void close()
	{
		// The summary line is written only for devices that opened a log file, that is, ones that
		// got a tracking number while logging was on.
		if (logFileHandler_ != null) {
			logTestStatus();
			logFileHandler_.close();
			log_.removeHandler(logFileHandler_);
		}
	}

	class BacklogItem {
		private final Level level_;
		private final String messageId_;
		private final Object[] params_;

		BacklogItem(final Level    level,
				final String   messageId,
				final Object[] params) {
			this.level_     = level;
			this.messageId_ = messageId;
			this.params_    = params;
		}

		/**
		 * Reprint is false because the context already received this message when it was first
		 * logged.
		 */
		void logItem() {
			DeviceUnderTest.this.log(level_, messageId_, params_, false);
		}
	}
}
