package com.cydezo.megamouth.core.status;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TrialData encapsulates the performance data that is captured per TRIAL, or test, performed by a
 * MegaMouth server station. These objects are then used in analyzing what happened in the past.
 * 
 * 
 */
public class TrialData {

	/**
	 * Trial outcome derived from the reported cause codes, not stored directly.
	 */
	public enum Result {
		PASS, FAIL, ERROR
	}
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-kkmmss");	

	private final String stationName_;
	private final long timeStamp_;
	private final int locationId_;
	private final long trackingNumber_;
	private final int[] causes_;
	private final int[] actions_;

	/**
	 * @param stationName
	 *            - the name of the station that collected this data
	 * @param trackingNumber
	 *            - the tracking number associated with this device
	 * @param timeStamp
	 *            - the timestamp for when this test was performed
	 * @param locationId
	 *            - -1 for MegaMouth station or the locationId of the
	 *            test station
	 * @param causes
	 *            - the failure causes reported by the mouse host for this
	 *            trial, or null if no causes are reported
	 * @param actions
	 *            - the forced actions reported by the mouse host for this trial
	 * 
	 */
	public TrialData(final String stationName,
					 final long trackingNumber,
					 final long timeStamp,
					 final int locationId,
					 final int[] causes,
					 final int[] actions)
	{
		this.stationName_ = stationName;
		this.timeStamp_ = timeStamp;
		this.locationId_ = locationId;
		this.trackingNumber_ = trackingNumber;
		this.causes_ = causes;
		this.actions_ = actions;
	}

	/**
	 * Returns a Result code pulled from the TrialData summary log data. Returns Result.PASS if no
	 * failure cause is reported for the test, Result.ERROR if a test station error is among the
	 * reported causes, and Result.FAIL otherwise.
	 * 
	 * @return Result : PASS, FAIL or ERROR
	 */
	public Result getResult() {
		// Only the first code is checked for NONE, so {NONE, 5} still counts as PASS.
		if (causes_ == null || (causes_.length == 0 || causes_[0] == CauseCode.NONE.getId())) {
			return Result.PASS;
		}
		for (int cause : causes_) {
			// An error code anywhere in the list overrides any other failure cause.
			if (cause == CauseCode.TEST_STATION_ERROR.getId()) {
				return Result.ERROR;
			}
		}
		return Result.FAIL;
	}

	public Set<CauseCode> getCauses() {
		Set<CauseCode> causes = new HashSet<CauseCode>();
		// Null means no causes were reported and is shown as {NONE}; an empty array gives an empty
		// set.
		if (causes_ == null) {
			causes.add(CauseCode.NONE);
			return causes;
		}
		for (int cause : causes_) {
			causes.add(CauseCode.getById(cause));
		}
		return causes;
	}

	public Set<ActionCode> getActions() {
		Set<ActionCode> actions = new HashSet<ActionCode>();
		if (actions_ == null) {
			actions.add(ActionCode.NONE);
			return actions;
		}
		for (int action : actions_) {
			actions.add(ActionCode.getById(action));
		}
		return actions;
	}

	public String getStationName() {
		return stationName_;
	}

	public int getLocationId() {
		return locationId_;
	}

	public long getTrackingNumber() {
		 return trackingNumber_;
	}

	public Date getTimeStamp() {
		return new Date(timeStamp_);
	}

	public static TrialData parseSummaryLogFile(final String logFileLine,
												final String stationName)
	{
		if (logFileLine == null || logFileLine.isEmpty()) {
			return null;
		}

		// Splits at the last ": ", so a MAC-style id whose own pieces are joined by ":" stays
		// whole in the tracking-number part.
		int tnEndIndex = logFileLine.lastIndexOf(": ");
		if (tnEndIndex < 0) {
			return null;
		}
		String tnString = logFileLine.substring(0, tnEndIndex);
		long trackingNumber;
		if (tnString.contains(":")) {
			// this is a mac-based id
			String[] macAddressPieces = tnString.split(":");
			if (macAddressPieces.length != 6) {
				return null;
			}
			long macAddressValue = 0;
			for (int i = 0; i < 6; ++i) {
				try {
					// Packs six hex pieces big-endian into 48 bits, e.g. "00:00:00:00:01:02" gives
					// 0x0102 = 258. Pieces are not range-checked, so a piece above ff overlaps its
					// neighbour.
					macAddressValue += (Long.parseLong(macAddressPieces[i], 16) << (8 * (5 - i)));
				} catch (NumberFormatException nfe) {
					return null; // fail case
				}
			}
			trackingNumber = macAddressValue;
		} else {
			// this is an integer-based id
			// parse with try-catch
			try {
				trackingNumber = Long.parseLong(tnString);
			} catch (NumberFormatException nfe) {
				trackingNumber = -1; // fail case
			}
		}
		// A literal id of -1 is rejected the same way as an unparsable one, because -1 also marks
		// failure here.
		if (trackingNumber == -1) {
			return null;
		}

		int tsStartIndex = logFileLine.lastIndexOf("==> TIMESTAMP = ");
		if (tsStartIndex < 0) {
			return null;
		}
		tsStartIndex += "==> TIMESTAMP = ".length();
		// Takes exactly the pattern's length after the marker; a line too short for that throws
		// StringIndexOutOfBoundsException rather than returning null.
		String timestampStr = logFileLine.substring(tsStartIndex, tsStartIndex + "yyyyMMdd-kkmmss".length());

		long timestamp;
		try {
			// DATE_FORMAT is a shared static SimpleDateFormat, which is not thread-safe, so
			// parsing from several threads at once can give wrong results.
			timestamp = DATE_FORMAT.parse(timestampStr).getTime();
		} catch (ParseException e)
		{
			return null;
		}

		Result result;
		// Checked in PASS, FAIL, ERROR order over the whole line, so the first word found anywhere
		// wins, even inside station text or codes.
		if (logFileLine.contains(Result.PASS.name())) {
			result = Result.PASS;
		}
		else if (logFileLine.contains(Result.FAIL.name())) {
			result = Result.FAIL;
		}
		else if (logFileLine.contains(Result.ERROR.name())) {
			result = Result.ERROR;
		}
		else {
			return null;
		}

		int[] causes = null;
		int[] actions = null;
		if (result == Result.PASS) {
			if (logFileLine.contains("CAUSE = ") || logFileLine.contains("ACTION = ")) {
				return null;
			}
		} else {
			if (!logFileLine.contains("CAUSE = ") || !logFileLine.contains("ACTION = ")) {
				return null;
			}
			int causeStartIndex = logFileLine.lastIndexOf("CAUSE = ");
			int causeEndIndex = causeStartIndex + "CAUSE = ".length();
			int actionStartIndex = logFileLine.lastIndexOf("ACTION = ");
			int actionEndIndex = actionStartIndex + "ACTION = ".length();
			// Relies on the CAUSE list coming before ACTION; otherwise the start index exceeds the
			// end and substring throws.
			String causeStr = logFileLine.substring(causeEndIndex, actionStartIndex).trim();
			String[] causeStrSplit = causeStr.split(", ");
			// split never returns null, and an empty input gives a single empty element, which the
			// loop below rejects.
			if (causeStrSplit == null || causeStrSplit[0] == null || causeStrSplit[0].isEmpty()) {
				causeStrSplit = new String[] { causeStr };
			}
			causes = new int[causeStrSplit.length];
			int index = 0;
			for (String cause : causeStrSplit) {
				if (cause == null || cause.isEmpty()) {
					return null;
				}
				try {
					causes[index] = Integer.parseInt(cause);
					++index;
				} catch (NumberFormatException nfe) {
					return null;
				}
			}
			String actionStr = logFileLine.substring(actionEndIndex, logFileLine.length()).trim();
			String[] actionStrSplit = actionStr.split(", ");
			if (actionStrSplit == null || actionStrSplit[0] == null || actionStrSplit[0].isEmpty()) {
				actionStrSplit = new String[] { actionStr };
			}
			actions = new int[actionStrSplit.length];
			index = 0;
			for (String action : actionStrSplit) {
				if (action == null || action.isEmpty()) {
					return null;
				}
				try {
					actions[index] = Integer.parseInt(action);
					++index;
				} catch (NumberFormatException nfe) {
					return null;
				}
			}
		}

		// Parsed lines always get locationId -1, the MegaMouth-station value; a PASS line keeps
		// null causes and actions.
		return new TrialData(stationName, trackingNumber, timestamp, -1, causes, actions);
	}
}
