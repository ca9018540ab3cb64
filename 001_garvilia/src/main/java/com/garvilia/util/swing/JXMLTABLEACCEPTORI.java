package com.garvilia.util.swing;

/**
 * An object a table definition names (a mouse listener, say) that is handed the table it was made
 * for.
 */
public interface JXMLTABLEACCEPTORI
{
	void SetTable(JXMLTABLE table);
}
