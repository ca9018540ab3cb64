package com.garvilia.talon.ui;

/**
 * A view of the main window, known by its name.
 */
public interface TViewI
{
	String GetViewName();
}
