/*
 * Static helpers for station properties and for the devices stored under the context key
 * "deviceUnderTestCollection". They set every device's LED to an error or initial state, run
 * external commands named by a property, and find the firmware file for a part number. The LED
 * helpers return quietly when the collection is absent. executeExternal stops at the first command
 * that returns non-zero. getFirmwareFile prefers a classpath resource, copied to a temporary file,
 * over a plain file path.
 */
package com.cydezo.megamouth.core;

import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.megamouth.core.status.ActionCode;
import com.cydezo.megamouth.core.status.CauseCode;
import com.cydezo.megamouth.core.status.ManufacturingStatus;
import com.cydezo.util.winExec.WinExec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class CtsUtils
{
    private CtsUtils()
    {
    }

    /**
     * Gives every device a test station error status with a restart-application action, then calls
     * setLED for it.
     */
    public static void ledOnError( FsmContextInterface context )
    {
        DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject( "deviceUnderTestCollection" );
        if( devices == null )
        {
            return;
        }
        for( DeviceUnderTest device : devices.values() )
        {
            device.setStatus( new ManufacturingStatus( CauseCode.TEST_STATION_ERROR, ActionCode.RESTART_APPLICATION ) );
            device.setLED();
        }
    }
    
    public static void ledOnInit( FsmContextInterface context )
    {
        DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject( "deviceUnderTestCollection" );
        ledOnInit( devices );
    }
    
    /**
     * A null collection, such as a context without the key, does nothing.
     */
    public static void ledOnInit( DeviceUnderTestCollection devices )
    {
        if( devices == null )
        {
            return;
        }

        for( DeviceUnderTest device : devices.values() )
        {
            device.initLED();
        }
    }

    /**
     * Joins the tracking numbers of all devices with commas; devices numbered 12 and 34 give
     * "12,34". This string replaces the {TRACKING_NUM} argument.
     */
    private static String getTrackingNumbers( FsmContextInterface context )
    {
        List<String> trackingNumbers = new ArrayList<String>();
        DeviceUnderTestCollection devices = (DeviceUnderTestCollection)context.getObject( "deviceUnderTestCollection" );
        for( DeviceUnderTest device : devices.values() )
        {
            trackingNumbers.add( "" + device.getTrackingNumber() );
        }
        return StringUtils.join( trackingNumbers, "," );
    }

    /**
     * Each newline-separated line of the property is one command, and the result is true only if
     * every command returns 0. A missing property is logged and gives false.
     */
    public static boolean executeExternal( FsmContextInterface context, String execPropName, boolean logWarnings )
    {
        String execName = context.getProperties().getProperty( execPropName );
        if( execName == null )
        {
            context.log( Level.SEVERE, execPropName, "property not found." );
            return false;
        }
        String[] ex = context.getProperties().getProperty( execPropName ).split( "\n" );
        for( String exCmd : ex )
        {
            // Call executable and check return value
            WinExec exec = new WinExec();
            int rc = 0;
            // A line has the form "command # directory", with arguments split on " | ". For
            // example, "tool.exe | !c:/fw/a.bin # d:/work" runs in d:/work with the arguments
            // tool.exe and c:\fw\a.bin. Without " # ", dir stays null.
            String[] exCmdList = exCmd.split( " # " );
            File dir = null;
            if( exCmdList.length > 1 )
            {
                dir = new File( exCmdList[1] );
            }
            String[] cmdarray = exCmdList[0].split( " \\| " );
            for( int i = 0; i < cmdarray.length; i++ )
            {
                // A leading "!" marks a path: the mark is dropped and slashes become backslashes.
                // This test uses the untrimmed token, while the placeholder match trims it.
                if( cmdarray[i].startsWith( "!" ) )
                {
                    cmdarray[i] = cmdarray[i].substring( 1 ).replace( "/", "\\" );
                }
                else if( cmdarray[i].trim().equals( "{TRACKING_NUM}" ) )
                {
                    cmdarray[i] = getTrackingNumbers( context );
                }
            }
            rc = exec.exec( cmdarray, dir, null );
            context.log( Level.INFO, execPropName + ".txt", exCmd, rc, exec.getOut() );
            if( rc != 0 )
            {
                if( logWarnings )
                {
                    context.log( Level.SEVERE, execPropName, exCmd, rc, exec.getErr()  );
                }
                return false;
            }
        }
        return true;
    }

    public static File getFirmwareFile( FsmContextInterface context, long partNumber )
    {
        // A part number of 1234 gives the key cts.firmware.1234.file. An empty or absent value is
        // logged and yields null.
        String key = "cts.firmware." + partNumber + ".file";
        String fileName = context.getProperties().getProperty( key, "" );
        if( fileName == null || fileName.length() < 1 )
        {
            context.log( Level.SEVERE, "cts.firmware.not.specified", "" + partNumber );
            return null;
        }

        // Check for base module firmware binary included in the .jar file
        InputStream is = CtsUtils.class.getResourceAsStream( fileName );
        if( is == null )
        {
            File file = new File( fileName );
            if( file.exists() )
            {
                return file;
            }
            context.log( Level.SEVERE, "cts.firmware.not.found", fileName );
            return null;
        }

        // Copy infile from .jar file to temporary file
        long t = System.currentTimeMillis();
        try
        {
            // The resource is copied to a temp file that is deleted when the JVM exits. fileName
            // is switched to the temp path, so a copy error logs that path.
            File tmp = File.createTempFile( "" + t, null );
            fileName = tmp.getCanonicalPath();
            tmp.deleteOnExit();
            FileOutputStream os = new FileOutputStream( tmp );
            try
            {
                IOUtils.copy( is, os );
            }
            finally
            {
                os.close();
            }
            return tmp;
        }
        catch( IOException e )
        {
            context.log( Level.SEVERE, "cts.firmware.io.error", fileName );
        }
        finally
        {
            // The resource stream is closed on every path, including errors.
            IOUtils.closeQuietly( is );
        }
        return null;
    }
}
