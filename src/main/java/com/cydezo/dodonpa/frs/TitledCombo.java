package com.cydezo.dodonpa.frs;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A combo box with a title.
 */
public class TitledCombo extends JPanel
{
	/**
	 * Fixed serialization version so serialized panels stay compatible while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = 4092574L;

	/**
	 * The combo box.
	 */
	private JComboBox<?> combo_;
	
/**
	 * CTOR.
	 *
	 * @param contents The contents to show in the combo box.
	 * @param title The title of the panel.
	 *
	 */
	public TitledCombo (Object[] contents, String title)
	{
		// The contents array is handed straight to JComboBox, which selects the first item when
		// the array is not empty.
		combo_ = new JComboBox<Object>(contents);
		setBorder(BorderFactory.createTitledBorder(title));
		add(combo_);
	}
	
	/**
	 * Gets the interior combo box for external access.
	 */
	public JComboBox<?> getCombo()
	{
		return combo_;
	}
	
	/**
	 * Enable or disable the embodied combo box.
	 */
	public void setTitledComboEnabled (boolean enabled)
	{
		combo_.setEnabled(enabled);
	}
	
	/**
	 * Gets the index of the selected item.
	 */
	public int getIndex()
	{
		// Returns -1 when nothing is selected, as with an empty contents array.
		return combo_.getSelectedIndex();
	}
}
