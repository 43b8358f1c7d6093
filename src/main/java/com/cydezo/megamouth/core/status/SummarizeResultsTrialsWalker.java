package com.cydezo.megamouth.core.status;

import java.util.Collection;

/**
 * Counts all trials, and the passes, failures and errors among them, across every station in a
 * single pass.
 */
public class SummarizeResultsTrialsWalker extends TrialWalker
{
   public static final String NAME = "Summarize Results (Trials)";
   public static final String DESCRIPTION = "Briefly summarize the results of all\nof the loaded trials.";
   
   private int numberTrials_;
   private int numberTrialsPassed_;
   private int numberTrialsFailed_;
   private int numberTrialsError_;
   
   public SummarizeResultsTrialsWalker()
   {
      super(NAME,DESCRIPTION);
      
      numberTrials_ = 0;
      numberTrialsPassed_ = 0;
      numberTrialsFailed_ = 0;
      numberTrialsError_ = 0;
   }

   @Override
   public boolean walkTrials(Collection<TrialData> trials)
   {
      // Resetting here makes each walk count only the given trials, rather than adding to the
      // counts from an earlier run.
      numberTrials_ = 0;
      numberTrialsPassed_ = 0;
      numberTrialsFailed_ = 0;
      numberTrialsError_ = 0;
   
      for(TrialData trial : trials)
      {
         numberTrials_++;
         
         // A result outside these three cases raises only the total, so the three counts can add
         // up to less than numberTrials_.
         switch(trial.getResult())
         {
         case PASS:
            numberTrialsPassed_++;
            break;
         case FAIL:
            numberTrialsFailed_++;
            break;
         case ERROR:
            numberTrialsError_++;
            break;
         }
      }
      
      return true;
   }
   
   public int getNumberOfTrials()
   {
      return numberTrials_;
   }
   
   public int getNumberOfTrialsPassed()
   {
      return numberTrialsPassed_;
   }
   
   public int getNumberOfTrialsFailed()
   {
      return numberTrialsFailed_;
   }
   
   public int getNumberOfTrialsError()
   {
      return numberTrialsError_;
   }
}
