package com.cydezo.wice;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * Passes along the information from the Cyclone processor's PER test to the Wireless Analyzer for
 * displaying to the user. Provides methods for accessing each of the percentages in the response
 * from Cyclone.
 * 
 */
public class PacketErrorRateTestResult extends Event
{

    /**
     * Limits are fractions: 0.1 is 10%, 0.02 is 2%.
     */
    private static final float MAX_MS_PACKET = 0.1f;
    private static final float MAX_SM_PACKET = 0.1f;
    private static final float MAX_SM_FRAME = 0.02f;

    private final float nFrame_;
    private final float msPacket_;
    private final float smPacket_;
    private final float smFrame_;

    /**
     * Creates a new packet error rate test result with the given values.
     * 
     * @param nFrame The number of frames measured to create the other values.
     * @param msPacket The mouse stream packet error rate.
     * @param smPacket The received stream packet error rate.
     * @param smFrame The frame error rate experienced by the packets received.
     */
    public PacketErrorRateTestResult(final float nFrame, final float msPacket,
            final float smPacket, final float smFrame)
    {
        super(Event.EventType.PACKET_ERROR_RATE_TEST_RESULT);
        nFrame_ = nFrame;
        msPacket_ = msPacket;
        smPacket_ = smPacket;
        smFrame_ = smFrame;
    }

    /** @return The number of frames measured to create the other values. */
    public float getFrameCount()
    {
        return nFrame_;
    }

    /** @return The mouse stream packet error rate. */
    public float getMsPacket()
    {
        return msPacket_;
    }

    /** @return The received stream packet error rate. */
    public float getSmPacket()
    {
        return smPacket_;
    }

    /** @return The frame error rate experienced by the packets received. */
    public float getSmFrame()
    {
        return smFrame_;
    }

    /**
     * @return True if this test was a success. This is determined by comparing each of the measured
     *         error rates against the thresholds.
     */
    public boolean isSuccessful()
    {
        // All three rates must be at or under their limits. A NaN rate from a zero frame count
        // fails every comparison, so the result is unsuccessful.
        return (msPacket_ <= MAX_MS_PACKET) && (smPacket_ <= MAX_SM_PACKET)
                && (smFrame_ <= MAX_SM_FRAME);
    }

}
