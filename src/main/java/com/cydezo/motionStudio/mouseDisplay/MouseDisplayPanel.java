package com.cydezo.motionStudio.mouseDisplay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * Mouse Display Panel. This will render the path followed by the
 * mouse. The path is held in a cyclic buffer, so that the tail
 * is always the entry that is the next to be overwritten.
 */
public class MouseDisplayPanel extends JPanel implements MouseMotionListener {

	private static final long serialVersionUID = -8390282770108449886L;
	
	/**
	 * Trace length, also the number of fade steps per colour.
	 */
	private static final int NSAMPLES = 300;
	private final MouseDisplayData data_;

	private final Color traceColor_ = new Color(200, 0, 0);
	private final Color backgroundColor_ = new Color(255, 255, 255);
	private final Color pointColor_ = new Color(80, 80, 255);
	private final Color gridColor_ = new Color(160, 160, 255);
	
	private final Color[] traceColorSet_, pointColorSet_;

	/**
	 * Scratch arrays hold the points collected newest-first during a paint.
	 */
	private final int xTemp_[] = new int[NSAMPLES];
	private final int yTemp_[] = new int[NSAMPLES];

	public MouseDisplayPanel() {
		data_ = new MouseDisplayData(NSAMPLES, 1);
		setBackground(backgroundColor_);
		addMouseMotionListener(this);
		traceColorSet_ = colorFade(traceColor_, backgroundColor_, NSAMPLES);
		pointColorSet_ = colorFade(pointColor_, backgroundColor_, NSAMPLES);
	}

	/**
	 * Create a color set of the given length that fades the color into the background.
	 * Because it is draw tail to head, the color from the mark to head will appear
	 * more like the background.
	 * 
	 * @param start
	 * 			The starting color
	 * @param stop
	 *			The stop color.
	 * @param count
	 *			The number of colors, also used to calculate the color increment size.
	 * 
	 * @return
	 *			The array of colors. This is ordered, so that for an entry i,
	 *			return[i] = return [i - 1] + increment.
	 */
	private Color[] colorFade(Color start, Color stop, int count) {
		Color[] colors = new Color[count];
		
		for (int i = 0; i < count; i ++) {
			// Linear blend from start at i = 0 to stop at i = count - 1. Count must exceed 1, or
			// this divides by zero.
			int dif = count - 1 - i;
			colors[i] = new Color(	
					(stop.getRed() * i + start.getRed() * dif)/(count - 1),
					(stop.getGreen() * i + start.getGreen() * dif)/(count - 1),
					(stop.getBlue() * i + start.getBlue() * dif)/(count - 1)
			);
		}
		return colors;
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		data_.addPoint(e.getPoint().x, e.getPoint().y);
		render();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		data_.addPoint(e.getPoint().x, e.getPoint().y);
		render();
	}

	/**
	 * Clear out the old points.
	 */
	public void clear() {
		data_.clear();
		data_.clearAllFlags();
		render();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		renderImage((Graphics2D) g);
	}

	private void render() {
		repaint();
	}
	
	private void renderImage(Graphics2D g2d) {
        g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, 
                new float[]{5, 5}, 0));
        g2d.setColor(gridColor_);
		Dimension d = getSize();
		// Grid spacing is a tenth of the smaller dimension.
		int widthMark = (int) Math.round(d.width / 10d);
		int heightMark = (int) Math.round(d.height / 10d);
		// At least one pixel, so the grid loops always advance.
		int markSize = Math.max(1, Math.min(widthMark, heightMark));
		for (int i = markSize; i < d.width; i += markSize) {
			g2d.drawLine(i, 0, i, d.height);
		}
		for (int i = markSize; i < d.height; i += markSize) {
			g2d.drawLine(0, i, d.width, i);
		}
		g2d.setStroke(new BasicStroke(1));

		// Snapshots head and tail, then walks backward from head until it reaches a drawn entry or
		// the tail.
		data_.mark();
		int numPresent = data_.size() - data_.numEmpty(); 
		int iCount = 0, i = 0;
		while (! data_.getFlag() && ! data_.isEmpty()) {
			xTemp_[i] = data_.getX();
			yTemp_[i] = data_.getY();
			data_.decrement();
			if (data_.isEmpty()) {
				break;
			}
			i++;
		}
		// The loop draws from the oldest entry toward the newest, using colour index iCount for
		// each segment.
		iCount = numPresent - 1;
		for (i = numPresent - 1; i > 0; i--) {
			g2d.setColor(traceColorSet_[iCount]);
			g2d.drawLine(xTemp_[i - 1], yTemp_[i - 1], 
					xTemp_[i], yTemp_[i]);
			g2d.setColor(pointColorSet_[iCount]);
			g2d.drawRect(xTemp_[i] - 1, yTemp_[i] - 1, 2, 2);
			iCount--;
		}
	}
}
