package com.garvilia.talon.tims.shared.data;

/**
 * Told of the resource events a call or unit fires (a history row, person or resource link added
 * or changed), with the record and the table that fired it.
 */
public interface CFSResourceListenerI
{
	void ResourceEvent(int type, Object data, Object source);
}
