package com.cydezo.talon.logxml;

import com.cydezo.cyclone.driver.DeviceIdentification;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Builds log file names of the form partnumber_platform_serial.xml.
 */
public final class XmlSensorFileName
{
	private XmlSensorFileName()
	{
		 // does nothing
	}

	 /**
	   * @param device device identification information
	   * @param serialNumber device serial number
	   * @return The file name in a proper readable format.
	   */
	  public static String getFileName(DeviceIdentification device, String serialNumber)
	  {
		  // Pads to eight digits, grouped in fours, then turns the separator into a dash. For
		  // example, part 12345678 with platform 7 and serial "42" gives
		  // "1234-5678_007_0000000042.xml", and part 5 gives "0000-0005".
		  DecimalFormat partNumberFormat = new DecimalFormat("0000,0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		  String partNumberStr = partNumberFormat.format(device.getSoftwarePartNumber());
		  partNumberStr = partNumberStr.replace(',', '-');

	      DecimalFormat numberFormat1 = new DecimalFormat("0000000000");
	      // Numeric serials are zero-padded to ten digits; other serials pass through unchanged.
	      String convertedSerialNumber = "0000000000";
	      try {
		    	convertedSerialNumber = numberFormat1.format(Long.parseLong(serialNumber));
	      } catch (NumberFormatException ex) {
	      	// sometime serial may contain strings, leave it as is
	    	convertedSerialNumber = serialNumber;
	      }

		  DecimalFormat numberFormat2 = new DecimalFormat("000");
		  String platformIdStr = numberFormat2.format(device.getHardwarePlatformId());

		  return partNumberStr + "_" + platformIdStr + "_" + convertedSerialNumber + ".xml";
	  }
}
