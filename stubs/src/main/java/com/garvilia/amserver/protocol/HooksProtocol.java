// Stand-in for the application server library's Talon Hooks protocol (not part of this code). It
// frames what a hooks connection reads into messages: 'A', a two-byte big-endian length that
// counts these three bytes too, then the XML text. Each whole message, header included, goes to
// the client; the hooks server stand-in (hooksserver.HooksServer) writes its replies with Frame.
package com.garvilia.amserver.protocol;

import com.garvilia.util.CONVERT;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.SOCK;

import java.io.ByteArrayOutputStream;

/**
 * Puts itself between the socket and the client: the socket's data comes in as it is read and
 * goes on to the client one message at a time.
 */
public class HooksProtocol implements MSGRCVRI
{
	private MSGRCVRI Client;
	private MCTRACE MC;
	private String DbgID;
	private ByteArrayOutputStream Pending = new ByteArrayOutputStream();

	public HooksProtocol(MSGRCVRI client, SOCK sock, MCTRACE mc, String dbgID)
	{
		Client = client;
		MC = mc;
		DbgID = dbgID;
		sock.SetMsgRcvr(this);
	}

	/**
	 * The message framed: 'A', the length (low 16 bits), the text one byte a character.
	 */
	public static byte[] Frame(String xml)
	{
		int len = xml.length() + 3;
		return CONVERT.StrToBytes("A" + (char) ((len >> 8) & 0xFF) + (char) (len & 0xFF) + xml);
	}

	public synchronized void ProcessRcvdData(int nbytes, byte[] data)
	{
		Pending.write(data, 0, nbytes);
		byte[] buf = Pending.toByteArray();
		int at = 0;
		while (buf.length - at >= 3)
		{
			int len = ((buf[at + 1] & 0xFF) << 8) | (buf[at + 2] & 0xFF);
			if (buf[at] != 'A' || len < 3)
			{
				MC.TraceError(DbgID + " HooksProtocol: not a hooks message, " + (buf.length - at) + " bytes dropped");
				at = buf.length;
				break;
			}
			if (buf.length - at < len)
				break;
			byte[] msg = new byte[len];
			System.arraycopy(buf, at, msg, 0, len);
			at += len;
			Client.ProcessRcvdData(len, msg);
		}
		Pending.reset();
		Pending.write(buf, at, buf.length - at);
	}

	public void LostConnection()
	{
		Client.LostConnection();
	}
}
