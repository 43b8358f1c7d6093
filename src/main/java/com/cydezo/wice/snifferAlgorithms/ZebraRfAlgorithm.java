/*
 * Base for the channel algorithms: next rewrites a per-channel sample array in place, and getMarks
 * optionally returns per-channel colours. noiseFloor_ is static, so the last constructed instance
 * sets the floor for all instances.
 */
package com.cydezo.wice.snifferAlgorithms;

import java.awt.Color;

public abstract class ZebraRfAlgorithm {
    protected static final int[] IGNORE_CHANNELS = { 2, 16, 29, 43, 56, 70 };
    protected static final int NUM_CHANNELS = 82;

    private static int noiseFloor_;

    public ZebraRfAlgorithm() {
        noiseFloor_ = -60;
    }

    public ZebraRfAlgorithm(int nF) {
        noiseFloor_ = nF;
    }

    public int[] nextForMatlab(int[] data, int samplingRate) {
        next(data, samplingRate);
        return data;
    }

    public abstract void next(int[] data, int samplingRate);

    public Color[] getMarks() {
        return null;
    }

    public int getNoiseFloor() {
        return noiseFloor_;
    }
}
