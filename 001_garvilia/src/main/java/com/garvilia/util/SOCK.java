package com.garvilia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A TCP connection to a server. Open connects and starts a thread that hands what arrives to the
 * receiver, each read as it comes; a protocol that frames the data into messages puts itself in
 * between with SetMsgRcvr. The receiver hears LostConnection when the server ends the connection
 * or reading fails, not after Close. Text is sent one byte a character (ISO-8859-1).
 */
public class SOCK extends LOGOBJ implements THREADI
{
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPEN = 1;

	protected String Host;
	protected int Port;
	private MSGRCVRI Rcvr;
	private Socket Sock;
	private OutputStream Out;
	private volatile int State = STATE_CLOSED;

	public SOCK(String host, int port, MSGRCVRI rcvr, MCTRACE mc, String dbgID)
	{
		super(dbgID + " SOCK", mc);
		Host = host;
		Port = port;
		Rcvr = rcvr;
		InitLogger();
	}

	public void SetMsgRcvr(MSGRCVRI rcvr)
	{
		Rcvr = rcvr;
	}

	/**
	 * Connects and starts reading; false, traced, when the connection could not be made.
	 */
	public synchronized boolean Open()
	{
		TraceCall("Open " + Host + ":" + Port);
		try
		{
			Sock = CreateSocket();
			Out = Sock.getOutputStream();
			State = STATE_OPEN;
			THREAD.StartThread(this, 0, Sock, DbgID + " reader", MC);
			return true;
		}
		catch (IOException | RuntimeException e)
		{
			TraceError("Open " + Host + ":" + Port + " failed: " + e);
			Close();
			return false;
		}
	}

	protected Socket CreateSocket() throws IOException
	{
		return new Socket(Host, Port);
	}

	public synchronized void Close()
	{
		State = STATE_CLOSED;
		if (Sock != null)
		{
			try
			{
				Sock.close();
			}
			catch (IOException e)
			{
				DebugTrace("Close: " + e);
			}
			Sock = null;
			Out = null;
		}
	}

	public boolean IsOpen()
	{
		return State == STATE_OPEN;
	}

	/**
	 * STATE_OPEN (1) while connected, else STATE_CLOSED (0).
	 */
	public int GetState()
	{
		return State;
	}

	public boolean RawSend(String text)
	{
		byte[] data = CONVERT.StrToBytes(text);
		return RawSend(data, data.length);
	}

	/**
	 * Sends the first len bytes in one write; false, traced, when not connected or writing fails.
	 */
	public synchronized boolean RawSend(byte[] data, int len)
	{
		if (Out == null)
		{
			TraceError("RawSend: not open");
			return false;
		}
		try
		{
			Out.write(data, 0, len);
			Out.flush();
			return true;
		}
		catch (IOException e)
		{
			TraceError("RawSend failed: " + e);
			return false;
		}
	}

	/**
	 * The reading thread, started by Open with its socket.
	 */
	public void RunInThread(int fn, Object data)
	{
		Socket sock = (Socket) data;
		byte[] buf = new byte[8192];
		try
		{
			InputStream in = sock.getInputStream();
			int n;
			while ((n = in.read(buf)) > 0)
			{
				DebugTrace("read " + n + " bytes");
				byte[] got = new byte[n];
				System.arraycopy(buf, 0, got, 0, n);
				Rcvr.ProcessRcvdData(n, got);
			}
		}
		catch (IOException e)
		{
			DebugTrace("reading ended: " + e);
		}
		boolean lost;
		synchronized (this)
		{
			lost = Sock == sock && State == STATE_OPEN;
			if (lost)
				Close();
		}
		if (lost)
		{
			Trace("connection to " + Host + ":" + Port + " lost");
			Rcvr.LostConnection();
		}
	}
}
