// Stand-in for the message bridge's library (not part of this code): its factory of CAD event
// converters, which hands out the program's CADEventConverter in the client and in the CAD test
// server alike.
package com.garvilia.mbridge.domain.cad;

import com.garvilia.talon.cad.CADEventConverter;
import com.garvilia.util.MCTRACE;

/**
 * Hands out CAD event converters that trace to the program's log.
 */
public class CadEventConverterFactory
{
	private static final CadEventConverterFactory Instance = new CadEventConverterFactory();

	private final MCTRACE MC = new MCTRACE(false);

	public static CadEventConverterFactory getInstance()
	{
		return Instance;
	}

	public CadEventConverterI newCadEventConverter()
	{
		return new CADEventConverter(MC);
	}
}
