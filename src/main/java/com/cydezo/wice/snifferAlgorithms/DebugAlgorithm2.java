/*
 * Builds a peak-hold noise level per channel that falls back only after a quiet interval. Fast
 * calls (rate 0) collect per-channel maxima, and every eleventh one feeds those maxima through the
 * step a slow call (rate 8) runs. In that step each reading, clamped to the floor, raises its
 * channel, and two neighbours on each side at 32 units lower, while a second buffer records the
 * highest lesser value. After lenInterval_ processed steps with no new peak, a channel drops to
 * its buffered value. Every call, processed or not, overwrites data with the current levels, and
 * marks_ colours what changed in the last processed step.
 */
package com.cydezo.wice.snifferAlgorithms;

import java.awt.Color;

public class DebugAlgorithm2 extends ZebraRfAlgorithm {
    private static final int FALLOFF_OFFSET = -2;
    private static final int FASTS_IN_SLOW = 11;

    private final int[] noise_ = new int[NUM_CHANNELS];
    /**
     * Countdown, in processed steps, until a channel's level is replaced by noiseBuf_. At rate 0
     * the default of 60 spans 660 calls.
     */
    private final int[] len_ = new int[NUM_CHANNELS];
    /**
     * Highest value below noise_ seen since that channel's countdown last restarted.
     */
    private final int[] noiseBuf_ = new int[NUM_CHANNELS];
    private Color[] marks_ = new Color[NUM_CHANNELS];
    private final int lenInterval_;

    private final int[] fallOffVector_ = { -32, -32, 0, -32, -32 };
    private int fastsCounter_ = 0;
    private int[] maxes_ = new int[NUM_CHANNELS];

    public DebugAlgorithm2() {
        super(-60);
        lenInterval_ = 60;
        initContainers();
    }

    public DebugAlgorithm2(int nF) {
        super(nF);
        lenInterval_ = 60;
        initContainers();
    }

    public DebugAlgorithm2(int nF, int lenInterval) {
        super(nF);
        lenInterval_ = lenInterval;
        initContainers();
    }

    private void initContainers() {
        for (int i = 0; i < noise_.length; i++) {
            noise_[i] = getNoiseFloor();
        }
        for (int i = 0; i < len_.length; i++) {
            len_[i] = lenInterval_;
        }
        for (int i = 0; i < noiseBuf_.length; i++) {
            noiseBuf_[i] = getNoiseFloor();
        }
        for (int i = 0; i < marks_.length; i++) {
            marks_[i] = null;
        }
        for (int i = 0; i < maxes_.length; i++) {
            maxes_[i] = getNoiseFloor();
        }
    }

    private int max(int a, int b) {
        if (a > b) {
            return a;
        } else {
            return b;
        }
    }

    @Override
    public Color[] getMarks() {
        return marks_;
    }

    @Override
    public void next(int[] data, int samplingRate) {
        int noiseFloor = getNoiseFloor();
        if (samplingRate == 0) {
            fastsCounter_++;
            for (int i = 0; i < data.length; i++) {
                maxes_[i] = max(maxes_[i], data[i]);
            }
            if (fastsCounter_ == DebugAlgorithm2.FASTS_IN_SLOW) {
                for (int i = 0; i < data.length; i++) {
                    // The maxima replace the raw fast sample, so the falloff step below runs on
                    // the peak of the last eleven calls.
                    data[i] = maxes_[i];
                }
            }
        }

        if ((samplingRate == 8) || ((samplingRate == 0) && (fastsCounter_ == DebugAlgorithm2.FASTS_IN_SLOW))) {
            //Falloff algorithm
            for (int i = 0; i < marks_.length; i++) {
                marks_[i] = null;
            }
            for (int i = 0; i < data.length; i++) {
                boolean badChannel = IGNORE_CHANNELS == null;
                // A linear scan, so IGNORE_CHANNELS need not be sorted.
                for (int j = 0; j < IGNORE_CHANNELS.length; j++) {
                    badChannel = badChannel || (IGNORE_CHANNELS[j] == i);
                }
                for (int j = 0; j < fallOffVector_.length; j++) {
                    int index = i + j + FALLOFF_OFFSET;
                    // An ignored channel only updates itself: negative offsets are skipped and the
                    // loop stops once it passes the channel.
                    if (badChannel) {
                        if (index < i) {
                            continue;
                        } else if (index > i) {
                            break;
                        }
                    }
                    if (index >= data.length) {
                        break;
                    }
                    if (index < 0) {
                        continue;
                    }
                    int noiseValue = data[i] + fallOffVector_[j];
                    if (noiseValue < noiseFloor) {
                        noiseValue = noiseFloor;
                    }
                    if (noiseValue > noise_[index]) {
                        noise_[index] = noiseValue;
                        // A new peak restarts the interval, so the buffer must restart at the
                        // floor too.
                        noiseBuf_[index] = noiseFloor;
                        len_[index] = lenInterval_;
                        marks_[index] = Color.MAGENTA;
                    } else if (noiseValue > noiseBuf_[index]) {
                        noiseBuf_[index] = noiseValue;
                        marks_[index] = Color.BLACK;
                    }
                }
                // Example: with lenInterval_ 3, an isolated channel that peaks at -40 and then
                // reads -50 twice keeps -40 through two steps and reports -50 from the third.
                len_[i]--;
                if (len_[i] <= 0) {
                    noise_[i] = noiseBuf_[i];
                    noiseBuf_[i] = noiseFloor;
                    len_[i] = lenInterval_;
                    marks_[i] = Color.GRAY;
                }
            }
        }

        if (fastsCounter_ == DebugAlgorithm2.FASTS_IN_SLOW) {
            // Runs after the falloff step, so the check above still sees the eleventh call.
            fastsCounter_ = 0;
            for (int i = 0; i < maxes_.length; i++) {
                maxes_[i] = noiseFloor;
            }
        }
        for (int i = 0; i < data.length; i++) {
            data[i] = noise_[i];
        }
    }
}
