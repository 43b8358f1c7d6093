package com.cydezo.megamouth.core.status;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Computes overall and per-station totals and device yield in one pass over the trials. Yield here
 * is the share of unique tracking numbers that passed at least once, not the share of trials that
 * passed. The tracking-number sets are local to walkTrials. Only the resulting counts, yields and
 * station names are kept for the getters, and every walk resets them.
 */
public class SummarizeResultsWalker extends TrialWalker
{
   public static final String NAME = "Summarize Results";
   public static final String DESCRIPTION = "Briefly summarize the results of all\nof the loaded trials.";
   
   private double yield_;
   private int numberTrials_;
   private int numberUniqueDevices_;
   private Set<String> stations_;
   private Map<String,Double> yieldStation_;
   private Map<String,Integer> numberTrialsStation_;
   private Map<String,Integer> numberUniqueDevicesStation_;

   public SummarizeResultsWalker()
   {
      super(NAME,DESCRIPTION);
      
      yield_ = 0;
      numberTrials_ = 0;
      numberUniqueDevices_ = 0;
      stations_ = new HashSet<String>();
      yieldStation_ = new HashMap<String,Double>();
      numberTrialsStation_ = new HashMap<String,Integer>();
      numberUniqueDevicesStation_ = new HashMap<String,Integer>();
   }
   
   @Override
   public boolean walkTrials(Collection<TrialData> trials)
   {
      // Resetting everything first keeps repeated runs from mixing results of different data sets.
      yield_ = 0;
      numberTrials_ = 0;
      numberUniqueDevices_ = 0;
      stations_.clear();
      yieldStation_.clear();
      numberTrialsStation_.clear();
      numberUniqueDevicesStation_.clear();
      
      Set<Long> trackingNumbers = new HashSet<Long>();
      Map<String,Set<Long>> trackingNumbersStation = new HashMap<String,Set<Long>>();
      Set<Long> trackingNumberPassed = new HashSet<Long>();
      Map<String,Set<Long>> trackingNumberStationPassed = new HashMap<String,Set<Long>>();
      
      for(TrialData trial : trials)
      {
         // The first trial of a station creates its sets and counters, so the later get calls
         // always find an entry.
         if(!stations_.contains(trial.getStationName()))
         {
            stations_.add(trial.getStationName());
            trackingNumbersStation.put(trial.getStationName(),new HashSet<Long>());
            trackingNumberStationPassed.put(trial.getStationName(),new HashSet<Long>());
            numberTrialsStation_.put(trial.getStationName(),0);
            numberUniqueDevicesStation_.put(trial.getStationName(),0);
         }
         
         numberTrials_++;
         trackingNumbers.add(trial.getTrackingNumber());
         numberTrialsStation_.put(trial.getStationName(),numberTrialsStation_.get(trial.getStationName())+1);
         trackingNumbersStation.get(trial.getStationName()).add(trial.getTrackingNumber());
         
         // Only PASS marks a device as passed. A device that failed and then passed still counts
         // as passed once.
         if(trial.getResult() == TrialData.Result.PASS)
         {
            trackingNumberPassed.add(trial.getTrackingNumber());
            trackingNumberStationPassed.get(trial.getStationName()).add(trial.getTrackingNumber());
         }
      }
      
      // Per-station yield uses that station's own devices. For example, 4 devices with 3 that
      // passed at least once give 3/4 = 0.75.
      for(String station : stations_)
      {
         numberUniqueDevicesStation_.put(station,trackingNumbersStation.get(station).size());
         if(numberUniqueDevicesStation_.get(station) != 0)
         {
            // Multiplying by 1.0 forces floating-point division, so the integer sizes do not
            // truncate the yield to 0.
            yieldStation_.put(station,1.0*trackingNumberStationPassed.get(station).size()/numberUniqueDevicesStation_.get(station));
         }
         else
         {
            yieldStation_.put(station,0.0);
         }
      }
      
      numberUniqueDevices_ = trackingNumbers.size();
      // With no trials there are no devices, so the yield is set to 0 instead of dividing by zero.
      if(numberUniqueDevices_ != 0)
      {
         yield_ = 1.0*trackingNumberPassed.size()/numberUniqueDevices_;
      }
      else
      {
         yield_ = 0;
      }
      
      return true;
   }
   
   public int getNumberOfTrials()
   {
      return numberTrials_;
   }
   
   public int getNumberUniqueDevices()
   {
      return numberUniqueDevices_;
   }
   
   public double getYield()
   {
      return yield_;
   }
   
   public Set<String> getStations()
   {
      // Returns the internal set, which the next walkTrials clears and refills.
      return stations_;
   }
   
   public int getNumberOfTrials(String station)
   {
      return numberTrialsStation_.get(station) == null ? -1 : numberTrialsStation_.get(station);
   }
   
   public int getNumberUniqueDevices(String station)
   {
      return numberUniqueDevicesStation_.get(station) == null ? -1 : numberUniqueDevicesStation_.get(station);
   }
   
   public double getYield(String station)
   {
      // Reads the yield from the last walk, and only stations in getStations have an entry.
      return yieldStation_.get(station);
   }
}
