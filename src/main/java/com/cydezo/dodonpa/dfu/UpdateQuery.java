/*
 * Builds device firmware update requests from a version properties file. It works out which
 * application the device should run, makes a per-part-number copy of the shared properties, and
 * scans the configured directories for matching package files. staticLoad fills two static
 * PropertyLoaders on first use. getPreferredApplication and getNewProperties read that state and
 * rely on it being loaded already. getDefaultDfuRequest describes the version named in the
 * properties, getDefaultDfuCollection adds one request per package file found, getLatestDfuRequest
 * picks the highest four-field version, and getAllDfuCollections repeats the collection for each
 * compatible part number.
 */
package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.driver.PropertyLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 *
 * This class is used to store default and additional "upgrades" into the driver.
 *
 *
 */

public class UpdateQuery {

   // ================================
   // STATIC CONSTANTS
   // ================================
   
   private static final String PROP_FILENAME = "version.properties";
   private static final String FILENAME = "jar:file:!" + PROP_FILENAME;


   // ================================
   // STATIC DATA
   // ================================
   
   private static PropertyLoader properties_ = null;
               // PropertyLoader stores key-value pairs from version.properties into
               // an object for easy access to data.

   private static PropertyLoader propertiesSub_ = null;
   

   // ================================
   // CLASS
   // ================================

   private UpdateQuery(){}


   // ================================
   // Dfu Collections
   // ================================

   public static DfuRequest getDefaultDfuRequest(DeviceIdentification id) {
      if(properties_==null) staticLoad();
      
      // Bootloaders are looked up under the part number of their preferred application, so the
      // version keys below are read for that part number rather than the device's own.
      DeviceIdentification pref = UpdateQuery.getPreferredApplication(id);

      PropertyLoader newprops = UpdateQuery.getNewProperties(pref);

      // Keys use the unpadded part number, e.g. 1234567.version and 1234567.build, the same keys
      // updateProperties writes; with version 1.2.3 and build 4, Version becomes 1.2.3.4.
      String v = newprops.getProperty(pref.getSoftwarePartNumber()+"."+"version");
      String b = newprops.getProperty(pref.getSoftwarePartNumber()+"."+"build");
      newprops.setProperty("Version", v+"."+b);

      // Substitution runs only after Version is set, and on this per-device copy, leaving
      // properties_ itself unchanged.
      newprops.substitute();
      
      DfuRequest defaultRequest = new DfuRequest(pref, newprops);

      // A device in either bootloader mode gets priority "0" and the bootloader-upgrade flag;
      // file-based requests and getAllDfuCollections apply the same marking.
      if(id.isUsbBootloader() || id.isImBootloader()){
    	  defaultRequest.setPriority("0");
    	  defaultRequest.setIsBootloaderUpgrade(true);
      }
      
      return(defaultRequest);
   }
   
   public static DfuRequest getLatestDfuRequest(DeviceIdentification id){
	   if(properties_==null) staticLoad();
	   
       Collection<DfuRequest> allUpgrades = UpdateQuery.getDefaultDfuCollection(id);
       // Starting every field at -1 lets the first well-formed version win, even 0.0.0.0.
       int[] cur = {-1, -1, -1, -1};
       DfuRequest dfuCur = getDefaultDfuRequest(id);
	   
       for(DfuRequest request : allUpgrades){
           String v = request.getUpgradeVersion();
           String[] vSplit = v.split("\\.");
           // Versions that do not split into exactly four fields are skipped, while a non-numeric
           // field makes parseInt throw.
           if(vSplit.length != 4) continue;
           int[] upgrade = {Integer.parseInt(vSplit[0]), Integer.parseInt(vSplit[1]),
        		   			Integer.parseInt(vSplit[2]), Integer.parseInt(vSplit[3])};
           
           for(int i = 0; i < 4; i++){
               if(cur[i] < upgrade[i]){
            	   cur = upgrade;
            	   dfuCur = request;
            	   break;
               }
               else if(cur[i] > upgrade[i]) break;
           }
       }
       
	   // If no request had a four-field version, the default request is returned.
	   return dfuCur;
   }
   
   /**
    * Returns the same request as getDefaultDfuRequest.
    */
   public static DfuRequest getFactoryCalDfuRequest(DeviceIdentification id){
       return UpdateQuery.getDefaultDfuRequest(id);
   }

   public static Collection<DfuRequest> getDefaultDfuCollection(DeviceIdentification id) {
      if(properties_==null) staticLoad();

      // Keyed by file name in insertion order, so the default comes first, and a package in an
      // earlier search path shadows one with the same name in a later path.
      LinkedHashMap<String, DfuRequest> upgrades = new LinkedHashMap<String, DfuRequest>();
      DfuRequest defaultUpgrade = getDefaultDfuRequest(id);
      upgrades.put(defaultUpgrade.getFile(), defaultUpgrade);

      DeviceIdentification pref = UpdateQuery.getPreferredApplication(id);

      String searchOrder = propertiesSub_.getProperty("path.searchOrder");
      // The search order property holds one path per line; a run of newlines counts as one
      // separator.
      String[] paths = searchOrder.split("\\n+");

      for(String path: paths){

         // A fresh copy per path, used here only to build the filename pattern.
         PropertyLoader newprops = UpdateQuery.getNewProperties(pref);

         String myPath = path;
         if(path.contains("file:")){
            myPath = path.replaceFirst("^\\s+","");
            myPath = myPath.replaceFirst("\\s+$","");

            // Only the text after the last colon is kept, with '!' removed: a resolved value of
            // jar:file:/a/b!/c becomes /a/b/c.
            myPath = DriverUtilities.getUri(UpdateQuery.class, myPath);
            myPath = myPath.split(":")[myPath.split(":").length-1];
            myPath = myPath.replace("!", "");
         }
         
         File dir = new File(myPath);

         FilenameFilter filter = new FilenameFilter(){

            private final String pattern_ = newprops.getProperty("PartNumberDashed") + "_" + "[0-9]+.[0-9]+.[0-9]+.[0-9]+_pkg.bin";

            @Override
            public boolean accept(File dir, String name) {
               return name.matches(pattern_);
            }
         };

         File[] binFiles = dir.listFiles(filter);

         // listFiles gives null when the path is not a directory or cannot be read, so such paths
         // are skipped.
         if(binFiles==null) continue;

         for(File bin: binFiles){

            if(upgrades.get(bin.getName())==null){

               // Each file gets its own property copy carrying the version parsed from its name.
               DfuRequest request = new DfuRequest(pref, updateProperties(getNewProperties(pref), bin, pref));
               
               if(id.isUsbBootloader() || id.isImBootloader()){
            	   request.setPriority("0");
            	   request.setIsBootloaderUpgrade(true);
               }

               upgrades.put(bin.getName(), request);

            }
         }

      }
      
      // The default request is kept only when no package file was found, so at least one request
      // is always returned.
      if(upgrades.size() > 1){
    	  upgrades.remove(defaultUpgrade.getFile());
      }
      
      return(upgrades.values());

   }
   
   public static Collection <Collection<DfuRequest>> getAllDfuCollections(DeviceIdentification id) {
      if(properties_==null) staticLoad();

      Collection<Collection<DfuRequest> > allUpgrades = new ArrayList<Collection<DfuRequest> >();

      // The compatible list is looked up under the device's own part number, not its preferred
      // application.
      PropertyLoader newprops = UpdateQuery.getNewProperties(id);
      String compatible = newprops.substitute(id.getSoftwarePartNumber() + "." + "compatible");
      // Each line must be a bare part number; Long.parseLong throws on anything else, including an
      // empty line.
      String[] options = compatible.split("\n");

      for(int i=0; i<options.length; i++){
         // Possible Compatible
         DeviceIdentification opt = new DeviceIdentification(id);
         opt.setSoftwarePartNumber(Long.parseLong(options[i]));
         // Other part numbers get version 0.0.0 and build 0 on the copy, while the device's own
         // part number keeps its reported version.
         if(id.getSoftwarePartNumber()!=opt.getSoftwarePartNumber()){
            opt.setSoftwareVersion("0.0.0");
            opt.setSoftwareBuildNumber(0L);
         }

         Collection<DfuRequest> curUpgrades = getDefaultDfuCollection(opt);
         for(DfuRequest upgrade : curUpgrades){
        	 if(id.isUsbBootloader() || id.isImBootloader()){
        		 upgrade.setPriority("0");
        		 upgrade.setIsBootloaderUpgrade(true);
        	 }
         }
         
         // One collection per compatible part number, in the listed order.
         allUpgrades.add(curUpgrades);
      }
      
      return(allUpgrades);

   }

   // ================================
   // Preferred App
   // ================================
   
   private static DeviceIdentification getPreferredApplication(DeviceIdentification device){
      DeviceIdentification pref = new DeviceIdentification(device);

      // The IM bootloader check comes first; a device that is neither kind of bootloader is
      // returned as an unchanged copy.
      if(device.isImBootloader()){

         PropertyLoader newprops = UpdateQuery.getNewProperties(pref);
         String preferredAppilcationStr = newprops.getProperty("im.pref.app"+"."+device.getSoftwarePartNumber());
         if(preferredAppilcationStr==null) preferredAppilcationStr = newprops.getProperty("im.pref.app"+"."+"default");
         // If neither the specific key nor the default key is present, parseLong receives null and
         // throws NumberFormatException.
         long preferredApplication = Long.parseLong(preferredAppilcationStr);

         pref.setSoftwarePartNumber(preferredApplication);

      }else if(device.isUsbBootloader()){

         int productId = device.getUsbProductId();

         PropertyLoader newprops = UpdateQuery.getNewProperties(pref);

         // Looked up by USB product id, e.g. pid.1234, falling back to pid.default.
         String preferredAppilcationStr = newprops.getProperty("pid"+"."+productId);
         if(preferredAppilcationStr==null) preferredAppilcationStr = newprops.getProperty("pid"+"."+"default");
         long preferredApplication = Long.parseLong(preferredAppilcationStr);

         pref.setSoftwarePartNumber(preferredApplication);
      }

      return(pref);
   }


   // ================================
   // Properties
   // ================================
   
   private static PropertyLoader getNewProperties(DeviceIdentification id) {
      // Needs staticLoad to have run, since it copies every raw key of properties_ into the new
      // loader.
      PropertyLoader newprops = new PropertyLoader(UpdateQuery.class);
      for (Object key: properties_.getProperties().keySet())
         newprops.getProperties().setProperty((String) key, properties_.getProperty((String) key));

      long partNum = id.getSoftwarePartNumber();
      // Zero-padded to eight digits: 1234567 becomes 01234567, giving PartNumberDashed 0123-4567,
      // PartNumberPdm 0123-45nn and PartNumber 01234567.
      String partNumber = new DecimalFormat("00000000").format(partNum);
      newprops.setProperty("PartNumberDashed", partNumber.substring(0,4) + "-" + partNumber.substring(4));
      newprops.setProperty("PartNumberPdm", partNumber.substring(0,4) + "-" + partNumber.substring(4,6) + "nn");
      newprops.setProperty("PartNumber", partNumber);

      return(newprops);
   }

   private static PropertyLoader updateProperties(PropertyLoader props, File file, DeviceIdentification id){

	   String version = file.getName();
	   version = version.substring(9);
	   version = version.replace("_", "");
	   version = version.replace("pkg.bin", "");

	   String[] versionSplit = version.split("\\.");

	   // A name without four fields leaves the version keys as copied from the base properties.
	   if(versionSplit.length==4){
		   String v = versionSplit[0]+"."+versionSplit[1]+"."+versionSplit[2];
		   String b = versionSplit[3];

		   // Written under the unpadded part number, the same keys getDefaultDfuRequest reads.
		   props.setProperty(id.getSoftwarePartNumber() + "." + "version", v);
		   props.setProperty(id.getSoftwarePartNumber() + "." + "build", b);
		   props.setProperty("Version", v+"."+b);
	   }

	   props.substitute();

	   return(props);
   }


   // ================================
   // Loading version.properties (root properties)
   // ================================

   private static void staticLoad(){

      // properties_ is left unsubstituted so each per-device copy can add its part-number keys
      // before substituting; propertiesSub_ is substituted at once and is read only for
      // path.searchOrder.
      properties_ = new PropertyLoader(UpdateQuery.class);
      properties_.setProperty("path.app", DfuManager.getAppDfuDirectory());
      properties_.loadRecursive(FILENAME, "fsm.previousPropertiesFile", "fsm.nextPropertiesFile");

      propertiesSub_ = new PropertyLoader(UpdateQuery.class);
      propertiesSub_.setProperty("path.app", DfuManager.getAppDfuDirectory());
      propertiesSub_.loadRecursive(FILENAME, "fsm.previousPropertiesFile", "fsm.nextPropertiesFile");
      propertiesSub_.substitute();

   }

}
