package com.cydezo.tatsu.client.trial;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RectangularShape;

public interface TargetInterface
{

	/**
	 * 
	 * Checks if a point lies within the target (or object) boundaries
	 * @param x x-axis coordinate in pixels.
	 * @param y y-axis coordinate in pixels.
	 * @return true if the coordinate lies within the shape boundaries, false otherwise.
	 */
	abstract boolean contains(int x, int y);
	
	/**
	 * Paints the shape object
	 * @param g2 graphics component used to paint the shape.
	 */
	abstract void paint(Graphics2D g2);
	
	/**
	 * Level 0 marks the current target; higher levels mark targets further ahead, as assigned in
	 * TargetGetter.paint.
	 */
	abstract void setActiveLevel(int i);
	
	abstract void setColors(Color normalColor, Color activeColor,
			Color inactiveColor);

	abstract String toShapeInfo();

	abstract void setCenter(int x, int y);
	
	abstract boolean isDummy();
	
	abstract void setDummy(boolean dummy);
	
	abstract RectangularShape getShape();

}
