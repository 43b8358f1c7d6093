/*
 * Lists the LED causes, each with a human-readable description. FrsLedCauseRecord builds one
 * spinner per constant, labels it with toString, and stores that cause's behavior in the data byte
 * at the constant's ordinal.
 */
package com.cydezo.dodonpa.frs;

/** Enum for all possible LED causes */
public enum FrsLedCause {
	/**
	 * Declaration order fixes each ordinal, so reordering or inserting constants changes which
	 * data byte each later cause reads and writes.
	 */
	BUTTON_ACT_PRESS("Button activity press event"),
	BUTTON_ACT_RELEASE("Button activity release event"),
	BUTTON_ACT("Button activity"),
	RF_PAIR("Enter RF pairing mode"),
	RF_PAIR_SUCCESS("RF partner discovered"),
	RF_PAIR_FAIL("RF partner not found"),
	SELFTEST_PASS("Self-test passed"),
	SELFTEST_FAIL("Self-test failed"),
	PARK("Park toggle event"),
	LOW_BAT("Low battery indication"),
	BUTTON_SPECIAL("Special button press event"),
	BUTTON_LOW_BAT_CK("Low battery check on press event, low voltage detected"),
	RSVD("Reserved"),
	ENTER_FM("Enter full motion operating mode"),
	ENTER_PK("Enter park operating mode"),
	ENTER_WM("Enter wake-on-motion operating mode"),
	ENTER_SL("Enter sleep operating mode"),
	ENTER_DS("Enter deep sleep operating mode"),
	BUTTON_ALL_UP("All physical buttons are released"),
	HOST_CAUSE0("Host-initiated cause 0"),
	HOST_CAUSE1("Host-initiated cause 1"),
	HOST_CAUSE2("Host-initiated cause 2");
	
	/** Enum description */
	private String desc_;

	
	/**
	 * Private constructor to add a description
	 * 
	 * @param description String description
	 */
	private FrsLedCause(String description) {
		desc_ = description;
	}

	 
	/**
	 * Annotated toString
	 */
	@Override
	public String toString() {
		// Returns the description, not the constant name; name() still gives the constant name.
		return desc_;
	}
}
