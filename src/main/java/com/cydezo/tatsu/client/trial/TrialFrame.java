/*
 * A full-screen, borderless window that holds the trial panel in the center and the status panel
 * along the top, and turns the Escape key into an abort of the running trial through its
 * TrialExecutor. It is built in two steps: the constructor only stores the collaborators, and
 * initialize lays out, shows and maximizes the frame.
 */
package com.cydezo.tatsu.client.trial;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * TrialFrame holds the panels of a Fitts' trial and 
 * is created by the TrialExecutor class. It also receives key inputs 
 * such as "abort" from the keyboard.
 * 
 * @see TrialExecutor
 * 	
 */



public class TrialFrame extends JFrame implements KeyListener 
{
    
    private static final long serialVersionUID = -8279092247474696525L;
    private TrialPanel trialPanel_;
    private StatusPanel statusPanel_;
    private TrialExecutor trialExecutor_;
    private Logger log_;
    
    
	public TrialFrame(TrialPanel tp, StatusPanel stP, TrialExecutor tx)
	{
	    trialPanel_ = tp;
	    statusPanel_ = stP;
	    trialExecutor_ = tx;
	}
	    
	public void initialize() 
	{
		log_ = Logger.getLogger(TrialFrame.class.getName());
	    // The window close control is ignored, so Escape is the exit handled here.
	    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	    this.setBackground(new Color(255, 255, 255));	    
        this.setResizable(false);
        // Must run before pack, because pack makes the frame displayable, and decoration cannot be
        // changed after that.
        this.setUndecorated(true);
        
        if (trialPanel_ != null) {
            this.add(trialPanel_, BorderLayout.CENTER);	          
        }
        else log_.warning("trialPanel null");
        
        if (statusPanel_ != null) {
            this.add(statusPanel_, BorderLayout.NORTH);	   
        }        
        else log_.warning("statusPanel null");
        
        this.pack();
        this.addKeyListener(this);        	          
	    this.setVisible(true);
	    
	    // Maximize the frame
	    this.setExtendedState(JFrame.MAXIMIZED_BOTH);
	    // Focus is requested so that key events reach the listener registered on the frame itself.
	    this.requestFocus();	    
	}
	
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// abortTrial disposes this frame and closes the trial log.
			trialExecutor_.abortTrial();
		}		
	}
	public void keyReleased(KeyEvent e) {
				
	}
			
	public void keyTyped(KeyEvent e) {
		
	}	
	
}
