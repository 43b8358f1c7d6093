package com.cydezo.motionStudio.virtualObject;

/**
 * This interface is used to tie the VirtualObject class to the
 * VirtualObjectProcessor without injecting an instance.
 */
public interface VirtualObjectParent {
    
    /**
     * Queues work to be run by the implementor rather than on the caller's thread.
     */
    public void add(Runnable r);
    
    public void resetAlignment();
    
    public void pickNextModel();
    
    public void setFullScreen(boolean fullscreen);
    
    public void closeWindow();

    public void updateDisplay();

    /**
     * Receives a frames-per-second count.
     */
    public void frameRateUpdate(long persec);
    
}
