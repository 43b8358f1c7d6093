/*
 * Treats each subdirectory of a fixed directory as a device, except one named "bin" in any letter
 * case. getDevices lists them through the accept filter. isDevice checks a name against that list.
 * selectDevice returns a device directly when there are none or only one, and otherwise asks the
 * user in a dialog.
 */
package com.cydezo.megamouth.core;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JOptionPane;

public class DeviceSelector implements FilenameFilter
{
    //-- Members
    private final File dir_;

    //-- Construction
    public DeviceSelector( String dir )
    {
        dir_ = new File( dir );
    }

    public boolean isDevice( String deviceName )
    {
        if( ( deviceName == null ) || deviceName.isEmpty() ) return false;//no name given.
        String[] devices = getDevices();
        // No usable directory or no subdirectories means no name can match.
        if( ( devices == null ) || ( devices.length == 0 ) ) return false;
        for( String devName : devices )
        {
            if( devName.equals( deviceName ) )
            {                
                return true;
            }
        }
        // No match: no device matched the given name!
        return false;
    }

    public String[] getDevices()
    {
        File fileList[] = dir_.listFiles( this );
        // listFiles returns null when the path is not a readable directory. That case and an empty
        // listing are both reported as null, not as an empty array. The order of the names is
        // whatever listFiles gives.
        if( ( fileList == null ) || ( fileList.length == 0 ) ) return null;//no devices found.
        String[] deviceList = new String[fileList.length];
        int i = 0;
        for( File file : fileList )
        {
            deviceList[i] = file.getName();
            i++;
        }
        return deviceList;
    }

    /**
     * Returns "" when no device exists, the only device without showing a dialog, null when the
     * user cancels, or else the chosen name.
     */
    public String selectDevice( String defaultDev, String title )
    {
        String[] deviceList = getDevices();
        if( ( deviceList == null ) || ( deviceList.length == 0 ) ) return "";//no devices found.
        if( deviceList.length == 1 ) return deviceList[0];//only one device available.
        // The dialog preselects defaultDev only if it is in the list. With devices "a" and "b" and
        // a default of "c", "a" is preselected.
        String initialChoice = deviceList[0];
        if( defaultDev != null )
        {
            for( String device : deviceList )
            {
                if( defaultDev.equals( device ) )
                {
                    initialChoice = defaultDev;
                    break;
                }
            }
        }
        Object cfg = JOptionPane.showInputDialog( null, title, title,
                                                  JOptionPane.PLAIN_MESSAGE,
                                                  null, deviceList, initialChoice );
        if( cfg == null ) return null;//user pressed cancel button on joption pane.
        return cfg.toString();
    }

    /**
     * Keeps directories only, so plain files in the device directory are never offered as devices.
     */
    public boolean accept( File directory, String name )
    {
        if( name.equalsIgnoreCase( "bin" ) )
        {
            return false; // Ignore "bin" directory
        }

        File child = new File( directory, name );
        return child.isDirectory();
    }

}
