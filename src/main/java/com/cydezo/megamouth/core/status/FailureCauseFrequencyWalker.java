package com.cydezo.megamouth.core.status;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FailureCauseFrequencyWalker extends TrialWalker
{

    public static final String NAME = "Failure Causes (Frequency)";
        
    public static final String DESCRIPTION =
          "Determine the frequency of each failure\n"
        + "cause code by the number of unique\n"
        + "devices to see them."
        ;
    
    
    /**
     * Maps each cause to the number of distinct devices, not trials, that reported it.
     */
    private Map<CauseCode, Integer> causeFrequency_ = new HashMap<CauseCode, Integer>();
    
    public FailureCauseFrequencyWalker()
    {
        super(NAME, DESCRIPTION);
    }
    
    /* (non-Javadoc)
     * @see com.cydezo.megamouth.core.status.TrialWalker#walkTrials(java.util.Collection)
     */
    @Override
    public boolean walkTrials(Collection<TrialData> trials)
    {
        // Create a map of cause codes to a set of tracking
        // numbers to prevent overcounting devices.
        Map<CauseCode, Set<Long>> trackingNumbers = new HashMap<CauseCode, Set<Long>>();

        causeFrequency_.clear();

        // Initialize the frequency to zero for each known cause.
        for (CauseCode cause: CauseCode.values())
        {
            // Every cause is pre-seeded with 0 so that lookups after a walk never return null.
            causeFrequency_.put(cause, 0);
            trackingNumbers.put(cause, new HashSet<Long>());
        }
        
        // Process the frequency for each failure code
        // for each device. Don't overcount if a device
        // has multiple trials that failed due to the
        // same reason.
        for (TrialData trial: trials)
        {
            Set<CauseCode> causes = trial.getCauses();
            
            for (CauseCode cause: causes)
            {
                // Null and NONE entries are skipped, so NONE always stays at 0.
                if (cause == null || cause == CauseCode.NONE)
                {
                    continue;
                }
                
                // A device is counted at most once per cause, even when several of its trials
                // failed for that cause.
                if (!trackingNumbers.get(cause).contains(trial.getTrackingNumber()))
                {
                    trackingNumbers.get(cause).add(trial.getTrackingNumber());
                    causeFrequency_.put(cause, causeFrequency_.get(cause) + 1);
                }
            }
        }
        
        return true;
    }
    
    
    /**
     * Helper method for preventing null pointer exceptions
     * when processing a trial's cause code for frequency
     * analysis.
     * 
     * @param cause The cause code to get frequency data for.
     * @return Number of time a cause occured, or -1 if the
     *         cause code is null.
     */
    public int getFailureCauseFrequency(CauseCode cause)
    {
        if (cause == null)
        {
            return -1;
        }
        
        // Before the first walk the map is empty, so walkTrials must run before this is called.
        return causeFrequency_.get(cause);
    }
}
