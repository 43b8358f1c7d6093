package com.cydezo.megamouth.core;

import java.util.logging.Logger;

/**
 * Properties for the core station, loaded from core.properties with messages from the cts bundle.
 */
public class CoreProperties extends MegamouthProperties
{

  public static final String RESOURCE_BUNDLE_NAME = "com.cydezo.megamouth.cts.messages";
  private static final String PROPERTY_FILENAME = "jar:file:!core.properties";

  public CoreProperties()
  {
    super( MegamouthTestStation.class, RESOURCE_BUNDLE_NAME, PROPERTY_FILENAME );
  }

  /**
   * Override the getLogger method from the supertype to use the specific station name for logging.
   * 
   * @return the logger
   */
  @Override
  public Logger getLogger()
  {
    // The logger is named after MegamouthTestStation, matching the class passed to the super
    // constructor.
    return Logger.getLogger( MegamouthTestStation.class.getName(), RESOURCE_BUNDLE_NAME );
  }

}
