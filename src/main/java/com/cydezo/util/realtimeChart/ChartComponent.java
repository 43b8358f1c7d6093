/*
 * Stacks the visible charts vertically in one Swing component, each in an equal horizontal band.
 * The layout is recomputed lazily in paintComponent, only when the size has changed or doUpdate_
 * was set by addChart, clear or any property change. Each visible chart then receives an outer
 * cell rectangle and an inner plot rectangle. On every paint, each visible chart in insertion
 * order calls drawAxesBorder, paint and drawChart.
 */
package com.cydezo.util.realtimeChart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashSet;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class ChartComponent extends JComponent implements PropertyChangeListener {

    private static final long serialVersionUID = 7076647976730295018L;

    /**
     * Insertion order sets the top-to-bottom order of charts; adding the same configuration twice
     * keeps one entry, though addChart still returns true.
     */
    private LinkedHashSet<ChartConfiguration> charts_ = new LinkedHashSet<ChartConfiguration>();
    private int width_ = 0;
    private int height_ = 0;
    /**
     * Forces the next paint to redo the layout even if the size is unchanged.
     */
    private boolean doUpdate_ = true;
    private Logger log_ = Logger.getLogger(ChartComponent.class.getName());

    public boolean addChart(final ChartConfiguration chartConfig) {
        charts_.add(chartConfig);
        doUpdate_ = true;
        return true;
    }

    private boolean updateScaling(final Graphics2D g) {
        // Returns false when the layout is current; the flag is cleared before the charts are
        // counted, so with no visible chart nothing is retried until the size changes or the flag
        // is set again.
        if (!doUpdate_ && getWidth() == width_ && getHeight() == height_) {
            return false;
        }
        width_ = getWidth();
        height_ = getHeight();
        doUpdate_ = false;

        // Determine the extra space needed outside the axes. Compute the
        // axis-to-border size based on the text used to label the extreme
        // values.
        final Rectangle2D textBound = g.getFontMetrics().getStringBounds("-1000.0", g);
        final int textHeight = (int) textBound.getHeight();

        // Figure out number of visible charts
        int chartCount = 0;
        for (final ChartConfiguration chart : charts_) {
            if (chart.isVisible()) {
                chartCount++;
            }
        }
        log_.info("Chart count = " + chartCount);
        if (chartCount == 0) {
            return true;
        }

        // Calculate spaces needed for grid content
        final int iHeight = height_ / chartCount;
        final int iWidth = width_;
        // If the sample text measures 45 wide and 15 tall, the left margin is 60 and the right
        // margin 57, so an 800-pixel width leaves 683 for the plot.
        final int left = textHeight + (int) textBound.getWidth();
        final int right = 3 * 4 + (int) textBound.getWidth();

        // Set size of each visible chart
        int yOffset = 0;
        for (final ChartConfiguration chart : charts_) {
            if (!chart.isVisible()) {
                continue;
            }
            // Set rectangle around entire chart grid cell
            final Rectangle outer = new Rectangle(0, yOffset, iWidth, iHeight);
            // Set rectangle around graph-part of chart
            final Rectangle inner = new Rectangle(left, yOffset + textHeight, iWidth -
                                                                                      left - right, iHeight - textHeight - textHeight);
            // Apply
            chart.setSize(outer, inner);
            yOffset += iHeight;
        }
        return true;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2d = (Graphics2D) g;
        updateScaling(g2d);
        for (final ChartConfiguration chart : charts_) {
            if (!chart.isVisible()) {
                continue;
            }
            chart.drawAxesBorder(g2d);
            chart.paint();
            chart.drawChart(g2d);
        }
        WaitForVerticalBlank.vbLock();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Any property change only marks the layout stale, and the recompute waits for the next
        // paint.
        doUpdate_ = true;
    }

    public void clear() {
        for (final ChartConfiguration chart : charts_) {
            chart.clear();
        }
        doUpdate_ = true;
    }

}
