/*
 * Turns an analysis walker into a multi-line, tab-indented text report. The single static method
 * checks the walker's runtime type, reads counts from that walker's getters and joins them into
 * labelled lines, so it reports whatever the walker holds at the moment of the call. Per-station
 * reports list stations in case-insensitive order, and failure causes are listed most frequent
 * first with their counts aligned in one column. Any other walker type gets a fixed
 * not-implemented message.
 */
package com.cydezo.megamouth.core.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

/**
 * This class provides a mechanism for converting analysis result objects
 * into strings to be displayed as a text description.
 * 
 * 
 */
public class TextResultsDisplayer {

	/**
	 * Private so the class, which holds no state, is only used through its static method.
	 */
	private TextResultsDisplayer() {
		// nothing to do
	}

	public static String getResults(final TrialWalker walker) {
		// Starts empty because the station and failure-cause branches build their text with +=
		// rather than a single assignment.
		String results = "";

		// Only the first matching instanceof branch runs, so if one walker type extends another,
		// the order of these tests decides which format it gets.
		if (walker instanceof SummarizeResultsUniqueDevicesWalker) {

			SummarizeResultsUniqueDevicesWalker udcWalker = (SummarizeResultsUniqueDevicesWalker) walker;
			results = "Summary (Unique Devices): \n"
					+ "\tTotal:                      "
					+ udcWalker.getNumberUniqueDevices() + "\n"
					+ "\tPassed (1+ Trial):          "
					+ udcWalker.getNumberUniqueDevicesPassedOne() + "\n"
					+ "\tPassed (All Trials):        "
					+ udcWalker.getNumberUniqueDevicesPassedAll() + "\n"
					+ "\tFailed (1+ Trial):          "
					+ udcWalker.getNumberUniqueDevicesFailedOne() + "\n"
					+ "\tFailed (All Trials):        "
					+ udcWalker.getNumberUniqueDevicesFailedAll() + "\n"
					+ "\tHit an Error (1+ Trial):    "
					+ udcWalker.getNumberUniqueDevicesErrorOne() + "\n"
					+ "\tHit an Error (All Trials):  "
					+ udcWalker.getNumberUniqueDevicesErrorAll();

		} else if (walker instanceof SummarizeResultsTrialsWalker) {

			SummarizeResultsTrialsWalker srWalker = (SummarizeResultsTrialsWalker) walker;
			results = "Summary (Trials)\n\tTotal:         "
					+ srWalker.getNumberOfTrials() + "\n"
					+ "\tPassed:        " + srWalker.getNumberOfTrialsPassed()
					+ "\n" + "\tFailed:        "
					+ srWalker.getNumberOfTrialsFailed() + "\n"
					+ "\tHit an Error:  " + srWalker.getNumberOfTrialsError();

		} else if (walker instanceof SummarizeResultsStationWalker) {

			SummarizeResultsStationWalker srsWalker = (SummarizeResultsStationWalker) walker;

			// Stations are copied into a list and sorted so the report order does not depend on
			// the set's iteration order; an empty set leaves the result as an empty string.
			Set<String> stations = srsWalker.getStations();
			LinkedList<String> stationsSorted = new LinkedList<String>();
			for (String station : stations) {
				stationsSorted.add(station);
			}
			Collections.sort(stationsSorted, String.CASE_INSENSITIVE_ORDER);
			for (String station : stationsSorted) {
				results += station
						+ "\n"
						+ "\tDevices Tested (Unique):  "
						+ srsWalker.getNumberUniqueDevices(station) + "\n"
						+ "\tTrials (Total):           "
						+ srsWalker.getNumberOfTrials(station) + "\n"
						+ "\tTrials (Passed):          "
						+ srsWalker.getNumberOfTrialsPassed(station) + "\n"
						+ "\tTrials (Failed):          "
						+ srsWalker.getNumberOfTrialsFailed(station) + "\n"
						+ "\tTrials (Hit an Error):    "
						+ srsWalker.getNumberOfTrialsError(station) + "\n\n";
			}

		} else if (walker instanceof FailureCauseFrequencyWalker) {

			FailureCauseFrequencyWalker fcfWalker = (FailureCauseFrequencyWalker) walker;
			// Pairs a cause with its count only so the list can be sorted by count.
			class CauseNode implements Comparable<CauseNode> {
				private final CauseCode cause_;
				private final Integer frequency_;

				CauseNode(final CauseCode cause, final Integer frequency) {
					this.cause_ = cause;
					this.frequency_ = frequency;
				}

				@Override
				public int compareTo(final CauseNode that) {
					// sort from highest to lowest
					return that.frequency_.compareTo(this.frequency_);
				}
			}
			// Only causes with a count above zero are listed, walked in CauseCode declaration
			// order.
			ArrayList<CauseNode> causesSorted = new ArrayList<CauseNode>();
			for (CauseCode cause : CauseCode.values()) {
				if (fcfWalker.getFailureCauseFrequency(cause) > 0) {
					causesSorted.add(new CauseNode(cause, fcfWalker
							.getFailureCauseFrequency(cause)));
				}
			}
			// Collections.sort is stable, so causes with equal counts stay in declaration order.
			Collections.sort(causesSorted);
			results += "Failure Cause Frequency (Unique Devices)\n";
			// The first pass finds the widest label so the second pass can pad every label to it;
			// labels of length 8 and 14 give the shorter one 6 padding spaces, lining up both
			// counts.
			int causeNameStrMaxLen = 0;
			for (CauseNode cause : causesSorted) {
				String causeNameStr = cause.cause_.name()
						+ " (" + cause.cause_.getId() + "):  ";
				causeNameStrMaxLen = (causeNameStrMaxLen > causeNameStr.length() ? causeNameStrMaxLen
						: causeNameStr.length());
			}
			for (CauseNode cause : causesSorted) {
				String causeNameStr = cause.cause_.name()
						+ " (" + cause.cause_.getId() + "):  ";
				results += "\t" + causeNameStr;
				for (int i = causeNameStr.length(); i < causeNameStrMaxLen; i++) {
					results += " ";
				}
				results += cause.frequency_ + "\n";
			}

		} else if (walker instanceof DeviceTrialFrequencyWalker) {

			DeviceTrialFrequencyWalker dtfWalker = (DeviceTrialFrequencyWalker) walker;
			results = "Number of Device Tested (N) Times (Frequency)\n";
			results += "\t1 Time:    " + dtfWalker.getTrialFrequencyExact(1)
					+ "\n";
			for (int i = 2; i < 10; i++) {
				results += "\t" + i + " Times:   "
						+ dtfWalker.getTrialFrequencyExact(i) + "\n";
			}
			results += "\t10+ Times: " + dtfWalker.getTrialFrequencyMinimum(10);

		} else if (walker instanceof SummarizeResultsWalker) {

			SummarizeResultsWalker srWalker = (SummarizeResultsWalker) walker;
			// The yield is multiplied by 100 as a double, so 0.875 prints as 87.5%.
			results = "Summary: \n" + "\tYield:                             "
					+ (srWalker.getYield() * (double) 100) + "%\n"
					+ "\tNumber of Trials (Total):          "
					+ srWalker.getNumberOfTrials() + "\n"
					+ "\tNumber of Devices Tested (Total):  "
					+ srWalker.getNumberUniqueDevices() + "\n" + "\n";

			Set<String> stations = srWalker.getStations();
			LinkedList<String> stationsSorted = new LinkedList<String>();
			for (String station : stations) {
				stationsSorted.add(station);
			}
			Collections.sort(stationsSorted, String.CASE_INSENSITIVE_ORDER);
			for (String station : stationsSorted) {
				results += station + "\n"
						+ "\tYield:                             "
						+ (srWalker.getYield(station) * (double) 100) + "%\n"
						+ "\tNumber of Trials (Total):          "
						+ srWalker.getNumberOfTrials(station) + "\n"
						+ "\tNumber of Devices Tested (Total):  "
						+ srWalker.getNumberUniqueDevices(station) + "\n" + "\n";
			}

		} else {
			// Returned for null and for any walker type not handled above.
			results = "Results displayer not implemented for this type of analysis.";
		}

		return results;
	}
}
