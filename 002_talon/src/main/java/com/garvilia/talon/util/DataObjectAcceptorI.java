package com.garvilia.talon.util;

/**
 * A class created by name that is handed its settings (the definition element that named it) once
 * it is made.
 */
public interface DataObjectAcceptorI
{
	void SetData(Object dataObj);
}
