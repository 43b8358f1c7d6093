/*
 * Checked exception thrown by TrackingNumber for file errors and an exhausted range, carrying the
 * underlying cause or null.
 */
package com.cydezo.megamouth.common;

public class TrackingNumberException extends Exception
{
	private static final long serialVersionUID = -5477334816294570185L;

	public TrackingNumberException(Throwable cause)
    {
        super();
        initCause(cause);
    }
}
