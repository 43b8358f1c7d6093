/*
 * Shows a scrollable panel with one check box per event type, each seeded from a boolean array
 * indexed by event ordinal, plus buttons that select, clear or invert every box. The boxes and
 * buttons change only the on-screen state; acceptChanges writes it back into the same array that
 * was passed in, so the logger and player see new filters without any copy. Those callers show the
 * panel in a confirm dialog and call acceptChanges only on OK, so cancelling leaves the flags
 * untouched.
 */
package com.cydezo.talon.log;

import com.cydezo.cyclone.eventchannel.Event;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EventChannelSelectorDialog extends JPanel {
	private static final long serialVersionUID = 1L;
	private JCheckBox[] checkBoxes_;
    private final boolean[] eventsEnabled_;
	/**
	 * @param eventsEnabled
	 *            Enabled flag for each event type, or null for none enabled
	 */
	public EventChannelSelectorDialog(boolean[] eventsEnabled) {
		// A null argument gets a fresh all-false array that only this panel holds, reachable
		// afterwards through getEvents.
		if(eventsEnabled == null)
			eventsEnabled = new boolean[Event.EventType.values().length];
		eventsEnabled_ = eventsEnabled;
		int cols = 1;
		// With one column, the grid gets one row per event type.
		int rows = (int)Math.ceil((Event.EventType.values().length/cols));

		checkBoxes_ = new JCheckBox[Event.EventType.values().length];
		JPanel checkBoxPanel = new JPanel(new GridLayout(rows,cols));
		JPanel buttonPanel = new JPanel();
		JButton selectAll = new JButton("Select All");
		JButton toggle = new JButton("Toggle");
		JButton unselectAll = new JButton("Unselect All");
		new BoxLayout(buttonPanel,BoxLayout.X_AXIS);
		buttonPanel.add(Box.createGlue());
		buttonPanel.add(selectAll);
		buttonPanel.add(unselectAll);
		buttonPanel.add(toggle);

		// Sort the check boxes by event type name
		TreeMap<String, JCheckBox> map = new TreeMap<String, JCheckBox>();
		for(int i =0;i<Event.EventType.values().length;i++){

			// The ordinal in the label ties each box to its array index, since the alphabetical
			// display order no longer shows it.
			String text = Event.EventType.values()[i] + " ("+i+")";
			checkBoxes_[i] = new JCheckBox(text, eventsEnabled_[i]);
			// The map only orders the panel by name; checkBoxes_ stays in ordinal order, so box i
			// still matches eventsEnabled_[i].
			map.put(Event.EventType.values()[i].name(),checkBoxes_[i]);
		}
		for(Map.Entry<String, JCheckBox> pair: map.entrySet()){
			checkBoxPanel.add(pair.getValue());
		}
	    selectAll.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	            for(int i=0;i<checkBoxes_.length;i++){
	                checkBoxes_[i].setSelected(true);
	            }
	        }
	    });
	    unselectAll.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	            for(int i=0;i<checkBoxes_.length;i++){
	                checkBoxes_[i].setSelected(false);
	            }
	        }
	    });
	    toggle.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	            for(int i=0;i<checkBoxes_.length;i++){
	                checkBoxes_[i].setSelected(! checkBoxes_[i].isSelected());
	            }
	        }
	    });

		setLayout(new BorderLayout());
		add(new JScrollPane(checkBoxPanel), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(640,480));

	}

	/**
	 * Every flag is overwritten, including ones the user never touched.
	 */
	public void acceptChanges(){
		for(int i = 0;i<checkBoxes_.length;i++){
			eventsEnabled_[i] = checkBoxes_[i].isSelected();
		}
	}
	/**
	 * Returns the live array, not a copy.
	 */
	public boolean[] getEvents(){

		return eventsEnabled_;
	}
}
