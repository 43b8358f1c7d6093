package com.cydezo.tatsu.client.trial;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

public class PerformanceAnalyzer {
	private int score_; // running total
	
	private ArrayList<Double> indexDifficultyStore_; //stores the index of difficulty (ID) - updates every target
	private ArrayList<Double> movementTimeStore_;  // stores the corresponding movement times (MT) - updates every target
	
	private StatusPanel statusPanel_; //used to update score
	
	private final Logger logger_;
	
	public PerformanceAnalyzer(StatusPanel stP) {

		score_ = 0;
		indexDifficultyStore_ = new ArrayList<Double>();
		movementTimeStore_ = new ArrayList<Double>();
		statusPanel_ = stP;
		logger_ = Logger.getLogger(this.getClass().getName());
	}
	
	/*
	 * Calculates the score accumulated by a user after entering a target t
	 */
	public void updateScore(TargetInterface t, double movementTime, ArrayList<Point> cursorPathCoord, int targetReEntry) {
		
		int xA, yA; //coordinates for target A
		int xB, yB;  //coordinates for target B
		int targetWidth;
		int iTRE; //if there is target re-entry = 1 else 0
		
		if(t == null) //no target entered, nothing to score
			return;
		
		// The order of these branches matters: a zero movement time returns before calcTP, which
		// divides by it. The score_ == 0 check also comes before the dummy check, so a dummy
		// target can earn the opening 5 points.
		if( movementTime == 0){ // no movement time recorded
			score_ += 0; //awards 0 points to score
			
		}else if(score_ == 0){ // first scored target awards 5 points to score
			score_ += 5;
			
		}else if (t.isDummy()){
			score_ += 0; // no points on entering dummy targets
			
		}else{ // user enters a non-dummy target
			// This needs at least one path point; an empty cursorPathCoord throws
			// IndexOutOfBoundsException here. The first point is taken as the start A of the
			// movement.
			xA = (int)cursorPathCoord.get(0).getX();//this is where the user enters the A start point
			yA = (int)cursorPathCoord.get(0).getY();
			xB = (int)t.getShape().getCenterX();
			yB = (int)t.getShape().getCenterY();
			targetWidth = (int) t.getShape().getWidth(); //use this to get the width of the target
			
			indexDifficultyStore_.add(calcID(xA,yA,xB,yB,targetWidth));
			movementTimeStore_.add(movementTime);
			
			// A re-entry of any count costs the full 2-point bonus once, not 2 points per
			// re-entry.
			iTRE=(targetReEntry>0)?1:0;

			//calculate new running total score
			double tp = calcTP(xA, yA, xB, yB, targetWidth, movementTime);
			double mv = calcMV(xB, yB, cursorPathCoord);
			// Per target this adds 5..15 for throughput, 0..3 for variability and 0 or 2 for no
			// re-entry, so 5..20 points.
			score_ += calcPointsTP(tp) + calcPointsMV(mv) + 2-2*iTRE;
		}
		
		statusPanel_.setScore(score_);
	}
	
	public int getScore()
	{
		return score_;
	}
	
	
	/*
	 * Calculates the average movement time of a user based on transfer function: MT = a + b * ID
	 */
	public double getAvgMovementTime(){
		double avgMT;
		
		// The two stores are always appended together in updateScore, so their sizes stay equal.
		if (movementTimeStore_.size() == 0 || indexDifficultyStore_.size()== 0){
			logger_.warning("No info for movement time and index difficulty");
			return 0;
		}
			
		
		//Fitts' law: MT = a + b * ID
		
		// if there are less than 6 samples in total use average movement time
		int n = movementTimeStore_.size();
		
		// With fewer than 6 samples the fit is too sparse, so the plain mean of the movement times
		// is returned instead.
		if (n < 6){
			logger_.info("entered 1");
			return this.mean(movementTimeStore_);	
		}
	
		
		double a; //regression constant a
		double b; //regression constant b
		double minID; // minimum ID recorded
		double maxID; // max ID recorded
		double minMT; // lowest predicted MT based on MT = a + b * ID
		double maxMT; // highest predicted MT based on MT = a + b * ID
		
		
		// Each call recomputes the full regression; both constants come from the same data, so a
		// and b agree.
		a = this.getLinearRegressionConstants(movementTimeStore_, indexDifficultyStore_)[0]; //0 stands for a
		b = this.getLinearRegressionConstants(movementTimeStore_, indexDifficultyStore_)[1]; // 1 stands for b

		//minimum and maximum predicted MT
		minID = this.min(indexDifficultyStore_);
		maxID = this.max(indexDifficultyStore_);
		
		minMT = a + b*minID;
		maxMT = a + b*maxID;
		
		
		// confirm whether the minimum and maximum predicted MTs are positive and use average predicted value as avgMT prediction
		if (minMT <= 0 || maxMT <= 0 ){
			// if predicted MT is negative average movement time instead
			avgMT = this.mean(movementTimeStore_);
			logger_.info("entered 2");
		}else {
			avgMT = (minMT + maxMT) /2;	
			logger_.info("entered 3");
		}
		logger_.fine("avgMT: " + avgMT);
		return avgMT;
	}

	
	/*
	 * Calculates the constants of linear regression
	 *  param: ArrayList of the movementTime
	 *  param: ArrayList of the indexDifficulty
	 *  returns an array with the constants
	 */
	protected double[] getLinearRegressionConstants(ArrayList<Double> mtStore, ArrayList<Double> idStore){
		// This is an ordinary least squares fit of MT = a + b*ID. It expects the two lists to be
		// the same length, and idStore to be no shorter. When every ID is equal the denominator is
		// 0 and a and b come out NaN or infinite.
		int n = mtStore.size();
		double meanMT = mean(mtStore);
		double meanID = mean(idStore);
		
		//sum of powered ID
		double sumIDiSquared = 0;
		for(int i=0;i<n;i++){
			double id = idStore.get(i);
			sumIDiSquared += id*id;
		}
		
		//sum of ID multiplied by the MT
		double sumMTiIDi = 0;
		for(int i=0;i<n;i++)
			sumMTiIDi += idStore.get(i)*mtStore.get(i);
		
		//least square linear regression
		double a = (meanMT*sumIDiSquared - meanID*sumMTiIDi)/(sumIDiSquared - n*meanID*meanID);
		double b = (sumMTiIDi - n*meanMT*meanID)/(sumIDiSquared - n*meanID*meanID);
		return new double[] {a, b};
	}
	
	/*
	 * Calculates the mean of an array list
	 * param: ArrayList
	 * returns: double value of the average
	 */
	protected double mean(ArrayList<Double> list){
		double temp = 0;

		Iterator<Double> ite = list.iterator();
		// An empty list yields 0 rather than NaN, and it is logged as severe.
		if(list.size() == 0){
			logger_.severe("Divide by zero");
			return 0;
		}
		while(ite.hasNext())
			temp += ite.next();
	
		return temp/list.size();
	}
	
	/*
	 * Calculates the minimum of an ArrayList
	 * param: ArrayList
	 * returns: double value minimum value (0 for an empty list)
	 */
	protected double min(Collection <Double> list){
		double temp;
		// The first flag seeds min from the first element, so all-negative lists work. An empty
		// list returns 0.
		double min = 0;
		boolean first = true;
		Iterator<Double> ite = list.iterator();
		while(ite.hasNext()){
			temp = ite.next();
			if(first || temp < min)
				min = temp;
			first = false;
		}
		return min;
	}
	
	/*
	 * Calculates the maximum of an ArrayList
	 * param: ArrayList
	 * returns: double value of the maximum value (0 for an empty list)
	 */
	protected double max(ArrayList<Double> list){
		double temp;
		// The first element seeds max in the same way, and an empty list returns 0.
		double max = 0;
		boolean first = true;
		Iterator<Double> ite = list.iterator();
		while(ite.hasNext()){
			temp = ite.next();
			if(first || temp > max)
				max = temp;
			first = false;
		}
		return max;
	}
	
	/*
	 * Calculates the distance between two pair of points.
	 * xA, yA are the x, y coordinates of point A
	 * xB, yB are the x, y coordinates of point B
	 * returns: distance from A to B
	 */
	protected double calcDistance(int xA, int yA, int xB, int yB){
		double dx = xB-xA;
		double dy = yB-yA;
		double d = Math.sqrt(Math.pow(dx,2)+Math.pow(dy,2));
		 
		// log distance
		logger_.fine("d:" + d + " ");
		return d;
	}
	
	/*
	 * Calculates the mean orthogonal distance from the target AB of a cursor trajectory
	 * xB, yB are the x, y coordinates of the target center (target B)
	 * cursorPathCoord is the array list of the coordinates of the cursor trajectory
	 * returns: mean orthogonal distance (mo)
	 */
	protected double calcMO(int xB, int yB, ArrayList<Point> cursorPathCoord){
		double temp = 0;
		
		if(cursorPathCoord.size() == 0){
			logger_.severe("Warning: divide by zero");
			return 0;
		}
		
		int xA = (int)cursorPathCoord.get(0).getX(); //x coord of target A; start point
		int yA = (int)cursorPathCoord.get(0).getY(); //y coord of target A

		// The first point lies on line AB, so it adds h = 0 but still counts in the divisor.
		for (int i = 0; i < cursorPathCoord.size(); i++){// loop to sum up all h's
			int xP = (int)cursorPathCoord.get(i).getX();
			int yP = (int)cursorPathCoord.get(i).getY();
			temp += calcH(xA,yA,xB,yB,xP,yP); //add all the h values to temp
		}
		
		double mo = temp/cursorPathCoord.size(); //value of the mean orthogonal distance from the target movement line
	return mo;
	}
	
	/*
	 * Calculates the movement variability of a cursor trajectory
	 * xB, yB are the x, y coordinates of the target center (target B)
	 * cursorPathCoord is the array list of the coordinates of the cursor trajectory
	 * returns: movement variability (mv)
	 */
	protected double calcMV(int xB, int yB, ArrayList<Point> cursorPathCoord){
		double mv;
		
		int n = cursorPathCoord.size();
		
		// With 0 or 1 points there is no spread to measure, and n - 1 would be 0.
		if(n > 1){
		  
		int xA = (int)cursorPathCoord.get(0).getX(); //x coord of target A - start point
		int yA = (int)cursorPathCoord.get(0).getY(); //y coord of target A
		
		double mo = calcMO(xB,yB, cursorPathCoord); //mo is the mean orthogonal distance from the target
		
		double sum = 0; //the final sum of differences
		
		for (int i = 0; i < cursorPathCoord.size(); i++){// loop to sum up all h's
			int xP = (int)cursorPathCoord.get(i).getX();
			int yP = (int)cursorPathCoord.get(i).getY();
																	   
			sum += Math.pow((calcH(xA,yA,xB,yB,xP,yP)) - mo,2); //call method calcH
		}
		// This is sqrt(sum)/(n-1), not sqrt(sum/(n-1)). Example: deviations of 3 and 4 over n = 3
		// points give sqrt(25)/2 = 2.5.
		mv = Math.sqrt(sum)/(n-1);
		
		}else{
		mv = 0;
		}
		
		return mv;
	}
	
	/*
	 * This method gets the signed perpendicular distance (h) of a trajectory point P from the line through A and B
	 * xA, yA are the x, y coordinates of the start point, which is target A
	 * xB, yB are the x, y coordinates of target B
	 * xP, yP are the x, y coordinates of a point P in the trajectory
	 * returns: signed distance of P from line AB
	 */
	protected double calcH(int xA, int yA, int xB, int yB, int xP, int yP){
		
	  // The numerator is the cross product of AB and AP. Its sign tells which side of AB the point
	  // P lies on. If A == B the distance is 0 and h becomes infinite or NaN.
	  int numerator = (yA-yB)*xP + (xB-xA)*yP + (xA*yB-xB*yA);
      // The division happens in double because calcDistance returns a double, so no integer
      // truncation occurs.
      double h = numerator/calcDistance(xA,yA,xB,yB);
    
      return h;
	}
		
		
	/*
	 * Calculate the throughput of a pointing task
	 * NOTE: This method can be used only for the last distance along the pointing sequence
	 * xA, yA are the x, y coordinates of the start point, which is target A
	 * xB, yB are the x, y coordinates of target B
	 * w is the width of target B
	 * mt is the movement time from the start point (A) to entering target B
	 * returns: throughput
	 */
	protected double calcTP(int xA, int yA, int xB, int yB, int w, double mt){
		double tp;
		
		// mt is in milliseconds, hence the factor of 1000. Example: ID 2 bits over 500 ms gives 4
		// bits/s. An mt of 0 yields infinity, which updateScore guards against.
		tp = (calcID(xA,yA,xB,yB,w)/mt)*1000; //throughput is returned in 1/s
		logger_.fine("MT:" + mt + " TP:" + tp + " ");
		return tp;
	}
	
	/*
	 * Calculate the index of difficulty
	 * NOTE: This method can be used only for the last distance along the pointing sequence
	 * xA, yA are the x, y coordinates of the start point, which is target A
	 * xB, yB are the x, y coordinates of target B
	 * w is the width of target B
	 * returns: index of difficulty
	 */
	protected double calcID(int xA, int yA, int xB, int yB, int w){
		
		double id;
		
		// A width of zero is treated as 1 pixel, so the log argument stays finite.
		if(w==0){//if w == 0 then set to 1;
			logger_.severe("Divide by 0");
			w= 1;
		}
		
		//Calculate the distance from A to B
		double distance = calcDistance(xA, yA, xB, yB);
		
		//Calculate the ID in BIT
		id = log2((distance/w )+1);
		logger_.fine( "ID:" + id + " " + "w:" + w + " ");
		return id;
	}
	
	/*
	 * Function used by calcID() to get the log in base 2 
	 * returns: log base 2
	 */
	protected double log2(double num){
		return Math.log(num) / Math.log(2);
	}
	
	
	/*
	 * Returns the number of points accumulated based on the Movement Variability of a cursor trajectory
	 * mv is the movement variability of a cursor trajectory
	 * returns: number of points awarded
	 */
	protected int calcPointsMV(double mv){
		// Lower variability earns more points. The bands are [0,0.5), [0.5,1.5), [1.5,2.5) and 2.5
		// or above.
		if (mv<0.5){
			return 3;
		}else if (mv >= 0.5 && mv < 1.5) {
			return 2;
		}else if (mv >= 1.5 && mv < 2.5) {
			return 1;
		}else {
			return 0;
		}
	}
	
	/*
	 *  Returns the number of points awarded based on the throughput
	 */
	protected int calcPointsTP(double tp){
		// The throughput bands are 0.7 bits/s wide starting at 0.3. Anything below 0.3, including
		// negative values, still earns the 5-point minimum, and 6.6 or above earns the cap of 15.
		if (tp < 0.3) {
			return 5;
		} else if (tp >= 0.3 && tp < 1.0) {
			return 6;	
		} else if (tp >= 1.0 && tp < 1.7) {
			return 7;	
		} else if (tp >= 1.7 && tp < 2.4) {
			return 8;
		} else if (tp >= 2.4 && tp < 3.1) {
			return 9;
		} else if (tp >= 3.1 && tp < 3.8) {
			return 10;
		} else if (tp >= 3.8 && tp < 4.5) {
			return 11;
		} else if (tp >= 4.5 && tp < 5.2) {
			return 12;
		} else if (tp >= 5.2 && tp < 5.9) {
			return 13;
		} else if (tp >= 5.9 && tp < 6.6) {
			return 14;
		} else {
			return 15;
		}	
	}
	
}
