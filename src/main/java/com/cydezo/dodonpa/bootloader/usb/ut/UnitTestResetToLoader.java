/*
 * Asks the running application to reset into the bootloader, then waits for the bootloader to
 * connect and ends with true when it does. Reports that the application is connected are counted,
 * so that a reset which never happens ends the step with false.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.BootloaderConnectionStatusEvent;
import com.cydezo.cyclone.events.ConnectionStatusEvent;
import com.cydezo.fsp.hid.genericOut.ResetToBootloaderEvent;

public class UnitTestResetToLoader   extends UnitTestProcess
{

   private static final int APP_CONNECTED_LIMIT = 5;
   
   private int appConnectedCount_ = 0;
      
   private String filename_ = null;
   
   public UnitTestResetToLoader( UnitTestProcess parent )
   {
      super( parent, "Reset To Loader" );
   }
   
   @Override
   public void handleEvent( Event event )
   {
      boolean connected;
      switch ( event.getType() )
      {
         case CONNECTION_STATUS:
            connected = ( ( ConnectionStatusEvent ) event ).isDeviceConnected();
            if ( connected )
            {
               // Only back-to-back connected reports count, because a disconnect resets the
               // counter. The sixth one in a row finds the count at 5 and ends with false.
               if ( appConnectedCount_ >= APP_CONNECTED_LIMIT )
               {
                  end( false );
               }
               appConnectedCount_++;
            }
            else
            {
               appConnectedCount_ = 0;
            }
            break;
            
         case BOOTLOADER_CONNECTION_STATUS:
            connected = ( ( BootloaderConnectionStatusEvent ) event ).isDeviceConnected();
            if ( connected )
            {
               // Any connected bootloader report ends the step with success, whatever the
               // application count is.
               end( true );
            }
            break;
         default:
            break;

      }
   }

   @Override
   public void start( String filename )
   {
      filename_ = filename;
      // The counter is reset on each start, so an earlier run's reports do not count toward the
      // limit.
      appConnectedCount_ = 0;
      displayStatus( "Resetting into bootloader." );
      sendEvent( new ResetToBootloaderEvent() );
   }
}
