// Stand-in for the hooks server of a running Talon client, which pages and programs on the same
// machine talk to (not part of this code). It listens on the loopback address only, plain TCP, or
// TLS when its settings name a key store, and speaks the frames of HooksProtocol. It answers Hello,
// TalonInfo, TalonPointInfo and GetFile from its own settings and files, and logs each Query and
// any other message it gets, which it does not answer.
//
// Run: java hooksserver.HooksServer [dir] [port]       (dir default prog/hooks)
// <dir>/hooks.ini: Port (default 46657; 0 takes a free port; the argument overrides it),
//   KeyStore and KeyStorePassword (a key store file in dir: TLS), ProtocolVersion (default 7),
//   DataLocation, UserCode, TalonVersion, TalonPoints, TalonPointGroups.
// GetFile ID="name" answers with the file <dir>/files/name, its contents in base64.
package hooksserver;

import com.garvilia.amserver.protocol.HooksProtocol;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HooksServer
{
	private final DIRCMDS Dir;
	private final SYSACCESS Settings;
	private final MCTRACE MC = new MCTRACE(true);
	private final ServerSocket Server;
	private final List<String> Queries = Collections.synchronizedList(new ArrayList<String>());
	private int SessionCount;

	/**
	 * Listens on the loopback address; port -1 takes the setting Port.
	 */
	public HooksServer(String dir, int port) throws Exception
	{
		Dir = new DIRCMDS(dir, MC);
		Settings = new SYSACCESS(Dir, "hooks.ini");
		if (port < 0)
			port = Settings.GetParameter("Port", 46657);
		String keyStore = Settings.GetParameter("KeyStore", "");
		InetAddress loopback = InetAddress.getLoopbackAddress();
		if (STRUTIL.IsStringSet(keyStore, true))
		{
			char[] password = Settings.GetParameter("KeyStorePassword", "").toCharArray();
			KeyStore ks = KeyStore.getInstance(Path.of(Dir.GetFilePath(keyStore.trim())).toFile(), password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			Server = ctx.getServerSocketFactory().createServerSocket(port, 50, loopback);
		}
		else
			Server = new ServerSocket(port, 50, loopback);
		MC.Trace("HooksServer on " + loopback.getHostAddress() + ":" + GetPort() + (STRUTIL.IsStringSet(keyStore, true) ? " (TLS)" : ""));
		Thread accept = new Thread(this::AcceptConnections, "HooksServer accept");
		accept.setDaemon(true);
		accept.start();
	}

	public static void main(String[] args) throws Exception
	{
		new HooksServer(args.length > 0 ? args[0] : "prog/hooks", args.length > 1 ? Integer.parseInt(args[1]) : -1);
		Thread.currentThread().join();
	}

	public int GetPort()
	{
		return Server.getLocalPort();
	}

	/**
	 * The Query messages received so far, as sent.
	 */
	public List<String> GetQueries()
	{
		return new ArrayList<String>(Queries);
	}

	public void Stop() throws IOException
	{
		Server.close();
	}

	private void AcceptConnections()
	{
		while (!Server.isClosed())
		{
			try
			{
				Socket sock = Server.accept();
				Thread conn = new Thread(() -> Serve(sock), "HooksServer " + sock.getPort());
				conn.setDaemon(true);
				conn.start();
			}
			catch (IOException e)
			{
				if (!Server.isClosed())
					MC.TraceError("HooksServer: accept failed", e);
			}
		}
	}

	/**
	 * Reads messages ('A', length, text) until the client closes; each request is answered in one
	 * write.
	 */
	private void Serve(Socket sock)
	{
		MC.Trace("HooksServer: client connected from port " + sock.getPort());
		try (Socket s = sock)
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			int mark;
			while ((mark = in.read()) >= 0)
			{
				int len = in.readUnsignedShort();
				if (mark != 'A' || len < 3)
				{
					MC.TraceError("HooksServer: not a hooks message; connection closed");
					return;
				}
				byte[] text = new byte[len - 3];
				in.readFully(text);
				String reply = Answer(CONVERT.BytesToStr(text, 0, text.length));
				if (reply != null)
					s.getOutputStream().write(HooksProtocol.Frame(reply));
			}
		}
		catch (IOException e)
		{
			MC.Trace("HooksServer: connection ended: " + e);
		}
		MC.Trace("HooksServer: client disconnected");
	}

	/**
	 * The reply to the message, or null for one that gets none.
	 */
	String Answer(String msg)
	{
		XMLPROPERTY req = XMLBLDR.ParseProperty(msg, MC);
		String name = req == null ? "" : req.GetLocalName();
		XMLPROPERTY reply = new XMLPROPERTY(name, MC);
		switch (name)
		{
			case "Hello":
				int version = Settings.GetParameter("ProtocolVersion", 7);
				int requested = req.GetAttrInt("RequestedProtocolVersion", 0);
				String session = req.GetAttrStr("SessionID");
				reply.SetAttrBool("Success", true);
				reply.SetAttrInt("ProtocolVersion", requested > 0 ? Math.min(requested, version) : version);
				reply.SetAttrStr("SessionID", STRUTIL.IsStringSet(session) ? session : "Hooks_" + (++SessionCount));
				break;
			case "TalonInfo":
				AddSettings(reply, "DataLocation", "UserCode", "TalonVersion");
				break;
			case "TalonPointInfo":
				AddSettings(reply, "TalonPoints", "TalonPointGroups");
				break;
			case "GetFile":
				reply = GetFile(req.GetAttrStr("ID"));
				break;
			case "Query":
				Queries.add(msg);
				MC.Trace("HooksServer: Query received:\n" + msg);
				return null;
			default:
				MC.Trace("HooksServer: message not answered:\n" + msg);
				return null;
		}
		MC.Trace("HooksServer: " + name + " answered");
		return XMLTOOLS.ShowTreeNoIndent(reply);
	}

	private void AddSettings(XMLPROPERTY reply, String... names)
	{
		for (String name : names)
			reply.AddProperty(name, Settings.GetParameter(name, ""));
	}

	/**
	 * The file of the files directory (a plain name only) as File, or an Error element when
	 * it is missing or its reply would not fit in one message.
	 */
	private XMLPROPERTY GetFile(String id)
	{
		Path dir = Path.of(Dir.GetFilePath("files"));
		Path file = dir.resolve(STRUTIL.IsStringSet(id) ? id : "");
		XMLPROPERTY reply = new XMLPROPERTY("File", MC);
		try
		{
			if (!dir.equals(file.getParent()) || !Files.isRegularFile(file))
				throw new IOException("not a file of the files directory");
			reply.AddProperty("Filename", file.getFileName().toString());
			reply.AddProperty("Contents", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
			if (XMLTOOLS.ShowTreeNoIndent(reply).length() + 3 <= 0xFFFF)
				return reply;
			throw new IOException("too large for one message");
		}
		catch (IOException e)
		{
			MC.Trace("HooksServer: GetFile ( " + id + " ): " + e);
			XMLPROPERTY error = new XMLPROPERTY("Error", MC);
			error.SetText("File " + id + ": " + e.getMessage());
			return error;
		}
	}
}
