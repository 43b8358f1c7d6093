/*
 * Describes one firmware upgrade for one identified device, reading its settings from a shared
 * property set under keys formed from the device identifier plus a suffix such as name, file,
 * version, build, type or priority. Version checks split the device's current version and build
 * and the configured version and build into integers and compare them part by part. getUrl joins
 * the file name to each search-path entry and returns the first location that opens. Requests
 * order by priority, then by software part number, which fixes the order DfuManager takes them
 * from a sorted collection.
 */
package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.driver.PropertyLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DfuRequest implements Comparable<DfuRequest> {
      public static final String D_NAME = "name";
      public static final String D_SHORTNAME = "shortname";
      public static final String D_FILE = "file";
      public static final String D_VERSION = "version";
      public static final String D_BUILD = "build";
      public static final String D_TYPE = "type";
      public static final String D_PRIORITY = "priority";
      public static final String D_COMPATIBLE = "compatible";
      public static final String P_SEARCH = "path.searchOrder";
      private final DeviceIdentification id_;
      private final PropertyLoader properties_;
      private boolean isBootloaderUpgrade_ = false;

      public enum Type {

            UNSPECIFIED, EFLASH, USB, IM;
      }

      public DfuRequest(DeviceIdentification id, PropertyLoader properties) {
            id_ = id;
            properties_ = properties;
      }

      private String getProperty(String property) {
            // Keys take the form "<identifier>.<property>", so each device's settings sit in their
            // own namespace within the shared properties.
            String name = id_.getIdentifier() + "." + property;
            return properties_.getProperty(name);
      }

      public Type getType() {
            try {
                  // A type string that names no constant yields UNSPECIFIED.
                  return Type.valueOf(getProperty(D_TYPE));
            } catch (IllegalArgumentException ex) {
                  return Type.UNSPECIFIED;
            }
      }

      public String getName() {
            return getProperty(D_NAME);
      }

      public String getUpgradeVersion() {
            return getProperty(D_VERSION) + "." + getProperty(D_BUILD);
      }

      public String getCurrentVersion() {
            return id_.getSoftwareVersion() + "." + Long.toString(id_.getSoftwareBuildNumber());
      }

      // Upgrade version compared to current version
      public boolean isUpgrade() {
            int[] currentParts = parseVersion(getCurrentVersion());
            int[] upgradeParts = parseVersion(getUpgradeVersion());

            if (currentParts[0] > 200) {
                  return false;
            }
            for (int i = 0, length = Math.min(currentParts.length, upgradeParts.length); i < length; i++) {
                  if (currentParts[i] < upgradeParts[i]) {
                        return true;         // current < upgrade
                  } else if (currentParts[i] > upgradeParts[i]) {
                        return false;        // current > upgrade
                  }
            }
            return false;
      }

      // Upgrade version compared to current version
      public boolean isUpgradeSameVersion() {
            int[] currentParts = parseVersion(getCurrentVersion());
            int[] upgradeParts = parseVersion(getUpgradeVersion());

            for (int i = 0, length = Math.min(currentParts.length, upgradeParts.length); i < length; i++) {
                  if (currentParts[i] != upgradeParts[i]) {
                        return false;        // current < upgrade or current > upgrade
                  }
            }
            return true;
      }

      public void setPriority(String priority) {
            // Writes into the shared properties, so the value applies to every request with the
            // same identifier and changes how compareTo orders them.
            properties_.setProperty(id_.getIdentifier() + "." + D_PRIORITY, priority);
      }

      public DeviceIdentification getDeviceIdentification() {
            return id_;
      }

      public String getUrl() {
            String filename = getProperty(D_FILE);
            // Entries are separated by one or more newlines and trimmed, and the file name is
            // appended directly, so each entry needs its own trailing separator.
            String searchOrder = properties_.getProperty(P_SEARCH);
            String[] paths = searchOrder.split("\\n+");

            for (String path : paths) {
                  String myPath = path.replaceFirst("^\\s+", "");
                  myPath = myPath.replaceFirst("\\s+$", "");
                  try {
                        String urlString = myPath + filename;
                        // Each candidate is resolved relative to UpdateQuery, then opened and
                        // closed only to prove it is reachable; malformed or unreadable candidates
                        // are skipped, and null means none worked.
                        urlString = DriverUtilities.getUri(UpdateQuery.class, urlString);
                        URL url = new URL(urlString);
                        InputStream stream = url.openStream();
                        stream.close();
                        return urlString;
                  } catch (MalformedURLException ex) {
                        // Not a valid url.  Just skip it.
                  } catch (IOException ex) {
                        // Can't find the file
                  }
            }
            return null;
      }

      public String getFile() {
            return getProperty(D_FILE);
      }

      public boolean isBootloaderUpgrade() {
            return isBootloaderUpgrade_;
      }

      public void setIsBootloaderUpgrade(boolean isBootloaderUpgrade) {
            isBootloaderUpgrade_ = isBootloaderUpgrade;
      }

      @Override
      public int compareTo(DfuRequest that) {
            // A lower priority number sorts first, and equal priorities fall back to software part
            // number; a missing or non-numeric priority makes Integer.valueOf throw.
            int thisPriority = Integer.valueOf(this.getProperty(D_PRIORITY));
            int thatPriority = Integer.valueOf(that.getProperty(D_PRIORITY));
            if (thisPriority < thatPriority) {
                  return -1;
            } else if (thisPriority == thatPriority) {
                  Long thisPart = this.id_.getSoftwarePartNumber();
                  Long thatPart = that.id_.getSoftwarePartNumber();
                  return thisPart.compareTo(thatPart);
            }
            return 1;
      }

      public String getShortName() {
            return getProperty(D_SHORTNAME);
      }

      public boolean isFirmwareAvailable() {
            // Checks the search paths for a reachable upgrade file
            return (getUrl() != null);
      }

      @Override
      public String toString() {
            return getUpgradeVersion() + " (" + getShortName() + ")";
      }

      private int[] parseVersion(final String version) {
            // Splits on literal dots, so "2.10.7" gives {2, 10, 7}.
            String[] parts = version.split("\\.");
            int[] result = new int[parts.length];
            for (int i = 0; i < result.length; i++) {
                  result[i] = Integer.parseInt(parts[i]);
            }
            return result;
      }
}
