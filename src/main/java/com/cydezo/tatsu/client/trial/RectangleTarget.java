/*
 * Draws and hit-tests a rectangular target whose center and size are kept in unscaled units and
 * turned into pixels by the TargetScaler each time the shape is needed, so the rectangle follows
 * whatever size the scaler currently reports. contains records whether the last tested point was
 * inside, and paint reads that flag to pick the hover color, so the hover color only reflects the
 * most recent contains call. The dummy flag changes only the text from toShapeInfo.
 */
package com.cydezo.tatsu.client.trial;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

public class RectangleTarget implements TargetInterface {

	private BasicStroke stroke_ = new BasicStroke(2.0f);

	// Color definition for the rectangular target
	private Color normalColor_ = Color.BLUE;
	private Color activeColor_ = new Color(0, 0, 150); // blue-ish
	private Color inactiveColor_ = new Color(197, 248, 208);

	// when at level 0 filled with the normal or active color.
	// when above 0 outlined with the inactive color.
	private int activeLevel_;

	private boolean isDummy_ = false;

	private TargetScaler targetScaler_;
	private Rectangle2D rectangle_;
	/**
	 * Updated only by contains and read by paint.
	 */
	private boolean isEntered_ = false;

	// Rectangular target specific variables
	private double x_;
	private double y_;
	private double wx_;
	private double wy_;
	
	public RectangleTarget(double x, double y, double wx, double wy, TargetScaler targetScaler) {
		x_ = x;
		y_ = y;
		wx_ = wx;
		wy_ = wy;
		targetScaler_ = targetScaler;

	}

	public boolean contains(int x, int y) {
		boolean b;
		if (getShape() == null)
			b = false;
		else
			b = getShape().contains(x, y);
		isEntered_ = b;
		return b;
	}

	public void paint(Graphics2D g2) {

		g2.setStroke(stroke_);

		if (getShape() == null)
			return;

		// Level 0 draws a filled target and levels above 0 draw an outline. setActiveLevel rejects
		// negative levels.
		if (activeLevel_ == 0) {
			//active color when hovered
			if (isEntered_)
				g2.setPaint(activeColor_);
			else
				g2.setPaint(normalColor_);
			g2.fill(getShape());
		} else if (activeLevel_ > 0)
		{
			
			g2.setPaint(inactiveColor_);
			g2.draw(getShape());
		}else
		{
			throw new RuntimeException("Invalid active level");
		}
	}

	public void setActiveLevel(int level) {
		if (level < 0)
			throw new RuntimeException("Invalid active level");
		activeLevel_ = level;
	}

	public void setColors(Color normal, Color active, Color inactive) {
		normalColor_ = normal;
		activeColor_ = active;
		inactiveColor_ = inactive;

	}

	public String toShapeInfo() {
		if (isDummy_)
			return new String(getShape().getCenterX() + ", " + getShape().getCenterY()
					+ ", Rectangle:" + (getShape().getWidth() / 2.0) + ", Dummy");
		else
			return new String(getShape().getCenterX() + ", " + getShape().getCenterY()
					+ ", Rectangle:" + (getShape().getWidth() / 2.0));

	}

	public void setCenter(int x, int y) {
		// The incoming pixel position is converted back to unscaled units so later getShape calls
		// rescale it consistently with the size fields.
		x_ = targetScaler_.unscaleX(x);
		y_ = targetScaler_.unscaleY(y);
		getShape(); // should be called to make the rectangle

	}

	public boolean isDummy() {
		return isDummy_;
	}

	public void setDummy(boolean b) {
		isDummy_ = b;
	}

	@Override
	public RectangularShape getShape() {

		int intX = targetScaler_.scaleX(x_);
		int intY = targetScaler_.scaleY(y_);
		int intWx = targetScaler_.scaleDim(wx_);
		int intWy = targetScaler_.scaleDim(wy_);
		// Integer halving puts an odd-sized rectangle half a pixel off center: with intX 100 and
		// intWx 5 the left edge is 98 and the right edge is 103.
		rectangle_ = new Rectangle2D.Double(intX - intWx / 2, intY - intWy / 2, intWx, intWy);
		return rectangle_;

	}

}
