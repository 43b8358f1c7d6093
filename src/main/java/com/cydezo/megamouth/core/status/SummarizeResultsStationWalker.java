/*
 * Counts trials per station name as one analysis choice for TrialWalker. walkTrials resets every
 * map, then makes one pass over the trials, creating zeroed counters the first time a station name
 * appears and bumping its total and result counters. Afterwards it turns the per-station sets of
 * tracking numbers into unique-device counts. The getters read the maps from the most recent walk.
 */
package com.cydezo.megamouth.core.status;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SummarizeResultsStationWalker extends TrialWalker
{
   public static final String NAME = "Summarize Results (Station)";
   public static final String DESCRIPTION = "Briefly summarize the results of all\nof the loaded trials by test station\nname.";
   
   private Set<String> stations_;
   private Map<String,Integer> numberTrials_;
   private Map<String,Integer> numberTrialsPassed_;
   private Map<String,Integer> numberTrialsFailed_;
   private Map<String,Integer> numberTrialsError_;
   private Map<String,Integer> numberUniqueDevices_;
   
   public SummarizeResultsStationWalker()
   {
      super(NAME,DESCRIPTION);
      
      stations_ = new HashSet<String>();
      
      numberTrials_ = new HashMap<String,Integer>();
      
      numberTrialsPassed_ = new HashMap<String,Integer>();
      numberTrialsFailed_ = new HashMap<String,Integer>();
      numberTrialsError_ = new HashMap<String,Integer>();
      
      numberUniqueDevices_ = new HashMap<String,Integer>();
   }

   @Override
   public boolean walkTrials(Collection<TrialData> trials)
   {
      Map<String,Set<Long>> trackingNumbers = new HashMap<String,Set<Long>>();
      
      // Clearing first makes each walk reflect only the given trials, so running the analysis
      // twice does not double the counts.
      stations_.clear();
      numberTrials_.clear();
      numberTrialsPassed_.clear();
      numberTrialsFailed_.clear();
      numberTrialsError_.clear();
      numberUniqueDevices_.clear();

      for(TrialData trial : trials)
      {
         // The first trial of a station creates its tracking-number set and zero counters, so the
         // increments below always find an entry.
         if(!stations_.contains(trial.getStationName()))
         {
            stations_.add(trial.getStationName());
            trackingNumbers.put(trial.getStationName(),new HashSet<Long>());
            numberTrials_.put(trial.getStationName(),0);
            numberTrialsPassed_.put(trial.getStationName(),0);
            numberTrialsFailed_.put(trial.getStationName(),0);
            numberTrialsError_.put(trial.getStationName(),0);
         }
         
         trackingNumbers.get(trial.getStationName()).add(trial.getTrackingNumber());
         
         numberTrials_.put(trial.getStationName(),numberTrials_.get(trial.getStationName())+1);
         
         // Each trial adds to the total, and a result outside PASS, FAIL and ERROR adds only to
         // the total.
         switch(trial.getResult())
         {
         case PASS:
            numberTrialsPassed_.put(trial.getStationName(),numberTrialsPassed_.get(trial.getStationName())+1);
            break;
         case FAIL:
            numberTrialsFailed_.put(trial.getStationName(),numberTrialsFailed_.get(trial.getStationName())+1);
            break;
         case ERROR:
            numberTrialsError_.put(trial.getStationName(),numberTrialsError_.get(trial.getStationName())+1);
            break;
         }
      }
      
      // A device tested twice at one station counts once. For example, tracking numbers 10, 10 and
      // 11 give 3 trials but 2 unique devices.
      for(String station : trackingNumbers.keySet())
      {
         numberUniqueDevices_.put(station,trackingNumbers.get(station).size());
      }
   
      return true;
   }
   
   public Set<String> getStations()
   {
      // Returns the internal set itself, which the next walkTrials clears and refills.
      return stations_;
   }
   
   public int getNumberOfTrials(String station)
   {
      // Gives -1 for a station not seen in the last walk, which distinguishes it from a station
      // with zero trials. The other per-station getters follow the same rule.
      return numberTrials_.get(station) == null ? -1 : numberTrials_.get(station);
   }
   
   public int getNumberOfTrialsPassed(String station)
   {
      return numberTrialsPassed_.get(station) == null ? -1 : numberTrialsPassed_.get(station);
   }
   
   public int getNumberOfTrialsFailed(String station)
   {
      return numberTrialsFailed_.get(station) == null ? -1 : numberTrialsFailed_.get(station);
   }
   
   public int getNumberOfTrialsError(String station)
   {
      return numberTrialsError_.get(station) == null ? -1 : numberTrialsError_.get(station);
   }
   
   public int getNumberUniqueDevices(String station)
   {
      return numberUniqueDevices_.get(station) == null ? -1 : numberUniqueDevices_.get(station);
   }
}
