package com.cydezo.dodonpa.frs;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *
 * This class is a wrapper to a JRadioButton group. It displays the
 * available buttons and modifies the JRadioButton within the ButtonGroup.
 * 
 * This does not allow for disparate ActionListeners to be added to 
 * the button group.
 */
public class FrsButtonGroup extends JPanel{
	
	private static final long serialVersionUID = 1997660194659114907L;
	
	private ButtonGroup bGroup_;
	
	private JRadioButton[] buttons_;
	
	
	/**
	 * This is a single-column grid with one radio button per label. The ButtonGroup keeps at most
	 * one selected.
	 */
	public FrsButtonGroup(String title, String[] buttons){
		super(new GridLayout(0, 1));
		setBorder(BorderFactory.createTitledBorder(title));
		bGroup_ = new ButtonGroup();
		buttons_ = new JRadioButton[buttons.length];
		
		for (int i = 0; i < buttons.length; i++)
		{
			buttons_[i] = new JRadioButton(buttons[i]);
			bGroup_.add(buttons_[i]);
			add(buttons_[i]);
		}
		
		Dimension sz = this.getMinimumSize();
		FontMetrics fm = this.getFontMetrics(this.getFont());
		
		int width = fm.stringWidth(title);
		/* XXX: All magic numbers. Make component bigger than the title. */
		if (width < sz.width)
		{
			/* Keep it within the containing panel. */
			width = sz.width * 95 / 100;
		}
		else
		{
			/* Use 106% of the width of the description. */
			width = width * 106 / 100;
		}
		// The strut fixes the minimum width. Example: a 120 px title gives a 127 px strut.
		add(Box.createHorizontalStrut(width));
	}
	
	/**
	 * Every button gets the same listener; the event source tells which button fired.
	 */
	void addActionListener(ActionListener l)
	{
		for (int i = 0; i < buttons_.length; i++)
		{
			buttons_[i].addActionListener(l);
		}
	}
	
	/**
	 * Matching is by action command, which is the label unless it is set otherwise. An unknown
	 * item leaves the selection unchanged.
	 */
	void setSelectedItem(String item)
	{
		for (int i = 0; i < buttons_.length; i++)
		{
			/* Null item means that no entry is selected. */
			if (item == null)
			{
				bGroup_.clearSelection();
				return;
			}
			if (buttons_[i].getActionCommand().equals(item))
			{
				buttons_[i].setSelected(true);
				return;
			}
		}
	}

}
