/*
 * Holds devices under test in a map sorted by key and answers questions about the whole group.
 * Pass and fail come from each device's isPassed. The flag on each device is set here from that
 * result or cleared, then counted, checked or used to remove entries. Clearing closes every device
 * first, and logging goes to each device in key order.
 */
package com.cydezo.megamouth.core;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;

public class DeviceUnderTestCollection extends TreeMap<String, DeviceUnderTest> {
	private static final long serialVersionUID = 3071090803713956658L;

	public static final String NAME = "deviceUnderTestCollection";

	public DeviceUnderTest getDeviceIfSingleton() {
		return (size() == 1) ? values().iterator().next() : null;
	}
	
	/**
	 * With setFailed true this flags exactly the failed devices, like denoteFailedAsFlagged; with
	 * false it clears every flag, like clearFlag.
	 */
	public void unsetFlag(final boolean setFailed) {
		for (DeviceUnderTest dev : values()) {
			if (setFailed) {
				dev.setFlag(!dev.isPassed());
				continue;
			}
			dev.setFlag(false);
		}
	}

	public void clearFlag() {
		for (DeviceUnderTest dev : values()) {
			dev.setFlag(false);
		}
	}
	
	public void denoteFailedAsFlagged() {
		for (DeviceUnderTest dev : values()) {
			dev.setFlag(!dev.isPassed());
		}
	}
	
	public int countFlag() {
		int count = 0;
		for (DeviceUnderTest dev : values()) {
			count += (dev.isFlag() ? 1 : 0);
		}
		return count;
	}
	
	/**
	 * An empty collection gives true here and in isAllFailed, but false in isAnyFailed and
	 * isAnyPassed.
	 */
	public boolean isAllFlagged() {
		for (DeviceUnderTest dev : values()) {
			if (!dev.isFlag())
			{
				return false;
			}
		}
		
		return true;
	}
	
	public boolean isAllFailed() {
		for (DeviceUnderTest dev : values()) {
			if (dev.isPassed())
			{
				return false;
			}
		}
		
		return true;
	}

	public boolean isAnyFailed() {
		for (DeviceUnderTest dev : values()) {
			if (!dev.isPassed())
			{
				return true;
			}
		}
		
		return false;
	}
	public boolean isAnyPassed() {
		for (DeviceUnderTest dev : values()) {
			if (dev.isPassed())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Keys are collected first and removed after the loop, because removing entries while
	 * iterating values() would throw. Removal goes by getHandle, so only entries stored under
	 * their current handle are removed.
	 */
	public void removeOnFlag(final boolean flagValue) {
		ArrayList<String> removeList = new ArrayList<String>();

		for (DeviceUnderTest dev : values()) {
			if (dev.isFlag() == flagValue)
			{
				removeList.add(dev.getHandle());
			}
		}
		for (String devName : removeList)
		{
			remove(devName);
		}
	}
	
	@Override
	public void clear() {
		// Closing each device writes its summary status and closes its log file before the map
		// drops it.
		for (DeviceUnderTest dev : values()) {
			dev.close();
		}
		super.clear();
	}

	public void log(final Level level, final String messageId, final Object[] params, final boolean reprint) {
		if (this.values() != null)
		{
			for(DeviceUnderTest dut : this.values())
			{
				dut.log(level, messageId, params, reprint);
			}
		}
	}
}
