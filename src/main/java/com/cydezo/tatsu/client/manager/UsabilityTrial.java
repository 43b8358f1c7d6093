/*
 * Represents one usability trial backed by an XML configuration file and parsed only on first use.
 * Every getter calls loadConfig, which parses the file once and caches the parser. Load failures
 * are logged, and callers get an empty name or description or a null image instead of an
 * exception. toString returns the name, which is how a trial is labelled in a combo box.
 */
package com.cydezo.tatsu.client.manager;

import com.cydezo.tatsu.client.trial.ImageLoader;
import com.cydezo.tatsu.client.trial.ParseTrialConfigXML;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UsabilityTrial {
	
	/**
	 * Stays null until a parse succeeds; a null value makes the next getter try to parse again.
	 */
	private ParseTrialConfigXML config_ = null;
	private final String filename_;
	
	private Logger logger_ = Logger.getLogger(this.getClass().getName());
	
	public UsabilityTrial(String filename) {
		filename_ = filename;
	}
	
	// Loads the trial configuration from the xml file; returns false if it
	// could not be loaded
	//
	private boolean loadConfig(boolean doReload) {

		// We already know we've loaded this trial, and don't need to actively
		// reload it
		//
		if(config_ != null  &&  !doReload) {
			return true;
		}
		// Cleared before re-parsing, so a failed reload leaves no stale configuration behind and
		// the next call retries.
		config_ = null;
		
		try {
			config_ = new ParseTrialConfigXML(filename_);			
			return true;
			
		} catch (IOException e) {
			logger_.log(Level.WARNING, "Could not load configuration", e);

		} catch (SAXException e) {
			logger_.log(Level.WARNING, "Could not load configuration", e);
			
		} catch (ParserConfigurationException e) {
			logger_.log(Level.WARNING, "Could not load configuration", e);
		}
		// Reached only after one of the three parse exceptions has been logged at WARNING.
		return false;
	}
	
	public String getName() {
		if(!loadConfig(false)) {
			return "";
		}
		
		String name = config_.getParameter("name");
		if(name == null) return "";
		
		return name;
	}

	public String getDescription() {
		if(!loadConfig(false)) {
			return "";
		}		
		
		String description = config_.getParameter("description");
		if(description == null) return "";		
		
		return description;
	}

	public ImageIcon getImage() {
		if(!loadConfig(false)) {
			return null;
		}		
		
		String imageName = config_.getParameter("image");
		if(imageName == null) return null;		

		// getName passes the second loadConfig check from the cache, so it returns the trial name
		// without parsing again.
		return ImageLoader.createImageIcon(imageName, getName());
	}

	public String getFilename() {
		return filename_;
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
