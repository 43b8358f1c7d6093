/*
 * Draws a small X at the last click position in a hit or miss colour. The colours and whether
 * marking is on are read from the trial configuration parameters.
 */
package com.cydezo.tatsu.client.trial;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class ClickMark {
	
	/**
	 * Field initializers run before this body, so each default below stays only when its parameter
	 * is absent. markClick turns off for any value other than true, ignoring case.
	 */
	public ClickMark(ParseTrialConfigXML parser) {
		parser_ = parser;
		String temp = parser_.getParameter("clickMarkHitColor");
		if (temp != null)
			clickMarkHitColor_ = parser_.parseColor(temp);
		temp = parser_.getParameter("clickMarkMissColor");
		if (temp != null)
			clickMarkMissColor_ = parser_.parseColor(temp);
		temp = parser_.getParameter("markClick");
		if (temp != null)
			markClick_ = temp.equalsIgnoreCase("true");
	}
	
	private Color clickMarkHitColor_ = new Color(235, 255, 235);
	private Color clickMarkMissColor_ = Color.RED;
	/**
	 * Starts at -10 so that a mark drawn before any update lies entirely at negative coordinates,
	 * outside the visible area.
	 */
	private int lastClickX_ = -10;
	private int lastClickY_ = -10;
	private boolean markClick_ = true;
	private ParseTrialConfigXML parser_;
	private boolean isErrorClick_;
	
	public void paint(Graphics2D g2) 
	{ 
		if (markClick_) {
			if (isErrorClick_) {
				g2.setPaint(clickMarkMissColor_);
			}
			else {
				g2.setPaint(clickMarkHitColor_);
			}
			// Two diagonals, each 10 pixels across, form the X centred on the click.
			g2.draw(new Line2D.Double(lastClickX_-5, lastClickY_-5, lastClickX_+5, lastClickY_+5));
			g2.draw(new Line2D.Double(lastClickX_-5, lastClickY_+5, lastClickX_+5, lastClickY_-5));
		}
	}
	
	public void update(int x, int y, boolean isErrorClick) {
		lastClickX_ = x;
		lastClickY_ = y;
		isErrorClick_ = isErrorClick;
	}
}
