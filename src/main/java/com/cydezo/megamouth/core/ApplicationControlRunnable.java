package com.cydezo.megamouth.core;

/**
 * Generic interface between user interface and applications.
 * This interface allows a MegamouthTestStation to interact
 * with different type of applications.
 */
public abstract class ApplicationControlRunnable
{
	private MegamouthTestStation source_ = null;

	/**
	 * Nothing else in this class reads the source; it stays null until a station sets it.
	 */
	public void setSource( MegamouthTestStation source )
	{
		source_ = source;
	}
	
	public MegamouthTestStation getSource()
	{
		return source_;
	}
	
	public abstract void run();
	public abstract void cancel();
}
