package com.garvilia.util;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * A SOCK that connects with TLS when useSSL is set, trusting what the JVM's default trust store
 * trusts (javax.net.ssl.trustStore); with traceSSL the session's protocol, cipher suite and
 * server certificate are traced.
 */
public class SSLSOCK extends SOCK
{
	private boolean UseSSL;
	private boolean TraceSSL;

	public SSLSOCK(String host, int port, MSGRCVRI rcvr, boolean useSSL, boolean traceSSL, MCONTROL mc, String dbgID)
	{
		super(host, port, rcvr, mc, dbgID);
		UseSSL = useSSL;
		TraceSSL = traceSSL;
	}

	protected Socket CreateSocket() throws IOException
	{
		if (!UseSSL)
			return super.CreateSocket();
		SSLSocket sock;
		try
		{
			sock = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(Host, Port);
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("no TLS context: " + e, e);
		}
		try
		{
			sock.startHandshake();
		}
		catch (IOException e)
		{
			sock.close();
			throw e;
		}
		if (TraceSSL)
		{
			SSLSession session = sock.getSession();
			Trace("TLS " + session.getProtocol() + " " + session.getCipherSuite() + " server " + session.getPeerPrincipal());
		}
		return sock;
	}
}
