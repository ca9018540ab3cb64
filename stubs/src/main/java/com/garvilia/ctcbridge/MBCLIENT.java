// Stand-in for the message-bridge client library (not part of this code). It holds only what the
// program's code calls on it; in the MICR part it is only handed on.
package com.garvilia.ctcbridge;

/**
 * The connection to the message bridge.
 */
public class MBCLIENT
{
}
