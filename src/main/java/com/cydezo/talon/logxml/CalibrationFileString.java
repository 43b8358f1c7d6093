/*
 * Converts a sensor calibration record between a comma-separated hex byte string and a set of
 * CalibrationSensor objects, and copies that state to and from a CalibrationResult. parse decodes
 * a little-endian record: a short total size, a short version, three magnetometer temperature
 * offsets, then float arrays for each sensor in an order chosen by the version, with a length
 * check and a 32-bit word checksum. render writes the same layout back, fills in the size and
 * makes the final word cancel the checksum. The sensor fields, version_ and magTempOffset_ are
 * shared state: parse and resultImport fill them, and render and resultExport read them.
 */
package com.cydezo.talon.logxml;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Logger;

public class CalibrationFileString
{
   private static Logger log_                 = Logger.getLogger(CalibrationFileString.class.getName());
            
   /**
    * render allocates this many bytes. The largest layout fits: 4 header bytes, 12 offset bytes,
    * sensor floats and a 4-byte checksum come to 260 bytes for gen3 and for GEN1_EXTENDED, 228 for
    * GEN1_VERSION and 180 for GEN1_ORIG_VERSION.
    */
   private static final short  BUFFER_SIZE        = 300;
   /**
    * Version codes read from bytes 2 to 3 of the record; they select which sensors appear and
    * whether the "rs" sensor carries its extra B, M and scratch arrays.
    */
   private static final short  GEN3_ORIG_VERSION     = 1;
   private static final short  GEN3_VERSION          = 2;
   private static final short  GEN1_ORIG_VERSION     = 3;
   private static final short  GEN1_VERSION          = 4;
   private static final short  GEN1_EXTENDED         = 5;

   /**
    * Total record length in bytes, checksum word included; parse reads it and render recomputes
    * it.
    */
   private short               size_;
   /**
    * Defaults to the gen3 layout, so render on a new object emits acc0, acc1 and mag.
    */
   private short               version_          = GEN3_VERSION;
   private double[]            magTempOffset_    = {0, 0, 0};

   /**
    * Gen3 layouts use acc0, acc1 and mag; gen1 layouts use acc0 and rs.
    */
   private CalibrationSensor   accelerometer0_;
   private CalibrationSensor   accelerometer1_;
   private CalibrationSensor   magnetometer_;
   private CalibrationSensor   rotationalSensor_;
            
   /**
    * Constructs a new CalibrationFileString object. 
    */
   public CalibrationFileString()
   {
      initialize();
   }

   /**
    * Default arrays have exactly the lengths render requires, with R as an identity matrix and
    * everything else zero. Their zero noise values also make resultExport skip gen3 sensors that
    * were never filled.
    */
   private void initialize()
   {
      accelerometer0_ = new CalibrationSensor();
      accelerometer0_.setSensorType("acc0");
      accelerometer0_.setK(new double[] {0, 0, 0, 0, 0, 0, 0, 0, 0});
      accelerometer0_.setR(new double[] {1, 0, 0, 0, 1, 0, 0, 0, 1});
      accelerometer0_.setNoise(new double[] {0,0,0});
      accelerometer0_.setTemperatureOffset(new double[] {0});
      
      accelerometer1_ = new CalibrationSensor();
      accelerometer1_.setSensorType("acc1");
      accelerometer1_.setK(new double[] {0, 0, 0, 0, 0, 0, 0, 0, 0});
      accelerometer1_.setR(new double[] {1, 0, 0, 0, 1, 0, 0, 0, 1});
      accelerometer1_.setNoise(new double[] {0,0,0});
      accelerometer1_.setTemperatureOffset(new double[] {0});
      
      magnetometer_ = new CalibrationSensor();
      magnetometer_.setSensorType("mag");
      magnetometer_.setK(new double[] {0, 0, 0});
      magnetometer_.setR(new double[] {1, 0, 0, 0, 1, 0, 0, 0, 1});
      magnetometer_.setNoise(new double[] {0,0,0});
      magnetometer_.setTemperatureOffset(new double[] {0});
      
      rotationalSensor_ = new CalibrationSensor();
      rotationalSensor_.setSensorType("rs");
      rotationalSensor_.setK(new double[] {0, 0, 0});
      rotationalSensor_.setR(new double[] {1, 0, 0, 0, 1, 0, 0, 0, 1});
      rotationalSensor_.setB(new double[] {0, 0, 0, 0, 0, 0, 0, 0, 0});
      rotationalSensor_.setM(new double[] {0, 0, 0});
      rotationalSensor_.setNoise(new double[] {0,0,0});
      rotationalSensor_.setTemperatureOffset(new double[] {0, 0, 0});
   }

   /**
    * Converts a comma-separated hex string into bytes.
    * 
    * @param s comma-separated hex bytes, whitespace ignored
    * @return the bytes, or null if s is null
    */
   public static byte[] getBytes(String s)
   {
      byte[] retval = null;
      if(s != null)
      {
         // The \s class already covers newlines, so every kind of whitespace is dropped, e.g. "2c,
         // 01" becomes "2c,01" and yields {0x2c, 0x01}.
         s = s.replaceAll("[\\n\\r\\s]+","");
         String[] parts = s.split(",");
         // Fewer than two comma-separated parts throws; a part that is not hex makes parseInt
         // throw NumberFormatException.
         if(parts.length > 1)
         {
            retval = new byte[parts.length];
            for (int i = 0; i < parts.length; i++)
            {
               // Only the low eight bits are kept, so "1ff" gives the byte 0xff.
               retval[i] = (byte) (Integer.parseInt(parts[i], 16) & 0xff);
            }
         }
         else
         {
            throw new RuntimeException("Invalid byte string: " + s);
         }
      }
      return retval;
   }

   /**
    * Converts bytes into a comma-separated string of two-digit hex values.
    * 
    * @param b the bytes
    * @return the hex string
    */
   public static String getString(byte[] b)
   {
      StringBuffer retval = new StringBuffer();
      for (int i = 0; i < b.length; i++)
      {
         if (i > 0)
         {
            retval.append(",");
         }
         // Masking makes negative bytes unsigned, and single digits get a leading zero, e.g. {-1,
         // 5} gives "ff,05", the format getBytes reads back.
         String s = Integer.toHexString(b[i] & 0xff);
         if(s.length() == 1)
         {
            s = "0" + s;
         }
         retval.append(s);
      }
      return retval.toString();
   }

   /**
    * Parse a byte buffer in csv string hex format.
    * 
    * @param csv comma-separated hex bytes
    * @return True if parse successful, false otherwise
    */
   public boolean parse(String csv)
   {
      // Resetting first ensures sensors the record's version does not contain keep defaults, not
      // values from an earlier parse or import.
      initialize();
      byte[] buffer = getBytes(csv);
      
      ByteBuffer bb = ByteBuffer.allocate(buffer.length);
      bb.order(ByteOrder.LITTLE_ENDIAN);
      bb.put(buffer);
      bb.rewind();
      // The first two bytes give the size little-endian, e.g. 04,01 means 260, which must equal
      // the byte count and be a multiple of 4.
      size_ = bb.getShort();
      
      bb.rewind();
      if (size_ != buffer.length || (size_ % 4) != 0)
      {
         log_.warning("Buffer length error: " + size_);
         return false;
      }
      else
      {
         // Every 32-bit word is summed, the stored checksum word included. int overflow wraps, and
         // a record written by render sums to zero.
         int checksum = 0;
         for (int i = 0; i < size_; i += 4)
         {
            int val = bb.getInt();
            checksum += val;
         }
         if (checksum != 0)
         {
            log_.warning("Buffer checksum error");
            return false;
         }
      }
      
      // The checksum pass moved the position to the end, so the header is read again from the
      // start.
      bb.rewind();
      size_ = bb.getShort();
      version_ = bb.getShort();
      
      double[] target = new double[3];
      parseFloatArray(bb, target);
      magTempOffset_ = target;

      // An unknown version throws rather than returning false. A record shorter than its version's
      // layout makes the float reads throw BufferUnderflowException.
      if(version_ == GEN3_ORIG_VERSION || version_ == GEN3_VERSION)
      {
         parseSensor(bb, accelerometer0_, 9, 9, 3, 1); // Accel 1
         parseSensor(bb, accelerometer1_, 9, 9, 3, 1); // Accel 2
         parseSensor(bb, magnetometer_, 9, 3, 3, 1);
      }
      else if(version_ == GEN1_ORIG_VERSION || version_ == GEN1_VERSION || version_ == GEN1_EXTENDED)
      {
          parseSensor(bb, accelerometer0_, 9, 9, 3, 1);
          parseSensor(bb, rotationalSensor_, 9, 3, 3, 3);
      }
      else
      {
          throw new RuntimeException("Invalid version field: " + version_);
      }

      return true;
   }


   /**
    * Reads R, K, then for "rs" (outside GEN1_ORIG_VERSION) B, M and, for GEN1_EXTENDED, scratch,
    * then noise and temperature offset. The rs sensor therefore takes 18, 30 or 38 floats for
    * versions 3, 4 and 5.
    */
   private void parseSensor(ByteBuffer bb, CalibrationSensor cs, int Rl, int Kl, int RSNCl, int RSTOCl)
   {
      if(cs == null)
      {
         cs = new CalibrationSensor();
      }
      
      double[] target = new double[Rl];
      parseFloatArray(bb, target);
      cs.setR(target);

      target = new double[Kl];
      parseFloatArray(bb, target);
      cs.setK(target);
      
      if(version_ != GEN1_ORIG_VERSION)
      {
         if(cs.getSensorType().equalsIgnoreCase("rs"))
         {
            target = new double[9];
            parseFloatArray(bb, target);
            cs.setB(target);
            
            target = new double[3];
            parseFloatArray(bb, target);
            cs.setM(target);

            if(version_ == GEN1_EXTENDED)
            {
                target = new double[8];
                parseFloatArray(bb, target);
                cs.setScratch(target);
            }
         }
      }
      
      target = new double[RSNCl];
      parseFloatArray(bb, target);
      cs.setNoise(target);

      target = new double[RSTOCl];
      parseFloatArray(bb, target);
      cs.setTemperatureOffset(target);
      
      // getTimeStamp returns 0, so every parsed sensor is stamped 0.
      cs.setSourceTest("file");
      cs.setTimeStamp(getTimeStamp());
   }

   private void parseFloatArray(ByteBuffer bb, double[] target)
   {
      for (int i = 0; i < target.length; i++)
      {
         // Each float advances the position by 4 and is widened to double.
         target[i] = bb.getFloat();
      }
   }

   private void renderFloatArray(ByteBuffer bb, double[] source, int length)
   {
      // A wrong-length array aborts the whole render, e.g. a sensor imported with a 2-value noise
      // array.
      if(source.length != length)
      {
         log_.warning("Object size does not match specification: Expected " + length +
               ", Received = " + source.length);
         throw new RuntimeException("Object size does not match specification");
      }
      else
      {
         for (int i = 0; i < source.length; i++)
         {
            // Values are narrowed to float, so precision beyond float is lost on a render and
            // parse round trip.
            bb.putFloat((float) source[i]);
         }
      }
   }

   /**
    * Must write fields in exactly the order parseSensor reads them; a change to one needs the same
    * change in the other.
    */
   private void renderSensor(ByteBuffer bb, CalibrationSensor cs, int Rl, int Kl, int RSNCl, int RSTOCl)
   {
      renderFloatArray(bb, cs.getR(), Rl);
      renderFloatArray(bb, cs.getK(), Kl);
      
      if(version_ != GEN1_ORIG_VERSION )
      {
         if(cs.getSensorType().equalsIgnoreCase("rs"))
         {
            renderFloatArray(bb, cs.getB(), 9);
            renderFloatArray(bb, cs.getM(), 3);
            if(version_ == GEN1_EXTENDED)
            {
                renderFloatArray(bb, cs.getScratch(), 8);
            }
         }
      }
      
      renderFloatArray(bb, cs.getNoise(), RSNCl);
      renderFloatArray(bb, cs.getTemperatureOffset(), RSTOCl);
   }

   /**
    * Render the current state as a byte buffer in csv format.
    * 
    * @return A byte buffer in csv format.
    */
   public String render()
   {
      ByteBuffer bb = ByteBuffer.allocate(BUFFER_SIZE);
      bb.order(ByteOrder.LITTLE_ENDIAN);
      bb.rewind();

      // This size is provisional and is overwritten once the final length is known.
      bb.putShort(size_);
      bb.putShort(version_);
      renderFloatArray(bb, magTempOffset_, 3);

      if(version_ == GEN3_ORIG_VERSION || version_ == GEN3_VERSION)
      {
         renderSensor(bb, accelerometer0_, 9, 9, 3, 1);
         renderSensor(bb, accelerometer1_, 9, 9, 3, 1);
         renderSensor(bb, magnetometer_, 9, 3, 3, 1);
      }
      else if(version_ == GEN1_ORIG_VERSION || version_ == GEN1_VERSION || version_ == GEN1_EXTENDED)
      {
          renderSensor(bb, accelerometer0_, 9, 9, 3, 1);
          renderSensor(bb, rotationalSensor_, 9, 3, 3, 3);
      }
      else
      {
          throw new RuntimeException("Invalid version field: " + version_);
      }

      // Placeholder for the checksum word
      bb.putInt(0);
      // Both header shorts together take 4 bytes and every later value takes 4, so the position
      // here is a multiple of 4, e.g. 260 for gen3.
      int size = bb.position();
      if (size % 4 != 0)
      {
         for (int i = 4; i > size; i--)
         {
            bb.put((byte)0);
         }
      }

      size_ = (short) bb.position();

      // The real size is written before summing so that the checksum covers it.
      bb.rewind();
      bb.putShort(size_);

      // Calc checksum;
      bb.rewind();
      int checksum = 0;
      // All words except the last are summed; the loop leaves the position on the last word, where
      // the negated sum goes. If the words sum to 0x10, the last word is 0xFFFFFFF0 and the record
      // totals zero.
      for (int i = 0; i < size_ - 4; i+=4)
      {
         int val = bb.getInt();
         checksum += val;
      }

      bb.putInt(-checksum);
      byte[] retval = new byte[size_];
      bb.rewind();
      // Only the record's bytes are copied; the rest of the 300-byte buffer is dropped.
      bb.get(retval, 0, size_);

      return getString(retval);
   }

   /**
    * Import a CalibrationResult object into the current state.
    * 
    * @param result the result to import from
    */
   public void resultImport(CalibrationResult result)
   {
      // setTimeStamp ignores its argument, so the import's time is not kept.
      setTimeStamp(result.getTimeStamp());
      
      magTempOffset_ = result.getHackMagTemp();
      
      // Sensors missing from the result keep their current values. Finding acc1 selects
      // GEN3_VERSION and finding rs selects GEN1_EXTENDED; rs is checked last, so if both exist
      // the gen1 layout wins. Otherwise version_ is unchanged.
      CalibrationSensor cs = result.sensorGet("acc0");
      if(cs != null)
      {
         accelerometer0_ = cs;
      }
      
      cs = result.sensorGet("acc1");
      if(cs != null)
      {
         accelerometer1_ = cs;
         version_ = GEN3_VERSION;
      }
      
      cs = result.sensorGet("mag");
      if(cs != null)
      {
         magnetometer_ = cs;
      }
      
      cs = result.sensorGet("rs");
      if(cs != null)
      {
         rotationalSensor_ = cs;
         version_ = GEN1_EXTENDED;
      }
   }

   /**
    * Export the current state to a CalibrationResult object.
    * 
    * @param result the result to export into
    */
   public void resultExport(CalibrationResult result)
   {
      result.setTimeStamp(getTimeStamp());
      
      result.setHackMagTemp(magTempOffset_);
      
      // Both gen3 versions are handled here.
      if(version_ == GEN3_ORIG_VERSION || version_ == GEN3_VERSION)
      {
         // A first noise value of zero counts as uncalibrated: the accelerometers are added with
         // stage "acc" only when acc0's is nonzero.
         if(accelerometer0_.getNoise()[0] != 0)
         {
            result.sensorAdd(accelerometer0_);
            result.sensorAdd(accelerometer1_);
            
            result.setStage("acc");
         }
         if(magnetometer_.getNoise()[0] != 0)
         {
            result.sensorAdd(magnetometer_);
            // Stage becomes "done" when the accelerometers were already added in this call, else
            // "mag".
            if(result.getStage().equals("acc"))
            {
               result.setStage("done");
            }
            else
            {
               result.setStage("mag"); 
            }
         }
      }
      else if(version_ == GEN1_ORIG_VERSION || version_ == GEN1_VERSION || version_ == GEN1_EXTENDED)
      {
          // Gen1 sensors are added without a noise check and the stage is left unchanged.
          result.sensorAdd(accelerometer0_);
          result.sensorAdd(rotationalSensor_);
      }
      else
      {
          throw new RuntimeException("Invalid version field: " + version_);
      }
   }

   /**
    * Always returns "Unknown".
    * @return "Unknown"
    */
   @Deprecated
   public String getFactoryId()
   {
        return "Unknown";
   }

   /**
    * Does nothing.
    * @param factoryId ignored
    */
   @Deprecated
   public void setFactoryId(String factoryId)
   {
   }

   /**
    * Always returns 0.
    * @return 0
    */
   @Deprecated
   public int getSerialNumber()
   {
        return 0;
   }

   /**
    * Does nothing.
    * @param serialNumber ignored
    */
   @Deprecated
   public void setSerialNumber(int serialNumber)
   {
   }

   /**
    * Always returns 0.
    * @return 0
    */
   @Deprecated
   public long getTimeStamp()
   {
        return 0;
   }

   /**
    * Does nothing.
    * 
    * @param timeStamp ignored
    */
   public void setTimeStamp(long timeStamp)
   {
   }

   /**
    * Sets the magnetometer temperature offset values.
    *  
    * @param magTempOffset the offset values
    */
   public void setHackMagTemp(double[] magTempOffset)
   {
      // The array is stored as given; render requires exactly three values.
      magTempOffset_ = magTempOffset;
   }

   /**
    * Returns the magnetometer temperature offset values.
    * @return the offset values
    */
   public double[] getHackMagTemp()
   {
      // The internal array itself is returned, so changes to it alter what render writes.
      return magTempOffset_;
   }
}
