package com.cydezo.megamouth.core.status;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Reads a summary log file line by line into trial records, tagging each with the given station
 * name. Lines that TrialData cannot parse are skipped. A null result signals that nothing could be
 * read, which ManufacturingAnalysisProcessor reports as a load error.
 */
public class SummaryLogParser
{
   /**
    * The private constructor blocks instances, since the class offers only a static method.
    */
   private SummaryLogParser()
   {
   }
   
   public static Collection<TrialData> loadSummaryLogFile(final String logFileString, final String stationName)
   {
      // A null or empty path yields null rather than an empty list.
      if(logFileString == null || logFileString.isEmpty())
      {
         return null;
      }
      
      File logFile = new File(logFileString);
      
      //return immediately if there isn't an existing readable file at the specified location
      if(!logFile.exists() || !logFile.isFile() || !logFile.canRead())
      {
         return null;
      }
      
      // A readable file with no parseable lines returns this empty list, not null, so callers can
      // tell an empty load from a failed one.
      Collection<TrialData> trialData = new LinkedList<TrialData>();
      
      // try-with-resources closes the reader even when a read throws.
      try(BufferedReader br = new BufferedReader(new FileReader(logFile)))
      {
         String logFileLine;
         while((logFileLine = br.readLine()) != null)
         {
            TrialData lineTrial = TrialData.parseSummaryLogFile(logFileLine,stationName);
            if(lineTrial != null)
            {
               trialData.add(lineTrial);
            }
         }
      }
      catch(IOException e)
      {
         return null;
      }
      
      return trialData;
   }
}
