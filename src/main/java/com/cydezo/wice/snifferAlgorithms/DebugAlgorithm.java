/*
 * Smooths per-channel readings into a noise envelope that rises at once and decays slowly. Each
 * call lowers every channel's stored level by a rate-dependent step. Each reading, clamped to the
 * floor, then raises its own level, and the levels of its two neighbours on each side at 32 units
 * lower. The envelope is then written back into the input array. Levels are kept in fixed point at
 * 256 per unit, so decay steps smaller than one unit still add up, and ignored channels raise only
 * their own level.
 */
package com.cydezo.wice.snifferAlgorithms;

import java.util.HashMap;

public class DebugAlgorithm extends ZebraRfAlgorithm {
    private static final int FALLOFF_OFFSET = -2;
    private static final HashMap<Integer, Integer> DECAY_RATE = new HashMap<Integer, Integer>(2);
    private static final int SCALE_FACTOR = 256;

    private final int[] fallOffVector_ = { -8192, -8192, 0, -8192, -8192 };
    private final int[] noise_ = new int[NUM_CHANNELS];

    public DebugAlgorithm() {
        super(-60);
        for (int i = 0; i < noise_.length; i++) {
            noise_[i] = getScaledNoiseFloor();
        }
        DECAY_RATE.put(0, 3);
        DECAY_RATE.put(8, 32);
    }

    public DebugAlgorithm(int nF) {
        super(nF);
        for (int i = 0; i < noise_.length; i++) {
            noise_[i] = getScaledNoiseFloor();
        }
        DECAY_RATE.put(0, 3);
        DECAY_RATE.put(8, 32);
    }

    private int getScaledNoiseFloor() {
        return getNoiseFloor() * SCALE_FACTOR;
    }

    @Override
    public void next(int[] data, int samplingRate) {
        int ignoreChannelIndex = 0;
        // Before each reading is used, its channel's level drops by DECAY_RATE for samplingRate,
        // which must be 0 or 8. Other keys map to null and unboxing throws NullPointerException.
        // Rate 8 subtracts 32, one eighth of a unit per call.
        for (int i = 0; i < data.length; i++) {
            //Decay algorithm
            noise_[i] -= DECAY_RATE.get(samplingRate);
            int currentValue = data[i] * SCALE_FACTOR;
            if (currentValue < getScaledNoiseFloor()) {
                currentValue = getScaledNoiseFloor();
            }
            // Walks IGNORE_CHANNELS with a cursor that advances only on a match, so it relies on
            // that list being in ascending order.
            boolean badChannel = (IGNORE_CHANNELS != null && ignoreChannelIndex < IGNORE_CHANNELS.length && IGNORE_CHANNELS[ignoreChannelIndex] == i);
            if (badChannel) {
                ignoreChannelIndex++;
            }
            //Falloff algorithm
            for (int j = 0; j < fallOffVector_.length; j++) {
                int currentIndex = i + j + FALLOFF_OFFSET;
                //Ignore out of bounds
                if ((currentIndex < 0) || (currentIndex >= data.length)) {
                    continue;
                }
                int newValue = currentValue + fallOffVector_[j];
                //Specification of when to update
                if (newValue > noise_[currentIndex] && (!badChannel || (j + FALLOFF_OFFSET == 0))) {
                    //Update noise with this point
                    noise_[currentIndex] = newValue;
                }
            }
        }
        for (int i = 0; i < data.length; i++) {
            // Integer division truncates toward zero, so a level of -15361 is reported as -60.
            data[i] = noise_[i] / SCALE_FACTOR;
        }
    }
}
