/*
 * Base type for analyses that walk a collection of TrialData and keep their own result, with a
 * name and description fixed at construction. The static factory builds a fresh walker for an
 * exact, case-sensitive analysis label. A null or unknown label gives null rather than an
 * exception, so callers must check the result.
 */
package com.cydezo.megamouth.core.status;

import java.util.Collection;

/**
 * Provides the interface for objects that walk a list of TrialData objects and
 * turn the data into an interesting grouping or aspect of the data.
 * 
 * 
 */
public abstract class TrialWalker {

	private final String name_;
	private final String description_;

	public TrialWalker(final String name, final String description) {
		this.name_ = name;
		this.description_ = description;
	}

	/**
	 * Each subclass implements the walk; the meaning of the returned boolean is up to it.
	 */
	public abstract boolean walkTrials(final Collection<TrialData> trials);

	public String getName() {
		return name_;
	}

	public String getDescription() {
		return description_;
	}

	/**
	 * Each call returns a new instance, so results from one walk are never shared with another
	 * caller.
	 */
	public static TrialWalker getByName(String analysis) {
		if (analysis == null) {
			return null;
		} else if (analysis.equals("Summarize Results (Unique Devices)"))
		{
			return new SummarizeResultsUniqueDevicesWalker();
		} else if (analysis.equals("Summarize Results (Trials)")) {
			return new SummarizeResultsTrialsWalker();
		} else if (analysis.equals("Summarize Results (Station)")) {
			return new SummarizeResultsStationWalker();
		} else if (analysis.equals("Failure Causes (Frequency)")) {
			return new FailureCauseFrequencyWalker();
		} else if (analysis.equals("Trial Frequency (Device)")) {
			return new DeviceTrialFrequencyWalker();
		} else if (analysis.equals("Summarize Results")) {
			return new SummarizeResultsWalker();
		}
		return null;
	}
}
