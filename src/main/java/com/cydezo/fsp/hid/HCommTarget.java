package com.cydezo.fsp.hid;

/**
 * <p>
 * API interface defn for HComm routing, call it with the getDest() from the pkt.
 * </p>
 * 
 *
 */
public enum HCommTarget {
	Host(0) ,
	Dongle(1) ,
	Dongle_IRF(2) ,
	Handheld_IRF(3) ,
	Handheld(4) ,
	Coprocessor(5);
	
	private final int dest_;
	
	HCommTarget(int dest){
		dest_ = dest;
	}
	
	/**
	 * Returns the code sent on the wire to HComm/HIDIO layer to route 
	 * the message to the targeted destination
	 * 
	 * @return the wire routing code for HComm targeted message destination 
	 */
	public int getDest(){
		return dest_;
	}
	
	@Override
	public String toString(){
		// Printed as name plus wire code, for example "Dongle_IRF (2)".
		return name() + " (" + getDest() + ")";
	}
	
	/**
	 * Linear scan over the wire codes; returns null when no target has this code, so callers must
	 * check.
	 */
	public static HCommTarget getById(int id){
		HCommTarget retVal = null;
		for(HCommTarget target : HCommTarget.values()){
			if(target.getDest() == id){
				retVal = target;
				break;
			}
		}
		return retVal;
	}
}
