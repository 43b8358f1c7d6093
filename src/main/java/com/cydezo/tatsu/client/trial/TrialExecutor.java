/*
 * Runs one pointing trial from a configuration file: it parses the file, opens a results log in a
 * per-user results directory, and records user, device, machine, screen, configuration and system
 * details. It then wires up the status panel, analyzers, trial panel and full-screen frame. Other
 * trial classes call back into it to record panel geometry and frame events. They end the trial
 * with terminateTrial, which logs results and may show a summary, or with abortTrial. Both ending
 * paths dispose the frame, close the log and notify the optional manager, so the log stays open
 * for the whole trial.
 */
package com.cydezo.tatsu.client.trial;

import com.cydezo.tatsu.client.manager.UsabilityManager;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
* TrialExecutor class generates the frame and panels for the usability test and 
* logs the trial information. It also contains a "main" function that starts a 
* demo trial. At the end of the trial the class generates a summary window.
* 
* @see UsabilityManager
* @see SummaryWindow
* 
*/



public class TrialExecutor extends Component
{

    private static final long serialVersionUID = 5538934211567178648L;
    
    private String trialFilename_;
    private String deviceName_;
    private String userID_;

    private TrialFrame trialFrame_;
    private StatusPanel statusPanel_;
    private UsabilityTestLog log_;
    private ParseTrialConfigXML parser_;
    private String resultDir_;
    private boolean displayScore_ = true;
    private boolean displayProgress_ = true;
    private CursorAnalyzer cursorAnalyzer_;
    private PerformanceAnalyzer performanceAnalyzer_;
    private TrialPanel trialPanel_;	
    private UsabilityManager usabilityManager_;
    private Logger logger_ = Logger.getLogger(getClass().getName());

    
    /**
     * On a bad configuration file, initComponents returns the exception instead of throwing it;
     * the constructor then shows an error dialog and returns without creating any frame, log or
     * analyzers.
     */
    public TrialExecutor(String trialFilename, String device, String userID, UsabilityManager uM)
    {
        
      // resultDir_ must be set before initComponents runs, because that method creates the
      // directory and places the log file inside it.
      resultDir_ = getResultDir();
      trialFilename_ = trialFilename;
      if(device == null)
        deviceName_ = "unknown";
      else
        deviceName_ = device;
      userID_ = userID;
      usabilityManager_ = uM;
      Exception e = initComponents();
      // this is if there's an invalid trial file
      if(e != null)
      {
	        logger_.warning("Invalid trial file: " + trialFilename);
    	    String msg[] = {"Cannot start trial.", "Invalid trial configuration file.", e.getMessage() };
            JOptionPane.showMessageDialog(this, msg, "Error Message", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
    }

    public static String getResultDir()
    {
	    JFileChooser fr = new JFileChooser();
	    // The path starts at the platform default directory reported by a file chooser's
	    // FileSystemView, with a fixed chain of subfolders appended.
	    return (fr.getFileSystemView().getDefaultDirectory() + File.separator + "Vendor Co" + File.separator + "Freespace MotionStudio" +File.separator + "Fitts Law Test");
    }

    private Exception initComponents() 
    {
       // open the config file
      try
      {
        // Any of the three checked parsing exceptions is passed back to the constructor as the
        // return value rather than propagated.
        parser_ = new ParseTrialConfigXML(trialFilename_);      
      }
      catch(IOException e2) { return e2; }
      catch(SAXException e2) { return e2; }
      catch(ParserConfigurationException e2) { return e2; }
      
      // find some parameters about the log file
      (new File(resultDir_)).mkdirs();
      String uniqueIdentifier = UsabilityUtility.getUniqueIdentifier();
      
      // With logFilename "run1.log" the log becomes resultDir_/task_run1.log. Without that
      // parameter, the unique identifier plus ".txt" names the file. A configured name gets no
      // extension added.
      String logFilename = parser_.getParameter("logFilename");
      if(logFilename != null)
        logFilename = resultDir_ + File.separator + "task_" + logFilename;
      else
        logFilename = resultDir_ + File.separator + "task_" + uniqueIdentifier + ".txt";
      
      log_ = new UsabilityTestLog(logFilename);  
      
      // log some info
      log_.addVariable("userID", userID_);
      log_.addVariable("deviceName", deviceName_);
      
      String machine = "unknown";
      try
      { 
        // The local host's name-and-address text; if it cannot be resolved, the value stays
        // "unknown".
        machine = InetAddress.getLocalHost().toString();
      }
      catch(UnknownHostException e1) {}
      
      log_.addVariable("machine", machine);
                          
      Rectangle bounds = getScreenBounds();
      log_.addVariable("screenBounds.x", Integer.toString(bounds.x));
      log_.addVariable("screenBounds.y", Integer.toString(bounds.y));
      log_.addVariable("screenBounds.width", Integer.toString(bounds.width));
      log_.addVariable("screenBounds.height", Integer.toString(bounds.height));
      
      // log out the trial configuration file parameters
      ArrayList<String> paramList = (ArrayList<String>) parser_.getParameters();
      // Parameters arrive as a flat list of alternating names and values. Stopping before size-1
      // keeps the pairs aligned and drops a trailing unpaired entry. Example: 5 entries give pairs
      // (0,1) and (2,3), and entry 4 is ignored.
      if(paramList != null)
        for(int i = 0; i < paramList.size()-1; i+=2)
		  log_.addVariable(paramList.get(i), paramList.get(i+1));
      
                  
      // log out the system properties      
      Properties p = System.getProperties();
      for (Iterator<Object> keyIterator = p.keySet().iterator(); keyIterator.hasNext();)
      {
		String key = (String) keyIterator.next();
		// line.separator is the one system property that is not written to the log.
		if (key.equals("line.separator")) continue;
		log_.addVariable(key, p.getProperty(key)); 
      }
            
 
      try {
    	  // A missing parameter raises a NullPointerException here, which is caught below, and any
    	  // flag assigned before that point keeps its new value. Example: if displayScore is
    	  // present and displayProgress is missing, displayScore_ comes from the file and
    	  // displayProgress_ stays true.
    	  displayScore_ = parser_.getParameter("displayScore").equals("true");
    	  displayProgress_ = parser_.getParameter("displayProgress").equals("true");
      } catch (NullPointerException e) {
    	  logger_.warning("use default displayScore_ and/or displayProgress_");
      }
      
      // create all of the objects
      statusPanel_ = new StatusPanel(displayScore_, displayProgress_);
      performanceAnalyzer_ = new PerformanceAnalyzer(statusPanel_);
      cursorAnalyzer_ = new CursorAnalyzer(performanceAnalyzer_, log_);
      trialPanel_ = new TrialPanel(parser_, statusPanel_, this, cursorAnalyzer_);
      trialFrame_ = new TrialFrame(trialPanel_, statusPanel_, this);      
      trialFrame_.initialize();
      return null;
    }

 


    public void terminateTrial()
    {
    	int finalScore = 0;
        double avgMovementTime = 0;               
        
        
        finalScore = performanceAnalyzer_.getScore();
        avgMovementTime = performanceAnalyzer_.getAvgMovementTime();
         
    	
        // The results are recorded here, before the log is closed below.
        log_.addVariable("finalScore", new Integer(finalScore).toString());
        log_.addVariable("aveMovementTime", new Double(avgMovementTime).toString());
 
        // The summary dialog is modal, so the trial frame stays open behind it and is disposed
        // only after the user dismisses the summary; when displayScore_ is false, no dialog is
        // shown.
        if ( displayScore_ )
            new SummaryWindow(finalScore, avgMovementTime);
        trialFrame_.dispose();
        log_.close();
        
        // The manager is null in the demo started from main, so this notification is skipped
        // there.
        if(usabilityManager_ != null)
            usabilityManager_.trialExecutorDone();
    }
    
    /**
     * Called when Escape is pressed in the frame: it performs the same teardown as terminateTrial,
     * but logs no score or movement time and shows no summary.
     */
    public void abortTrial()
    {
      trialFrame_.dispose();
      log_.close();

      if(usabilityManager_ != null)
        usabilityManager_.trialExecutorDone();
    }
    
    public TrialFrame getTrialFrame()
    {
    	return trialFrame_;
    }
    
    /**
     * Records the trial panel's position and size in the log as decimal strings.
     */
    public void updateScreenSizeInfo(int x, int y, int newWidth, int newHeight) 
    {	    
      log_.addVariable("panelLoc.x", "" + x);
      log_.addVariable("panelLoc.y", "" + y);
      log_.addVariable("panelWidth", "" + newWidth);
      log_.addVariable("panelHeight", "" + newHeight);
    }
    
    public void addUserFrameEvent(String event)
    {
    	log_.addUserFrameEvent(event);
    }
    
    public void addExtraProperty(String property, String value)
    {
      log_.addVariable(property, value);
    }
    
    /**
     * Unions the bounds of every configuration of every screen device into one rectangle covering
     * all monitors. It starts from an empty rectangle at the origin, so the result always includes
     * the point (0,0).
     */
    public static Rectangle getScreenBounds()
    {
      Rectangle virtualBounds = new Rectangle();
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

      GraphicsDevice[] gs = ge.getScreenDevices();
      for (int j = 0; j < gs.length; j++) 
	  { 
	    GraphicsDevice gd = gs[j];
	    GraphicsConfiguration[] gc = gd.getConfigurations();
	    for (int i=0; i < gc.length; i++) 
	      virtualBounds = virtualBounds.union(gc[i].getBounds());
      }
      
      return virtualBounds;    
    }  
    
   /**
    * For demo
    * 
    */ 
    public static void main(String[] argv)
    {   
      // Demo run with a null device, which is logged as "unknown", and no manager.
      new TrialExecutor("test2.xml", null, "user", null); 
    }
    
}
