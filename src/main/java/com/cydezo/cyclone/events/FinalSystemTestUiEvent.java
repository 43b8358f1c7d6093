package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class FinalSystemTestUiEvent extends Event {
	
	public static enum SubType {
		START,		// When the window opens and the test begins
		END,		// When the window has finished and is now closing
		TARGET,		// When a test target is presented
		CURSOR,		// As the mouse moves while the cursor is shown
		BOUNDS,		// Draw a box on the screen showing the position and size of the UUT window
		CLICK,		// When the operator clicks
	}
	
	private long timestamp_;						// What time the event occurred
	private SubType subType_;
	private boolean inBounds_ = true;				// What the mouse thinks its in bounds status is
	private int target_;							// What target index number is selected
	private int[] xyCursor_ = new int[2];			// x,y
	private int[] dimension_ = new int[4]; 		// x1, x2, y1, y2
	
	/**
	 * The timestamp is taken at construction; call setTimestamp to record a different moment.
	 */
	public FinalSystemTestUiEvent(SubType subType) {
		super(EventType.FINAL_SYSTEM_TEST_UI);
		this.setTimestamp(System.currentTimeMillis());
		this.setSubType(subType);
	}
	
	/**
	 * Copies values into this event's own arrays, so later changes to either event do not reach
	 * the other.
	 */
	public FinalSystemTestUiEvent(FinalSystemTestUiEvent uie) {
		super(EventType.FINAL_SYSTEM_TEST_UI);
		this.setSubType(uie.getSubType());
		this.setTimestamp(uie.getTimestamp());
		this.setInBounds(uie.isInBounds());
		this.setTarget(uie.getTarget());
		System.arraycopy(uie.getXyCursor(), 0, this.getXyCursor(), 0,
				this.getXyCursor().length);
		System.arraycopy(uie.getDimension(), 0, this.getDimension(), 0,
				this.getDimension().length);
	}

	public void setTimestamp(long timestamp) {
		this.timestamp_ = timestamp;
	}
	public long getTimestamp() {
		return timestamp_;
	}
	
	public void setSubType(SubType subType) {
		subType_ = subType;
	}
	public SubType getSubType() {
		return subType_;
	}

	// If the UUT's cursor is displayed, this is where the mouse cursor in the UUT window's
	// client area is.
	public void setXyCursor(int x, int y) {
		this.xyCursor_[0] = x;
		this.xyCursor_[1] = y;
	}
	public int[] getXyCursor() {
		return xyCursor_;
	}

	// This is what the mouse thinks its in bounds status is.
	public void setInBounds(boolean inBounds) {
		this.inBounds_ = inBounds;
	}
	public boolean isInBounds() {
		return inBounds_;
	}

	public void setTarget(int target) {
		target_ = target;
	}
	public int getTarget() {
		return target_;
	}
	
	// If the UUT window's target(s) are displayed, this is the window's bounds in screen pixels.
	public void setDimension(int x1, int x2, int y1, int y2) {
		this.dimension_[0] = x1;
		this.dimension_[1] = x2;
		this.dimension_[2] = y1;
		this.dimension_[3] = y2;
	}
	public int[] getDimension() {
		return dimension_;
	}

	/**
	 * Writes one empty "marker" element whose "id" attribute is "time:SUBTYPE:payload", such as
	 * "5:CURSOR:10,20,true". Returns false only if the handler throws.
	 */
	public boolean toXmlSax(TransformerHandler handler) {
		StringBuilder buf = new StringBuilder();
		AttributesImpl atts = new AttributesImpl();

		// The id keeps only the low 31 bits of the millisecond time, so it is never negative and
		// wraps about every 24.8 days; for example 0x180000005 becomes 5.
		buf.append(Long.toString(timestamp_ & 0x7fffffffL));
		buf.append(":");

		buf.append(subType_.toString());
		buf.append(":");

		// START and CURSOR give "x,y,inBounds", TARGET gives the target index, BOUNDS gives
		// "x1,x2,y1,y2". END and CLICK leave the payload empty, so their id ends with ":".
		switch(subType_) {
		case START :
		case CURSOR :
			for(int i = 0; i < xyCursor_.length; i++) {
				if(i != 0) {
					buf.append(",");
				}
				buf.append(xyCursor_[i]);
			}
			buf.append(",");
			buf.append(inBounds_);
			break;
			
		case TARGET :
			buf.append(target_);
			break;
			
		case BOUNDS :
			for(int i = 0; i < dimension_.length; i++) {
				if(i != 0) {
					buf.append(",");
				}
				buf.append(dimension_[i]);
			}
			break;
		
		default :
			// Event does nothing unless type is START, CURSOR,
			// TARGET, or BOUNDS. 
		}
		
		atts.addAttribute("", "", "id",			"CDATA",	buf.toString());

		try {
			handler.startElement("", "", "marker", atts);
			handler.endElement("", "", "marker");
		} catch (SAXException e) {
			return false;
		}
		
		return true;
	}
	
}
