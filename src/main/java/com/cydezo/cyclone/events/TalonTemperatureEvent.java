/*
 * An event that carries either a temperature reading or, for log start and stop statuses, a path,
 * along with a status that sets which of the two the getters expose. Each constructor fills only
 * one of these. For a status that doesn't match what was stored, getTemperature returns a sentinel
 * value and getPath returns null.
 */
package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

public class TalonTemperatureEvent extends Event {
	public enum StatusType {TEMPERATURE_TRUE_SOURCE1, TEMPERATURE_TRUE_SOURCE2, TEMPERATURE_TRUE_SOURCE3, TEMPERATURE_PROCESS,TEMPERATURE_STABLE, TEMPERATURE_LOG_START, TEMPERATURE_LOG_STOP};
	private double temperature_;
	private final StatusType status_;
	private String path_ = null;
	public TalonTemperatureEvent(double temperature, StatusType status) {
		super(Event.EventType.TALON_TEMPERATURE);
		this.temperature_ = temperature;
		this.status_ = status;
	}
	
	public TalonTemperatureEvent(String path, StatusType status) {
		super(Event.EventType.TALON_TEMPERATURE);
		this.path_= path;
		this.status_ = status;
	}

	/**
	 * For a log start or log stop status this returns -Double.MAX_VALUE instead of the stored
	 * field, because those events come from the path constructor and carry no reading.
	 */
	public double getTemperature() {
		if ((isTemperatureLogStart() == true) ||
			((isTemperatureLogStop() == true)))
    		return -Double.MAX_VALUE;
		else
		{	
			return this.temperature_;
		}
	}
	
	/**
	 * Only log start and log stop events expose the path; for any other status this returns null,
	 * even if a path was set.
	 */
	public String getPath() {
		if ((isTemperatureLogStart() == true) ||
				((isTemperatureLogStop() == true)))
		{
	    	return this.path_;
		}
	    return null;
	}

	public void setTemperature(double temperature) {
		this.temperature_ = temperature;
	}

    public boolean isProcessTemperature() {
    	return (status_ == StatusType.TEMPERATURE_PROCESS);
    }
    
    public boolean isTemperatureLogStart() {
    	return (status_ == StatusType.TEMPERATURE_LOG_START);
    }
    
    public boolean isTemperatureLogStop() {
    	return (status_ == StatusType.TEMPERATURE_LOG_STOP);
    }
    
    public StatusType getStatus() {
    	return this.status_;
    }
    
    /**
     * Any one of the three source statuses counts as a true temperature.
     */
    public boolean isTrueTemperature() {
    	return (status_ == StatusType.TEMPERATURE_TRUE_SOURCE1 || status_ == StatusType.TEMPERATURE_TRUE_SOURCE2 || status_== StatusType.TEMPERATURE_TRUE_SOURCE3); 
    }
    
    public boolean isTemperatureStabilized() {
    	return (status_ == StatusType.TEMPERATURE_STABLE);
    }
    
	public String toString() {
		return "TalonTemperature: " + this.temperature_;
	}
}
