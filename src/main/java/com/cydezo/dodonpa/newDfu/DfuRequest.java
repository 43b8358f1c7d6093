/*
 * Describes one firmware upgrade offered for a device, reading its name, file, version, build,
 * type and priority from a shared PropertyLoader under keys made of the device identifier, a dot
 * and a property suffix. The device's current version and the offered version are split on dots
 * into integers and compared part by part to decide whether the offer is newer or the same.
 * Requests sort by priority and then by software part number. The firmware location is found by
 * trying each path of a search-order property until a URL built from it opens.
 */
package com.cydezo.dodonpa.newDfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.driver.PropertyLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Represents an upgrade possibility.
 */
public class DfuRequest
implements Comparable<DfuRequest>
{
    /**
     * Parsed from the "type" property by exact, case-sensitive enum name.
     */
    public enum Type { UNSPECIFIED, EFLASH, USB, IM }

    private final DeviceIdentification id_;
    private final PropertyLoader properties_;
    /**
     * Never read from the properties; it stays false unless a caller sets it through
     * setIsBootloaderUpgrade.
     */
    private boolean isBootloaderUpgrade_ = false;

    public DfuRequest(DeviceIdentification id, PropertyLoader properties)
    {
        id_ = id;
        properties_ = properties;
    }

    /**
     * Builds the per-device key, so for identifier "abc" and property "version" the key read is
     * "abc.version".
     */
    private String getProperty(String property)
    {
        String name = id_.getIdentifier() + "." + property;
        return properties_.getProperty(name);
    }

    public Type getType()
    {
        try
        {
            String typeName = getProperty(D_TYPE);
            if (typeName == null)
            {
                return Type.UNSPECIFIED;
            }
            // valueOf throws IllegalArgumentException for a name that is not a constant, and the
            // catch below turns that into UNSPECIFIED.
            return Type.valueOf(typeName);
        }
        catch (IllegalArgumentException ex)
        {
            return Type.UNSPECIFIED;
        }
    }

    public String getName()
    {
        return getProperty(D_NAME);
    }

    public String getUpgradeVersion()
    {
        // Joins version and build, so version "2.1" and build "7" give "2.1.7"; a missing property
        // becomes the text "null", which parseVersion cannot parse.
        return getProperty(D_VERSION) + "." + getProperty(D_BUILD);
    }

    public String getCurrentVersion()
    {
        return id_.getSoftwareVersion() + "." +
               Long.toString(id_.getSoftwareBuildNumber()); 
    }

    /**
     * Compares numerically, left to right, over the parts both versions share: current "1.4.10"
     * against upgrade "1.5.2" returns true at the second part, while "1.4" against "1.4.3" returns
     * false because the shared parts are equal.
     */
    public boolean isUpgrade()
    {
        int[] currentParts = parseVersion(getCurrentVersion());
        int[] upgradeParts = parseVersion(getUpgradeVersion());

        if (currentParts[0] > 200)
        {
            // Current major versions above 200 are never treated as upgradable
            return false;
       }

        int length = Math.min(currentParts.length, upgradeParts.length);
        
        for (int i = 0; i < length; ++i)
        {
            if (currentParts[i] < upgradeParts[i])
            {
                return true;
            }
            else if (currentParts[i] > upgradeParts[i])
            {
                return false;
            }
        }
        return false;
    }

    /**
     * True when every shared part matches, so "1.4" against "1.4.3" counts as the same version
     * because the extra part is never compared.
     */
    public boolean isUpgradeSameVersion()
    {
        int[] currentParts = parseVersion(getCurrentVersion());
        int[] upgradeParts = parseVersion(getUpgradeVersion());
        int length = Math.min(currentParts.length, upgradeParts.length);
        
        for (int i = 0; i < length; ++i)
        {
            if (currentParts[i] != upgradeParts[i])
            {
                return false;
            }
        }
        return true;
    }

    public void setPriority(String priority)
    {
        // Writes into the shared PropertyLoader, so the value read later by compareTo changes for
        // every request built on the same identifier and properties.
        properties_.setProperty(id_.getIdentifier() + "." + D_PRIORITY, priority);
    }

    public DeviceIdentification getDeviceIdentification()
    {
        return id_;
    }

    /**
     * Returns the properties this request reads its values from.
     */
    public PropertyLoader getProperties()
    {
        return properties_;
    }

    /**
     * Returns the first search path plus file name that opens as a URL, or null when none does;
     * the stream is opened and closed only to test that the file can be reached, and either
     * exception moves on to the next path.
     */
    public String getUrl()
    {
        String filename = getProperty(D_FILE);
        String searchOrder = properties_.getProperty(P_SEARCH);
        // Splitting on runs of newlines drops blank lines between entries; leading and trailing
        // spaces on each entry are trimmed below.
        String[] paths = searchOrder.split("\\n+");

        for (String path : paths)
        {
            String myPath = path.replaceFirst("^\\s+", "");
            myPath = myPath.replaceFirst("\\s+$", "");

            try
            {
                String urlString = myPath + filename;
                urlString = DriverUtilities.getUri(DfuQuery.class, urlString);

                URL url = new URL(urlString);
                InputStream in = url.openStream();
                in.close();

                return urlString;
            }
            catch (MalformedURLException ex)
            {
               // Nothing to do here.
            }
            catch (IOException ex)
            {
               // Nothing to do here.
            }
        }
        return null;
    }

    public String getFile()
    {
        return getProperty(D_FILE);
    }

    public boolean isBootloaderUpgrade() {
        return isBootloaderUpgrade_;
    }

    public void setIsBootloaderUpgrade(boolean isBootloaderUpgrade) {
        isBootloaderUpgrade_ = isBootloaderUpgrade;
    }

    /**
     * Lower priority numbers sort first, so priorities 1 and 3 give -1; equal priorities fall back
     * to the device's software part number. A missing priority makes Integer.valueOf throw
     * NumberFormatException.
     */
    @Override
    public int compareTo(DfuRequest that)
    {
        int thisPriority = Integer.valueOf(this.getProperty(D_PRIORITY));
        int thatPriority = Integer.valueOf(that.getProperty(D_PRIORITY));

        if (thisPriority < thatPriority)
        {
            return -1;
        }
        else if (thisPriority == thatPriority)
        {
            Long thisPart = this.id_.getSoftwarePartNumber();
            Long thatPart = that.id_.getSoftwarePartNumber();
            return thisPart.compareTo(thatPart);
        }
        else
        {
            return 1;
        }
    }

    public String getShortName()
    {
        return getProperty(D_SHORTNAME);
    }

    public boolean isFirmwareAvailable()
    {
        // Runs the whole path probe in getUrl on every call.
        return getUrl() != null;
    }

    @Override
    public String toString()
    {
        // Shows the offered version, such as "2.1.7", wherever the request is printed.
        return getUpgradeVersion();
    }

    /**
     * Each dot-separated part must be a plain integer: "3.10.2" gives {3, 10, 2}, and any other
     * text throws NumberFormatException.
     */
    private int[] parseVersion(String version)
    {
        String[] parts = version.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < numbers.length; ++i)
        {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return numbers;
    }

    // Commonly referenced property strings

    public static final String D_NAME = "name";
    public static final String D_SHORTNAME = "shortname";
    public static final String D_FILE = "file";
    public static final String D_VERSION = "version";
    public static final String D_BUILD = "build";
    public static final String D_TYPE = "type";
    public static final String D_PRIORITY = "priority";
    public static final String D_COMPATIBLE = "compatible";
    /**
     * Read as a global key, without the device identifier prefix that the D_ keys get.
     */
    public static final String P_SEARCH = "path.searchOrder";

}
