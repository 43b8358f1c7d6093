/*
 * Holds the sensor samples captured at one calibration position, stored by column: one list of
 * long[] rows for each named column, where the "id" column holds a sample counter. Samples come in
 * from SensorEvent objects or from the attributes of parsed XML "sample" elements, which reach
 * this class through startElement. They are written back out as a "position" element that holds
 * one "sample" child per row and then an "endtime" child. When a "position" element closes,
 * validateSampleId flags rows that exactly repeat the previous row. computeWindow and renderSensor
 * then skip those rows, median-filter the rest and cache per-column statistics as
 * CalibrationPositionRender objects. Between xmlSaveInitialize and xmlSaveFinalize, each
 * SensorEvent sample is written at once and then dropped from memory.
 */
package com.cydezo.talon.logxml;

import com.cydezo.cyclone.events.sensor.SensorEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CalibrationPosition implements Serializable, CalibrationXmlInterface, CalibrationXmlStreamingWriteInterface
{
    private static final String ATTRIBUTE_ID        = "id";
    private static final String ATTRIBUTE_COMMAND   = "command";
    private static final String ATTRIBUTE_TIMESTAMP = "timestamp";
    /**
     * Median filter length that renderGen3 uses for the "M" column.
     */
    private static final int    DEFAULT_MAGNETOMETER_MEDIAN_FILTER = 5; 
	private final static long serialVersionUID = 1L;
    private static Logger       log_                            = Logger.getLogger(CalibrationPosition.class.getName());

    private String              id_                             = "";
    private String              command_                        = "";
    /**
     * The start time defaults to the moment of construction, and the end time stays -1 until it is
     * set, which makes getSamplePeriodMs return -1.
     */
    private long                startTimeStamp_                 = System.currentTimeMillis();
    private long                endTimeStamp_                   = -1;
    /**
     * Column names, kept parallel to sampleArray_ and looked up without regard to case; null until
     * the first sample or sensorAdd call defines them.
     */
    private String[]            sampleColumns_                  = null;
    /**
     * While false, xmlSave writes the position and endtime elements but no sample elements.
     */
    private boolean             useSampleList_                  = true;
    /**
     * The outer list is indexed by column and the inner list by sample row; each long[] holds one
     * column's values for one row, and the id column holds a single value.
     */
    private ArrayList<ArrayList<long[]>> sampleArray_           = new ArrayList<ArrayList<long[]>>();
    /**
     * Results cached by renderSensor, indexed like sampleColumns_ and read back by getRender.
     */
    private CalibrationPositionRender[] render_;
    /**
     * The window bounds are inclusive, and negative values count from the end, so the default 0 to
     * -1 covers every row.
     */
    private int                 sampleWindowStart_              = 0;
    private int                 sampleWindowEnd_                = -1;
    /**
     * Counts of repeated rows and of gaps in the id sequence, both reset on each validateSampleId
     * call.
     */
    private int                 validateSampleIdDuplicates_     = 0;
    private int                 validateSampleIdSkips_          = 0;
    /**
     * One flag per row, set by validateSampleId; when this array is non-null, computeWindow and
     * renderSensor leave flagged rows out, and sampleTrim cuts it to the kept range.
     */
    private boolean[]           duplicateSample_;
    /**
     * When non-null, incoming "sample" elements go to this callback instead of to
     * sampleAdd(Attributes).
     */
    private CalibrationSampleCallback sampleCallback_           = null;

    /**
     * Non-null only between xmlSaveInitialize and xmlSaveFinalize; while set,
     * sampleAdd(SensorEvent) writes each new row to it and then removes that row.
     */
    private TransformerHandler  streamingHandler_               = null;

    public CalibrationPosition()
    {
    }
    
    /**
     * Compares id, command, column names and stored values; timestamps, the window and the
     * duplicate flags are not compared.
     */
    public boolean areEqual(CalibrationPosition that)
    {
        if (!id_.equals(that.id_))
            return false;

        if (!command_.equals(that.command_))
            return false;

        // Two positions with no rows are equal whatever their columns are.
        if ((sampleSize() == 0) && (that.sampleSize() == 0))
            return true;

        if ((sampleColumns_ == null && that.sampleColumns_ != null) ||
            (sampleColumns_ != null && that.sampleColumns_ == null))
            return false;

        if (sampleColumns_ == null && that.sampleColumns_ == null)
            return true;

        if (sampleColumns_.length != that.sampleColumns_.length)
            return false;

        for (int i=0; i<sampleColumns_.length; i++)
        {
            if (!sampleColumns_[i].equals(that.sampleColumns_[i]))
                return false;
        }

        // Rows are compared by position, using this object's row counts and row lengths as the
        // loop bounds.
        for (int i=0; i<sampleColumns_.length; i++)
        {
            ArrayList<long[]> thisSensor = sampleArray_.get(i);
            ArrayList<long[]> thatSensor = that.sampleArray_.get(i);

            for (int j=0; j<thisSensor.size(); j++)
            {
                long[] thisSample = thisSensor.get(j);
                long[] thatSample = thatSensor.get(j);

                for (int k=0; k<thisSample.length; k++)
                {
                    if (thisSample[k] != thatSample[k])
                        return false;
                }
            }
        }

        return true;
    }

    public int getSampleWindowStart()
    {
        return sampleWindowStart_;
    }

    public int getSampleWindowEnd()
    {
        return sampleWindowEnd_;
    }

    /**
     * Both bounds are inclusive, and negative values count back from the last row; for example,
     * (0, -1) selects every row.
     */
    public void setSampleWindow(int start, int end)
    {
        sampleWindowStart_ = start;
        sampleWindowEnd_ = end;
    }

    /**
     * Matching ignores case, returns the first matching column, and gives -1 when there are no
     * columns or no match.
     */
    private int getSensorIndex(String sensorName)
    {
        if (sampleColumns_ == null)
            return -1;

        int sensorIndex = -1;
        for (int i=0; i<sampleColumns_.length; i++)
        {
            if (sensorName.equalsIgnoreCase(sampleColumns_[i]))
            {
                sensorIndex = i;
                break;
            }
        }

        return sensorIndex;
    }
    
    /**
     * Clamps an index into 0..nSamples-1, with negative values counted from the end; for 10 rows,
     * 12 becomes 9, -1 becomes 9 and -15 becomes 0.
     */
    private int computeIndex(int index, int nSamples)
    {
        if (index >= 0)
        {
            if (index >= nSamples)
                index = nSamples -1;
        }
        else
        {
            index += nSamples;
            if (index < 0)
                index = 0;
        }
        
        return index;
    }

    /**
     * Compute the index in the sample array skipping over duplicate samples.
     * @param index Index, or virtual index position.
     * @return The index in the sample array.
     */
    private int computeIndex(int index)
    {
        int nSamples = duplicateSample_.length;

        int localIndex;
        
        // A non-negative index counts only unflagged rows from the start; with flags [F,T,F,F],
        // index 1 skips row 1 and returns 2, and an index past the end returns the last row.
        if (index >= 0)
        {
            localIndex = 0;
            for (int i=0; i<nSamples; i++)
            {                
                if (!duplicateSample_[i])
                {
                    if (localIndex == index)
                        return i;
                    localIndex++;
                }
            }
            
            return nSamples - 1;
        }
        else
        {
            // A negative index counts unflagged rows back from the end; with flags [F,T,F,T],
            // index -1 passes flagged row 3 and returns 2, and if nothing matches, row 0 is
            // returned.
            localIndex = 0;
            for (int i=nSamples-1; i>0; i--)
            {
                if (!duplicateSample_[i])
                {
                    localIndex--;
                    if (localIndex == index)
                        return i;
                }
            }

            return 0;
        }
    }

    /**
     * Returns {first row, last row, number of usable rows in between}; with no flags, 10 rows and
     * the default window, this gives {0, 9, 10}, and with flags, the count leaves out flagged
     * rows.
     */
    private int[] computeWindow(int nSamples)
    {
        int[] retVal = new int[3];

        if (duplicateSample_ == null)
        {
            retVal[0] = computeIndex(sampleWindowStart_, nSamples);
            retVal[1] = computeIndex(sampleWindowEnd_, nSamples);
            retVal[2] = retVal[1] - retVal[0] + 1;
        }
        else
        {
            // Note that computeIndex allows for removed (duplicate) samples.
            retVal[0] = computeIndex(sampleWindowStart_);
            retVal[1] = computeIndex(sampleWindowEnd_);
            retVal[2] = 0;
            
            for (int i = retVal[0]; i<=retVal[1]; i++)
            {
                if (!duplicateSample_[i])
                    retVal[2]++;
            }
        }
        return retVal;
    }

    /**
     * Scan through all sensors to help identify problems.
     */
    public boolean renderGen3()
    {
        // Renders the two accelerometer columns, M, T and id, dropping the first 4 filtered rows
        // of each; results land in the render cache, and the method returns true regardless of
        // whether a column exists.
        final int skipSamples = 4;

        renderSensor("A0", 0, skipSamples, true);
        renderSensor("A1", 0, skipSamples, true);
        renderSensor("M", DEFAULT_MAGNETOMETER_MEDIAN_FILTER, skipSamples, true);
        renderSensor("T", 0, skipSamples, true);
        renderSensor("id", 0, skipSamples, true); // sample id has no latency, look
                                             // for mismatches
        return true;
    }
    
    public CalibrationPositionRender renderSensor(String sensorName, int medianFilterLength)
    {
        return renderSensor(sensorName, medianFilterLength, true);
    }
    
    /**
     * Render the sensor data
     * 
     * @param sensorName
     *            The name of the sensor to render
     * @param medianFilterLength
     *            Filter length of the median filter
     * @return A render object which captures the statistics of this sensor.
     */
    public CalibrationPositionRender renderSensor(String sensorName, int medianFilterLength, boolean force16BitSigned)
    {
        // Drops the first medianFilterLength-1 filtered rows; for example, a length of 5 skips 4
        // rows, and a length of 0 or 1 skips none.
        int skipFirst = medianFilterLength - 1;
        if (skipFirst < 0)
            skipFirst = 0;
        return renderSensor(sensorName, medianFilterLength, skipFirst, force16BitSigned);
    }

    /**
     * Render the sensor data
     * 
     * @param sensorName
     *            The name of the sensor to render
     * @param medianFilterLength
     *            Filter length of the median filter
     * @return A render object which captures the statistics of this sensor.
     */
    private CalibrationPositionRender renderSensor(String sensorName, int medianFilterLength, int skipFirst, boolean force16BitSigned)
    {
        // An unknown column name yields null and leaves the cache untouched.
        int sensorIndex = getSensorIndex(sensorName);

        if (sensorIndex < 0)
            return null;

        if (render_ == null)
            render_ = new CalibrationPositionRender[sampleColumns_.length];

        // If the number of columns has changed since the last render, the cache is rebuilt at the
        // new size and every earlier result is lost.
        if (render_.length != sampleColumns_.length)
        {
            log_.severe("renderSensor: Number of columns changed.  Old render data removed");
            render_ = new CalibrationPositionRender[sampleColumns_.length];
        }

        ArrayList<long[]> samples = sampleArray_.get(sensorIndex);
        int[] range = computeWindow(samples.size());

        // The row width comes from the column's first stored row, so the column must hold at least
        // one row.
        long[] thisData = samples.get(0);
        StreamingStatistics stats = new StreamingStatistics(thisData.length);

        // For example, 10 usable rows with a skip of 4 leave 6 rows; a result of zero or less sets
        // the window end to -1, so the loop below does not run and the render holds no rows.
        int nSamples = (range[2] - skipFirst);
        if (nSamples <= 0)
        {
            nSamples = 0;
            range[1] = -1;
        }

        long[][] sampleData = new long[nSamples][thisData.length];
        MedianFilter filter = new MedianFilter(medianFilterLength, true);
        int sampleAddCount = 0;

        for (int index = range[0]; index <= range[1]; index++)
        {
            // Flagged rows are not filtered and do not count toward skipFirst.
            if (duplicateSample_ == null || !duplicateSample_[index])
            {
                long[] localData = samples.get(index);
                // The row is worked on as a copy, so the sign change and the filter never touch
                // the stored sample.
                thisData = new long[localData.length];
                // With force16BitSigned set, 65535 becomes -1 and 32768 becomes -32768, while
                // values below 32768 pass through unchanged.
                for (int j = 0; j < thisData.length; j++)
                {
                    thisData[j] = localData[j];
                    // Reinterpret unsigned 16-bit values as signed.
                    if (force16BitSigned && thisData[j] >= 32768)
                        thisData[j] -= 65536;
                }
                
                // Every unflagged row in the window, including the rows skipped below, goes
                // through the filter before statistics start.
                filter.filter(thisData);
    
                // Statistics begin with the row after the first skipFirst unflagged rows.
                if (++sampleAddCount > skipFirst)
                    stats.addSample(thisData, sampleData);
            }
        }

        CalibrationPositionRender render = new CalibrationPositionRender(sampleData, stats.getMean(), stats.getVariance(), stats.getMin(), stats.getMax());

        // The new result replaces any earlier render cached for this column.
        render_[sensorIndex] = render;
        return render;
    }

    /**
     * Validate the sample ids in the sample set.
     * 
     * @return True if all IDs are counting sequentially, allowing for duplicate samples.
     */
    public boolean validateSampleId()
    {
        validateSampleIdDuplicates_ = 0;
        validateSampleIdSkips_ = 0;
        // With no column names, an empty position counts as valid, but rows without names count as
        // invalid.
        if (sampleColumns_ == null)
        {
            if (sampleArray_.size() == 0)
            {
                log_.fine("validateSampleId: Position id = " + id_ + " has no samples to validate");
                return true;
            }
            else
            {
                log_.info("validateSampleId: No valid data column names for position ID = " + id_);
                return false;
            }
        }

        boolean retVal = true;
        // Validation needs a column named "id" (any case), whose first value in each row is the
        // sample counter.
        int sensorIndex = getSensorIndex("id");

        if (sensorIndex < 0)
        {
            log_.warning("validateSampleId: no id field found.");
            return false;
        }

        ArrayList<long[]> ids = sampleArray_.get(sensorIndex);

        // Reading the first id requires the id column to hold at least one row.
        long lastId = ids.get(0)[0];
        int nIds = ids.size();

        duplicateSample_ = new boolean[nIds];

        duplicateSample_[0] = false;
        for (int index = 1; index < nIds; index++)
        {
            long currentId = ids.get(index)[0];
            duplicateSample_[index] = false;
            
            // A repeated id counts as a duplicate and is flagged only if every column matches the
            // previous row; a repeated id with different data counts as a skip.
            if (lastId == currentId)
            {
                if (isDuplicateSample(index))
                {
                    validateSampleIdDuplicates_++;
                    duplicateSample_[index] = true;
                }
                else
                {
                    validateSampleIdSkips_++;
                    retVal = false;
                }
            }
            else if ((lastId + 1) != currentId
                    && ((lastId + 1) - 256) != currentId)
            {
                // Sample ID is 8-bits, so a wrap around is not a skip.

                validateSampleIdSkips_++;
                // For example, 255 followed by 0 is accepted because 256-256 equals 0, while 5
                // followed by 7 lands here as one skip.
                retVal = false;
            }

            // lastId advances on every row, flagged or not, so ids 3, 5, 6 give exactly one skip.
            lastId = currentId;
        }

        if (validateSampleIdSkips_ != 0)
        {
            log_.fine("validateSampleId: Position " + id_ + " has "
                    + validateSampleIdSkips_ + " skips");
        }
        
        if (validateSampleIdDuplicates_ != 0)
        {
            log_.fine("validateSampleId: Position " + id_ + " has "
                    + validateSampleIdDuplicates_ + " duplicates");
        }
        
        return retVal;
    }

    /**
     * Compares every column's values at index with those at index-1, so index must be at least 1.
     */
    private boolean isDuplicateSample(int index)
    {
        int j, k;
        long[] sampleCurrent;
        long[] sampleLast;
        
        for (j=0; j<sampleArray_.size(); j++)
        {
            sampleCurrent = sampleArray_.get(j).get(index);
            sampleLast = sampleArray_.get(j).get(index - 1);
            
            for (k=0; k<sampleCurrent.length; k++)
            {
                if (sampleCurrent[k] != sampleLast[k])
                    return false;
            }
        }
        
        return true;
    }

    /**
     * Returns the result of the latest renderSensor call for the column, or null if the name is
     * unknown or nothing has been rendered yet.
     */
    public CalibrationPositionRender getRender(String sensorName)
    {
        int sensorIndex = getSensorIndex(sensorName);
        if (sensorIndex >= 0 && render_ != null)
            return render_[sensorIndex];
        return null;
    }

    /**
     * Add a sensor to the sensor list.
     * 
     * @param sensorName
     *            Name of the sensor to add
     * @return true if name is added false means duplicate name
     */
    public boolean sensorAdd(String sensorName)
    {
        // Adds a column, and its row list starts empty; names are checked for duplicates without
        // regard to case.
        String[] columns;

        if (sampleColumns_ == null)
            columns = new String[] { sensorName };
        else
        {
            if (sensorGet(sensorName) >= 0)
                return false;

            columns = new String[sampleColumns_.length + 1];
            for (int i = 0; i < sampleColumns_.length; i++)
                columns[i] = sampleColumns_[i];
            columns[columns.length - 1] = sensorName;
        }

        sampleColumns_ = columns;

        sampleArray_.add(new ArrayList<long[]>());

        return true;
    }

    /**
     * Retrieve a sensor name
     * 
     * @param index
     *            The 0-based sensor index, up to sensorSize()-1
     * @return The name of the sensor
     */
    public String sensorGet(int index)
    {
        if ((sampleColumns_ == null) || (index < 0) || (index >= sampleColumns_.length))
            return null;

        return sampleColumns_[index];
    }

    /**
     * Find the index of a sensor
     * 
     * @param sensorName
     *            Name of the sensor
     * @return sensor index, -1 if no match
     */
    public int sensorGet(String sensorName)
    {
        if (sampleColumns_ == null)
            return -1;

        for (int i = 0; i < sampleColumns_.length; i++)
        {
            if (sensorName.equalsIgnoreCase(sampleColumns_[i]))
                return i;
        }

        return -1;
    }

    /**
     * Return the number of sensors in the position
     * 
     * @return The number of sensors
     */
    public int sensorSize()
    {
        if (sampleColumns_ == null)
            return 0;
        return sampleColumns_.length;
    }

    /**
     * Return the number of samples in the position
     * 
     * @return The number of samples
     */
    public int sampleSize()
    {
        // Takes the first column's row count as the sample count.
        if (sampleColumns_ == null)
            return 0;
        if (sampleArray_.size() == 0)
            return 0;
        return sampleArray_.get(0).size();
    }

    /**
     * Add a sample to the capture set. The column names will be derived from
     * the first sample that gets added.
     * 
     * @param sample
     *            The sample to add.
     */
    public boolean sampleAdd(SensorEvent sample)
    {
        // The first event defines the columns: "id" first, then the event's sensor names in order,
        // each with an empty row list.
        if (sampleColumns_ == null)
        {
            String[] names = sample.getSensorNames();
            sampleColumns_ = new String[names.length + 1];
            sampleColumns_[0] = "id";
            sampleArray_.add(new ArrayList<long[]>());

            for (int j = 0; j < names.length; j++)
            {
                sampleColumns_[j + 1] = names[j];
                sampleArray_.add(new ArrayList<long[]>());
            }
        }

        for (int i = 0; i < sampleColumns_.length; i++)
        {
            long[] data;
            
            if (sampleColumns_[i].equalsIgnoreCase("id"))
                data = new long[] { sample.getSampleId() };
            else
                data = sample.getSensor(sampleColumns_[i]).getData();

            sampleArray_.get(i).add(data);
        }

        // In streaming mode, the new last row is written and then removed, so rows do not build
        // up; if the write fails, the method returns false and the row stays stored.
        if (streamingHandler_ != null)
        {
            try
            {
                xmlSaveSample(streamingHandler_, sampleSize()-1);
            }
            catch (SAXException e)
            {
                return false;
            }

            sampleRemove(-1);
        }

        return true;
    }

    public boolean sampleAdd(Attributes atts)
    {
        // Columns come from the first sample's attribute names in order, and later samples are
        // matched to columns by attribute position, not by name.
        if (sampleColumns_ == null)
        {
            int nFields = atts.getLength();

            sampleColumns_ = new String[nFields];
            for (int j = 0; j < nFields; j++)
            {
                sampleColumns_[j] = atts.getQName(j);
                sampleArray_.add(new ArrayList<long[]>());
            }
        }

        String local;
        String[] substr;
        for (int j = 0; j < atts.getLength(); j++)
        {
            local = atts.getValue(j);
            // Each attribute value is split on commas, colons or equals signs, and each part is
            // parsed as a long; for example, "1,-2,3" gives {1,-2,3}, and a part that is not a
            // number throws NumberFormatException.
            substr = local.split("[,:=]");
            long[] attsData = new long[substr.length];

            for (int k = 0; k < substr.length; k++)
            {
                attsData[k] = Long.parseLong(substr[k]);
            }

            sampleArray_.get(j).add(attsData);
        }

        return true;
    }

    /**
     * Remove a sample
     * 
     * @param sampleIndex
     *            The sample index to remove, 0 is first sample, -1 is last
     *            sample
     */
    public boolean sampleRemove(int sampleIndex)
    {
        // Resolves the index against each column in turn; for example, -1 with 10 rows becomes 9,
        // and after that first resolution the index stays 9 for every later column.
        for (int i = 0; i < sampleArray_.size(); i++)
        {
            ArrayList<long[]> thisList = sampleArray_.get(i);
            sampleIndex = computeSampleIndex(sampleIndex, thisList.size());
            if (sampleIndex < 0)
                return false;
            thisList.remove(sampleIndex);
        }

        return true;
    }

    /**
     * Trim the sample set by removing samples outside a sample index range.
     * 
     * @param startIndex
     *            The starting index (0 based)
     * @param stopIndex
     *            The stop index
     */
    public boolean sampleTrim(int startIndex, int stopIndex)
    {
        // Keeps rows startIndex..stopIndex inclusive; for 10 rows, (2, -3) keeps rows 2 to 7. Rows
        // are removed from the end first and then from just below the start downward, so each
        // removal leaves the indices still to be removed unchanged.
        for (int i = 0; i < sampleArray_.size(); i++)
        {
            ArrayList<long[]> thisList = sampleArray_.get(i);

            startIndex = computeSampleIndex(startIndex, thisList.size());
            stopIndex = computeSampleIndex(stopIndex, thisList.size());

            if ((startIndex < 0) || (stopIndex < 0))
                return false;

            for (int index = thisList.size() - 1; index > stopIndex; index--)
            {
                thisList.remove(index);
            }
            for (int index = startIndex - 1; index >= 0; index--)
            {
                thisList.remove(index);
            }
        }
        // The duplicate flags are cut to the same range so they stay aligned with the remaining
        // rows.
        if (duplicateSample_ != null && sampleArray_.size() > 0)
            duplicateSample_ = Arrays.copyOfRange(duplicateSample_, startIndex, stopIndex + 1);
        return true;
    }

    /**
     * Unlike computeIndex, this gives -1 instead of clamping; for 10 rows, -1 becomes 9, while 10
     * and -11 both give -1.
     */
    private int computeSampleIndex(int index, int sz)
    {
        if (index < 0)
            index = sz + index;
        if ((index < 0) || (index >= sz))
            return -1;
        
        return index;
    }

    /**
     * Swaps the row lists of A0 and A1 while the column names stay in place; cached renders are
     * not updated.
     */
    public boolean accelerometerSwap()
    {
        int a0 = getSensorIndex("A0");
        int a1 = getSensorIndex("A1");

        if (a0 < 0 || a1 < 0)
            return false;

        ArrayList<long[]> a0Obj = sampleArray_.get(a0);
        ArrayList<long[]> a1Obj = sampleArray_.get(a1);

        sampleArray_.set(a0, a1Obj);
        sampleArray_.set(a1, a0Obj);
        return true;
    }

    /**
     * Writes one empty "sample" element with an attribute per column whose value is the row's
     * numbers joined by commas, for example "1,-2,3", which is the form sampleAdd(Attributes)
     * reads back.
     */
    private void xmlSaveSample(TransformerHandler handler, int sampleIndex)
            throws SAXException
    {
        AttributesImpl atts = new AttributesImpl();

        for (int j = 0; j < sampleArray_.size(); j++)
        {
            StringBuffer buf = new StringBuffer();
            long[] data = sampleArray_.get(j).get(sampleIndex);
            for (int k = 0; k < data.length; k++)
            {
                if (k != 0)
                {
                    buf.append(",");
                }
                buf.append(data[k]);
            }
            
            atts.addAttribute("", "", sampleColumns_[j], "CDATA",
                    buf.toString());
        }

        handler.startElement("", "", "sample", atts);
        handler.endElement("", "", "sample");
    }

    /**
     * Writes every row in order, as many as the first column holds.
     */
    private void xmlSaveSamples(TransformerHandler handler) throws SAXException
    {
        if (useSampleList_ && (sampleArray_.size() > 0))
        {
            int nSamples = sampleArray_.get(0).size();

            for (int i = 0; i < nSamples; i++)
                xmlSaveSample(handler, i);
        }
    }

    /**
     * Opens the "position" element with id, command and the formatted start time. The handler is
     * stored before the write, so sampleAdd streams to it even if opening the element fails.
     */
    @Override
    public boolean xmlSaveInitialize(TransformerHandler handler)
    {
        streamingHandler_ = handler;
        AttributesImpl atts = new AttributesImpl();
        atts.clear();

        atts.addAttribute("", "", ATTRIBUTE_ID, "CDATA", getId());
        atts.addAttribute("", "", ATTRIBUTE_COMMAND, "CDATA", getCommand());
        atts.addAttribute("", "", ATTRIBUTE_TIMESTAMP, "CDATA",
                XmlSensorFormat.formatTimestamp(getStartTimeStamp()));

        try
        {
            handler.startElement("", "", "position", atts);
        }
        catch (SAXException e)
        {
            log_.warning("Could not create element");
            return false;
        }

        return true;
    }

    /**
     * Clears the streaming handler, writes the end time as an "endtime" element, then closes
     * "position"; this must follow xmlSaveInitialize on the same handler.
     */
    @Override
    public boolean xmlSaveFinalize(TransformerHandler handler)
    {
        streamingHandler_ = null;

        try
        {

            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute("", "", ATTRIBUTE_TIMESTAMP, "CDATA",
                    XmlSensorFormat.formatTimestamp(getEndTimeStamp()));
            handler.startElement("", "", "endtime", atts);
            handler.endElement("", "", "endtime");

            handler.endElement("", "", "position");
        }
        catch (SAXException e)
        {

            log_.warning("Could not close element");
            return false;
        }

        return true;
    }

    /**
     * If writing the samples fails, the error is logged and the position is still closed, so the
     * result reflects only the open and close steps.
     */
    @Override
    public boolean xmlSave(TransformerHandler handler)
    {
        if (xmlSaveInitialize(handler) == false)
            return false;

        try
        {

            xmlSaveSamples(handler);
        }
        catch (SAXException e)
        {
            log_.severe("Error creating samples");
        }

        return xmlSaveFinalize(handler);
    }

    @Override
    public void characters(String str)
    {
        // Do Nothing.

    }

    /**
     * When the position element closes, the id check runs, which builds the duplicate flags used
     * by later renders; only "position" returns true.
     */
    @Override
    public boolean endElement(String name)
    {
        if (name.equalsIgnoreCase("position"))
        {
            validateSampleId();
            return true;
        }

        return false;
    }

    /**
     * "position" resets the columns and rows and reads the id, command and start time; the render
     * cache and the duplicate flags are kept. The method always returns null.
     */
    @Override
    public CalibrationXmlInterface startElement(String name, Attributes atts)
    {
        if (name.equalsIgnoreCase("position"))
        {
            setStartTimeStamp(XmlSensorFormat.parseTimestamp(atts.getValue(ATTRIBUTE_TIMESTAMP)));
            setCommand(atts.getValue(ATTRIBUTE_COMMAND));
            setId(atts.getValue(ATTRIBUTE_ID));

            sampleArray_.clear();
            sampleColumns_ = null;

        }
        else if (name.equalsIgnoreCase("sample"))
        {
            if (sampleCallback_ == null)
                sampleAdd(atts);
            else
                sampleCallback_.sampleAdd(this, atts);
        }
        else if (name.equalsIgnoreCase("endtime"))
        {
            setEndTimeStamp(XmlSensorFormat.parseTimestamp(atts.getValue(ATTRIBUTE_TIMESTAMP)));
        }
        else if (name.equalsIgnoreCase("marker"))
        {
            // ignore
        }
        else
            log_.warning("Unknown element: " + name);

        return null;
    }

    public String getCommand()
    {
        return command_;
    }

    public void setCommand(String command)
    {
        command_ = command;
    }

    public String getId()
    {
        return id_;
    }

    public void setId(String id)
    {
        this.id_ = id;
    }

    public long getStartTimeStamp()
    {
        return startTimeStamp_;
    }

    public long getEndTimeStamp()
    {
        return endTimeStamp_;
    }

    public void setStartTimeStamp(long timeStamp)
    {
        this.startTimeStamp_ = timeStamp;
    }

    public void setEndTimeStamp(long stopTimeStamp)
    {
        this.endTimeStamp_ = stopTimeStamp;
    }

    /**
     * Get the number of duplicate samples in the position. This is normally 0.
     * 
     * @return The number of duplicate samples
     */
    public int getValidateSampleIdDuplicates()
    {
        return validateSampleIdDuplicates_;
    }

    /**
     * Get the number of skipped samples in the position. This is normally 0.
     * 
     * @return The number of skipped samples
     */
    public int getValidateSampleIdSkips()
    {
        return validateSampleIdSkips_;
    }

    /**
     * Get the sample period of the samples
     * 
     * @return The sample period in ms, or -1 if the times are missing.
     */
    public double getSamplePeriodMs()
    {
        // Runs the id check again, then divides the time span by the number of rows left after
        // removing skips and duplicates; for example, 1000 ms over 102 rows with 2 duplicates
        // gives 10 ms.
        if (endTimeStamp_ == -1)
            return -1;

        validateSampleId();

        return ((double) (endTimeStamp_ - startTimeStamp_))
                / (sampleSize() - validateSampleIdSkips_ - validateSampleIdDuplicates_);
    }
    
    /**
     * Lists each flagged duplicate row with its index and id value, using the flags from the
     * latest validateSampleId call.
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append("com.cydezo.talon.logxml.CalibrationPosition\n");
        buf.append("    Sensors    = " + sensorSize() + "\n");
        buf.append("    Samples    = " + sampleSize() + "\n");
        buf.append("    Duplicates = " + validateSampleIdDuplicates_ + "\n");
        buf.append("    Skips      = " + validateSampleIdSkips_ + "\n");
        buf.append("Duplicate list:\n");

        int sensorIndex = getSensorIndex("id");

        if (sensorIndex >= 0 && duplicateSample_ != null)
        {
            ArrayList<long[]> ids = sampleArray_.get(sensorIndex);

            for (int index = 0; index < duplicateSample_.length; index++)
            {
                if (duplicateSample_[index])
                {
                    long currentId = ids.get(index)[0];
                    buf.append("   " + index + " (" + currentId + ")\n");
                }
            }
        }

        return buf.toString();
    }
}
