/*
 * Decodes one motion-engine HID input report into an immutable event that holds the sensor
 * readings present in that report. The message constructor reads a format selector and eight
 * format flags, then walks the raw byte payload with a cursor. It decodes each flagged block in a
 * fixed order and leaves unflagged blocks zeroed; formats 0 and 3 share one block layout, and
 * every other format value uses a second layout. Each block is also appended, in flag order, to a
 * per-flag list. Flag-indexed and scaled getters look data up there and multiply it by a
 * per-format scale table, while typed getters return copies or build Point, Vector3D and Rotation
 * values.
 */
package com.cydezo.fsp.hid.hidRoot;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInMotionEngineOutput;
import com.cydezo.jfreespace.inreport.HidInMsg;

import java.awt.Point;
import java.util.ArrayList;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;

/**
 * MotionEngineOutputEvent wrapper.
 */

public class MotionEngineOutputEvent extends FspHidEvent {

   /**
    * Row index into scales_ and the switch between the two payload layouts the constructor
    * understands.
    */
   private final int formatSelect_;
   /**
    * Flags ff0 through ff7 in order; each flag says whether the block for that flag number is
    * present in meData_.
    */
   private final boolean[] formatFlags_;
   private final int sequenceNumber_;
   /**
    * Raw payload, one byte value per element; the 16-bit fields are read from it in little-endian
    * pairs.
    */
   private final int[] meData_;
   private final boolean hasMouse_;
   /**
    * Signed 16-bit pointer x and y, filled only by the format 0/3 layout when flag 0 is set.
    */
   private final int[] pointerData_;
   /**
    * Wheel delta as a signed byte, so the range is -128 to 127.
    */
   private final int deltaWheel_;
   private final int buttons_;
   private final boolean hasAcceleration_;
   private final int[] acceleration_;
   private final boolean hasInclination_;
   private final int[] inclination_;
   private final boolean hasCompassHeading_;
   private final int compassHeading_;
   private final boolean hasLinearAcceleration_;
   private final int[] linearAcceleration_;
   private final boolean hasLinearAccelerationNoGravity_;
   private final int[] linearAccelerationNoGravity_;
   private final boolean hasAngularVelocity_;
   private final int[] angularVelocity_;
   private final boolean hasMagnetometer_;
   private final int[] magnetometer_;
   private final boolean hasTemperature_;
   /**
    * One element in the format 0/3 layout; the other layout stores three zeros here.
    */
   private final int[] temperature_;
   private final boolean hasAngularPosition_;
   /**
    * Four signed 16-bit components that getAngularPosition passes to Rotation as a quaternion.
    */
   private final int[] angularPosition_;
   private final boolean hasAcPwrMgmt_;
   private final int activityClassificationState_;
   private final int powerMgmtFlags_;
   private final boolean hasBodyFrame_;
   private final boolean hasUserFrame_;
   private final boolean hasBodyUserFrame_;
   /**
    * Eight arrays indexed by flag number, with a zero-filled placeholder where a flag is clear, so
    * indices 0 to 7 are always valid after either constructor.
    */
   private final ArrayList<int[]> ffData_;

   /**
    * Rows are indexed by formatSelect_ and columns by flag number; getFormatFlagDataScaled
    * multiplies ffData_ entry n by scales_[formatSelect_][n]. For example, in format 0 a flag-6
    * value of 16384 times 2^-14 gives 1.0. Row 2 is empty, so getScale has no entries when
    * formatSelect_ is 2.
    */
   private static double scales_[][] = 
           { 
                { 
                       1, 
                       Math.pow(2, -10), 
                       Math.pow(2, -10),
                       Math.pow(2, -10),
                       Math.pow(2, -12), 
                       Math.pow(2, -7),
                       Math.pow(2, -14), 
                       0 
                },
                { 
                       .01,
                       .01,
                       .1,
                       .001,
                       .1,
                       .1,
                       Math.pow(2, -14),
                       1 
                },
                {},//no scales for format 2
                { 
                       1,
                       Math.pow(2, -8),
                       Math.pow(2, -8),
                       Math.pow(2, -9),
                       Math.pow(2, -5),
                       Math.pow(2, -7),
                       Math.pow(2, -14), 
                       0 
                }
            };

   /**
    * Builds an all-zero event in format 0 with every flag clear, for use without a report.
    */
   public MotionEngineOutputEvent() {
       super(Event.EventType.MOTIONENGINE_OUTPUT);
       formatSelect_ = 0;
       formatFlags_ = new boolean[] { false, false, false, false, false, false, false, false };
       sequenceNumber_ = 0;
       meData_ = new int[] { 0 };
       ffData_ = new ArrayList<int[]>();
       // Fills all eight flag slots so getFormatFlagData(0..7) works on an empty event too.
       for( int i = 0; i < 8; i++ ) {
          ffData_.add(new int[] { 0 });
       }
       hasMouse_ = false;
       buttons_ = 0;
       pointerData_ = new int[] { 0, 0 };
       deltaWheel_ = 0;
       hasAcceleration_ = false;
       acceleration_ = new int[] { 0, 0, 0 };
       hasInclination_ = false;
       inclination_ = new int[] { 0, 0, 0 };
       hasCompassHeading_ = false;
       compassHeading_ = 0;
       hasLinearAcceleration_ = false;
       linearAcceleration_ = new int[] { 0, 0, 0 };
       hasLinearAccelerationNoGravity_ = false;
       linearAccelerationNoGravity_ = new int[] { 0, 0, 0 };
       hasAngularVelocity_ = false;
       angularVelocity_ = new int[] { 0, 0, 0 };
       hasMagnetometer_ = false;
       magnetometer_ = new int[] { 0, 0, 0 };
       hasTemperature_ = false;
       temperature_ = new int[] { 0 };
       hasAngularPosition_ = false;
       angularPosition_ = new int[] { 0, 0, 0, 0 };
       hasAcPwrMgmt_ = false;
       activityClassificationState_ = 0;
       powerMgmtFlags_ = 0;
       hasBodyFrame_ = false;
       hasUserFrame_ = false;
       hasBodyUserFrame_ = false;
   }//MotionEngineOutputEvent()

   /**
    * Decodes the report; the payload must hold every byte the set flags call for, or an array read
    * goes out of bounds.
    */
   public MotionEngineOutputEvent(HidInMsg msgIn) {
       super(Event.EventType.MOTIONENGINE_OUTPUT);
       setHidInMsg(msgIn);
       // The cast throws ClassCastException if msgIn is some other HidInMsg subtype.
       FreespaceMsgInMotionEngineOutput msg = (FreespaceMsgInMotionEngineOutput)msgIn;
       ffData_ = new ArrayList<int[]>();
       formatSelect_ = msg.getFormatSelect();
       formatFlags_ = new boolean[] {
           msg.getFf0(), msg.getFf1(), msg.getFf2(), msg.getFf3(), msg.getFf4(), msg.getFf5(), msg.getFf6(), msg.getFf7() };
       sequenceNumber_ = msg.getSequenceNumber();
       meData_ = msg.getMeData();
       
       
       // Byte cursor into meData_, advanced only past blocks whose flag is set, so absent blocks
       // take no space and later blocks shift forward.
       int meDataItr = 0;

       // Any format other than 0 or 3 uses this layout: acceleration, linear acceleration, angular
       // velocity, magnetometer, inclination, compass heading, angular position, then the
       // activity/power byte pair.
       if( formatSelect_ != 0 && formatSelect_ != 3 )
       {
    	   // Fields from the other layout get zero defaults here because final fields must be
    	   // assigned on every path.
    	   hasMouse_ = false;
           buttons_ = 0;
           pointerData_ = new int[] { 0, 0 };
           deltaWheel_ = 0;
           hasLinearAccelerationNoGravity_ = false;
           linearAccelerationNoGravity_ = new int[] { 0, 0, 0 };
           hasTemperature_ = false;
           temperature_ = new int[] { 0, 0, 0 };

           hasAcceleration_ = formatFlags_[0];
           // Cast binds before shift and shift before OR, so the high byte is sign-extended. With
           // low 0x34 and high 0xFF, (byte)0xFF << 8 is -256, and OR 0x34 gives -204.
           acceleration_ = hasAcceleration_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8    
           } : new int[] { 0, 0, 0 };
           // Adding in flag order keeps ffData_ index equal to flag number for this layout.
           ffData_.add(acceleration_);
           meDataItr = hasAcceleration_ ? meDataItr + 6 : meDataItr;
           hasLinearAcceleration_ = formatFlags_[1];
           linearAcceleration_ = hasLinearAcceleration_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8
           } : new int[] { 0, 0, 0 };
           ffData_.add(linearAcceleration_);
           meDataItr = hasLinearAcceleration_ ? meDataItr + 6 : meDataItr;
           hasAngularVelocity_ = formatFlags_[2];
           angularVelocity_ = hasAngularVelocity_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8
           } : new int[] { 0, 0, 0 };
           ffData_.add(angularVelocity_);
           meDataItr = hasAngularVelocity_ ? meDataItr + 6 : meDataItr;
           hasMagnetometer_ = formatFlags_[3];
           magnetometer_ = hasMagnetometer_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8
           } : new int[] { 0, 0, 0 };
           ffData_.add(magnetometer_);
           meDataItr = hasMagnetometer_ ? meDataItr + 6 : meDataItr;
           hasInclination_ = formatFlags_[4];
           inclination_ = hasInclination_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8
           } : new int[] { 0, 0, 0 };
           ffData_.add(inclination_);
           meDataItr = hasInclination_ ? meDataItr + 6 : meDataItr;
           hasCompassHeading_ = formatFlags_[5];
           // A single 16-bit value, so the cursor moves by 2 rather than 6.
           compassHeading_ = hasCompassHeading_ ? meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8 : 0;
           ffData_.add(new int[] { compassHeading_ });
           meDataItr = hasCompassHeading_ ? meDataItr + 2 : meDataItr;
           hasAngularPosition_ = formatFlags_[6];
           // Four 16-bit values, so the cursor moves by 8.
           angularPosition_ = hasAngularPosition_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8,
              meData_[meDataItr + 6] | (byte)meData_[meDataItr + 7] << 8
           } : new int[] { 0, 0, 0, 0 };
           ffData_.add(angularPosition_);
           meDataItr = hasAngularPosition_ ? meDataItr + 8 : meDataItr;
           hasAcPwrMgmt_ = formatFlags_[7];

           // Activity state and power flags are two plain bytes, not a 16-bit pair.
           if( hasAcPwrMgmt_) {
              activityClassificationState_ = meData_[meDataItr + 0];
              powerMgmtFlags_ = meData_[meDataItr + 1];
              meDataItr += 2;
           }
           else {
              activityClassificationState_ = 0;
              powerMgmtFlags_ = 0;
           }
           // Slot 7 holds the activity state and power flags, so getACPMScaled scales both.
           ffData_.add(new int[] { activityClassificationState_, powerMgmtFlags_ });
       } else {
          hasAcceleration_ = false;
          acceleration_ = new int[] { 0, 0, 0 };
          hasInclination_ = false;
          inclination_ = new int[] { 0, 0, 0 };
          hasCompassHeading_ = false;
          compassHeading_ = 0;
          hasAcPwrMgmt_ = false;
          activityClassificationState_ = 0;
          powerMgmtFlags_ = 0;
          // In this layout the flags select the mouse, linear acceleration, linear acceleration
          // without gravity, angular velocity, magnetometer, temperature and angular position
          // blocks, in that order; flag 7 selects nothing here.
          hasMouse_ = formatFlags_[0];
          hasLinearAcceleration_ = formatFlags_[1];
          hasLinearAccelerationNoGravity_ = formatFlags_[2];
          hasAngularVelocity_ = formatFlags_[3];
          hasMagnetometer_ = formatFlags_[4];
          hasTemperature_ = formatFlags_[5];
          hasAngularPosition_ = formatFlags_[6];

          // The mouse block is six bytes: a buttons byte, 16-bit x, 16-bit y and a wheel byte.
          buttons_ = hasMouse_ ? meData_[meDataItr + 0] : 0; 
          pointerData_ = hasMouse_ ? new int[] {
              meData_[meDataItr + 1] | (byte)meData_[meDataItr + 2] << 8,
              meData_[meDataItr + 3] | (byte)meData_[meDataItr + 4] << 8
          } : new int[] { 0, 0 };
          // Maps an unsigned byte to signed, so 200 becomes 200 - 256 = -56.
          deltaWheel_ = hasMouse_ ? ((meData_[meDataItr + 5] > 127) ? (meData_[meDataItr + 5] - 256) : meData_[meDataItr + 5]) : 0;
          meDataItr += hasMouse_ ? 6 : 0;
          linearAcceleration_ = hasLinearAcceleration_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8
          } : new int[] { 0, 0, 0 };
          meDataItr += hasLinearAcceleration_ ? 6 : 0;
          linearAccelerationNoGravity_ = hasLinearAccelerationNoGravity_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8
          } : new int[] { 0, 0, 0 };
          meDataItr += hasLinearAccelerationNoGravity_ ? 6 : 0;
          angularVelocity_ = hasAngularVelocity_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8
          } : new int[] { 0, 0, 0 };
          meDataItr += hasAngularVelocity_ ? 6 : 0;
          magnetometer_ = hasMagnetometer_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8
          } : new int[] { 0, 0, 0 };
          meDataItr += hasMagnetometer_ ? 6 : 0;
          temperature_ = hasTemperature_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8
          } : new int[] { 0 };
          meDataItr += hasTemperature_ ? 2 : 0;
          angularPosition_ = hasAngularPosition_ ? new int[] {
              meData_[meDataItr + 0] | (byte)meData_[meDataItr + 1] << 8,
              meData_[meDataItr + 2] | (byte)meData_[meDataItr + 3] << 8,
              meData_[meDataItr + 4] | (byte)meData_[meDataItr + 5] << 8,
              meData_[meDataItr + 6] | (byte)meData_[meDataItr + 7] << 8
          } : new int[] { 0, 0, 0, 0 };
          meDataItr += hasAngularPosition_ ? 8 : 0;
          // Slot 7 gets a fixed pair of zeros because this layout decodes nothing for flag 7.
          int[] ff7Data = { 0, 0 };
          // Slot 0 keeps only pointer x and y, so buttons and wheel are reachable only through
          // their own getters.
          ffData_.add(new int[] {pointerData_[0], pointerData_[1]});
          ffData_.add(linearAcceleration_); 

          ffData_.add(linearAccelerationNoGravity_);
          ffData_.add(angularVelocity_); 
          ffData_.add(magnetometer_); 
          ffData_.add(temperature_); 
          ffData_.add(angularPosition_); 
          ffData_.add(ff7Data);
       }

       // Computed after both branches; in the second layout hasMouse_ is false, so all three frame
       // flags end up false.
       hasBodyFrame_ = hasMouse_ && hasLinearAcceleration_ && hasAngularVelocity_;
       hasUserFrame_ = hasMouse_ && hasAngularPosition_;
       hasBodyUserFrame_ = hasBodyFrame_ && hasUserFrame_;

   }//MotionEngineOutputEvent(HidInMsg msgIn)

   // Getters
   public int getFormatSelect() { return formatSelect_; }
   public boolean[] getFormatFlags() { return formatFlags_; }
   public int getSequenceNumber() { return sequenceNumber_; }

   public boolean hasMouse() { return hasMouse_; }
   public boolean hasBodyFrame() { return hasBodyFrame_; }
   public boolean hasUserFrame() { return hasUserFrame_; }
   public boolean hasBodyUserFrame() { return hasBodyUserFrame_; }
   public int getButtons() { return buttons_; }
   /**
    * Raw getters return copies, so callers cannot change the event's arrays.
    */
   public int[] getPointerDataRaw() { return pointerData_.clone(); }
   public double[] getPointerDataScaled() { return getFormatFlagDataScaled(0); }
   public Point getPointerData(){ return new Point(pointerData_[0],pointerData_[1]); }
   public int getDeltaWheel() { return deltaWheel_; }

   public int[] getAccelerationRaw() { return acceleration_.clone(); }
   /**
    * Scales ffData_ entry 0, which holds acceleration only when formatSelect_ is neither 0 nor 3.
    */
   public double[] getAccelerationScaled() { return getFormatFlagDataScaled(0); }

   public int[] getInclinationRaw(){ return inclination_.clone(); }
   public double[] getInclinationScaled() { return getFormatFlagDataScaled(4); }
   public Vector3D getInclination() 
   {    	
	   // Builds the vector from the raw integers and multiplies each component by .001.
	   Vector3D acc = new Vector3D(inclination_[0], inclination_[1], inclination_[2]);
	   return acc.scalarMultiply(.001);
   }

   public int getCompassHeadingRaw() { return compassHeading_; }
   public double[] getCompassHeadingScaled() { return getFormatFlagDataScaled(5); }
   public int getCompassHeading() { return compassHeading_; }

   public int[] getLinearAccelerationRaw() { return linearAcceleration_.clone(); }
   public double[] getLinearAccelerationScaled() { return getFormatFlagDataScaled(1); }
   public Vector3D getLinearAcceleration() 
   {    	
	   Vector3D acc = new Vector3D(linearAcceleration_[0], linearAcceleration_[1], linearAcceleration_[2]);
	   return acc.scalarMultiply(.001);
   }

   public int[] getLinearAccelerationNoGravityRaw() { return linearAccelerationNoGravity_.clone(); }
   public double[] getLinearAccelerationNoGravityScaled() { return getFormatFlagDataScaled(2); }
   public Vector3D getLinearAccelerationNoGravity() 
   {    	
	   Vector3D acc = new Vector3D(linearAccelerationNoGravity_[0], linearAccelerationNoGravity_[1], linearAccelerationNoGravity_[2]);
	   return acc.scalarMultiply(.001);
   }

   public int[] getAngularVelocityRaw() { return angularVelocity_.clone(); }
   /**
    * Angular velocity sits under flag 2 in format 1 and under flag 3 in the format 0/3 layout, so
    * the flag index follows formatSelect_.
    */
   public double[] getAngularVelocityScaled() 
   { 
	  if( formatSelect_== 1 )
	      return getFormatFlagDataScaled(2);
	  
	  return getFormatFlagDataScaled(3); 
   }

   public Vector3D getAngularVelocity() 
   {    	
	   Vector3D rs = new Vector3D(angularVelocity_[0], angularVelocity_[1], angularVelocity_[2]);
	   return rs.scalarMultiply(.001);
   }
   
   public Vector3D getAngularVelocityDegrees() 
   {    	
	   Vector3D rs = new Vector3D(angularVelocity_[0], angularVelocity_[1], angularVelocity_[2]);
	   // The factor equals 0.001 times 180/π, so this is getAngularVelocity's value multiplied by
	   // the radian-to-degree factor.
	   return rs.scalarMultiply(0.05729577951308232);
   }
   public int[] getMagnetometerRaw() { return magnetometer_.clone(); }
   /**
    * Same choice as getAngularVelocityScaled: the magnetometer is under flag 3 in format 1 and
    * under flag 4 in formats 0 and 3.
    */
   public double[] getMagnetometerScaled(){ 
	   
	  if( formatSelect_ == 1 )
		  return getFormatFlagDataScaled(3); 
		  
	  return getFormatFlagDataScaled(4); 
   }

   public int[] getTemperatureRaw() { return temperature_.clone(); }
   public double[] getTemperatureScaled() { return getFormatFlagDataScaled(5); }
   public int[] getTemperature() { return getTemperatureRaw(); }

   public int[] getAngularPositionRaw() { return angularPosition_.clone(); }
   public double[] getAngularPositionScaled() { return getFormatFlagDataScaled(6); }
   public Rotation getAngularPosition(){
	   
       // Element 0 is the scalar part; passing true makes Rotation normalize the quaternion, so
       // the scale of the raw integers does not change the result.
       Rotation q = new Rotation(
          (double)angularPosition_[0],
          (double)angularPosition_[1],
          (double)angularPosition_[2],
          (double)angularPosition_[3], true);  
       return q;
   }
   
   public int getActivityClassificationState() { return activityClassificationState_; }
   public double[] getACPMScaled() { return getFormatFlagDataScaled(7); }

   public int getPowerMgmtFlags() { return powerMgmtFlags_; }

   /**
    * Index must be 0 to 7; ffData_ always has exactly eight entries, and a value outside that
    * range throws IndexOutOfBoundsException.
    */
   public int[] getFormatFlagData(int flagNumber) { return ffData_.get(flagNumber); }

   /**
    * Allocates a new array of the slot's length and multiplies each element by the single scale
    * for that flag in the current format.
    */
   public double[] getFormatFlagDataScaled(int flagNumber) {
      double[] rval = new double[ffData_.get(flagNumber).length];

      for( int i = 0; i < rval.length; i++ ) {
         rval[i] = ffData_.get(flagNumber)[i] * getScale(flagNumber);
      }
      return rval;
   }

   /**
    * Returns the row of scale factors for the current format, indexed by flag number.
    */
   public double[] getScales() { return scales_[formatSelect_]; }
   public double getScale(int flagNumber) { return scales_[formatSelect_][flagNumber]; }

}//class MotionEngineOutputEvent
