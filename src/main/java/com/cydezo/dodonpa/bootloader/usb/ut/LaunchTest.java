/*
 * Test process that ignores events and ends with failure as soon as start is called; its
 * no-argument subProcessEnded does nothing.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;

public class LaunchTest extends UnitTestProcess {

	public LaunchTest(UnitTestProcess parent) {
		super(parent, "Launch Test");
	}

	@Override
	public void handleEvent(Event ev) {
	}

	@Override
	public void start(String filename) {
		this.end(false);
	}

	public void subProcessEnded() {
	}
}
