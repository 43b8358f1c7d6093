/*
 * Drives one program or verify transfer of a packaged image to the bootloader as a child test
 * step. It can also corrupt the transfer or cut it short, to test how the device handles errors.
 * start loads the image and sends the PROGRAM or VERIFY command. Each status response then passes
 * through handleEvent to the handler for the current state, which answers the offset and window
 * the device asks for by calling sendData. sendData runs each block through injectError, and the
 * last status response is kept so the parent can query launch readiness, state, error and flash
 * validity afterwards.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbCommandEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbDataEvent;
import com.cydezo.fsp.hid.bootloader.BootloaderUsbStatusResponseEvent;

import java.io.IOException;

public class UnitTestLoader           extends UnitTestProcess
{
   /**
    * These are absolute positions in the image. Each injector turns one into an index inside the
    * block being sent, so it only takes effect in the block that covers that position.
    */
   private static final int BIT_ERROR_OFFSET = 512;
   private static final int VERSION_OFFSET = 11;
   private static final byte BAD_VERSION_VALUE = (byte)0xFF;
   private static final int COMPAT_OFFSET = 15;
   private static final byte BAD_COMPAT_VALUE = (byte)0x00;
   private static final int FILE_TYPE_OFFSET = 0;
   private static final byte BAD_FILE_TYPE_VALUE = (byte)0x00;
   private static final int ENC_TYPE_OFFSET = 19;
   private static final byte BAD_ENC_TYPE_VALUE = (byte)0x00;
   private static final int SOURCE_ID_OFFSET = 36;
   private static final byte BAD_SOURCE_ID_VALUE = (byte)0x00;
   /**
    * Each length field is four bytes wide, and the short and long variants overwrite all four
    * bytes at both IMAGE_LEN_OFFSET and APP_LEN_OFFSET.
    */
   private static final int IMAGE_LEN_OFFSET = 0x04;
   private static final byte[] SHORT_IMAGE_LEN_VALUE = {0x00, 0x00, 0x00, 0x5C};
   private static final byte[] LONG_IMAGE_LEN_VALUE = {0x00, 0x00, (byte)0xE0, 0x51};
   private static final int APP_LEN_OFFSET = 0x44;
   private static final byte[] SHORT_APP_LEN_VALUE = {0x00, 0x00, 0x00, 0x0C};
   private static final byte[] LONG_APP_LEN_VALUE = {0x00, 0x00, (byte)0xE0, 0x01};
   /**
    * These are the byte limits for STOP_AT_ERASE and STOP_IN_DATA. Once the device asks for an
    * offset at or past the limit, the transfer ends and this thread sleeps for WAIT_AT_BYTE_LIMIT
    * milliseconds.
    */
   private static final int STOP_AT_ERASE_POINT = 72;
   private static final int STOP_IN_DATA_POINT  = 256;
   private static final int WAIT_AT_BYTE_LIMIT = 4000;
   
   private enum State
   {
      SENDING_CMD,
      SENDING_DATA,
      DONE
   }
   private boolean program_;
   private State state_;
   /**
    * Holds the offset plus the length of the last block sent, and is compared with the image
    * length when the device reports ready.
    */
   private int bytesSent_;
   private PackagedImage image_;
   /**
    * Holds the offset of the last block sent, or -1 after start. A repeated status response for
    * the same offset therefore does not send the block again.
    */
   private int lastSentOffset_;
   private BootloaderUsbStatusResponseEvent lastEvent_;
   private String filename_ = null;
   private LoadError error_;

   public enum LoadError
   {
      NO_ERROR,
      BIT_ERROR,
      STOP_AT_ERASE,
      STOP_IN_DATA,
      BAD_VERSION,
      BAD_COMPAT,
      BAD_FILETYPE,
      BAD_ENC_TYPE,
      BAD_APP_SIZE,
      BAD_SOURCE_ID,
      BAD_LEN_SHORT,
      BAD_LEN_LONG,
      ERASE_ERR, 
      PROGRAM_ERR,
      NO_CMD

   }
   /**
    * Zero means no limit; any other value is the offset at which the transfer is stopped early.
    */
   private int byteLimit_ = 0;
   
   /**
    * Only STOP_AT_ERASE and STOP_IN_DATA set a byte limit. Every other error leaves byteLimit_ at
    * 0.
    */
   public UnitTestLoader( UnitTestProcess parent, boolean program, LoadError error )
   {
      super( parent , "Loader" );
      program_ = program;
      error_ = error;
      state_ = State.DONE;  // Waiting for commands.
      byteLimit_ = 0;
      if ( error_ == LoadError.STOP_AT_ERASE )
      {
         byteLimit_ = STOP_AT_ERASE_POINT;
      }

      if ( error_ == LoadError.STOP_IN_DATA )
      {
         byteLimit_ = STOP_IN_DATA_POINT;
      }

   }

   @Override
   public void handleEvent( Event event )
   {
      if ( event.getType() == Event.EventType.BOOTLOADER_USB_STATUS_EVENT )
      {
         BootloaderUsbStatusResponseEvent ev = (BootloaderUsbStatusResponseEvent)event;
         // Every status response is stored, even in DONE, so the query methods at the end report
         // the device's latest state.
         lastEvent_ = ev;
         switch ( state_ )
         {
            case SENDING_CMD:
               handleEventSendingCmd( ev );
               break;

            case SENDING_DATA:
               handleEventSendingData( ev );
               break;
               
            case DONE:
               
               break;

            default:
               break;

         }
      }
      // This is checked separately rather than as an else branch. The status request makes the
      // device report again, and that report is routed by the current state_.
      if ( event.getType() == Event.EventType.BOOTLOADER_CONNECTION_STATUS )
      {
         // We must have disconnected and reconnected.  Request a status.
         sendEvent( new BootloaderUsbCommandEvent( BootloaderUsbCommandEvent.Command.STATUS_REQUEST ) );
      }      
   }

   /**
    * Waits for the device to enter the mode that matches program_, then starts answering its data
    * requests. A ready device means the command was not taken, so it is sent again. Any other
    * state ends the step with failure.
    */
   private void handleEventSendingCmd( BootloaderUsbStatusResponseEvent event )
   {
      if ( program_ && event.inProgramming() )
      {
         state_ = State.SENDING_DATA;
         sendData( event.getOffset(), event.getWindow() );
      }
      else if ( !program_ && event.inVerifying() )
      {
         state_ = State.SENDING_DATA;
         sendData( event.getOffset(), event.getWindow() );
      }
      else if ( event.inReady() )
      {
         // We failed to manage the program or verify command.  Try again.
         // Maybe the device reset before we were able to send the command.
         sendCommand();
      }
      else
      {
         state_ = State.DONE;
         end( false );
      }
   }
   
   /**
    * Answers each data request at the offset and window the device asks for, until the device
    * leaves programming or verifying mode.
    */
   private void handleEventSendingData( BootloaderUsbStatusResponseEvent event )
   {
      int offset = event.getOffset();
      int window = event.getWindow();
      // Example with STOP_AT_ERASE (limit 72): a request for offset 0 with window 512 is cut to
      // window 72. A later request at offset 72 or beyond ends the step with true.
      if ( byteLimit_ != 0 ) 
      {
         if ( offset >= byteLimit_ )
         {
            // end runs before the sleep and state_ is left as it is, so the parent learns of the
            // end before this thread pauses.
            end ( true );
            try
            {
               Thread.sleep( WAIT_AT_BYTE_LIMIT );
            }
            catch (InterruptedException ex)
            {
               
            }
            return;
         }
         else if ( window > byteLimit_ )
         {
            window = byteLimit_;
         }
      }
      if ( program_ && event.inProgramming() )
      {
         sendData( offset, window );
      }
      else if ( !program_ && event.inVerifying() )
      {
         sendData( offset, window );
      }
      else if ( event.inReady() && bytesSent_ == image_.getLength() )
      {
         state_ = State.DONE;
         end ( true );
      }
      else
      {        
         state_ = State.DONE;
         end ( true );                    
      }
      
   }

   /**
    * Sends the block only if getBlock returns one and its offset differs from the last one sent.
    * For example, a 64-byte block at offset 64 sets bytesSent_ to 128.
    */
   private void sendData( int offset, int window )
   {
      byte[] msg = image_.getBlock( offset, window );       // Lets get the block
      if ( msg != null && offset != lastSentOffset_ )       // if valid and different than last
      {
         // The block is corrupted after it is fetched and before it is logged and sent, so the
         // device receives the altered bytes.
         injectError( msg, offset );                        // inject and error if necessary
         displayStatus( "Sending Data Offset " + offset );  // log it locally
         getLog().info( "Sending Data Offset " + offset );
         sendEvent( new BootloaderUsbDataEvent( offset, msg ) ); // send it to the dongle.
         lastSentOffset_ = offset;
         bytesSent_ = offset + msg.length;
      }
   }
   
   /**
    * Flips the lowest bit of the byte at image position 512. A 64-byte block at offset 448 gives
    * index 64 and is left alone, while a block at offset 512 has its first byte changed.
    */
   private void injectBitError( byte[] msg, int offset )
   {
      int injectOffset = ( BIT_ERROR_OFFSET - offset );
      if ( injectOffset >= 0 && injectOffset < msg.length )
      {
         msg[ injectOffset ] = (byte)(msg[ injectOffset ] ^ (byte)0x01);
      }
   }
   
   /**
    * Uses the same position mapping as injectBitError, but writes a fixed value only when the
    * field's index lands inside this block.
    */
   private void injectBadVersion( byte[] msg, int offset )
   {
      int injectOffset = ( VERSION_OFFSET - offset );
      if ( injectOffset >= 0 && injectOffset < msg.length )
      {
         msg[ injectOffset ] = BAD_VERSION_VALUE;
      }      
   }
   private void injectBadCompat( byte[] msg, int offset )
   {
      int injectOffset = ( COMPAT_OFFSET - offset );
      if ( injectOffset >= 0 && injectOffset < msg.length )
      {
         msg[ injectOffset ] = BAD_COMPAT_VALUE;
      }      
      
   }
   private void injectBadFiletype( byte[] msg, int offset )
   {
      int injectOffset = ( FILE_TYPE_OFFSET - offset );
      if ( injectOffset >= 0 && injectOffset < msg.length )
      {
         msg[ injectOffset ] = BAD_FILE_TYPE_VALUE;
      }      
      
   }
   private void injectBadEncType( byte[] msg, int offset )
   {
      int injectOffset = ( ENC_TYPE_OFFSET - offset );
      if ( injectOffset >= 0 && injectOffset < msg.length )
      {
         msg[ injectOffset ] = BAD_ENC_TYPE_VALUE;
      }            
   }
   
   /**
    * Increments only the last of the four length bytes, at image position 0x47, which is index 71
    * in a block at offset 0. A byte of 0xFF wraps to 0x00.
    */
   private void injectBadAppSize( byte[] msg, int offset )
   {
      int injectOffset = ( APP_LEN_OFFSET - offset );
      if ( injectOffset + 3 >= 0 && injectOffset + 3 < msg.length )
      {
         msg[ injectOffset + 3 ]++;
      }            
   }
   
   private void injectBadSourceId( byte[] msg, int offset )
   {
      int injectOffset = ( SOURCE_ID_OFFSET - offset );
      if ( injectOffset >= 0 && injectOffset < msg.length )
      {
         msg[ injectOffset ] = BAD_SOURCE_ID_VALUE;
      }               
   }

   /**
    * Each of the four bytes is bounds-checked on its own, so a field split across two blocks gets
    * its bytes from whichever block holds them.
    */
   private void injectShortLen( byte[] msg, int offset )
   {
      int injectOffset = ( IMAGE_LEN_OFFSET - offset );
      for ( int i = 0; i < 4 ; i++ )
      {
         if ( injectOffset + i >= 0 && injectOffset + i < msg.length )
         {
            msg[ injectOffset + i ] = SHORT_IMAGE_LEN_VALUE[i];
         }                     
      }
      injectOffset = ( APP_LEN_OFFSET - offset );
      for ( int i = 0; i < 4 ; i++ )
      {
         if ( injectOffset + i >= 0 && injectOffset + i < msg.length )
         {
            msg[ injectOffset + i ] = SHORT_APP_LEN_VALUE[i];
         }                     
      }      
   }

   private void injectLongLen( byte[] msg, int offset )
   {
      int injectOffset = ( IMAGE_LEN_OFFSET - offset );
      for ( int i = 0; i < 4 ; i++ )
      {
         if ( injectOffset + i >= 0 && injectOffset + i < msg.length )
         {
            msg[ injectOffset + i ] = LONG_IMAGE_LEN_VALUE[i];
         }                     
      }
      injectOffset = ( APP_LEN_OFFSET - offset );
      for ( int i = 0; i < 4 ; i++ )
      {
         if ( injectOffset + i >= 0 && injectOffset + i < msg.length )
         {
            msg[ injectOffset + i ] = LONG_APP_LEN_VALUE[i];
         }                     
      }
      
   }

   /**
    * error_ holds a single value, so at most one injector runs for each block. STOP_AT_ERASE,
    * STOP_IN_DATA and NO_CMD act through byteLimit_ and start, not by changing bytes.
    */
   private void injectError( byte[] msg, int offset )
   {
      if ( error_ == LoadError.BIT_ERROR )
      {
         injectBitError( msg, offset );
      }

      if ( error_ == LoadError.BAD_VERSION )
      {
         injectBadVersion( msg, offset );
      }
      
      if ( error_ == LoadError.BAD_COMPAT )
      {
         injectBadCompat( msg, offset );
      }
      
      if ( error_ == LoadError.BAD_FILETYPE )
      {
         injectBadFiletype( msg, offset );
      }
      
      if ( error_ == LoadError.BAD_ENC_TYPE )
      {
         injectBadEncType( msg, offset );
      }
      
      if ( error_ == LoadError.BAD_APP_SIZE )
      {
         injectBadAppSize( msg, offset );
      }
      
      if ( error_ == LoadError.BAD_SOURCE_ID )
      {
         injectBadSourceId( msg, offset );
      }

      if ( error_ == LoadError.BAD_LEN_SHORT )
      {
         injectShortLen( msg, offset );
      }
      
      if ( error_ == LoadError.BAD_LEN_LONG )
      {
         injectLongLen( msg, offset );
      }
      
   }
   
   /**
    * The command is chosen from program_, and handleEventSendingCmd also calls this to retry when
    * the device reports ready.
    */
   private void sendCommand()
   {
      if ( program_ )
      {
         sendEvent( new BootloaderUsbCommandEvent( BootloaderUsbCommandEvent.Command.PROGRAM ) );
      }
      else
      {
         sendEvent( new BootloaderUsbCommandEvent( BootloaderUsbCommandEvent.Command.VERIFY ) );               
      }      
      
   }
   
   @Override
   public void start( String filename )
   {
      filename_ = filename;
      lastEvent_ = null;
      // Starting at -1 lets a block at offset 0 go out as the first block.
      lastSentOffset_ =  -1;
      try
      {
         image_ = new PackagedImage( filename_ );
         image_.load();  // Throws IOException if cannot access file.
         
         // With NO_CMD, a data block is sent with no command before it. lastSentOffset_ then
         // becomes 0, so a later request for offset 0 is not answered.
         if ( error_ == LoadError.NO_CMD )
         {
            // We want to put a message in the queue but send the wrong message.
            sendData( 0, 64 );  
            state_ = State.SENDING_DATA;
         }
         else
         {
            displayStatus( "Sending Program/Verify Message." );
            getLog().info( "Sending Program/Verify Message." );
            sendCommand();
            state_ = State.SENDING_CMD;
         }
         // This reset comes after the send, so in the NO_CMD case the count from the first block
         // is discarded.
         bytesSent_ = 0;
      }
      catch ( IOException exception )
      {
         state_ = State.DONE;
         displayStatus( "Unable to open Image file." );
         getLog().info( "Unable to open Image file." );
         end ( false );
      }
   }   
   
   /**
    * Returns false until a status response has arrived since start.
    */
   public boolean readyToLaunch()
   {
      return lastEvent_ != null && lastEvent_.isLaunchable();
   }  
   
   /**
    * This method and the two below it read lastEvent_ without a null check, so a status response
    * must have arrived first. readyToLaunch is the only one that checks.
    */
   public BootloaderUsbStatusResponseEvent.States getState()
   {      
      return lastEvent_.getState();
   }
   
   public BootloaderUsbStatusResponseEvent.Error getError()
   {
      return lastEvent_.getError();      
   }
   
   public boolean getFlashValid()
   {
      return lastEvent_.isFlashValid();
   }
   
}
