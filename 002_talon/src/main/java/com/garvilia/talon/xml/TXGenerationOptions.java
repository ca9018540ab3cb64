package com.garvilia.talon.xml;

/**
 * How a view writes its items as XML for its formatter. The client uses only the default options.
 */
public class TXGenerationOptions
{
	public static TXGenerationOptions CreateDefaultOptions()
	{
		return new TXGenerationOptions();
	}
}
