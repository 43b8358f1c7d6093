package com.cydezo.tatsu.client.trial;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * TargetGetter is tasked with managing the information about all
 * of the targets, and displaying the appropriate ones. Currently
 * it handles everything as being linear, and an extension would
 * be needed to handle targets differently.
 */

public class TargetGetter {

    /**
     * The index starts at 0 and grows by one for each advance; it may pass the end of the list,
     * which advanceTarget reports by returning null.
     */
    private int targetIndex_ = 0;                            // Stores the index of the active target
    private ArrayList <TargetInterface> targets_ =           // Contains all of the targets
        new ArrayList <TargetInterface>();                   // the parser requests all the targets
    private ParseTrialConfigXML parser_;                     // Used to access the config xml file
    /**
     * With 0 only the current target is drawn; with N the next N targets are drawn as well.
     */
    private int forwardShow_ = 0;                            // Used to know how many targets to show as active
                                                             //  (forward pipelining)
    private TargetScaler targetScaler_;                      // Used to scale the objects


    public TargetGetter(ParseTrialConfigXML parser, TargetScaler targetScaler) {
        parser_ = parser;
        targetScaler_ = targetScaler;
        initParameters();                   // Loads parameters which may change how we
                                            //  obtain or display the targets
        loadTargets();                      // Gets the targets we will be using.
    }




    /**
     * Changes the current target by incrementing the target index, unless
     * this is the first call (index 0 with position 0,0).
     *
     * @param x x position of the cursor
     * @param y y position of the cursor
     *
     * @return returns the new active target, or null if there are no more targets
     */

    public TargetInterface advanceTarget(int x, int y) {
        // Make sure it isn't the first time
        if ( x != 0 || y != 0 || targetIndex_!=0) {
            targetIndex_++;
        }
        
        // Once past the end, the index stays where it is and each later call increments it again,
        // so null keeps being returned.
        if (targetIndex_ >= targets_.size()) return null;
                           
        return targets_.get(targetIndex_);
    }




    /**
     * @return returns the index of the current target
     */
    public int getCurrent() {
        return targetIndex_;
    }



    /**
     * @return returns the max target number
     */
    
    public int getMax() {
        return targets_.size();
    }




    /**
     * Paint is only responsible for drawing itself.
     */
    public void paint(Graphics2D g2) {
	    TargetInterface t;                                  // Used to store the active target

        // The loop counts down so targets further ahead are painted first and the current target,
        // level 0, is painted on top of them.
        for (int i=forwardShow_; i>=0; i--) {
            t = null;
                        
            // Near the end of the list the look-ahead targets that do not exist are skipped.
            if (targetIndex_+i < targets_.size()) {
                t = targets_.get(targetIndex_+i);
            }
                        
            // If it exists, pass it the current active-ness
            // counting DOWN from the forwardShow number
            
                  if (t!=null) {
                        t.setActiveLevel(i);
                        t.paint(g2);
				 }
	    }
        
    

    }




    /**
     * Sets the correct variables based on the xml parameters set.
     */

    private void initParameters() {
        String temp = parser_.getParameter( "forwardShow");
        if (temp != null) {
            // A value that is not a number throws NumberFormatException from the constructor.
            forwardShow_ = Integer.parseInt(temp);
        }
    }




    private void loadTargets() {
        
        // These defaults apply to any color the config file does not set.
        Color normalColor = new Color(  0,  0,255);
        Color inactiveColor = new Color(197,248,208);
        Color activeColor = new Color(  0,  0,150);

        String temp;

    
        temp = parser_.getParameter("normalColor");
        if (temp != null) {
            normalColor = parser_.parseColor(temp);
        }

        temp = parser_.getParameter("inactiveColor");
        if (temp != null) {
            inactiveColor = parser_.parseColor(temp);
        }

        temp = parser_.getParameter("activeColor");
        if (temp != null) {
            activeColor = parser_.parseColor(temp);
        }


        // This call replaces the list created at the field declaration, so every color has to be
        // applied after the load.
        targets_ = parser_.getTargets(targetScaler_);

        
        Iterator<TargetInterface> iterator = targets_.iterator();
        TargetInterface target;

        
        while(iterator.hasNext()) {
            target = iterator.next();
            target.setColors(normalColor, activeColor, inactiveColor);
        }
    }
    
}
