package com.cydezo.tatsu.client.trial;

public class TargetScaler {
    
    
    private int panelWidth_ = 1000;
    private int panelHeight_ = 1000;

    public TargetScaler() {};

    /**
     * Coordinates are fractions of the smaller panel side; on a wide panel x is shifted to center
     * the square area. With 1200 by 1000, x 0.5 gives 1000*0.5+100 = 600.
     */
    public int scaleX(double x) {
	double scale = panelHeight_;		//assume width >= height
	double dx=panelWidth_-panelHeight_;

	if ( dx<0 )
	    scale =panelWidth_;		//assume width < height
 
        int intX = 0;
        
        if (dx>=0){
            intX = (int) Math.floor(scale * x + dx/2.0);
        }
        else{
            intX = (int) Math.floor(scale * x);
        }
        
	return  intX;
	
    }
    //do not flip/invert the scaled y
    public int scaleY(double y) {

	double scale = panelHeight_;		//assume width >= height
	double dx=panelWidth_-panelHeight_;
       
	if ( dx<0 )
	    scale =panelWidth_;		//assume width < height
 
        
        int intY = 0;
        
        if (dx>=0){
            intY = (int) Math.floor(scale * y);
        }
        else{
            intY = (int) Math.floor(scale * y + (-dx)/2.0);
        }
        
        return intY;
    }
    
    
    /**
     * Sizes scale by the smaller side with no offset; 0.05 on a 1200 by 1000 panel is 50.
     */
    public int scaleDim(double dim) {
	double scale = panelHeight_;		//assume width >= height
	double dx=panelWidth_-panelHeight_;
        
        int intDim = 0;
        
	if ( dx<0 ) 
	    scale =panelWidth_;		//assume width < height
 
        intDim = (int) Math.floor(dim * scale);
        
	return intDim;
    }
    
    public double unscaleX(int x) {
	// not implemented, always returns 0

	return 0.0;
    }
    

    public double unscaleY(int y) {
	// not implemented, always returns 0

	return 0.0;
    }
    
    
    public double unscaleDim(int dim) {
	// not implemented, always returns 0

	return 0.0;
    }


    
        
    /**
     * Until this is called, the scale methods assume a 1000 by 1000 panel.
     */
    public void setPanelSize(int panelWidth, int panelHeight) {
        panelWidth_ = panelWidth;
        panelHeight_ = panelHeight;

    }


    
}
