package com.cydezo.tatsu.client.trial;

import java.awt.Point;
import java.util.ArrayList;

import junit.framework.TestCase;

public class PerformanceAnalyzerTest extends TestCase {
	private PerformanceAnalyzer pa_ = new PerformanceAnalyzer(new StatusPanel(true, true));
	private TargetInterface t_; //second target
	
	private double mt_;
	private ArrayList<Point> cursorPathCoord_ = new ArrayList<Point>();
	private int tre_;
	
	private int targetCenterX_;
	private int targetCenterY_;

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		TargetScaler ts = new TargetScaler();
		ts.setPanelSize(1000, 1000);
		
		// set the center of the target
		// first target
		targetCenterX_ = 120;
		targetCenterY_ = 520;

		//Generate the cursor path coordinates
		Point startPoint = new Point(100, 500);
		Point midPoint = new Point(105, 505);
		Point endPoint = new Point(110, 510);
		cursorPathCoord_.add(startPoint);
		cursorPathCoord_.add(midPoint);
		cursorPathCoord_.add(endPoint);

		
		mt_ = 450;//ms
		
		tre_ = 0;
		
		// t_ is never assigned, so this call returns at the null check and the score stays 0.
		pa_.updateScore(t_, mt_, cursorPathCoord_, tre_);
		
	}

	public void testGetLinearRegressionConstants(){
		ArrayList<Double> mtList = new ArrayList<Double>();
		ArrayList<Double> idList = new ArrayList<Double>();
		double[] mtTemp = {500, 100, 200, 300};
		double[] idTemp = {3, 2, 4.5, 5};
		for(int i=0;i<mtTemp.length;i++){
			mtList.add(mtTemp[i]);
			idList.add(idTemp[i]);
		}
		
		double a = pa_.getLinearRegressionConstants(mtList, idList)[0];
		// The result is rounded to 2 decimals so the exact double comparison can succeed. By hand,
		// mean MT = 275, mean ID = 3.625, sum ID² = 58.25 and sum ID*MT = 4100.
		a = Math.round(a * 100.0) / 100.0;
		double b = pa_.getLinearRegressionConstants(mtList, idList)[1];
		b = Math.round(b * 100.0) / 100.0;
		assertEquals(a, 203.3);
		assertEquals(b, 19.78);
	}
	
	
	
	public void testMean(){
		double[] numArray = {0,1,3,5.5,5,10,20.5};
		ArrayList<Double> list = new ArrayList<Double>();
		//populates the ArrayList with numbers from the priorly defined array
		for(int i=0;i< numArray.length;i++){
			list.add(numArray[i]);
		}
		assertEquals(6.428571428571429, pa_.mean(list));
	}
	
	
	public void testMin(){
		double[] numArray = {0,-1,-2.5,3,5.5,5,10,20.5};
		ArrayList<Double> list = new ArrayList<Double>();
		//populates the ArrayList with numbers from the priorly defined array
		for(int i=0;i< numArray.length;i++){
			list.add(numArray[i]);
		}
		assertEquals(-2.5, pa_.min(list));
	}
	
	public void testMax(){
		double[] numArray = {0,-1,-2.5,3,5.5,5,10,20.5};
		ArrayList<Double> list = new ArrayList<Double>();
		//populates the ArrayList with numbers from the priorly defined array
		for(int i=0;i< numArray.length;i++){
			list.add(numArray[i]);
		}
		assertEquals(20.5, pa_.max(list));
	}
	
	//Test the distance calculation
	public void testCalcDistance() {

	    // A 3-4-5 triangle scaled by 2: dx = 8 and dy = 6 give 10.
	    assertEquals(pa_.calcDistance(10, 20, 18, 26), 10.0);  
	    
	}

	
	public void testCalcMO() {
		//1. test for empty trajectory
		
		assertEquals(pa_.calcMO(targetCenterX_, targetCenterY_, new ArrayList<Point>()), 0.0);
		
		//2. test for trajectory with values
		//all h values added together
		double temp = 0;
		for (int i = 0; i < cursorPathCoord_.size(); i++){// loop to sum up all h's
			temp += pa_.calcH((int)cursorPathCoord_.get(0).getX(), (int)cursorPathCoord_.get(0).getY(), targetCenterX_, targetCenterY_, (int)cursorPathCoord_.get(i).getX(), (int)cursorPathCoord_.get(i).getY());
		}
		assertEquals(pa_.calcMO(targetCenterX_, targetCenterY_, cursorPathCoord_), temp/cursorPathCoord_.size());
	}
	
	public void testCalcMV() {
		//1. test for empty trajectory
		assertEquals(pa_.calcMV(targetCenterX_, targetCenterY_, new ArrayList<Point>()), 0.0);

		//2. test for trajectory of only 1 sample
		ArrayList<Point> tempList = new ArrayList<Point>();
		tempList.add(new Point(105, 505));
		assertEquals(pa_.calcMV(targetCenterX_, targetCenterY_, tempList), 0.0);

		//3. test for trajectory of more than one sample
		//Retrieve cursor coordinates
		int xA = (int)cursorPathCoord_.get(0).getX(); //x coord of target A - start point
		int yA = (int)cursorPathCoord_.get(0).getY(); //y coord of target A
		double mo = pa_.calcMO(targetCenterX_, targetCenterY_, cursorPathCoord_);
		double sum = 0;
		
		for (int i = 0; i < cursorPathCoord_.size(); i++){// loop to sum up all h's
			int xP = (int)cursorPathCoord_.get(i).getX();
			int yP = (int)cursorPathCoord_.get(i).getY();
																	   
			sum += Math.pow((pa_.calcH(xA,yA,targetCenterX_,targetCenterY_,xP,yP)) - mo,2); //call method calcH
		}
		assertEquals(pa_.calcMV(targetCenterX_, targetCenterY_, cursorPathCoord_), (Math.sqrt(sum))/(cursorPathCoord_.size()-1));
	}
	
	
	public void testCalcH() {

	    // The line AB is the x-axis and P = (5,10) sits 10 above it, on the positive side.
	    assertEquals(pa_.calcH(0, 0, 10, 0, 5, 10), 10.0);
	    assertEquals(pa_.calcH(0, 0, 100, 100,0,100), Math.sqrt(10000+10000)/2);  
	    // The line runs in the opposite direction here, so a point at the same offset gets the
	    // negative sign.
	    assertEquals(pa_.calcH(0, 101, 100, 1, 0,1), -Math.sqrt(10000+10000)/2);
	    //test to see if h is 0 if the point P is on the target (meaning the distance from the line is 0)
	    assertEquals(pa_.calcH((int)cursorPathCoord_.get(0).getX(), (int)cursorPathCoord_.get(0).getY(), targetCenterX_, targetCenterY_,(int)cursorPathCoord_.get(0).getX(), (int)cursorPathCoord_.get(0).getY()), 0.0);
	    
	    
	 }
	
	public void testCalcTP() {

		assertEquals(pa_.calcTP(100, 500, 120, 520, 1, mt_), (pa_.calcID(100, 500, 120, 520, 1)/mt_)*1000);
		 
	}
	
	public void testCalcID() {
		//Defining w=0
		assertEquals(pa_.calcID(100, 500,200, 500, 0),pa_.log2(100+1));

		// The distance is 10 (dx 8, dy 6), and 10/5 + 1 = 3.
		assertEquals(pa_.calcID(10, 20, 18, 26, 5), pa_.log2((10/5)+1));
	}
	
	public void testLog2() {
		//2^3=8, log(8) with base 2 is 3
		assertEquals(pa_.log2(8), 3.0);

	}

	
	public void testCalcPointsMV() {
		//mv : (0.00-0.50) 3points
		double mv = 0;
		assertEquals(pa_.calcPointsMV(mv), 3);

		//mv : (1.50-2.50) 1 point
		mv = 1.5;
		// 1.5 is the lower edge of the 1-point band, which checks that the boundary is inclusive.
		assertEquals(pa_.calcPointsMV(mv), 1);
		
		//mv : (2.50 - max) 0 points
		mv = 10.0;
		assertEquals(pa_.calcPointsMV(mv), 0);
		
	}
	
	public void testCalcPointsTP() {
		//tp : (0.00 - 0.30) 5 points
		double tp = 0.2;
		assertEquals(pa_.calcPointsTP(tp), 5);
		
		//tp : below 0.30 5 points
		tp = -0.3;
		// A negative throughput falls into the lowest band rather than failing.
		assertEquals(pa_.calcPointsTP(tp), 5);
		
		//tp : (0.30 - 1.00) 6 points
		tp = 0.75;
		assertEquals(pa_.calcPointsTP(tp), 6);
		
		// 1.0 <= TP < 1.7 (7 Points)
		tp = 1.3;
		assertEquals(pa_.calcPointsTP(tp), 7);
		
		// TP >= 6.6 (Max Points 15)
		tp = 9.0;
		assertEquals(pa_.calcPointsTP(tp), 15);
		
	}	
}
