/*
 * Access level that each FrsRecordType constant is tagged with.
 */
package com.cydezo.dodonpa.frs;

public enum FrsRecordTypeAccess
{
	NONE,
	ADVANCED,
	PARTNER,
	DEVELOPER,
	DEPRECATED
}
