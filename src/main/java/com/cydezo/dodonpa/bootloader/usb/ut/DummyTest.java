/*
 * Placeholder test process that ignores events and reports success as soon as start is called.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;

public class DummyTest extends UnitTestProcess {
	public DummyTest(UnitTestProcess parent) {
		super(parent, "Dummy Test");
	}

	@Override
	public void handleEvent(Event ev) {
	}

	@Override
	public void start(String filename) {
		this.end(true);
	}

}
