package com.cydezo.megamouth.core.status;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DeviceTrialFrequencyWalker extends TrialWalker
{
    public static final String NAME = "Trial Frequency (Device)";
    
    public static final String DESCRIPTION =
          "Counts the number of trials run for\n"
        + "each unique device and sorts them\n"
        + "by frequency."
        ;
    

    /**
     * Maps a trial count to the number of devices that ran exactly that many trials; it is rebuilt
     * on every walk.
     */
    private Map<Integer, Integer> trialFrequency_ = new HashMap<Integer, Integer>();
    
    public DeviceTrialFrequencyWalker()
    {
        super(NAME, DESCRIPTION);
    }

    /* (non-Javadoc)
     * @see com.cydezo.megamouth.core.status.TrialWalker#walkTrials(java.util.Collection)
     */
    @Override
    public boolean walkTrials(Collection<TrialData> trials)
    {
        // Number of trials run for each tracking number.
        Map<Long, Integer> trackingNumbers = new HashMap<Long, Integer>();

        // Results from an earlier walk are discarded, so each walk reflects only the collection
        // passed in.
        trialFrequency_.clear();

        // First, determine how many trials each individual device ran over.
        for (TrialData trial: trials)
        {
            // Devices are keyed by tracking number, so several trials of one device add up to a
            // single entry.
            if (trackingNumbers.get(trial.getTrackingNumber()) == null)
            {
                trackingNumbers.put(trial.getTrackingNumber(), 0);
            }

            // For example, trials with tracking numbers 7, 7 and 9 give 7 -> 2 and 9 -> 1.
            trackingNumbers.put(trial.getTrackingNumber(), trackingNumbers.get(trial.getTrackingNumber()) + 1);
        }

        // Now take how many times each tracking number shows up
        // and count that frequency.
        for (Long device: trackingNumbers.keySet())
        {
            // Continuing the example, this step gives a frequency map of 2 -> 1 and 1 -> 1.
            Integer numTrials = trackingNumbers.get(device);
            
            if (trialFrequency_.get(numTrials) == null)
            {
                trialFrequency_.put(numTrials, 0);
            }
            
            trialFrequency_.put(numTrials, trialFrequency_.get(numTrials) + 1);
        }
        
        // Always reports success; an empty collection just leaves the frequency map empty.
        return true;
    }


    /**
     * Returns the exact frequency value for devices having
     * exactly <param>numTrials</param> number of trials.
     */
    public int getTrialFrequencyExact(int numTrials)
    {
        // A count that no device had gives 0.
        if (trialFrequency_.get(numTrials) == null)
        {
            return 0;
        }
        
        return trialFrequency_.get(numTrials);
    }


    /**
     * Returns the total count of frequencies for devices having
     * at least <param>numTrials</param> number of trials run across
     * them.
     *
     * For example, if there were 5 devices having only 1 trial, 3 devices
     * with 2 trials, and 2 devices with 10 trials each, the following
     * would be returned:
     *
     *    getTrialFrequencyMinimum(1) = 5 + 3 + 2 = 10
     *    getTrialFrequencyMinimum(2) = 3 + 2     = 5
     *    getTrialFrequencyMinimum(5) = 2
     */
    public int getTrialFrequencyMinimum(int numTrials)
    {
        int frequency = 0;
        
        // Unordered scan over all counts; the cost grows with the number of distinct counts.
        for (Integer numTrialsExact: trialFrequency_.keySet())
        {
            if (numTrialsExact >= numTrials)
            {
                frequency += trialFrequency_.get(numTrialsExact);
            }
        }

        return frequency;
    }
}
