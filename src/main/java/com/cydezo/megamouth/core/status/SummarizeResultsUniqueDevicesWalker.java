package com.cydezo.megamouth.core.status;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Summarizes trials per device, with devices identified by tracking number. One pass sorts each
 * tracking number into sets for the results it has shown and for the results it has not shown. The
 * counts then follow from set sizes: "One" counts devices with at least one trial of that result,
 * and "All" counts devices whose every trial had it.
 */
public class SummarizeResultsUniqueDevicesWalker extends TrialWalker
{
   public static final String NAME = "Summarize Results (Unique Devices)";
   public static final String DESCRIPTION = "Briefly summarize the results at the\ndevice level based on tracking number\nuniqueness.";
   
   /**
    * Each count is overwritten at the end of walkTrials, so the getters reflect only the latest
    * walk.
    */
   private int numberUniqueDevices_;
   private int numberUniqueDevicesPassedOne_;
   private int numberUniqueDevicesPassedAll_;
   private int numberUniqueDevicesFailedOne_;
   private int numberUniqueDevicesFailedAll_;
   private int numberUniqueDevicesErrorOne_;
   private int numberUniqueDevicesErrorAll_;
   
   public SummarizeResultsUniqueDevicesWalker()
   {
      super(NAME,DESCRIPTION);
      
      numberUniqueDevices_ = 0;
      numberUniqueDevicesPassedOne_ = 0;
      numberUniqueDevicesPassedAll_ = 0;
      numberUniqueDevicesFailedOne_ = 0;
      numberUniqueDevicesFailedAll_ = 0;
      numberUniqueDevicesErrorOne_ = 0;
      numberUniqueDevicesErrorAll_ = 0;
   }

   @Override
   public boolean walkTrials(Collection<TrialData> trials)
   {
      Set<Long> trackingNumbers = new HashSet<Long>();
      Set<Long> trackingNumberPassed = new HashSet<Long>();
      Set<Long> trackingNumberFailed = new HashSet<Long>();
      Set<Long> trackingNumberError = new HashSet<Long>();
      Set<Long> trackingNumberNotPassed = new HashSet<Long>();
      Set<Long> trackingNumberNotFailed = new HashSet<Long>();
      Set<Long> trackingNumberNotError = new HashSet<Long>();
      
      for(TrialData trial : trials)
      {
         trackingNumbers.add(trial.getTrackingNumber());
         
         // Each trial marks its device as having shown this result and as having shown something
         // other than the two remaining results.
         if(trial.getResult() == TrialData.Result.PASS)
         {
            trackingNumberPassed.add(trial.getTrackingNumber());
            trackingNumberNotFailed.add(trial.getTrackingNumber());
            trackingNumberNotError.add(trial.getTrackingNumber());
         }
         else if(trial.getResult() == TrialData.Result.FAIL)
         {
            trackingNumberFailed.add(trial.getTrackingNumber());
            trackingNumberNotPassed.add(trial.getTrackingNumber());
            trackingNumberNotError.add(trial.getTrackingNumber());
         }
         else //any other result counts as an error
         {
            trackingNumberError.add(trial.getTrackingNumber());
            trackingNumberNotPassed.add(trial.getTrackingNumber());
            trackingNumberNotFailed.add(trial.getTrackingNumber());
         }
      }
   
      numberUniqueDevices_ = trackingNumbers.size();
      numberUniqueDevicesPassedOne_ = trackingNumberPassed.size();
      numberUniqueDevicesFailedOne_ = trackingNumberFailed.size();
      numberUniqueDevicesErrorOne_ = trackingNumberError.size();
      // "All" equals total devices minus devices with any other outcome. For example, device 7
      // with one PASS and one FAIL, plus device 8 with only PASS, gives PassedOne 2 but PassedAll
      // 2 - 1 = 1.
      numberUniqueDevicesPassedAll_ = numberUniqueDevices_ - trackingNumberNotPassed.size();
      numberUniqueDevicesFailedAll_ = numberUniqueDevices_ - trackingNumberNotFailed.size();
      numberUniqueDevicesErrorAll_ = numberUniqueDevices_ - trackingNumberNotError.size();
      
      return true;
   }
   
   public int getNumberUniqueDevices()
   {
      return numberUniqueDevices_;
   }
   
   public int getNumberUniqueDevicesPassedOne()
   {
      return numberUniqueDevicesPassedOne_;
   }
   
   public int getNumberUniqueDevicesPassedAll()
   {
      return numberUniqueDevicesPassedAll_;
   }
   
   public int getNumberUniqueDevicesFailedOne()
   {
      return numberUniqueDevicesFailedOne_;
   }
   
   public int getNumberUniqueDevicesFailedAll()
   {
      return numberUniqueDevicesFailedAll_;
   }
   
   public int getNumberUniqueDevicesErrorOne()
   {
      return numberUniqueDevicesErrorOne_;
   }
   
   public int getNumberUniqueDevicesErrorAll()
   {
      return numberUniqueDevicesErrorAll_;
   }
}
