package com.garvilia.util;

/**
 * Carries out the commands a handler registered with a CMDSHELL. The tag is the number it gave
 * with the command, params the rest of the command line and data what the shell was given with it.
 */
public interface CMDSHELLI
{
	CMDRESULT ProcessCommand(String cmd, String params, int tag, Object data, CMDSHELL shell);
}
