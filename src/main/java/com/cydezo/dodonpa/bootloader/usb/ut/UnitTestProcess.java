/*
 * Base class for a tree of test steps in which each step runs at most one child step at a time.
 * Incoming events enter at the root through handleEventWrapper and go down to the deepest active
 * child. Outgoing events and status text go up the parent chain through sendEvent and
 * displayStatus. A child finishes by calling end, which makes its parent clear the active child
 * and then run the subProcessEnded hook.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.eventchannel.Event;

import java.util.logging.Logger;

public abstract class UnitTestProcess 
{
   public static final int INTERFACE_ID_APP = 0;
   public static final int INTERFACE_ID_BOOTLOADER = 1;
   
   private static Logger log_ = Logger.getLogger( UnitTestProcess.class.getName() );
   private UnitTestProcess parent_;
   private UnitTestProcess activeSubProcess_ = null;
   private final String name_;

   public UnitTestProcess( UnitTestProcess parent, String name )
   {
      parent_ = parent;
      name_ = name;
   }

   public abstract void handleEvent( Event ev );

   /**
    * This hook runs after the active child is cleared, so an override can start the next child
    * from here.
    */
   public void subProcessEnded( boolean status )
   {
            
   }
    
   
   public final void handleEventWrapper( Event ev )
   {
      if ( activeSubProcess_ != null )
      {
         activeSubProcess_.handleEventWrapper( ev );
      }
      else
      {
         handleEvent( ev );        
      }
   }

   /**
    * The child's name is read before the reference is cleared, so activeSubProcess_ must still be
    * set when this is called.
    */
   public final void subProcessEndedWrapper( boolean status )
   {
      log_.info( "Test process " + activeSubProcess_.getName() + " ended.  Status = " + status );
      activeSubProcess_ = null;
      subProcessEnded( status );
   }      
   
   /**
    * The child is made active before its start runs, so an end called from inside start is found
    * by subProcessEndedWrapper.
    */
   public final void startSubProcess( UnitTestProcess subProcess, String filename  )
   {
      activeSubProcess_ = subProcess;
      log_.info( "Test process " + subProcess.getName() + " starting." );
      activeSubProcess_.start( filename );
   }
   
   /**
    * At the root, with no parent, end does nothing.
    */
   public final void end( boolean status )
   {
      if ( parent_ != null )
      {
         parent_.subProcessEndedWrapper( status );
      }
      
   }
   
   /**
    * A step with no parent must override this method and displayStatus, because both forward
    * through parent_.
    */
   public void sendEvent( Event ev )
   {
      parent_.sendEvent( ev );
   }
   
   public abstract void start( String filename );
   
   public void displayStatus(String s)
   {
      parent_.displayStatus( s );
   }

   public String getName()
   {
      return name_;
   }
   
   public Logger getLog()
   {
      return log_;
   }
   
}
