package com.cydezo.device;

/**
 * Tracks sequence numbers and provides methods for identifying duplicates
 * and calculating delta between sequence numbers.
 *
 */
public class SequenceNumberTracker 
{
	// High water mark for last received sequence number & total of drops
	private long lastSequence_   = 0;
	private boolean isInitialized_ = false;
	private long totalDropped_   = 0;

	public boolean isDuplicate(long sequence)
	{
		// Before the first update nothing counts as a duplicate.
		if(!isInitialized_)
			return false;
		else
			return (sequence == lastSequence_);
	}

	public int update(long sequence)
	{
		// Returns the drops since the previous number, and 0 on the first call. For example, last
		// 5 and new 8 give 2.
		if(isInitialized_) {
			long sequenceDelta = dropDelta(sequence);
			totalDropped_ += sequenceDelta;
			lastSequence_ = sequence;
			return (int)sequenceDelta;
		} 
		else {
			isInitialized_ = true;
			totalDropped_ = 0;
			lastSequence_ = sequence;
			return 0;
		}
	}
	
	/**
	 * Helper function for calculating the sequence number delta.
	 * 
	 * @param newSequence The new sequence number received.
	 * @return The number of dropped packets (delta between expected sequence
	 * number and what was received).
	 */
	private long dropDelta(long newSequence)
	{
		long dropCount = newSequence - ((lastSequence_ + 1) & 0xFFFFFFFFL);
		// The counter is 32 bits, read as a signed int. For example, last 0x7FFFFFFF and new
		// 0x80000000 (read as -2147483648) give -4294967296, which becomes 0.
		if(dropCount < 0)
			dropCount += 0x100000000L; // wrap-around correction
		return dropCount;
	}

	public synchronized void reset()
	{
		isInitialized_ = false;
		lastSequence_  = 0;
		totalDropped_  = 0;
	}

	public synchronized long getTotalDropped()
	{ return totalDropped_; }

	public synchronized long getSequenceNumber()
	{ return lastSequence_; }
}
