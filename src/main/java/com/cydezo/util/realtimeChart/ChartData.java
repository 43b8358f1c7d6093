package com.cydezo.util.realtimeChart;

/**
 * This class holds all of the values displayed by a ChartConfiguration.
 * Data is stored in a buffer, with x representing the value on the independent axis.
 * Data values are themselves double vectors, all of the same dimension.
 **/
public class ChartData
{
  /** The index at which the newest value is stored */
  private int headIndex_ = 0;
  
  /** The index of the oldest value */
  private int tailIndex_ = 0;

  
  /** The independent axis values, not really in order */
  private double dataX_[] = null;
  /** the dependent axis values, positioned relative to the x values */
  private double dataY_[][] = null;
  /** Marks what points have been drawn to the image. */
  private boolean[] isDrawn_ = null;
  
  /** The x position of the oldest sample in the array before it starts scrolling */
  private double initialX_ = Double.NEGATIVE_INFINITY;
  
  private  int markHeadIndex_;
  private  int markTailIndex_;
  
  /**
   * Constructor
   * 
   * @param nSamples number of samples in this data object
   * @param vectorLength The length of each dependent data value, which should
   *                     correspond to the number of traces
   **/
  public ChartData(final int nSamples, final int vectorLength)
  {
    dataX_ = new double[nSamples];
    dataY_ = new double[nSamples][vectorLength];
    isDrawn_ = new boolean[nSamples];
  }
  
  
  /**
   * Adds an x,y data point to the end of the buffer.
   * If the buffer is full, the earliest (oldest) data
   * point will be automatically removed.
   * 
   * @param x
   * @param y
   * 
   * @return   If success, true, else false if failure
   **/
  public boolean addPoint(final double x, final double[] y)
  {
    // Head equal to tail means the buffer is empty, so this sample becomes the new initial x.
    if (headIndex_ == tailIndex_)
    {
      // We get a new starting point, since the chart has been empty/cleared
      initialX_ = x;
    }
    // move head index one forward and if it hits the end, move tail index
    int headIndex = incrementIndex(headIndex_);
    // One slot always stays unused to tell full from empty, so at most nSamples-1 points are held.
    // When full, the oldest point is dropped.
    if (headIndex == tailIndex_)
      tailIndex_ = incrementIndex(tailIndex_);
    
    // Make sure the dependent (y) data will fit where there is space for it
    if (y.length != dataY_[headIndex].length)
      return false;
    // Store the value
    dataX_[headIndex] = x;
    for (int i=0; i<y.length; i++)
      dataY_[headIndex][i] = y[i];
    isDrawn_[headIndex] = false;
    // Update new head after we have successfully stored in where it was
    // previously supposed.
    headIndex_ = headIndex;
    return true;
  }
  
  
  /**
   * A method to advance an index by one while wrapping around the buffer array
   *
   * @param index     The index to advance
   * 
   * @return The new index position
   */
  private int incrementIndex(int index)
  {
    index++;
    if (index >= dataX_.length)
      index = 0;
    return index;
  }
  
  //************************************************************************
  //
  /**
   * A method to go backwards one index while wrapping around the buffer array
   * 
   * @param index     The index to move back
   * 
   * @return The new index position
   **/
  private int decrementIndex(int index)
  {
    index--;
    if (index < 0)
      index = dataX_.length-1;
    return index;
  }

  
  //**************************************************************************
  //
  /**
   * This returns the initial x value of the oldest sample in the array.
   * Note that values already rotated out with calls to addPoint will still
   * be included in the total shift represented by this value.
   * 
   * @return   The initial x value since when this <code>ChartData</code>
   *           has been initialized or <code>clear</code> was last called
   *           
   * @see #clear
   **/
  public double getInitialX()
  {
    return initialX_;
  }
  
  
  //************************************************************************
  //
  /**
   * As can be inferred from the name, this method simple decrements the
   * current mark position
   * 
   * @param parent     The chart calling this method.
   **/
  public void decrement(final ChartConfiguration parent)
  {
    markHeadIndex_ = decrementIndex(markHeadIndex_);
  }
  
  //************************************************************************
  //
  /**
   * As can be inferred from the name, this method simple increments the
   * current mark position
   * 
   * @param parent     The chart calling this method.
   **/
  public void increment(final ChartConfiguration parent)
  {
    markHeadIndex_ = incrementIndex(markHeadIndex_);
  }

  //*************************************************************************
  //
  /**
   * This method clears all of the isDrawn_ flags in this objects, so that
   * no point will appear to be drawn on any chart, even if they were
   * previously drawn.
   * 
   * @param parent    The chart caling this method.
   **/
  public void clearAllFlags(final ChartConfiguration parent)
  {
    for (int i=0; i<isDrawn_.length; i++)
      isDrawn_[i] = false;
  }
 
  //*************************************************************************
  //
  /**
   * Records the current head and tail positions, from which the marked
   * position is then moved by decrement and increment.
   * 
   * @param parent    The chart object making this call.
   **/
  public void mark(final ChartConfiguration parent)
  {
    markHeadIndex_ = headIndex_;
    markTailIndex_ = tailIndex_;
  }

  // Return the x value of the marked point
  public double getX(final ChartConfiguration parent)
  {
    // The accessors below all act on the marked position set by mark and moved by decrement or
    // increment. The parent argument is not used.
    return dataX_[markHeadIndex_];
    }
  public double[] getY(final ChartConfiguration parent)
  {
    return dataY_[markHeadIndex_];
  }
  public void setFlag(final ChartConfiguration parent)
  {
    isDrawn_[markHeadIndex_] = true;
  }
  public boolean getFlag(final ChartConfiguration parent)
  {
    return isDrawn_[markHeadIndex_]; 
  }
  public boolean isEmpty(final ChartConfiguration parent)
  {
    // Emptiness is judged on the marked copy. After walking back to the tail, the walk stops there
    // even if the live buffer has grown.
    return markHeadIndex_ == markTailIndex_;
  }
  
  
  //**************************************************************************
  //
  /**
   * Removes all data from this object.
   */
  public void clear()
  {
    // Stored values and flags remain in place, but with head equal to tail none of them is
    // reachable until overwritten.
    headIndex_ = tailIndex_ = 0;
  }
}
