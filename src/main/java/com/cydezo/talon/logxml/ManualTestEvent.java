package com.cydezo.talon.logxml;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * Event class sent to the test thread. If the subtype is TEST_START, then this
 * event tells the data thread to begin a test. Otherwise the event tells the
 * data thread to conclude its test.
 *
 */
public class ManualTestEvent extends Event {
	
	// what subtypes exist?
	public enum Subtype { TEST_START, TEST_END }
	
	/**
	 * Decides whether the test thread starts or ends its test.
	 */
	private final Subtype subtype_;
	/**
	 * Null when not set; for example, AFTER_TEST start events and all end events leave it null.
	 */
	private CalibrationContainer container_;
	/**
	 * Null unless set; start events carry the test title, end events do not.
	 */
	private String xmlTitle_;
	
	public ManualTestEvent(Subtype subtype) {
		super(EventType.MANUAL_TEST);
		subtype_ = subtype;
		container_ = null;
		xmlTitle_ = null;
	}
	
	public Subtype getSubtype() {
		return subtype_;
	}
	
	public void setXmlTitle(String xmlTitle) {
		xmlTitle_ = xmlTitle;
	}
	
	public String getXmlTitle() {
		return xmlTitle_;
	}
	
	public void setCalibrationContainer(CalibrationContainer container) {
		container_ = container;
	}
	
	public CalibrationContainer getCalibrationContainer() {
		return container_;
	}
}
