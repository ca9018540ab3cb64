// Stand-in for the message-bridge client library (not part of this code): the answer to a
// message sent with SendRecv.
package com.garvilia.ctcbridge;

/**
 * An answer: its text and whether the other side said yes (took the message) or no.
 */
public class SIMMSG
{
	private final String Message;
	private final boolean Yes;

	public SIMMSG(String message, boolean yes)
	{
		Message = message;
		Yes = yes;
	}

	public String GetMessage()
	{
		return Message;
	}

	public static boolean IsResponseYes(SIMMSG msg)
	{
		return msg != null && msg.Yes;
	}
}
