package com.garvilia.util.swing;

import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.MCLANG;

/**
 * A form container whose labels may be given as numbers of the program's texts (MCLANG.GetText).
 */
public class JLANGCONT extends JCONTAINER
{
	private MCLANG Lang;

	public JLANGCONT(CONTAINERLAYOUTI listener, MCLANG mc)
	{
		super(listener, mc);
		Lang = mc;
	}

	public JLABEL AddLabel(int textNum)
	{
		return AddLabel(Lang.GetText(textNum));
	}
}
