/*
 * Abstract bordered panel shared by FRS record editors: an enable check box on the left, a centre
 * panel that subclasses fill through getRecordSpecificPanel, a compare label on the right and a
 * status label along the bottom, titled with the record type. The record passed in supplies the
 * check box's item listener through linkEnableListener.
 */
package com.cydezo.dodonpa.frs;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public abstract class FrsRecordDisplayPanel extends JPanel
{
	private static final Color BORDER_COLOR = new Color( 0, 100, 215 );

	private static final long serialVersionUID = 357676L;
	/*
	 * +-----------------------------------------------------+
	 * | enable | recordinfo here (horizontal layout)| msg  |
	 * |        | recordinfo here (horizontal layout)|      |
	 * |                    status bar                       |
	 * +-----------------------------------------------------+
	 */
	private JCheckBox enableButton_;
	private JPanel recordSpecificPanel_;
	private JLabel status_;
	private JLabel compareIndicator_;


	public FrsRecordDisplayPanel( FrsConfigurableRecord mc )
	{
		enableButton_ = new JCheckBox( "enable" );
		recordSpecificPanel_ = new JPanel();
		compareIndicator_ = new JLabel( "" );
		compareIndicator_.setForeground( Color.BLUE );
		status_ = new JLabel( "Status:" );

		setLayout( new BorderLayout( 3, 3 ) );
		add( enableButton_, BorderLayout.WEST );
		add( recordSpecificPanel_, BorderLayout.CENTER );
		add( compareIndicator_, BorderLayout.EAST );
		add( status_, BorderLayout.SOUTH );
		// The null border and font take the look-and-feel defaults; BORDER_COLOR colours only the
		// title text.
		setBorder( BorderFactory.createTitledBorder( null, mc.getRecordType().toString(),
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null,
					BORDER_COLOR ) );

		enableButton_.addItemListener( mc.linkEnableListener( this ) );
	}
	
	protected JPanel getRecordSpecificPanel()
	{
		return recordSpecificPanel_;
	}
	
	public JLabel getCompareLabel()
	{
		return compareIndicator_;
	}

	public JLabel getStatusLabel()
	{
		return status_;
	}
	
	public JCheckBox getEnableButton()
	{
		return enableButton_;
	}
}
