package com.cydezo.util.realtimeChart;

import java.util.logging.Logger;

/**
 * Uses a native method to wait for the vertical blank of the screen.
 **/
public final class WaitForVerticalBlank
{
  /// Logger for displaying any messages/warnings from the DLL interface
  private static Logger        log_             = Logger.getLogger(WaitForVerticalBlank.class.getName());

  /// true if vbLocking is available on this type of system
  private static boolean       vbLockingCapable_ = true;

  /**
   * When the native library is missing or not permitted, vbLock reports false and does nothing
   * instead of throwing.
   */
  static
  {
    try
    {
      System.loadLibrary("VBLocker");
      initVBLocker();
    }
    catch (UnsatisfiedLinkError ule)
    {
      vbLockingCapable_ = false;
      log_.warning("Link error initializing VBLocker: " + ule);
    }
    catch (SecurityException se)
    {
      vbLockingCapable_ = false;
      log_.warning("Exception initializing VBLocker: " + se);
    }
  }
  private WaitForVerticalBlank()
  {
  }
  private static native void initVBLocker();
  private static native void vbLockNative();
  public static boolean vbLock()
  {
    if (vbLockingCapable_)
      vbLockNative();
    // Returns whether the native wait is available.
    return vbLockingCapable_;
  }

}
