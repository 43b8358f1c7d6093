package com.cydezo.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Dropped-packet counts of the motion logs and charts across the 32-bit sequence counter.
 */
public class SequenceNumberTrackerTest {

	@Test
	public void noDropsWhereTheCounterPassesItsSignBitOrWrapsToZero() {
		SequenceNumberTracker tracker = new SequenceNumberTracker();
		tracker.update(Integer.MAX_VALUE - 1);
		assertEquals(0, tracker.update(Integer.MAX_VALUE));
		assertEquals(0, tracker.update(Integer.MIN_VALUE));
		tracker.reset();
		tracker.update(-1);
		assertEquals(1, tracker.update(1));
		assertEquals(1, tracker.getTotalDropped());
	}
}
