package com.cydezo.talon.logxml;

import java.util.Arrays;

/**
 * Simple median filter class which is used to remove immediate spikes in data.
 * 
 */
public class MedianFilter {

	private boolean initializeFilter_ = false;
	private int medianFilterLength_;
	private int medianFilterMiddleIndex_;
	private int medianFilterPtr_ = 0;
	private long medianFilter_[][] = null;

	/**
	 * Median filter object
	 * 
	 * @param length Filter tap size
	 * @param initialize If true, fill filter buffer with
	 * first real value observed.  Otherwise fill with zeros until filter
	 * is filled.
	 */
	public MedianFilter(int length, boolean initialize) {
		medianFilterLength_ = length;
		// For an even length this picks the upper of the two middle values, for example index 2 of
		// 4.
		medianFilterMiddleIndex_ = length / 2;
		initializeFilter_ = initialize;
	}
	
	/**
	 * Performs median filter on input, and over-writes the input.
	 * @param magSamples one sample per channel; replaced by the filtered values
	 */
	public void filter(long magSamples[]) {
		// A length of zero or less turns the filter into a pass-through.
		if (medianFilterLength_ <= 0)
			return;

		// The buffer is sized from the first call's sample count. Every later call must pass the
		// same number of channels or an exception is thrown.
		if (medianFilter_ == null) {
			medianFilter_ = new long[magSamples.length][medianFilterLength_];
			// Without this fill, zeros occupy the window, and until it has seen about half its
			// length in real samples the output is pulled toward zero.
			if (initializeFilter_) {
				for (int i = 0; i < medianFilter_.length; i++)
					for (int j = 0; j < medianFilterLength_; j++)
						medianFilter_[i][j] = magSamples[i];
			}
			medianFilterPtr_ = 0;
		}
		
		if (magSamples.length != medianFilter_.length)
			throw new RuntimeException("magSamples.length (" + magSamples.length + " != medianFilter.length (" + medianFilter_.length + ")");
		
		long sortArray[] = new long[medianFilter_[0].length];

		// add samples to filter, and find median
		for (int i = 0; i < medianFilter_.length; i++) {
			// The write pointer is shared by all channels and overwrites the oldest sample in a
			// circular way.
			medianFilter_[i][medianFilterPtr_] = magSamples[i];
			for (int j = 0; j < medianFilterLength_; j++)
				sortArray[j] = medianFilter_[i][j];
			Arrays.sort(sortArray);
			magSamples[i] = sortArray[medianFilterMiddleIndex_];
		}
		medianFilterPtr_++;
		if (medianFilterPtr_ >= medianFilterLength_)
			medianFilterPtr_ = 0;
	}
}
