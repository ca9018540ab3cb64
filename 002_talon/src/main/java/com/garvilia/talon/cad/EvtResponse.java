/*
 * Base reply event with a title, message text and page number. The messageText constructor chains
 * through the one-argument form, which names the event and starts with a null message, then stores
 * the text.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtResponse extends EvtBaseEvent
{	
	public EvtResponse(MCTRACE mc)
	{
		this(EvtResponse.class.getSimpleName(), null, mc);
	}
	
	public EvtResponse(String messageText, MCTRACE mc)
	{
		this(mc);
		MessageText = messageText;
	}
	
	/**
	 * Lets subclasses name the event after themselves and set the message in one step.
	 */
	protected EvtResponse(String className, String messageText, MCTRACE mc)
	{
		super(className, mc);
		MessageText = messageText;
	}
	
	public String Title;
	
	public String MessageText;
	
	public int PageNumber;
	
}
