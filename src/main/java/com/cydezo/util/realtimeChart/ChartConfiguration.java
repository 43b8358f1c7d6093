package com.cydezo.util.realtimeChart;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.logging.Logger;

/**
 * Plot configuration for a multi-channel chart that displays as a line
 * in realtime.
 * A ChartConfiguration requires a ChartComponent as a parent and does nothing
 * on its own.
 **/

public class ChartConfiguration
{
  public static final int LEGEND_LINE_LENGTH = 10;
  public static final String CHART_VISIBILITY = "ChartConfiguration.Visible";
  
  private static final String TOO_SMALL_STR = "Component too small";
  
  /** The logger for display any misc. events */
  private final Logger          log_   = Logger.getLogger(ChartConfiguration.class.getName());
  
  private final ChartComponent  parent_;        ///< Receives visibility events and supplies the graphics configuration
  
  private final String          title_;         ///< The title of this chart
  private final String[]        axisLegend_;    ///< The legend for each Y axis
  private String                xAxisLabel_;    ///< The x axis label
  private String                yAxisLabel_;    ///< The y axis label
  private ChartData             chartData_;     ///< The data being charted
  
  /**
   * NEGATIVE_INFINITY marks "no data seen yet", so paint takes the offset from the first sample it
   * draws. clear() resets it to this value.
   */
  private double                offset_ = Double.NEGATIVE_INFINITY;   ///< Offset from zero of graph, in seconds
  /**
   * Index 0 holds the minimum and index 1 the maximum; yBoundsActual_ is derived from these and is
   * never set directly.
   */
  private double[]              yBoundsSpecified_ = {0, 0};
  private double[]              yBoundsActual_ = {0, 0};
  private int                   nSamples_ = 100;
  private double                duration_ = 1;               ///< The length of the chart in seconds
  private double                pixelWidth_ = 0;            ///< The number of seconds/pixel
  private double                pixelHeight_ = 0;           ///< The number Y units/pixel
  private boolean               forceChartUpdate_ = true;   ///< if true, the image is rebuilt on the next paint
  private double[]              yGrid_ = null;              ///< the Y units of the ygrid lines
  private String[]              yGridStr_ = null;           ///< The strings for the ygrid lines
  private Rectangle             inner_ = null;              ///< The active grid area
  private Rectangle             outer_ = null;              ///< The whole usable area
  private BufferedImage         image_ = null;///< The image shown by this chart
  private Graphics2D            graphics_ = null;           ///< The buffered image graphics object
  private ChartColor            colors_ = new ChartColor(); ///< The colors used in this chart
  
  private boolean               visible_ = true;
  
  //**************************************************************************
  //
  /**
   * Constructor
   * 
   * @param parent      The ChartComponent that owns this ChartConfiguration.
   * @param title       The text displayed at the top of the chart
   * @param axisLegend  The labels for the individual signals
   * @param xLabel      The label for the x axis
   * @param yLabel      The label for the y axis
   * @param yMin        The smallest allowed Y value
   * @param yMax        The largest allowed Y value
   * @param nSamples    The number of samples for the Chart to hold, at most
   * @param duration    The duration of the chart in seconds
   **/
  public ChartConfiguration(final ChartComponent parent,
                            final String title,
                            final String[] axisLegend,
                            final String xLabel,
                            final String yLabel,
                            final double yMin, final double yMax,
                            final int nSamples,
                            final double duration)
  {
    parent_ = parent;
    title_ = title;
    axisLegend_ = axisLegend;
    xAxisLabel_ = xLabel;
    yAxisLabel_ = yLabel;
    yBoundsSpecified_[0] = yMin;
    yBoundsSpecified_[1] = yMax;
    nSamples_ = nSamples;
    duration_ = duration;
    // The vector length equals the number of legend entries, so addPoint calls must supply exactly
    // that many values.
    chartData_ = new ChartData(nSamples_, axisLegend_.length);
  }

  
  //*************************************************************************
  //
  /**
   * Returns if this chart is visible.
   * 
   * @return true if this chart is visibile
   **/
  public boolean isVisible()
  {
    return visible_;
  }

    //*************************************************************************
  //
  /**
   * The Y axis label
   * @param label
   **/
  public void setyLabel(String label)
  {
    yAxisLabel_ = label;
  }

    //*************************************************************************
  //
  /**
   * The X axis label
   * @param label
   **/
  public void setxLabel(String label)
  {
    xAxisLabel_ = label;
  }

  //*************************************************************************
  //
  /**
   * Sets enables or disables this Chart.
   *
   * @param visible   The new visibility of this Chart.
   *
   * @return The previous visibility of this Chart.
   **/

  public boolean setVisible(final boolean visible)
  {
    final boolean oldValue = visible_;
    
    // The event is fired before visible_ changes, so the parent sees the old state while it
    // handles the event.
    if (visible_ != visible)
    {
      // Fire an event
      parent_.propertyChange(new PropertyChangeEvent(this,
                                                     CHART_VISIBILITY,
                                                     oldValue, visible));
      
      visible_ = visible;
      
    }
    return oldValue;
  }
  
  //*************************************************************************
  //
  /**
   * Sets the new range for the data sizes.  actual point the chart also
   * is influenced by the Y size.
   * @param ymin
   * @param ymax
   * @param tick  The size of the ticks (not yet implemented)
   */
  public void setRange(double ymin, double ymax, double tick)
  {
    yBoundsSpecified_[0] = ymin;
    yBoundsSpecified_[1] = ymax;
    forceChartUpdate_ = true;
  }
 
  //*************************************************************************
  //
  /**
   * Sets the duration (in seconds) of the chart.
   * 
   * @param duration   The new duration, in seconds.
   * 
   * @return <code>true</code> if the duration was changed,
   *         <code>false</code> if the old duration was equal to the new
   *         duration.
   **/

  public boolean setDuration(final double duration)
  {
    if (duration == duration_)
    {
      return false;
    }
    duration_ = duration;
    forceChartUpdate_ = true;
    return true;
  }
  
  //**************************************************************************
  //
  /**
   * This method must be called whenever the size of the component changes.
   * It can also be called without any size change to force a rercalculation
   * of size-related parameters.
   * 
   * @param outer     The total chart size.
   * @param inner     The inner plot area of the chart.
   * @return true   If this method appears to have resized the display.
   **/
  public boolean setSize(final Rectangle outer, final Rectangle inner)
  {
    if (outer_ != null && inner_ != null &&
        outer_.equals(outer) && inner_.equals(inner))
    {
      return false;   // nothing changed
    }
    outer_ = outer;
    inner_ = inner;
    log_.info(
        "setSize for " + title_ + " to\n   " + outer_ +
              "\n   " + inner_ );
    forceChartUpdate_ = true;
    return true;
  }
  
  //*************************************************************************
  //
  /**
   * Computes the grid lines (Y values) which will be drawn on this chart.
   * This method stores the grid values and the corresponding text labels in
   * yGrid_ and yGridStr_.
   * 
   * @param pixels
   * @param min
   * @param max
   */
  private void computeYGrid(final int pixels, double min, double max)
  {
    double spacing = computeTickSpacing(pixels, min, max);
    
    // The lowest grid line is rounded up to a multiple of spacing. With min -20 and
    // spacing 5 it gives -20; with min -7 and spacing 5 it gives -5, so no line is drawn below
    // that.
    int minC = (int) Math.ceil(min/spacing);
    double minV = minC * spacing;
  
    // At most 200 grid values fit in this buffer. A range with more than 200 multiples of spacing
    // would overflow it, and computeTickSpacing keeps the count near ten lines.
    double[] db = new double[200];
    int index = 0;
    // Accumulating spacing can drift in floating point, so the last value may land just above max
    // and be dropped.
    while (minV <= max)
    {
      db[index] = minV;
      minV += spacing;
      index += 1; 
    }
    double[] gridValues = new double[index];
    System.arraycopy(db, 0, gridValues, 0, index);
    
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<index; i++)
    {
      buf.append(gridValues[i]);
      buf.append(", ");
    }
    log_.info("computeYGrid: " + pixels + ", " + min + ", " + max + " : " + minV + " => " + buf);
  
    // Now I'll try to set up the formatting used for the text.  Hopefully this
    // will not be too crazy, since the numbers will be integers usually
    // First I check if zero decimal places
    DecimalFormat format;
    // The decimal places follow the spacing. A spacing of 0.3 gives "0.0" and a spacing of 0.05
    // gives "0.00", so the labels never show more digits than the grid step needs.
    if (spacing >= 1)
    {
      format = new DecimalFormat("0");
    }
    else
    {
      String formatString = "0.";
      double tickSpacingShift = spacing;
      while (tickSpacingShift < 1)
      {
        formatString += "0";
        tickSpacingShift *= 10.0;
      }
      format = new DecimalFormat(formatString);
    }
    // Format the labels for the grid lines
    String[] yGridStr = new String[index];
    for (int i=0; i<index; i++)
      yGridStr[i] = format.format(gridValues[i]);
    // Copy in the values
    yGrid_ = gridValues;
    yGridStr_ = yGridStr;
  }
  
  
  //*************************************************************************
  //
  /**
   * Computes the spacing between the Y grid lines for the given height and range.
   * 
   * @param pixels
   * @param min
   * @param max
   * @return The spacing in Y units
   */
  private double computeTickSpacing(final int pixels, double min, double max)
  {
    // One grid line per 30 pixels, capped at ten. A height under 30 gives a lineCount of 0, so sz
    // becomes infinite or NaN; the loops below are guarded against both.
    int maxLinesBySize = (pixels / 30);    // Check the maximum count imposed by this chart's size    
    int maxLinesByDesign = 10;  // Don't want too many grid lines    
    int lineCount = maxLinesBySize > maxLinesByDesign ? maxLinesByDesign : maxLinesBySize;
      
    // For example, a 300-pixel height with range -20..20 gives lineCount 10 and sz 4. That falls
    // through to a factor of 3, so spacing is 3.
    double sz = (max - min)/lineCount;    // This is how big each interval is for the given number of grids    
    double spacing = 1.0;
    // The two loops normalize sz into [1, 10] and scale spacing by the same powers of ten.
    while (sz > 10 && !Double.isInfinite(sz) && !Double.isNaN(sz))
    {
      sz /= 10;
      spacing *= 10;
    }
    while (sz < 1  && !Double.isInfinite(sz) && !Double.isNaN(sz))

    {
      sz *= 10;
      spacing /= 10;
    }
    // We now have a value between 10 and 1.  We will round this to 1, 3, or 5,
    // and whatever size it is we will increase it by the appropriate power of 10.
    // This makes each grid line 1/3 or 1/5 of a power of 10 apart.
    if (sz >= 5.0)
      spacing *= 5.0;
    else if (sz >= 3.0)
      spacing *= 3.0;
    // With small numbers and such, careful of infinite and nan
    if (Double.isInfinite(sz) && !Double.isNaN(sz))
      spacing = max - min; 
    return spacing;
  }
    
  
  //**************************************************************************
  //
  /**
   * This method is used internally by ChartConfiguration to update the drawing
   * sizes.
   **/
  private void updateSize()
  {
    // Compute the graph bounds.  This happens whenever the rectangle
    // changes, or when the plot range changes
    // The visible range is 1fewer than the number of data points,
    // and the plot range is less than an extra pixel bigger than the visible
    // range (perhaps not exactly, but that doesn't matter much)
    double pixelHeight = (yBoundsSpecified_[1] - yBoundsSpecified_[0]) / inner_.height;
    // Expand plot range to compensate.
    yBoundsActual_[0] = yBoundsSpecified_[0] + pixelHeight*.6;
    // Shrinking the bounds inward by 0.6 pixel keeps values exactly at the specified min or max
    // inside the image rather than on its edge row.
    yBoundsActual_[1] = yBoundsSpecified_[1] - pixelHeight*.6;   // 6/10 pixel seems to look about right
    
    // duration_ is spread over width+1 pixels. For example, 10 s across 499 pixels gives 0.02 s
    // per pixel.
    double pixelWidth = duration_ / (inner_.width + 1);        // +1 here is import b/c of exclusive/inclusive boundaries
    // The grid and image are rebuilt only when the scale changed or an update was forced by
    // setRange, setDuration, setSize or clear.
    if (!forceChartUpdate_ && pixelHeight == pixelHeight_ && pixelWidth == pixelWidth_)
      return;   // no changes here.
    
    // Things have changed, so we have to recompute the grid
    computeYGrid(inner_.height, yBoundsSpecified_[0], yBoundsSpecified_[1]);
    
    // Things have changed, so we need a new image
    if (image_ != null)
    {
      // graphics_ belongs to the discarded image, so it is released before the image is dropped.
      graphics_.dispose();
      image_ = null;
    }
    
    pixelHeight_ = pixelHeight;
    pixelWidth_ = pixelWidth;
    forceChartUpdate_ = false;
    // A zero-size area leaves image_ null. paint and the draw methods then do nothing, and
    // drawChart shows TOO_SMALL_STR.
    if (inner_.width <= 0 || inner_.height <= 0)
      return;     // Nothing to see here
    
    // We make a Graphics2D object for the buffered image that we draw.
    final GraphicsConfiguration gc = parent_.getGraphicsConfiguration();
    image_ = gc.createCompatibleImage(inner_.width, inner_.height);
    graphics_ = image_.createGraphics();
    
    // Since we have to start from scratch, we will get rid of all data
    chartData_.clearAllFlags(this);
    // We also clear the entire image (the entire image is translucent at this point).
    graphics_.setColor(colors_.getBackgroundColor());
    graphics_.fillRect(0, 0, image_.getWidth(), image_.getHeight());
    log_.info("fillRect(0, 0, " + image_.getWidth() + ", " + image_.getHeight() + ")");
    // We also draw all the grid lines
    drawGrid(0, inner_.width);
  }
  
  
  //**************************************************************************
  //
  /**
   * Draws only the gridlines related to the given range in the current image
   * buffer.  This does not actually do any drawing to the screen.
   * 
   * @param startX  The x pixel at which to start drawing
   * @param stopX   The x pixel at which to stop drawing
   **/
  private void drawGrid(final int startX, final int stopX)
  {
    int lastX = 0;
    int thisX = 0;
    // A column is grid-coloured where the whole-second value changes between it and the next
    // column. Otherwise it is painted with the background, which also erases the scrolled-in area.
    for (int i = startX; i <= stopX; i++)
    {
      lastX = (int) (offset_ + pixelWidth_ * i);        // a vertical line is drawn where the whole second changes
      thisX = (int) (offset_ + pixelWidth_ * (i+1));
      if (lastX != thisX)
      {
        graphics_.setColor(colors_.getGridColor());
        graphics_.drawLine(i, 0, i, image_.getHeight());
      }
      else
      {
        graphics_.setColor(colors_.getBackgroundColor());
        graphics_.drawLine(i, 0, i, image_.getHeight());
      }
    }
    
    // Draw the height lines
    for (int i=0; i < yGrid_.length; i++)
    {
      int y = getY(yGrid_[i]);         // get the pixel coordinates
      // Lines on the top or bottom pixel row are skipped, because they would merge with the border
      // rectangle.
      if (y>0 && y<inner_.height-1)
      {
        graphics_.setColor(colors_.getGridColor());
        // y needs to be flipped, since positive value goes down and vice versa
        graphics_.drawLine(startX, y, stopX, y);
      }
    }
  }

  
  //*************************************************************************
  //
  /**
   * This method adds any data that have yet to be drawn to the screen.
   * It is intended to be called repeatedly by other code, and is used
   * to draw data into the dedicated area within this chart's display.
   **/
  public void paint()
  {
    // updateSize must run first, since it may replace the image and reset all drawn flags.
    updateSize();
    
    if (image_ == null)
      return;
    
    // mark copies the head and tail so the walk below moves only the marked position, not the live
    // buffer.
    chartData_.mark(this);
    if (chartData_.isEmpty(this))
      return;   // no data yet

    // Keep track of the initial time of the first data point
    if (offset_ == Double.NEGATIVE_INFINITY)
      offset_ = chartData_.getInitialX();
    // Check if we need to scroll the graph at all before drawing the rest of the data
    double scale = image_.getWidth() / (duration_);
    // This is the elapsed time of the newest sample since the offset, in pixels.
    double width = (int) Math.ceil((chartData_.getX(this) - offset_) / pixelWidth_);
    
    // The first case happens when the chart has accumulated more time than will fit
    // on the chart.  Then, we must shift it and clear the area we want to draw in
    int pixelShift = 0;
    if (width > inner_.width)
    {
      // Scroll the picture leftward, leaving the empty space to the right.
      // We will fill in this empty space.
      pixelShift = (int)width - inner_.width;
      // The image is shifted left by pixelShift. The offset moves by the same amount of time, so
      // stored points still map to the correct columns.
      graphics_.copyArea(pixelShift, 0, image_.getWidth(), image_.getHeight(), -pixelShift, 0);
      graphics_.setColor(colors_.getBackgroundColor());
      // The vacated area is cleared by the grid drawing below.
      // Update the offset
      offset_ += pixelShift*pixelWidth_;
    }
    else
    {
      // The second case is when everything fits to the screen (for now).  In
      // this case, we will not bother to clear the image.
      pixelShift = inner_.width - (int)width;
    }
    
    // Draw the grid pixels on between the pixel shift and the end (size -1)
    drawGrid(image_.getWidth()- pixelShift, image_.getWidth()-1);
    
    // This sets the drawing with to 1 pixel
    graphics_.setStroke(new BasicStroke(1.0f));
    
    // Lines are drawn from the newest sample backwards. The walk stops at the first sample already
    // drawn, so each segment is drawn once per image.
    int thisX = (int)((chartData_.getX(this) - offset_)*scale);
    double[] thisY = chartData_.getY(this);
    
    while (!chartData_.getFlag(this) && !chartData_.isEmpty(this))
    {
      chartData_.setFlag(this);
      
      chartData_.decrement(this);
      if (chartData_.isEmpty(this))    // there was only one, ever
        break;
      int nextX = (int)((chartData_.getX(this) - offset_)*scale);
      double nextY[] = chartData_.getY(this);
      
      // Samples older than the left edge are not drawn and keep their flags unset.
      if (nextX < 0)
        break;     // we have gone off the left edge
      for (int i = 0; i < nextY.length; i++)
      {
        // calculate the actual pixel positions for the points (because this is faster to do)
        int nextYInt = getY(nextY[i]);
        int thisYInt = getY(thisY[i]);
        graphics_.setColor(colors_.getTraceColors()[i]);
        // draw the line.  Note that Y must be flipped because positive in the
        // graphical coordinate system is down and vice versa
        graphics_.drawLine(thisX, thisYInt, nextX, nextYInt);
      }
      thisX = nextX;
      thisY = nextY;
    }
  }
  
  //**************************************************************************
  //
  /**
   * This draws the border of the chart, including the axes and text.
   * However, it does not draw the chart itself.
   * 
   * @param g   The graphics context with which to draw
   **/
  public void drawAxesBorder(final Graphics2D g)
  {   
    if (image_ == null)
      return;

    g.setColor(colors_.getBackgroundColor());
    g.fillRect(outer_.x, outer_.y, outer_.width, outer_.height);
    
    // Draw the rectangle drawn outside the actual plot area
    g.setColor(colors_.getGridColor());
    // The border is drawn one pixel outside inner_ on every side, so it never overlaps the blitted
    // image.
    g.drawRect(inner_.x-1, inner_.y-1, inner_.width +1, inner_.height +1);
    
    // Draw the title centered at the top
    Rectangle2D titleBound = g.getFontMetrics().getStringBounds(title_, g);
    int titleX = inner_.x + inner_.width/2 - (int) (titleBound.getWidth()*0.5);
    g.drawString(title_, titleX, inner_.y-2);
    
    // Draw the y label vertically half way along the y axis
    AffineTransform trOrig = g.getTransform();
    AffineTransform trNew = (AffineTransform)trOrig.clone();
    Rectangle2D yTextBound = g.getFontMetrics().getStringBounds(yAxisLabel_, g);
    double yAxisLabelX = outer_.x + yTextBound.getHeight();
    // With the text rotated -90 degrees, its width runs upward. Starting half a width below the
    // centre therefore centres the label vertically.
    double yAxisLabelY = inner_.y + (int)(inner_.height * 0.5 + yTextBound.getWidth()*0.5);
    trNew.translate(yAxisLabelX, yAxisLabelY);
    trNew.rotate(-Math.PI/2);
    g.setTransform(trNew);
    g.drawString(yAxisLabel_, 0, 0);
    g.setTransform(trOrig);  // reset the transform object so future drawings don't get screwed up
    // Draw the x label horizontal along the bottom
    
    Rectangle2D xTextBound = g.getFontMetrics().getStringBounds(xAxisLabel_, g);
    int textHeight = (int) Math.ceil(xTextBound.getHeight());
    g.drawString(xAxisLabel_, inner_.x + inner_.width/2 - (int) (xTextBound.getWidth()*0.5), outer_.y + outer_.height-1);

    
    // Draw text for the horizontal gridlines
    for (int i=0; i < yGrid_.length; i++)
    {
      g.setColor(colors_.getGridColor());
      int y = inner_.y + getY(yGrid_[i]);         // get the pixel coordinates
      // the text height
      Rectangle2D tickBnd = g.getFontMetrics().getStringBounds(yGridStr_[i], g);
      g.drawString(yGridStr_[i], inner_.x - (int)Math.ceil(tickBnd.getWidth()) - 2, y+(int)(textHeight * 0.33));
    }
    
    for (int i=0; i<axisLegend_.length; i++)
    {
      // The legend entries stack one text height apart, to the right of the plot area.
      int yOffset = inner_.y + i*textHeight;
      g.setColor(colors_.getTraceColors()[i]);
      
      int xStart = inner_.x + inner_.width + 3;
      int yStart = yOffset + (int) (textHeight*0.66);
      g.drawLine(xStart, yStart, xStart+LEGEND_LINE_LENGTH, yStart);
      g.drawString(axisLegend_[i], xStart + LEGEND_LINE_LENGTH + 4, yOffset + textHeight);
      
    }
  }
  
  
  //**************************************************************************
  //
  /**
   * Draw the chart after all of the appropriate data points are added.
   * This method simply blits the chart from the buffered image to the
   * indicated location.
   * 
   * @param g   The graphics context with which to draw
   **/
  public void drawChart(final Graphics2D g)
  {
    if (image_ == null)
    {
      final Rectangle2D bnd = g.getFontMetrics().getStringBounds(TOO_SMALL_STR, g);
      g.drawString(TOO_SMALL_STR, 1, (int)bnd.getHeight());
      return;
    }
    // Now we draw the image to the screen 
    g.drawImage(image_, inner_.x, inner_.y, null);
  }
  
  
  //*************************************************************************
  //
  /**
   * Recalculates the y, given that it is required to have a value between
   * the chart's max and min y, and then adjusts for the fact that positive
   * decreases y and down increases it.  Also round the return value to the closest
   * integer.
   * 
   * @param y
   * @return
   */
  private int getY(double y)
  {
    // Values outside the range are pulled 0.1 pixel inside it, so traces clamp to the edge rows
    // instead of leaving the image.
    if (y >= yBoundsActual_[1])
      y = yBoundsActual_[1] - pixelHeight_ * 0.1;
    else if (y <= yBoundsActual_[0])
      y = yBoundsActual_[0] + pixelHeight_ * 0.1;
    // Y is flipped: yBoundsActual_[1] maps to row 0, and larger values map to smaller rows.
    return (int)Math.round((yBoundsActual_[1] - y) / pixelHeight_);
  }
  
  
  //*************************************************************************
  //
  /**
   * Returns a reference to this chart's contained data.
   * 
   * @return   A reference to a ChartData object.
   **/
  public ChartData getData()
  {
    return chartData_;
  }
  
  
  //*************************************************************************
  //
  /**
   * Clears the Chart, so that no data is displayed.
   **/

  public void clear()
  {
    chartData_.clear();
    chartData_.clearAllFlags(this);
    offset_ = Double.NEGATIVE_INFINITY;
    forceChartUpdate_ = true;   // This forces the plot to be completely redrawn
  }
}
