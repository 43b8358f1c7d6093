/*
 * Turns readings into a per-channel noise envelope with instant rise and slow decay. Each call
 * subtracts a rate-dependent step from every stored level. Each clamped reading then raises its
 * own level, and its neighbours' levels at 14 units less for distance one and 25 units less for
 * distance two. The envelope is then written over data. Levels are fixed point at 256 per unit,
 * ignored channels raise only their own level, and the default floor is -56.
 */
package com.cydezo.wice.snifferAlgorithms;

import java.util.HashMap;

public class NormalAlgorithm extends ZebraRfAlgorithm {
    private static final int FALLOFF_OFFSET = -2;
    private static final HashMap<Integer, Integer> DECAY_RATE = new HashMap<Integer, Integer>(2);
    private static final int SCALE_FACTOR = 256;

    private final int[] fallOffVector_ = { -6400, -3584, 0, -3584, -6400 };
    private final int[] noise_ = new int[NUM_CHANNELS];

    public NormalAlgorithm() {
        super(-56);
        for (int i = 0; i < noise_.length; i++) {
            noise_[i] = getScaledNoiseFloor();
        }
        DECAY_RATE.put(0, 3);
        DECAY_RATE.put(8, 32);
    }

    public NormalAlgorithm(int nF) {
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
        // Each channel first loses DECAY_RATE for samplingRate. Only rates 0 and 8 have entries,
        // and any other rate unboxes null and throws NullPointerException. Rate 0 removes 3/256 of
        // a unit per call.
        for (int i = 0; i < data.length; i++) {
            //Decay algorithm
            noise_[i] -= DECAY_RATE.get(samplingRate);
            int currentValue = data[i] * SCALE_FACTOR;
            if (currentValue < getScaledNoiseFloor()) {
                currentValue = getScaledNoiseFloor();
            }
            boolean badChannel = (IGNORE_CHANNELS != null && ignoreChannelIndex < IGNORE_CHANNELS.length && IGNORE_CHANNELS[ignoreChannelIndex] == i);
            if (badChannel) {
                ignoreChannelIndex++;
            }
            //Falloff algorithm
            for (int j = 0; j < fallOffVector_.length; j++) {
                // Offsets run from -2 to 2, so channel 5 touches channels 3 to 7. At the edges the
                // missing neighbours are simply dropped.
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
            data[i] = noise_[i] / SCALE_FACTOR;
        }
    }
}
