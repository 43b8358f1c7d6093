/*
 * Keeps five picked channels and, on each call, may move the loudest of them to the quietest free
 * channel. The samples in data are read but never changed. A free channel is one that is neither
 * ignored nor already picked. marks_ shows the current picks in magenta, and getPicks exposes the
 * live array.
 */
package com.cydezo.wice.snifferAlgorithms;

import java.awt.Color;

public class ZebraRfPicks extends ZebraRfAlgorithm {
    private static final int[] HOMES = { 1, 13, 25, 40, 60 };

    private final int belowThresh_;
    private final int[] picks_ = new int[HOMES.length];
    private final Color[] marks_ = new Color[NUM_CHANNELS];

    public ZebraRfPicks() {
        super(-60);
        belowThresh_ = 3;
        homes();
    }

    public ZebraRfPicks(int nF) {
        super(nF);
        belowThresh_ = 3;
        homes();
    }

    public ZebraRfPicks(int nF, int belowThresh) {
        super(nF);
        belowThresh_ = belowThresh;
        homes();
    }

    private void homes() {
        for (int i = 0; i < marks_.length; i++) {
            marks_[i] = null;
        }
        for (int i = 0; i < picks_.length; i++) {
            picks_[i] = HOMES[i];
            marks_[picks_[i]] = Color.MAGENTA;
        }
    }

    @Override
    public void next(int[] data, int samplingRate) {
        int maxDex = 0;
        // Ties keep the lower pick index. data must reach index 60, the highest home.
        int maxVal = data[picks_[maxDex]];
        for (int i = 1; i < picks_.length; i++) {
            if (data[picks_[i]] > maxVal) {
                maxVal = data[picks_[i]];
                maxDex = i;
            }
        }

        int minDex = -1;
        // Readings of 127 or more are never chosen. If every free channel reads that high, or data
        // has no free channel, minDex stays -1 and the call throws.
        int minVal = 127;
        for (int i = 0; i < data.length; i++) {
            boolean badChannel = false;
            boolean pickChannel = false;
            for (int j = 0; j < IGNORE_CHANNELS.length; j++) {
                if (IGNORE_CHANNELS[j] == i) {
                    badChannel = true;
                    break;
                }
            }
            if (!badChannel) {
                for (int j = 0; j < picks_.length; j++) {
                    if (picks_[j] == i) {
                        pickChannel = true;
                        break;
                    }
                }
            }
            if (badChannel && pickChannel) {
                throw new RuntimeException("Two at once!  Not on my watch!");
            }
            if (!badChannel && !pickChannel && data[i] < minVal) {
                minVal = data[i];
                minDex = i;
            }
        }
        if (minDex == -1) {
            throw new RuntimeException("Oh my god, you killed Kenny!");
        }

        // Example: with belowThresh_ 3 and the loudest pick at -50, a free channel at -53 takes
        // its place but one at -52 does not.
        if (minVal <= maxVal - belowThresh_) {
            marks_[picks_[maxDex]] = null;
            picks_[maxDex] = minDex;
            marks_[picks_[maxDex]] = Color.MAGENTA;
        }
    }

    @Override
    public Color[] getMarks() {
        return marks_;
    }

    public int[] getPicks() {
        // Returns the internal array, so later calls change what the caller holds.
        return picks_;
    }
}
