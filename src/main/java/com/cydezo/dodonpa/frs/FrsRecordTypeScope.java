/*
 * Scope that each FrsRecordType constant is tagged with: device, hardware or product.
 */
package com.cydezo.dodonpa.frs;

public enum FrsRecordTypeScope
{
	DEVICE,
	HARDWARE,
	PRODUCT
}
