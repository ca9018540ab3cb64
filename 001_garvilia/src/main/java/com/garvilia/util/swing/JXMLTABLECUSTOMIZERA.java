package com.garvilia.util.swing;

import com.garvilia.xml.XMLPROPERTY;

/**
 * A customizer that includes every row; a subclass makes the objects.
 */
public abstract class JXMLTABLECUSTOMIZERA implements JXMLTABLECUSTOMIZERI
{
	public boolean IncludeRow(XMLPROPERTY row, JXMLTABLE tableBeingBuilt, JXMLTABLEDEF tableDef)
	{
		return true;
	}
}
