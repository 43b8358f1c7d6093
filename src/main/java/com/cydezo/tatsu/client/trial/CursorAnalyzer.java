/*
 * Follows the cursor toward the current target. storeCoord logs each position and tracks whether
 * it is inside the target; mouseClickEvent turns a press into a hit or miss record and a score
 * update; resetForNext starts a new target. resetForNext must be called before storeCoord, which
 * needs a target, and storeCoord must be called at least once before a press, which reads the last
 * stored point.
 */
package com.cydezo.tatsu.client.trial;

import java.awt.Point;
import java.util.ArrayList;
import java.util.logging.Logger;

public class CursorAnalyzer {
	private ArrayList<Point> cursorPathCoord_ = new ArrayList<Point>();
	private TargetInterface latestTarget_;
	private PerformanceAnalyzer performanceAnalyzer_;
	private UsabilityTestLog log_;
	private long startTime_;
	private boolean isContained_ = false;
	private int reEntryCount_ = 0;
	
	private Logger logger_ = Logger.getLogger(getClass().getName());
	
	public CursorAnalyzer(PerformanceAnalyzer pa, UsabilityTestLog log) {
		performanceAnalyzer_ = pa;
		log_ = log;
	}
	
	public boolean storeCoord(int x, int y) {
		log_.addMousePosition(x, y);
	
		cursorPathCoord_.add(new Point(x,y));
		boolean c = latestTarget_.contains(x, y);
		// The count rises each time the cursor moves from inside the target to outside it.
		if (isContained_ && ! c)
			reEntryCount_++;
		isContained_ = c;
		return isContained_;
	}
	
	public boolean mouseClickEvent(String pressedOrReleased) {
		if (pressedOrReleased.equals("pressed")) {
			log_.addMouseEvent("ButtonPressed");
			// Get the last coordinates in the mouse moving array
			Point lastClick = cursorPathCoord_.get(cursorPathCoord_.size()-1);
			// Hit or miss comes from the containment of the last stored position, not from a fresh
			// test at press time.
			if (isContained_) {
			
				// Hit entries end in 0 and misses in 1. Movement time is the milliseconds since
				// resetForNext.
				log_.addTargetEvent((int)lastClick.getX(), (int)lastClick.getY(), latestTarget_.toShapeInfo() + ", 0");
				double movementTime = System.currentTimeMillis() - startTime_;
				logger_.fine(lastClick.getX() + " " + lastClick.getY());
				logger_.fine(Double.toString(movementTime));
				
				performanceAnalyzer_.updateScore(latestTarget_, movementTime, cursorPathCoord_, reEntryCount_);
				return true;
			}
			else {
				log_.addTargetEvent((int)lastClick.getX(), (int)lastClick.getY(), latestTarget_.toShapeInfo() + ", 1");
				// A miss passes 0.0 as its movement time.
				performanceAnalyzer_.updateScore(latestTarget_, 0.0, cursorPathCoord_, reEntryCount_);
				return false;
			}
		}
		else {
			log_.addMouseEvent("ButtonReleased");
			return false;
		}
	}
	
	/**
	 * The re-entry count and containment flag are reset here, so they do not carry over between
	 * targets.
	 */
	public void resetForNext(TargetInterface target) { 
		cursorPathCoord_.clear();
		reEntryCount_ = 0;
		isContained_ = false;
		startTime_ = System.currentTimeMillis();
		latestTarget_ = target;
		
	}

}
