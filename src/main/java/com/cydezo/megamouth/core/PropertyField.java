/*
 * Binds one named property to a label and a Swing editing component, keeping a working value apart
 * from the stored one. Subclasses build the component in newComponent and push the working value
 * into it in setComponentValue. updateValue records an edit, marks the field modified and notifies
 * the listener; save writes the working value back to the properties, and revert reloads the
 * stored value and refreshes the component.
 */
package com.cydezo.megamouth.core;

import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class PropertyField {
	// Fixed component width, in characters.
	protected static final int NUM_COLUMNS = 25;

	private final String propertyName_;
	private final String messageId_;

	private final MegamouthProperties properties_;
	private final PropertyFieldInterface notify_;
	private String propertyValue_;
	private JLabel label_ = null;
	private JComponent component_;

	private boolean isModified_ = false;

	public PropertyField(PropertyFieldInterface notify,
			MegamouthProperties properties, String propertyName,
			String messageId) {
		notify_ = notify;
		properties_ = properties;
		propertyName_ = propertyName;
		messageId_ = messageId;

		// Starts from the stored value, so isModified stays false until updateValue sees a
		// different value.
		setPropertyValue(properties_.getProperty(propertyName_));

		label_ = new JLabel(properties_.getMessage(messageId_));
	}

	public String getName() {
		return propertyName_;
	}

	public String getValue() {
		return getPropertyValue();
	}

	public boolean isModified() {
		return isModified_;
	}

	public void save() {
		properties_.setProperty(propertyName_, getPropertyValue());
		isModified_ = false;
	}

	/**
	 * The working value is reset before setComponentValue so the component shows the stored value,
	 * not the discarded edit.
	 */
	public void revert() {
		setPropertyValue(properties_.getProperty(propertyName_));
		isModified_ = false;
		setComponentValue();
	}

	public void updateLanguage() {
		if (label_ != null) {
			label_.setText(properties_.getMessage(messageId_));
		}
	}

	public void updateValue(String value) {
		// A null working value always counts as a change; an equal value returns early, so setting
		// the same text twice notifies only once.
		if ((propertyValue_ == null) || (propertyValue_.equals(value) == false)) {
			propertyValue_ = value;
			isModified_ = true;

			if (notify_ != null) {
				notify_.propertyFieldChange(this);
			}
		}
	}

	protected abstract JComponent newComponent();

	public abstract void setComponentValue();

	public void setPropertyValue(String propertyValue) {
		propertyValue_ = propertyValue;
	}

	public String getPropertyValue() {
		return propertyValue_;
	}

	//---------------------------------------------------------------------------

	public JComponent getComponent() {
		// Built on first request and cached, so every caller gets the same component instance.
		if (component_ == null) {
			component_ = newComponent();
		}

		return component_;
	}

	//---------------------------------------------------------------------------

	public JComponent getLabel() {
		return label_;
	}
}
