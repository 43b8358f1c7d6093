/*
 * Draws a scrolling grid plot in which each incoming sample becomes a one-pixel column of colored
 * bin cells, with bin 0 at the bottom. addData stores each sample in a ring buffer. Once a buffer
 * strategy exists, it either moves to the next column or shifts the drawn area one pixel left with
 * copyArea, then draws the new column at the right. paint rebuilds the whole picture from the ring
 * buffer, and this one path serves screen refresh, lost buffer contents, PNG saving, printing and
 * color map changes. initialize must run after the canvas is displayable and before live drawing.
 */
package com.cydezo.util.plot;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * The GUI component for displaying a scrolling contour plot. This plot is
 * scrolled on the screen by copying pixels left, one pixel column per sample.
 * {@link #createFrame()} creates a frame that is a suitable parent for this
 * component.
 */
public class ContourPlotPanel extends Canvas implements Printable {

    private static final long serialVersionUID = -522547740171473493L;

    private static Logger log_ = Logger.getLogger(ContourPlotPanel.class.getName());

    /**
     * Number of bins per sample; every array passed to addData or mark must have exactly this
     * length.
     */
    private final int nBins_;

    /**
     * Ring buffer capacity, which is also the number of visible sample columns.
     */
    private final int nSamples_;

    private ContourColorMap colors_;

    /**
     * Pixel width of one sample column; the scroll in addData shifts by a literal one pixel, which
     * matches this value.
     */
    private final int width_ = 1;

    private final int height_;

    /**
     * Margin in pixels to the left and right of the plot and below it, holding the bin labels, the
     * sample labels and the color map.
     */
    private final int border_ = 50;

    /**
     * Ring buffer of stored samples, indexed [slot][bin]; once nSamples_ samples have arrived, the
     * oldest slot is overwritten.
     */
    private final int[][] data_;

    /**
     * Next ring slot to write, one past the newest stored sample and wrapping to 0.
     */
    private int dataPointer_ = 0;

    /**
     * Screen column of the newest sample, capped at nSamples_ - 1; initialize sets it to -1 so
     * that the first sample lands in column 0.
     */
    private int onscreenPosition_ = 0;

    /**
     * Count of samples since initialize; the first sample is numbered 1, and these numbers label
     * the time axis.
     */
    private int currentSample_ = 0;

    /**
     * Null until initialize; while it is null, addData only stores data and mark draws nothing.
     */
    private BufferStrategy strategy_ = null;

    /**
     * Maps a text point (x, y) to the screen point (border_ - y, x), so text drawn at y = -column
     * appears in screen column border_ + column, with text x running downward.
     */
    private final AffineTransform textTransform_;

    /**
     * Preferred size is one pixel per sample plus a border on each side, by all the bin rows plus
     * one border; for example, 200 samples and 32 bins of 4 pixels give 300 by 178.
     */
    public ContourPlotPanel(final int nBins, ContourColorMap colorMap, final int height, final int nSamples) {
        nBins_ = nBins;
        nSamples_ = nSamples;
        colors_ = colorMap;
        height_ = height;
        final Dimension drawSize = new Dimension(width_ * nSamples + border_ + border_, nBins_ * height_
                + border_);
        setPreferredSize(drawSize);
        data_ = new int[nSamples_][nBins_];
        dataPointer_ = 0;
        textTransform_ = new AffineTransform();
        textTransform_.translate(border_, 0);
        textTransform_.rotate(Math.PI / 2.0);
    }

    /**
     * Creates a frame holding this ContourPlotPanel.
     *
     * @return The frame.
     */
    public ContourPlotFrame createFrame() {
        return new ContourPlotFrame(this);
    }

    /**
     * Call when use starts (after the component is placed and before the data
     * are plotted)
     */
    public void initialize() {
        currentSample_ = 0;
        onscreenPosition_ = -1;
        // createBufferStrategy needs a displayable component, which is why this call must come
        // after the canvas is placed.
        createBufferStrategy(2);
        strategy_ = this.getBufferStrategy();
    }

    /**
     * Returns where the data in a bin is located in the y-direction
     *
     * @param bin
     *            The data bin
     * @return Offset of bin in y-direction
     */
    private int getBinOffset(final int bin) {
        // Bin 0 maps to the bottom row: with 10 bins of 4 pixels, bin 0 starts at y = 36 and bin 9
        // at y = 0.
        return (nBins_ - 1 - bin) * height_;
    }

    private void clearGraphics(final Graphics2D g) {

        // Clear background
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Draw bin labels
        g.setColor(Color.black);
        for (int i = 0; i < nBins_; i++) {
            if (i % 5 == 0) {
                // The tick sits at the vertical middle of the bin row, and the label baseline is
                // set half the text height below it so the number centers on the tick.
                final int yOffset = getBinOffset(i) + height_ / 2;
                g.drawLine(border_ - 2, yOffset, border_ - 5, yOffset);
                final GlyphVector glyphVector = g.getFont().createGlyphVector(
                        g.getFontRenderContext(), Integer.toString(i));
                final float stringX = (float) glyphVector.getLogicalBounds().getWidth();
                final float stringY = (float) glyphVector.getLogicalBounds().getHeight();
                g.drawGlyphVector(glyphVector, border_ - 10 - stringX, yOffset
                        + stringY / 2f);
            }
        }

        // The color map's display method gets a first coordinate 10 pixels past the last sample
        // column.
        colors_.display(g, border_ + nSamples_ + 10, 10, 10, 100);

    }

    /**
     * Renders through paint into an off-screen RGB image of the component's current size and
     * writes it as PNG; colors drawn by mark do not appear, since they are never stored.
     */
    public void save(final File file) throws IOException {
        final Rectangle bounds = this.getBounds();
        final BufferedImage image = new BufferedImage(bounds.width, bounds.height,
                BufferedImage.TYPE_INT_RGB);
        final Graphics g = image.getGraphics();
        paint(g);
        ImageIO.write(image, "png", file);
    }

    /**
     * Overlays colors on the newest column; null entries leave their bin unchanged, and the length
     * check runs even before initialize.
     */
    public void mark(final Color[] data) {
        if (data.length != nBins_) {
            throw new RuntimeException("Mismatched bin count");
        }
        if (strategy_ == null) {
            return;
        }
        final Graphics g = strategy_.getDrawGraphics();
        if (g == null) {
            log_.info("No graphics available");
            return;
        }
        final Rectangle bounds = getBounds();
        if (bounds == null) {
            return;
        }
        mark(data, (Graphics2D) g, onscreenPosition_);
        // If the back buffer was restored or lost, the full picture is rebuilt with paint, and the
        // overlay just drawn disappears.
        if (strategy_.contentsRestored()) {
            log_.fine("ContentsRestored");
            paint(g);
        } else if (strategy_.contentsLost()) {
            log_.fine("ContentsLost");
            paint(g);
        }
        g.dispose();
        strategy_.show();
    }

    /**
     * Storing comes before the strategy check, so the ring buffer fills even while nothing is
     * drawn.
     */
    public void addData(final int[] data) {
        if (data.length != nBins_) {
            throw new RuntimeException("Mismatched bin count");
        }

        // Save this data
        for (int i = 0; i < data.length; i++) {
            data_[dataPointer_][i] = data[i];
        }
        dataPointer_++;
        // With nSamples_ = 100, the 101st sample overwrites slot 0.
        if (dataPointer_ >= nSamples_) {
            dataPointer_ = 0;
        }
        if (strategy_ == null) {
            return;
        }

        final Graphics g = strategy_.getDrawGraphics();
        if (g == null) {
            log_.info("No graphics available");
            return;
        }
        final Rectangle bounds = getBounds();
        if (bounds == null) {
            return;
        }
        // Once the rightmost column is in use, the full-height strip starting at border_ + 1 is
        // copied one pixel left, which moves the data and the time labels together; the new sample
        // then reuses the last column.
        if (onscreenPosition_ >= nSamples_ - 1) {
            g.copyArea(width_ + border_, 0, nSamples_,
                    bounds.height, -1, 0);
            onscreenPosition_ = nSamples_ - 1;
        } else {
            onscreenPosition_++;
        }
        currentSample_++;
        addData(data, (Graphics2D) g, onscreenPosition_, currentSample_);
        if (strategy_.contentsRestored()) {
            log_.fine("ContentsRestored");
            paint(g);
        } else if (strategy_.contentsLost()) {
            log_.fine("ContentsLost");
            paint(g);
        }
        g.dispose();
        strategy_.show();
    }

    private void addData(final int[] data, final Graphics2D g, final int samplePosition,
                         final int sampleNumber) {
        if (samplePosition < 0 || samplePosition >= nSamples_) {
            log_.warning("samplePosition out of range");
            return;
        }
        for (int i = 0; i < data.length; i++) {
            final int thisData = data[i];
            g.setColor(colors_.getColor(thisData));
            g.fillRect(samplePosition + border_, getBinOffset(i), width_, height_);
        }

        final AffineTransform currentTransform = g.getTransform();
        g.setTransform(textTransform_);
        final int yOffset = -samplePosition;
        g.setColor(Color.black);
        // Every 25th sample gets a tick and a number, but only past column 20, because the rotated
        // glyphs extend to the left of their tick column.
        if (sampleNumber % 25 == 0 && samplePosition > 20) {
            g.drawLine(nBins_ * height_ + 1, yOffset, nBins_ * height_ + 5, yOffset);
            final GlyphVector glyphVector = g.getFont().createGlyphVector(
                    g.getFontRenderContext(), Integer.toString(sampleNumber));
            final float stringY = (float) glyphVector.getLogicalBounds().getHeight();
            g.drawGlyphVector(glyphVector, nBins_ * height_ + 10, yOffset + stringY);
        } else {
            // Columns without a label get their strip below the plot painted white, clearing
            // pixels that copyArea shifted in.
            g.setColor(Color.white);
            g.drawLine(nBins_ * height_, yOffset, nBins_ * height_ + border_ - 1,
                    yOffset);
        }
        // Restores the caller's transform so later fills use screen coordinates again.
        g.setTransform(currentTransform);

    }

    private void mark(final Color[] data, final Graphics2D g, final int samplePosition) {
        // Public mark passes onscreenPosition_, which stays -1 after initialize until the first
        // sample arrives, so this check turns that call into a no-op.
        if (samplePosition < 0 || samplePosition >= nSamples_) {
            log_.warning("samplePosition out of range");
            return;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                g.setColor(data[i]);
                final int h = height_ - 6;
                g.fillRect(samplePosition + border_, getBinOffset(i) + 3, width_,
                        h);
            }
        }
    }

    /**
     * Replays the visible samples oldest first, starting at slot dataPointer_ - 1 -
     * onscreenPosition_ with wrap-around: with nSamples_ = 100 after 150 samples, it starts at
     * slot 50, runs through slot 99, wraps to slots 0 to 49, and labels them 51 to 150.
     */
    @Override
    public void paint(final Graphics g) {

        log_.fine("paint");
        clearGraphics((Graphics2D) g);

        int lastSamplePointer = dataPointer_ - 1 - onscreenPosition_;
        if (lastSamplePointer < 0) {
            lastSamplePointer += nSamples_;
        }
        int lastSample = currentSample_ - onscreenPosition_;
        for (int i = 0; i <= onscreenPosition_; i++) {
            if (lastSamplePointer >= nSamples_) {
                lastSamplePointer = 0;
            }
            addData(data_[lastSamplePointer], (Graphics2D) g, i, lastSample);
            lastSample++;
            lastSamplePointer++;
        }
    }

    /**
     * Skips AWT's default background clear, because clearGraphics already fills the whole area
     * white.
     */
    @Override
    public void update(final Graphics g) {
        log_.fine("update");
        paint(g);
    }

    @Override
    public int print(final Graphics graphics, final PageFormat pageFormat,
                     final int pageIndex) throws PrinterException {
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        paint(graphics);
        // Reports only page 0 as existing.
        return PAGE_EXISTS;
    }

    /**
     * Changes the color map associated with this plot. The previous plot is
     * redrawn with the new colors.
     *
     * @param colorMap
     *            The new color map. Must have same depth as old color map.
     */
    public void setColorMap(final ContourColorMap colorMap) {
        // A map of a different depth is refused; otherwise repaint replays the stored samples with
        // the new colors, and any mark overlays are lost.
        if (colorMap.getDepth() != colors_.getDepth()) {
            log_.warning("Color map mismatch");
            return;
        }
        colors_ = colorMap;
        repaint();
    }

}
