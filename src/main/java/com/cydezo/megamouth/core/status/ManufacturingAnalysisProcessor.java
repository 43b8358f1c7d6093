package com.cydezo.megamouth.core.status;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Turns property changes from the display into load, clear and analysis work, and reports progress
 * and results back as property changes pushed to the linked consumer.
 */
public class ManufacturingAnalysisProcessor implements PushProcessor
{
   private static final String SUMMARY_LOG_FILE = "Summary Log File";//path of an existing summary log file from which data can be loaded
   private static final String STATION_NAME = "Station Name";//current setting for test station name
   private static final String LOAD_DATA = "Load Data";//command to load the data from the currently specified summary log file
   private static final String CLEAR_DATA = "Clear All Data";//command to clear all currently loaded data
   private static final String DATA_LOADED = "Data Loaded";//contains display of all data currently loaded
   private static final String ANALYSIS = "Analysis";//command to set which analysis will be run on the data being loaded
   private static final String ANALYSIS_DESCRIPTION = "Analysis Description";//displays information on what the analysis does
   private static final String RUN_ANALYSIS = "Run Analysis";//command to run the analysis chosen on the loaded data
   private static final String ANALYSIS_RESULTS = "Analysis Results";//contains results of analysis run
   private static final Event.EventType[] EVENTS_DESIRED = new Event.EventType[]{Event.EventType.SYSTEM_TICK};
   private static final Event.EventType[] EVENTS_SUPPLIED = new Event.EventType[]{Event.EventType.PROPERTY_CHANGE_ROUTABLE};
   
   private PushConsumer consumer_;
   
   private String summaryLogFile_;//file from which to load the data
   private String dataLoaded_;//textual representation of all of the data loaded
   private String stationName_;//test station name
   private Collection<TrialData> trialData_;//current data loaded
   private String analysisResults_;//analysis results
   private TrialWalker analysisType_;//data analysis type
   
   public ManufacturingAnalysisProcessor()
   {
      summaryLogFile_ = "";
      dataLoaded_ = "";
      stationName_ = "";
      trialData_ = new LinkedList<TrialData>();
      analysisResults_ = "";
      analysisType_ = null;
   }
   
   public void propertyChange(final PropertyChangeEvent event)
   {
      if(event.getPropertyName().equals(LOAD_DATA))
      {
         // Commands arrive as the string "true"; any other value is ignored, and a null new value
         // throws here.
         if(event.getNewValue().equals("true"))
         {
            // This status is pushed at once so the display updates before the slower load starts
            // on its own thread.
            sendPropertyChange(DATA_LOADED,"Loading data... please wait");
            
            final Runnable load = new Runnable()
            {
               public void run()
               {
                  // Reads the file path and station name as they stand when the thread runs, so a
                  // change arriving between the command and the thread start is used.
                  Collection<TrialData> loadedData = SummaryLogParser.loadSummaryLogFile(summaryLogFile_, stationName_);
                  
                  // A null result covers a missing, unreadable or failing file; earlier loaded
                  // data and its summary text are left as they were.
                  if(loadedData == null)
                  {
                     sendPropertyChange(DATA_LOADED,"Error, could not load from file: "+summaryLogFile_);
                     return;
                  }
                  else
                  {
                     // Each load appends to the summary and the data, so loading the same file
                     // twice counts its trials twice.
                     dataLoaded_ += "Station "+stationName_+": "
                           +"\t Trials Loaded: "+loadedData.size()+"\n";
                     trialData_.addAll(loadedData);
                     
                     sendPropertyChange(DATA_LOADED,dataLoaded_);
                  }
               }
            };
            
            new Thread(load).start();
         }
      }
      else if(event.getPropertyName().equals(CLEAR_DATA))
      {
         if(event.getNewValue().equals("true"))
         {
            sendPropertyChange(DATA_LOADED,"Clearing data... please wait");
            
            final Runnable clear = new Runnable()
            {
               public void run()
               {
                  // A new list is assigned rather than cleared, so an analysis thread already
                  // walking the old list keeps its own snapshot.
                  trialData_ = new LinkedList<TrialData>();
                  dataLoaded_ = "";
                  sendPropertyChange(DATA_LOADED," ");
               }
            };
            
            new Thread(clear).start();
         }
      }
      else if(event.getPropertyName().equals(RUN_ANALYSIS))
      {
         if(event.getNewValue().equals("true"))
         {
            sendPropertyChange(ANALYSIS_RESULTS,"Running analysis... please wait");
            
            // Checked before the thread starts, so an unknown analysis name is reported straight
            // away and no thread is created.
            if(analysisType_ == null)
            {
               sendPropertyChange(ANALYSIS_RESULTS,"The analysis specified does not exist.");
               return;
            }
            
            final Runnable analysis = new Runnable()
            {
               public void run()
               {
                  // Uses the walker chosen when the thread runs, so selecting another analysis
                  // meanwhile changes which one is run.
                  boolean success = analysisType_.walkTrials(trialData_);
                  
                  if(success)
                  {
                     analysisResults_ = TextResultsDisplayer.getResults(analysisType_);
                     sendPropertyChange(ANALYSIS_RESULTS,analysisResults_);
                  }
                  else
                  {
                     sendPropertyChange(ANALYSIS_RESULTS,"Error, analysis failed or not be fully implemented\nPlease verify that data has been loaded successfully.");
                  }
               }
            };
            
            new Thread(analysis).start();
         }
      }
      else if(event.getPropertyName().equals(STATION_NAME))
      {
         // Only affects later loads; trials already loaded keep the station name given when they
         // were parsed.
         stationName_ = (String)event.getNewValue();
      }
      else if(event.getPropertyName().equals(SUMMARY_LOG_FILE))
      {
         summaryLogFile_ = (String)event.getNewValue();
      }
      else if(event.getPropertyName().equals(ANALYSIS))
      {
         String analysis = ControlPanelComboBox.parsePropertyValue((String)event.getNewValue());
         
         //first see if the name corresponds to any existing analysis
         //if it does, send back the description for that analysis
         analysisType_ = TrialWalker.getByName(analysis);
         // An unknown name leaves analysisType_ null, so a later run reports that the analysis
         // does not exist.
         if(analysisType_ != null)
         {
            sendPropertyChange(ANALYSIS_DESCRIPTION,analysisType_.getDescription());
         }
      }
   }
   
   /**
    * Messages sent while no consumer is linked are dropped, not queued.
    */
   private void sendPropertyChange(final String propertyName, final Object value)
   {
      if(consumer_ != null)
      {
         // The old value is null, so each push is a new value rather than a diff.
         consumer_.push(new PropertyChangeRoutable(this,propertyName,null,value));
      }
   }
   
   @Override
   public void push(Event event)
   {
   }

   @Override
   public void link(PushConsumer consumer)
   {
      consumer_ = consumer;
   }

   @Override
   public void unlink()
   {
      consumer_ = null;
   }

   @Override
   public Event.EventType[] getEventsDesired()
   {
      return EVENTS_DESIRED;
   }

   @Override
   public Event.EventType[] getEventsSupplied()
   {
      return EVENTS_SUPPLIED;
   }
}
