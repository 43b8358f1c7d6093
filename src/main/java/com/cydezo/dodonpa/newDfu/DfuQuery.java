/*
 * Static lookups that turn a device identification into a display name, a list of compatible
 * target applications and the available firmware packages, all driven by a property set loaded
 * once from version.properties. Each query works on a copy of those properties. It sets the
 * PartNumberDashed and Version values for the device and calls substitute before reading entries.
 * getAvailableDfu scans the directories in path.searchOrder for package files named after the
 * dashed part number and builds one DfuRequest per distinct file name.
 */
package com.cydezo.dodonpa.newDfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.driver.PropertyLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.LinkedHashMap;

public class DfuQuery
{  

    private static final String FILENAME = "jar:file:!version.properties";
    private static final String DFU_IMAGE_DIRECTORY = "path.app";
    private static final String SUFFIX_NAME = ".shortname";
    private static final String SUFFIX_COMPATIBLE = ".compatible";
    private static final String SUBSTITUTE_PART_NUM_DASHED = "PartNumberDashed";
    private static final String SUBSTITUTE_VERSION = "Version";
    
    /**
     * Loaded once at class initialisation; path.app is set to the application DFU directory before
     * the file is read.
     */
    private static final PropertyLoader RAW_PROPS = loadInitialProperties();
    
    private DfuQuery()
    {
        // prevent direct instantiation
    }
    
    
    public static String getDfuDeviceName(DeviceIdentification id)
    {
	return RAW_PROPS.getProperty(id.getSoftwarePartNumber() + SUFFIX_NAME);
    }
    
    public static DeviceIdentification[] getPreferredApplicationList(DeviceIdentification id)
    {
	// An IM bootloader uses its own compatible list. A USB bootloader first tries the list for the
	// part number equal to its USB product ID, then falls back to its own. Any other device is its
	// only target.
	if (id.isImBootloader())
	{
	    return getCompatibleApplicationList(id);
	}
	else if (id.isUsbBootloader())
	{
	    DeviceIdentification preferred = new DeviceIdentification(id);
	    preferred.setSoftwarePartNumber(id.getUsbProductId());
	    DeviceIdentification[] result = getCompatibleApplicationList(preferred);
	    if (result == null)
	    {
		result = getCompatibleApplicationList(id);
	    }
	    return result;
	}
	return new DeviceIdentification[] { id };
    }
    
    public static DeviceIdentification[] getCompatibleApplicationList(DeviceIdentification id)
    {
	PropertyLoader temp = copyOfRawProps();
	setPartNumberProperties(temp, id.getSoftwarePartNumber());
	setLowestVersionProperties(temp);
	temp.substitute();
	// The entry holds part numbers separated by newlines, and each becomes a copy of id with that
	// part number; a missing entry returns null rather than an empty array.
	String cmptSring = temp.getProperty(id.getSoftwarePartNumber() + SUFFIX_COMPATIBLE);
	if (cmptSring == null)
	{
	    return null;
	}
	String[] cmptArray = cmptSring.split("\\n+");
	DeviceIdentification[] list = new DeviceIdentification[cmptArray.length];
	for (int i = 0; i < list.length; i++)
	{
	    list[i] = new DeviceIdentification(id);
	    list[i].setSoftwarePartNumber(Long.parseLong(cmptArray[i]));
	}
	return list;
    }
    
    public static Collection<DfuRequest> getAvailableDfu(DeviceIdentification id)
    {
	final String partNumDashed = getPartNumberDashed(id.getSoftwarePartNumber());
	LinkedHashMap<String, DfuRequest> upgrades = new LinkedHashMap<String, DfuRequest>();
	
	PropertyLoader temp = copyOfRawProps();
	setPartNumberProperties(temp, id.getSoftwarePartNumber());
	setLowestVersionProperties(temp);
	temp.substitute();
	
	// Each line of path.searchOrder names a directory. Entries containing file: are trimmed,
	// resolved through DriverUtilities.getUri, cut to the text after the last colon and stripped
	// of '!' to give a plain path.
	String searchOrder = temp.getProperty("path.searchOrder");
	String[] paths = searchOrder.split("\\n+");
	for (String path : paths)
	{
		String myPath = path;
		if(path.contains("file:"))
		{
			myPath = path.replaceFirst("^\\s+", "");
			myPath = myPath.replaceFirst( "\\s+$", "" );
			myPath = DriverUtilities.getUri(DfuQuery.class, myPath);
			myPath = myPath.split(":")[myPath.split(":").length - 1];
			myPath = myPath.replace("!", "");
		}
		File dir = new File(myPath);
		File[] binFiles = dir.listFiles(new FilenameFilter()
		{
		    private String pattern_ = partNumDashed + "_" + "[0-9]+.[0-9]+.[0-9]+.[0-9]+_pkg.bin";
		    public boolean accept(File dir, String name)
		    {
			return name.matches(pattern_);
		    }
		});
		// listFiles returns null when the path is not a readable directory, so that entry is
		// skipped.
		if (binFiles != null)
		{
		    for (File bin : binFiles)
		    {
			// Requests are keyed by file name, so a package found in several directories is taken
			// from the first one in search order.
			if (upgrades.get(bin.getName()) == null)
			{
			    // Each request gets its own property copy, holding that file's version instead of
			    // the lowest version.
			    PropertyLoader temp2 = copyOfRawProps();
			    setPartNumberProperties(temp2, id.getSoftwarePartNumber());
			    temp2 = setDfuRequestProperties(temp2, bin, id);
			    DfuRequest request = new DfuRequest(id, temp2);
			    upgrades.put(bin.getName(), request);
			}
		    }
		}
	}
	return upgrades.values();
    }
    
    private static PropertyLoader setDfuRequestProperties(PropertyLoader properties, File file, DeviceIdentification id)
    {
	String version = file.getName();
	version = version.substring(9);
	version = version.replace("_", "");
	version = version.replace("pkg.bin", "");
	
	String[] versionSplit = version.split("\\.");
	// A name that does not split into exactly four parts sets no version properties.
	if (versionSplit.length == 4)
	{
	    String ver = versionSplit[0] + "." + versionSplit[1] + "." + versionSplit[2];
	    String bld = versionSplit[3];
	    properties.setProperty(id.getSoftwarePartNumber() + "." + "version", ver);
	    properties.setProperty(id.getSoftwarePartNumber() + "." + "build", bld);
	    properties.setProperty(SUBSTITUTE_VERSION, ver + "." + bld);
	}
	properties.substitute();
	return properties;
    }
    
    
    private static PropertyLoader loadInitialProperties()
    {
      PropertyLoader properties = new PropertyLoader(DfuQuery.class); 
	properties.setProperty(DFU_IMAGE_DIRECTORY, DfuManager.getAppDfuDirectory());
	properties.load(FILENAME);
	return properties;
    }
    
    private static PropertyLoader copyOfRawProps()
    {
	PropertyLoader properties = new PropertyLoader(DfuQuery.class);
	for (Object key : RAW_PROPS.getProperties().keySet())
	{
	    properties.getProperties().setProperty((String) key, RAW_PROPS.getProperty((String) key));
	}
	return properties;
    }
    
    private static void setPartNumberProperties(PropertyLoader properties, long partNum)
    {
	properties.setProperty(SUBSTITUTE_PART_NUM_DASHED, getPartNumberDashed(partNum));
    }
    
    private static String getPartNumberDashed(long partNum)
    {
	// Pads to at least eight digits and splits after the fourth: 10002345 gives 1000-2345, and 123
	// gives 0000-0123.
	String partNumber = new DecimalFormat("00000000").format(partNum);
	return partNumber.substring(0, 4) + "-" + partNumber.substring(4);
    }

    private static void setLowestVersionProperties(PropertyLoader properties)
    {
	String lowVersion = "0.0.0.0";
	properties.setProperty(SUBSTITUTE_VERSION, lowVersion);
    }
    
}
