package com.cydezo.megamouth.core;

/**
 * Called from PropertyField.updateValue each time a field's working value actually changes.
 */
public interface PropertyFieldInterface {
	public void propertyFieldChange(PropertyField field);
}
