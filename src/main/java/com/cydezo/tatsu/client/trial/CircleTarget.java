/*
 * Draws and hit-tests a circular target whose centre and radius are kept in unscaled units and
 * turned into pixels by the TargetScaler on every getShape call. contains stores whether the point
 * was inside, and paint reads that flag to choose the hover colour, so the hover look follows the
 * most recent contains call. The active level picks the look: level 0 is filled, levels above 0
 * are outlined, and negative levels are refused.
 */
package com.cydezo.tatsu.client.trial;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;

public class CircleTarget implements TargetInterface {

	private BasicStroke stroke_ = new BasicStroke(2.0f);
	private Color normalColor_ = Color.BLUE;
	private Color activeColor_ = new Color(0,0,150);
	private Color inactiveColor_ = new Color(0xc5, 0xf8, 0xd0);
			
	private double x_;
	private double y_;
	private double r_;
	private int activeLevel_;
	private boolean isDummy_ = false;

	private TargetScaler targetScaler_;
	
	private Ellipse2D ellipse_;
	private boolean isEntered_ = false;
	
	/**
	 * Centre and radius are kept in unscaled units, and nothing is scaled until getShape runs.
	 */
	public CircleTarget(double x, double y, double r, TargetScaler targetScaler) {
		x_ = x;
		y_ = y;
		r_ = r;
		targetScaler_ = targetScaler;
	}
	
	/* (non-Javadoc)
	 * @see com.cydezo.tatsu.client.trial.TargetInterface#contains(int, int)
	 */
	@Override
	public boolean contains(int x, int y)
	{
		// Besides returning the result, this keeps it in isEntered_ so that paint can pick the
		// hover colour.
		isEntered_ = getShape() == null ? false : getShape().contains(x, y);
		return isEntered_;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cydezo.tatsu.client.trial.TargetInterface#paint(java.awt.Graphics2D)
	 */
	@Override
	public void paint(Graphics2D g2)
	{
		g2.setStroke(stroke_);
		
		
		if ( getShape() == null )
			return;
		
		// activeLevel_ starts at 0, so a target that was never given a level is drawn filled.
		if (activeLevel_ == 0) {
			// The target is active now
			if ( isEntered_ ) {
				// The cursor is hovering over it
				g2.setPaint(activeColor_);
			} else {
				// Just a normal target
				g2.setPaint(normalColor_);
			}
			g2.fill(getShape());
		} else if (activeLevel_ > 0) {
			// The target is an active but not next one
			g2.setPaint(inactiveColor_);
			g2.draw(getShape());
		}
		else
			 throw new RuntimeException("Invalid active level");
			
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cydezo.tatsu.client.trial.TargetInterface#setActiveLevel(int)
	 */
	@Override
	public void setActiveLevel(int level) {
		// Negative levels are refused here and again in paint.
		if (level < 0)
			throw new RuntimeException("Invalid active level");
		activeLevel_ = level;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cydezo.tatsu.client.trial.TargetInterface#setColors(java.awt.Color, java.awt.Color, java.awt.Color)
	 */
	@Override
	public void setColors(Color normal, Color active, Color inactive) {
		normalColor_ = normal;
		activeColor_ = active;
		inactiveColor_ = inactive;
	}

	/*
	 * @see com.cydezo.tatsu.client.trial.TargetInterface#toShapeInfo()
	 */
	@Override
	public String toShapeInfo() {
		// Reports the centre and half the bounding width (the radius) in scaled pixels, e.g.
		// "100.0, 80.0, Circle:20.0", with ", Dummy" added for dummy targets.
		if (isDummy_)
			return new String(getShape().getCenterX() + ", " + getShape().getCenterY() + ", " +
					"Circle:" + getShape().getWidth()/2 + ", Dummy");
		else 
			return new String(getShape().getCenterX() + ", " + getShape().getCenterY() + ", " +
			"Circle:" + getShape().getWidth()/2);
			
	}

	/*
	 * @see com.cydezo.tatsu.client.trial.TargetInterface#setCenter(int, int)
	 */
	@Override
	public void setCenter(int x, int y) {
		// A pixel position is turned back into unscaled units so the circle keeps its place if the
		// scaler changes later. getShape then rebuilds ellipse_ from the new centre.
		x_ = targetScaler_.unscaleX(x);
		y_ = targetScaler_.unscaleY(y);
		getShape();
	}

	/*
	 * @see com.cydezo.tatsu.client.trial.TargetInterface#isDummy()
	 */
	@Override
	public boolean isDummy() {
		return isDummy_;
	}

	/*
	 * @see com.cydezo.tatsu.client.trial.TargetInterface#setDummy()
	 */
	@Override
	public void setDummy(boolean b) {
		isDummy_ = b;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.tatsu.client.trial.TargetInterface#getShape()
	 */
	@Override
	public RectangularShape getShape() {
		// The shape is rebuilt on each call, so it follows the scaler's current state, and each
		// value is rounded to an int before use. A scaled centre (100, 80) with radius 20 gives
		// the box (80, 60, 40, 40).
		int intX = targetScaler_.scaleX(x_);
		int intY = targetScaler_.scaleY(y_);
		int intR = targetScaler_.scaleDim(r_);
		
		ellipse_ = new Ellipse2D.Double(intX-intR, intY-intR, 2*intR, 2*intR);
		return ellipse_;

	}
}
