/*
 * Immutable TEST_STATUS event reporting a test's lifecycle status and test type, with an optional
 * title, equipment id and description.
 */
package com.cydezo.cyclone.events.test;

import com.cydezo.cyclone.eventchannel.Event;

public class TestStatusEvent extends Event {
	public enum Status {
		InitializeFailure,
		Initialize,
		Start,
		Stop,
		Abort,
	}
	
	public enum TestType {
		gimbal_001,
		cube_001,
		reset,
		manual,
	}
	
	private final Status testStatus_;
	private final TestType testType_;
	private final String testTitle_;
	private final String equipmentId_;
	private final String description_;
	
	/**
	 * Short form: title, equipment id and description become empty strings rather than null, so
	 * their getters never return null from this constructor.
	 */
	public TestStatusEvent(Status status, TestType type) {
		super(EventType.TEST_STATUS);
		testStatus_ = status;
		testType_ = type;
		testTitle_ = "";
		equipmentId_ = "";
		description_ = "";
	}

	public TestStatusEvent(Status status, TestType type, String title, String equipmentId, String description) {
		super(EventType.TEST_STATUS);
		testStatus_ = status;
		testType_ = type;
		testTitle_ = title;
		equipmentId_ = equipmentId;
		description_ = description;
	}

	public Status getTestStatus() {
		return testStatus_;
	}
	
	public String getTestTitle() {
		return testTitle_;
	}
	
	public TestType getTestType() {
		return testType_;
	}
	
	public String getEquipmentId() {
		return equipmentId_;
	}

	public String getDescription() {
		return description_;
	}

	@Override
	public String toString() {
		// Reports only status and type; title, equipment id and description are left out of the
		// text.
		return "TestStatusEvent: " + testStatus_ + ", " + testType_;
	}
}
