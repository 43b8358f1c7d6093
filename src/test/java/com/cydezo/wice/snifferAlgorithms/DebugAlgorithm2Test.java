/*
 * Feeds DebugAlgorithm2, constructed with -60, eleven sweeps of 25 channels through the same
 * array. The array is reset to -60 before each call, and channel 5 peaks at 10 only in the fourth
 * sweep. After the eleventh call, the array passed to next must hold the held values: the old peak
 * on channel 5, a reduced value beside it, and the floor far away.
 */
package com.cydezo.wice.snifferAlgorithms;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The hold algorithm on fast 900 MHz sweeps (25 channels).
 */
public class DebugAlgorithm2Test {

    @Test
    public void eleventhFastSweepOf25ChannelsGivesTheMaxima() {
        DebugAlgorithm2 alg = new DebugAlgorithm2(-60);
        int[] data = new int[25];
        for (int k = 0; k < 11; k++) {
            Arrays.fill(data, -60);
            // Channel 5 reads 10 only when k is 3, and -20 in every other sweep.
            data[5] = (k == 3) ? 10 : -20;
            alg.next(data, 0);
        }
        // The result is written into the same array, which keeps its 25 entries.
        assertEquals(25, data.length);
        assertEquals(10, data[5]);
        // neighbours get the peak less 32
        assertEquals(-22, data[4]);
        // Channel 20 is far from the peak and keeps the floor of -60.
        assertEquals(-60, data[20]);
    }
}
