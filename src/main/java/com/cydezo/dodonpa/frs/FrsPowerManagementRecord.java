/*
 * Holds a power-management FRS record as five typed fields and converts them to and from three
 * 32-bit data words: parse unpacks stored words into the fields, and pack writes the fields back
 * through setData. Words 0 and 1 hold the two Q-point values. Word 2 holds the stable duration in
 * bits 0–15, the delta acceleration in bits 16–23 and the gyro power-save mode in bits 24–31. The
 * inner view's listeners store each edit into these fields and call pack at once, while refresh
 * copies the fields back into the controls. recordValid_ decides what refresh shows and whether
 * pack writes to an empty record.
 */
package com.cydezo.dodonpa.frs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FrsPowerManagementRecord extends FrsConfigurableRecord
{
	private static final int SHORT_MASK = 0xFFFF;
	private static final int BYTE_MASK = 0xFF;
	
	private static Logger log_ = Logger.getLogger( FrsPowerManagementRecord.class.getName() );
	
    /**
     * As an inner class, it and the listeners it creates read and write the fields of the record
     * that created it; createView passes that same record as mc, which the defaults button uses.
     */
    private class PowerManagementRecordView extends FrsRecordDisplayPanel
    {
    	private static final long serialVersionUID = -823032952484729622L;
		private JPanel recordSpecificPanel_;
        private QPointControl deltaOrientationControl_;
        private QPointControl stableThresholdControl_;
        private NumericUpDownControl stableDurationControl_;		// int (short range)
        private NumericUpDownControl deltaAccelerationControl_; 	// int (byte range)
        private TitledCombo gyroPowerSaveControl_; 					// int (byte range)
		private JButton defaultButton_;
		private JPanel middlePanel_;

        public PowerManagementRecordView( FrsConfigurableRecord mc )
        {
            super(mc);
            
        	final FrsPowerManagementRecord thisRecord = (FrsPowerManagementRecord )mc;

            defaultButton_ = new JButton( "Set defaults" );
            defaultButton_.addActionListener( new ActionListener()
    		{
    			public void actionPerformed( ActionEvent evt )
    			{
    				thisRecord.setDefaults();
    			}
    		} );

            // The precision and signed flag match what setDefaults passes to
            // convertDoubleToQPoint; the listener's second argument picks the target field, 0 here
            // and 1 below.
            deltaOrientationControl_ = new QPointControl( 29, true, "Delta orientation", "rad" );
            deltaOrientationControl_.setInputListener( new QPointFieldListener( deltaOrientationControl_, 0 ) );
            
            stableThresholdControl_ = new QPointControl( 25, true, "Stable threshold", "rad/s" );
            stableThresholdControl_.setInputListener( new QPointFieldListener( stableThresholdControl_, 1 ) );
            
            // The limits 65535 and 255 are the unsigned ranges of the 16-bit and 8-bit slots of
            // word 2, so any value the control allows packs without losing bits.
            stableDurationControl_ = new NumericUpDownControl( 0, 0, 65535, "Stable duration", "sec" );
            stableDurationControl_.setInputListener( new NumericUpDownListener( stableDurationControl_, 2 ) );
            
            deltaAccelerationControl_ = new NumericUpDownControl( 0, 0, 255, "Delta acceleration", "mg" );
            deltaAccelerationControl_.setInputListener( new NumericUpDownListener( deltaAccelerationControl_, 3 ) );

            // An item's position is its stored code, since ComboListener writes the selected index
            // and refresh selects by the stored value, so reordering the items changes what is
            // written.
            gyroPowerSaveControl_ = new TitledCombo( new String[] { "None", "When on table", "When stable", "When on table and stable" }, "Gyro power save" );
            gyroPowerSaveControl_.getCombo().addItemListener( new ComboListener( (JComboBox<String> )gyroPowerSaveControl_.getCombo() ) );

            recordSpecificPanel_ = getRecordSpecificPanel();
            recordSpecificPanel_.setLayout( new BoxLayout( recordSpecificPanel_, BoxLayout.X_AXIS ) );
        	middlePanel_ = new JPanel();
            middlePanel_.setLayout( new GridBagLayout() );
            GridBagConstraints c = new GridBagConstraints();
                        
            recordSpecificPanel_.add( Box.createHorizontalGlue() );
            recordSpecificPanel_.add( Box.createHorizontalStrut( 20 ) );
            recordSpecificPanel_.add( defaultButton_, c );
        	
			// GridBagLayout copies the constraints on each add, so reusing c does not move earlier
			// components; row 0 holds the Q-point controls with space below, and row 1 the integer
			// controls with space above.
			c.insets = new Insets(0, 20, 20, 20);
			c.gridx = 0;
			c.gridy = 0;
			middlePanel_.add( deltaOrientationControl_, c );
			c.gridx = 1;
			middlePanel_.add( stableThresholdControl_, c );
			
			c.insets = new Insets(20, 20, 0, 20);
			c.gridx = 0;
			c.gridy = 1;
			middlePanel_.add( stableDurationControl_, c );
			
			c.gridx = 1;
			middlePanel_.add( deltaAccelerationControl_, c );
			recordSpecificPanel_.add( middlePanel_ );
			
			recordSpecificPanel_.add( gyroPowerSaveControl_ );
			
        	
        }

        /**
         * The four numeric controls and the gyro combo are loaded from the fields, and on an
         * invalid record only the Q point controls are cleared.
         */
        public void refresh()
        {
            if( recordValid_ )
            {
            	deltaOrientationControl_.setQPointValue( deltaOrientation_ );
            	stableThresholdControl_.setQPointValue( stableThreshold_ );
            	stableDurationControl_.setValue( shortToInt( stableDuration_ ) );
            	deltaAccelerationControl_.setValue( byteToInt( deltaAcceleration_ ) );
            	// byteToInt gives 0–255, so only the upper bound needs checking; a stored code of
            	// 4 or more leaves the selection as it is.
            	int gyroIndex = byteToInt( gyroPowerSave_ );
            	// Selecting a different index fires ComboListener, which writes the same code back
            	// and calls pack.
            	if( gyroIndex < gyroPowerSaveControl_.getCombo().getItemCount()
            	        && gyroIndex != gyroPowerSaveControl_.getCombo().getSelectedIndex() )
            	{
            		gyroPowerSaveControl_.getCombo().setSelectedIndex( gyroIndex );
            	}
            }
            else
            {
            	deltaOrientationControl_.setAsClear();
            	stableThresholdControl_.setAsClear();
            }
            
        }
    }
    
    public class ComboListener implements ItemListener
    {
    	private JComboBox<String> combo_;
    	public ComboListener( JComboBox<String> combo )
    	{
    		combo_ = combo;
    	}
		@Override
		public void itemStateChanged( ItemEvent e ) 
		{
			// This reads the current index, not the event's item, so the deselection and selection
			// events both store the new index; with nothing selected, -1 is stored and packed as
			// 0xFF.
			gyroPowerSave_ = intToByte( combo_.getSelectedIndex() );
            pack();
		}
    }
    
    public class QPointFieldListener implements QPointControl.InputListener
    {
        private QPointControl field_;
        private int offset_;

        public QPointFieldListener( QPointControl field, int offset )
        {
            field_ = field;
            offset_ = offset;
        }

        public void onInput()
        {
            try
            {
            	// A NumberFormatException here skips both the store and pack, leaving the field's
            	// previous value and showing the error in the status line.
            	int value = field_.getQPointValue();
                setStatus( "" );
                if( offset_ == 0 )
                {
                	deltaOrientation_ = value;
                }
                else if( offset_ == 1 )
                {
                	stableThreshold_ = value;
                }
                pack();
            }
            catch( NumberFormatException e )
            {
            	log_.warning("Unable to parse property value: " + e.toString() );
                setStatus( "Parsing error: " + e.toString() );
            }
        }
    }
    
    public class NumericUpDownListener implements NumericUpDownControl.InputListener
    {
        private NumericUpDownControl control_;
        private int offset_;

        public NumericUpDownListener( NumericUpDownControl control, int offset )
        {
            control_ = control;
            offset_ = offset;
        }

        public void onInput()
        {
            int value = control_.getValue();
            setStatus( "" );
            if( offset_ == 2 )
            {
            	// intToShort keeps the low 16 bits: 65535 becomes the short -1, and shortToInt in
            	// pack restores 65535; acceleration works the same way with 255 and 8 bits.
            	stableDuration_ = intToShort( value );
            }
            else if( offset_ == 3 )
            {
            	deltaAcceleration_ = intToByte( value );
            }
            pack();
        }
    }

    private PowerManagementRecordView recordView_;

    /**
     * Set by parse from the data length and by setDefaults; it gates both refresh and pack on an
     * empty record.
     */
    private boolean recordValid_;
    private int deltaOrientation_;	// QPoint value
    private int stableThreshold_; // QPoint value
    private short stableDuration_; 	// short
    private byte deltaAcceleration_; // byte
    private byte gyroPowerSave_;



    /**
     * A new record starts invalid with zeroed fields, so while its data is empty, edits are kept
     * in the fields but not written until parse or setDefaults makes it valid.
     */
    public FrsPowerManagementRecord()
    {
        super( FrsRecordType.PWR_MGMT );
        recordValid_ = false;
        deltaOrientation_ = 0;
        stableThreshold_ = 0;
        stableDuration_ = 0;
        deltaAcceleration_ = 0;
        gyroPowerSave_ = 0;
    }

    /**
     * Only the latest view is kept, and refreshView uses it, so createView must run before
     * refreshView.
     */
    public FrsRecordDisplayPanel createView()
    {
        recordView_ = new PowerManagementRecordView( this );
        setViewLinked( true );
        return recordView_;
    }
    
    public void setDefaults()
    {
    	recordValid_ = true;
        deltaOrientation_ = QPointControl.convertDoubleToQPoint( 0.09, true, 29 );
        stableThreshold_ = QPointControl.convertDoubleToQPoint( 0.1, true, 25 );
        stableDuration_ = 10;
        deltaAcceleration_ = 2;
        gyroPowerSave_ = 0;
        pack();
    }

    protected void parse()
    {
        // Any length other than three words marks the record invalid and leaves the fields at
        // their previous values.
        if( getLength() != 3 )
        {
        	recordValid_ = false;
        }
        else
        {
        	int[] data = getDataInt();
        	
        	recordValid_ = true;
            deltaOrientation_ = data[0];
            stableThreshold_ = data[1];
            // Each slot is shifted to the bottom and narrowed, which drops every higher bit,
            // including those copied in by the arithmetic >>: 0xFF04012C gives duration 300,
            // acceleration 4 and gyro -1, which refresh reads back as 255.
            stableDuration_ = intToShort( data[2] );
            deltaAcceleration_  = intToByte( data[2] >> 16 );
            gyroPowerSave_  = intToByte( data[2] >> 24 );
        }
    }

    /**
     * The inverse of parse. Each part is widened unsigned before shifting, so a negative byte or
     * short cannot spill into the slots above. For example gyro 1, accel 2, duration 10 gives
     * 0x0102000A. An empty record that holds no valid fields stays empty.
     */
    protected void pack()
    {
    	if( !recordValid_ && getLength() == 0 ) return;
    	int[] data = new int[3];
    	data[0] = deltaOrientation_;
    	data[1] = stableThreshold_;
    	data[2] = (byteToInt( gyroPowerSave_ ) << 24) + (byteToInt( deltaAcceleration_ ) << 16) + shortToInt( stableDuration_ );
    	setData( data );
    }

    protected void refreshView()
    {
        recordView_.refresh();
    }
    
    // ----------------------------------------------------------------------------------
    // Conversion functions
    
	private static short intToShort( int value )
	{
		short rval = 0;
		// Shifting left and then arithmetically right by 16 sign-extends the low 16 bits, matching
		// a plain (short) cast: 0x1FFFF becomes -1.
		rval = (short )((value << 16) >> 16);
		return rval;
	}
	
	private static byte intToByte( int value )
	{
		byte rval = 0;
		rval = (byte )((value << 24) >> 24);
		return rval;
	}
	
	private static int shortToInt( short value )
	{
		int rval = 0;
		// Masking reads the value as unsigned, so a short -1 gives 65535 and, in byteToInt, a byte
		// -1 gives 255.
		rval = value & SHORT_MASK;
		return rval;
	}
	
	private static int byteToInt( byte value )
	{
		int rval = 0;
		rval = value & BYTE_MASK;
		return rval;
	}
	

}
